/*
 * Searches files under the path passed in the "KEY_PATH" extra, using a SearchView that is
 * expanded in the toolbar as soon as the menu is built. Submitting a query runs a FileSearcher
 * whose callbacks report each scanned directory in a progress line and turn each matching path
 * into a FileItem appended to the result adapter. When a completed search ends with no items, a
 * snack bar says nothing was found. Typing, submitting and destroying the screen cancel any
 * running search, and collapsing the search action closes the activity.
 */
package com.gn.codebase.droidfiles.activity;

import android.app.SearchManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.apache.commons.io.FilenameUtils;

import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.adapter.SearchResultAdapter;
import com.gn.codebase.droidfiles.event.IndexHolder;
import com.gn.codebase.droidfiles.model.FileItem;
import com.gn.codebase.droidfiles.search.FileSearcher;
import com.gn.codebase.droidfiles.view.FileProcessView;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends DroidFilesBaseActivity implements
        MenuItemCompat.OnActionExpandListener, SearchView.OnQueryTextListener {

    private SearchView searchView;

    private RecyclerView resultList;

    private TextView progressText;

    private SearchResultAdapter resultAdapter;

    private FileSearcher searchTask;

    /**
     * Earlier results are cleared before the new search starts. The adapter gets the query
     * lowercased with Locale.ENGLISH, which keeps locale-specific case rules out of the comparison
     * string, while the searcher receives the query as typed.
     */
    public void search(final String query) {
        resultAdapter.clear();
        progressText.setVisibility(View.VISIBLE);
        resultAdapter.setQuery(query.toLowerCase(Locale.ENGLISH));
        searchTask.search(getIntent().getStringExtra("KEY_PATH"), query, new FileSearcher.SearchCallback() {
            @Override
            public void onDirectoryScanned(String name) {
                progressText.setText(getString(FileResources.string.scanning) + name);
            }

            @Override
            public void onSearchFinished(boolean completed) {
                progressText.setVisibility(View.GONE);
                // The snack bar appears only when the searcher reports completion and nothing was
                // added, so a cancelled search ends silently.
                if (resultAdapter.getItemCount() == 0 && completed)
                    Snackbar.make(resultList,
                            FileResources.string.snack_bar_search_no_found,
                            Snackbar.LENGTH_SHORT)
                            .show();
            }

            @Override
            public void onMatchFound(String dir) {
                // Each match is turned into a FileItem from its path alone. Directories get an
                // empty extension, and a file such as "notes.txt" gets "txt" from FilenameUtils.
                File folder = new File(dir);
                FileItem item = new FileItem();
                item.path = dir;
                item.name = folder.getName();
                item.mimeType = item.name;
                item.directory = folder.isDirectory();
                item.extension = (item.directory) ? "" : FilenameUtils.getExtension(item.name);
                item.size = folder.length();
                resultAdapter.addItem(item);
            }
        });
    }

    public void cancelSearch() {
        if (searchTask != null)
            searchTask.cancelSearch();
    }

    @Override
    public void onBackPressed() {
        // Besides the default back handling, the exit uses the reverse of the pull-up transition
        // the main screen plays when opening search.
        super.onBackPressed();
        finish();
        overridePendingTransition(FileResources.anim.scale_in, FileResources.anim.pull_down_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FileResources.layout.activity_search);

        setTitle(getString(FileResources.string.search));

        Toolbar toolbar = (Toolbar) findViewById(FileResources.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        progressView = (FileProcessView) findViewById(FileResources.id.file_operation_status_area);

        // Search View
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        // The SearchView is built here because onCreateOptionsMenu, which runs after onCreate,
        // installs it as the action view of the search item. Its searchable configuration comes
        // from this activity's component in the SearchManager.
        searchView = new SearchView(this, null, FileResources.attr.searchViewStyle);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        searchView.findViewById(FileResources.id.search_edit_frame).setBackgroundResource(FileResources.drawable.search_bg);

        // The soft keyboard is shown as soon as the screen opens, so the user can type right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Search progress
        progressText = (TextView) findViewById(FileResources.id.search_progress);

        // Search result list
        resultList = (RecyclerView) findViewById(FileResources.id.search_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setHasFixedSize(true);

        // The same configured duration is applied to add, remove, move and change animations, so
        // results arrive and leave at the screen transition's pace.
        int animDuration = getResources().getInteger(FileResources.integer.activity_anim_time);

        resultList.getItemAnimator().setAddDuration(animDuration);
        resultList.getItemAnimator().setRemoveDuration(animDuration);
        resultList.getItemAnimator().setMoveDuration(animDuration);
        resultList.getItemAnimator().setChangeDuration(animDuration);
        resultList.addItemDecoration(new DividerItemDecoration(this, 1));

        // The adapter starts with an empty list and is shared with every search callback, which
        // clear it and add to it.
        if (resultAdapter == null)
            resultAdapter = new SearchResultAdapter(this, new ArrayList<FileItem>());
        resultList.setAdapter(resultAdapter);

        searchTask = new FileSearcher();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuSearch = menu.add(android.R.string.search_go);
        MenuItemCompat.setActionView(menuSearch, searchView);
        MenuItemCompat.setShowAsAction(menuSearch,
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // Expanding the item at once keeps the search field open instead of showing an icon first.
        MenuItemCompat.expandActionView(menuSearch);
        MenuItemCompat.setOnActionExpandListener(menuSearch, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (searchTask != null) {
            searchTask.cancelSearch();
            searchTask = null;
        }
        super.onDestroy();
    }

    @Subscribe
    @Override
    public void onFileOperation(IndexHolder holder) {
        super.onFileOperation(holder);
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search view leaves the screen; returning false keeps the view from
        // collapsing while the activity finishes.
        finish();
        overridePendingTransition(FileResources.anim.scale_in, FileResources.anim.pull_down_out);
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Any edit stops a running search, so results never mix with a query that has changed;
        // emptying the field also clears the list.
        cancelSearch();
        if (newText.equals(""))
            resultAdapter.clear();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Any earlier search is cancelled before the new one starts, and clearing focus takes
        // input focus away from the field.
        cancelSearch();
        searchView.clearFocus();
        search(query);
        return false;
    }
}
