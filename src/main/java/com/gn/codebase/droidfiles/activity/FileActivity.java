/*
 * Shows one storage root as a stack of FileFragment folder views, with a right-hand drawer of
 * actions, a bottom toolbar for multi-select, and copy/move work done by a bound
 * FileProcessService. Otto @Subscribe methods handle long clicks, drawer menu actions, folder and
 * breadcrumb selection, and check changes. ProcessCallback methods receive the service's progress,
 * conflicts and errors. Most changes go through setMode, which writes the shared static
 * ToolbarActions.mode and pushes it to the fragment and the adapter. Navigation keeps the
 * breadcrumb, currentPath and the fragment back stack in step, because fragments are tagged and
 * back-stack entries are named by their folder path; onBackStackChanged re-reads the visible
 * fragment by currentPath. The service connection stays bound only while an operation is running
 * or a pending one is being started.
 */
package com.gn.codebase.droidfiles.activity;

import android.animation.LayoutTransition;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.gn.codebase.droidfiles.R;
import com.gn.codebase.droidfiles.adapter.ActionAdapter;
import com.gn.codebase.droidfiles.adapter.DividerDecoration;
import com.gn.codebase.droidfiles.event.Counter;
import com.gn.codebase.droidfiles.event.IndexHolder;
import com.gn.codebase.droidfiles.event.Marker;
import com.gn.codebase.droidfiles.event.NameFlag;
import com.gn.codebase.droidfiles.event.NamedDocument;
import com.gn.codebase.droidfiles.event.PathFlag;
import com.gn.codebase.droidfiles.event.ProcessCallback;
import com.gn.codebase.droidfiles.event.StringPair;
import com.gn.codebase.droidfiles.event.ViewState;
import com.gn.codebase.droidfiles.filesystem.ToolbarActions;
import com.gn.codebase.droidfiles.fragment.DeleteProgressDialog;
import com.gn.codebase.droidfiles.fragment.FileFragment;
import com.gn.codebase.droidfiles.model.FileItem;
import com.gn.codebase.droidfiles.search.SelectionHolder;
import com.gn.codebase.droidfiles.service.FileProcessService;
import com.gn.codebase.droidfiles.view.FilePathRecyclerView;
import com.gn.codebase.droidfiles.view.FileProcessView;
import com.gn.codebase.droidfiles.view.WidthDrawerLayout;
import com.gn.codebase.util.DisplayUtils;
import com.gn.codebase.util.StorageHelper;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.List;

public class FileActivity extends DroidFilesBaseActivity implements FragmentManager.OnBackStackChangedListener, View.OnClickListener, ProcessCallback, DeleteProgressDialog.DeleteDialogListener {

    public static Class<?> activityClass;

    private RecyclerView fileList;
    private ActionAdapter adapter;
    private DividerDecoration dividerDecoration;
    private WidthDrawerLayout drawerLayout;
    private FilePathRecyclerView filePathView;
    private View bottomToolbar;
    private CheckBox selectAllCheckBox;
    private Button copyButton;
    private Button moveButton;
    private Button deleteButton;
    private Button shareButton;

    /**
     * The fragment for the folder now on screen; it is replaced in onBackStackChanged after every
     * push or pop.
     */
    private FileFragment fileFragment;

    /**
     * The launch path from the intent. navigateUp returns here, and onPathSelected compares
     * breadcrumb lengths against it.
     */
    private String rootPath;
    /**
     * Also used as the tag of the shown folder's fragment and as its back-stack name, so it must
     * be set before a transaction for onBackStackChanged to find the right fragment.
     */
    private String currentPath;
    private String currentShortName;

    private MenuItem searchMenuItem;

    /**
     * Set in onFileOperation before binding, so that onServiceConnected starts the operation
     * instead of unbinding an idle service.
     */
    private boolean pendingOperation;
    /**
     * True from the moment a push or pop is requested until onBackStackChanged runs. onBackPressed
     * ignores presses meanwhile, so one fragment transition cannot pop the breadcrumb twice.
     */
    private boolean popping;

    /**
     * Queues the current fragment's selection for copy (index 1) or move (index 2), the same
     * indexes onClick and menu counts 1 and 2 pass. A previously held selection is discarded first
     * and any running service operation is cancelled, so only one selection is ever queued. An
     * empty new selection still clears the old one and leaves the mode unchanged.
     */
    private void startOperation(int index) {

        List<FileItem> items = SelectionHolder.getInstance().getItems();
        if (items != null && items.size() != 0) {
            progressView.setVisibility(View.GONE);
            SelectionHolder.getInstance().clear();
            if (service != null && service.isRunning()) {
                service.cancelOperation();
            }
        }

        SparseArray<FileItem> selectedItems = fileFragment.getSelectedFiles();
        if(selectedItems.size() != 0){
            // The selection goes into the process-wide SelectionHolder singleton, which is how
            // onCreate and onServiceConnected find it later.
            SelectionHolder.getInstance().setSelection(selectedItems, index);
            progressView.showSelection(index, selectedItems.size());
            setMode(0);
        }
    }

    /**
     * Share needs both flags. For example, (true, false) shows copy, move and delete but hides
     * share, and (false, anything) hides all four.
     */
    private void setBottomButtonsVisible(boolean visible, boolean visibleExt){

        copyButton.setVisibility(visible ? View.VISIBLE: View.GONE);
        moveButton  .setVisibility(visible ? View.VISIBLE: View.GONE);
        deleteButton.setVisibility(visible ? View.VISIBLE: View.GONE);
        shareButton .setVisibility(visible && visibleExt ? View.VISIBLE : View.GONE);
    }

    // modes: 0 normal, 1 browse (drawer opened on a file), 2 select
    private void setMode(int mode){

        // The bottom toolbar is hidden only when going back to mode 0. showSelectionMode makes it
        // visible itself before calling setMode(2).
        if(mode == 0) {
            bottomToolbar.setVisibility(View.GONE);
        }

        // The static mode is written before refreshSelectionState, because that method reads
        // ToolbarActions.mode to decide whether to update the select-all checkbox.
        ToolbarActions.mode = mode;
        refreshSelectionState();

        fileFragment.setMode(mode);
        adapter.setMode(mode);
    }

    /**
     * Enters select mode with the checkbox cleared. Filtered items are first turned off, then
     * turned back on only if the fragment already has selected files. Only the first selected
     * entry decides whether share is offered: visibleExt is true only when that path exists and is
     * a regular file, so a folder selected first hides share for the whole selection.
     */
    private void showSelectionMode(){
        bottomToolbar.setVisibility(View.VISIBLE);

        selectAllCheckBox.setChecked(false);

        setMode(2);
        adapter.selectFiltered(false);

        if(fileFragment.getSelectedFiles().size() > 0){

            adapter.selectFiltered(true);
            String path = fileFragment.getSelectedFiles().valueAt(0).path;

            File file = new File(path);
            boolean visibleExt = false;
            if(file.exists() && file.isFile()){
                visibleExt = true;
            }
            adapter.setSelected(4, visibleExt);
            setBottomButtonsVisible(true, visibleExt);
        }else{
            setBottomButtonsVisible(false, false);
        }
    }

    /**
     * Does nothing at the root. currentPath is reset to rootPath before the inclusive pop of every
     * entry, so onBackStackChanged finds the root fragment by its tag. The breadcrumb is truncated
     * to one entry to match.
     */
    private void navigateUp(){

        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            filePathView.truncatePaths(1);
            currentPath = rootPath;
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * The subtitle is always updated; the checkbox is only touched in mode 2. It is hidden when
     * the folder has no files and checked only when every file is selected. For example, 5 files
     * with 5 selected gives a checked box, 5 with 3 gives an unchecked one, and 5 with 0 also
     * hides share.
     */
    private void refreshSelectionState(){

        fileFragment.updateSubtitle();

        if(ToolbarActions.mode == 2) {
            int checkedCount = fileFragment.getFileCount();
            int selectCount = fileFragment.getSelectedFiles().size();

            selectAllCheckBox.setVisibility(checkedCount == 0 ? View.GONE : View.VISIBLE);

            if (checkedCount != 0) {
                selectAllCheckBox.setChecked(checkedCount == selectCount);
                if (selectCount == 0) {
                    shareButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onProgress(int n, long totalBytes) {
        super.onProgress(n, totalBytes);
    }

    @Override
    public void onFileProcessed(FileProcessService.ConflictInfo nextStartOrNull) {

        if(nextStartOrNull != null){
            showConflictDialog(nextStartOrNull);
        }
    }

    @Override
    public void onError(String msg) {
        super.onError(msg);

        if(service != null) {

            service.setListener(null);
            bound = false;
            unbindService(serviceConnection);
            service = null;

            if (ToolbarActions.mode == 1){
                adapter.selectDefault(true);
                adapter.setSelected(11, true);
            } else if (ToolbarActions.mode == 0){
                adapter.setSelected(5, true);
            }
        }
    }

    @Override
    public void onDeleteFinished(boolean deleteAll) {
        // The selection is cleared before refreshing, so the counts reflect what is left. After a partial
        // delete, selection mode is left only if the folder is now empty.
        fileFragment.clearSelection();
        refreshSelectionState();

        if (deleteAll) {
            setMode(0);
        } else {

            adapter.setSelectAllState(false);
            // getFileCount is the number of files left in the folder, not a selection count, so
            // mode 0 is entered only once the folder is empty.
            int selectCount = fileFragment.getFileCount();
            if (selectCount == 0) {
                setMode(0);
            }
        }
    }

    @Override
    public void showPath(String path) {
        // Drops the path from the fragment's list and then refreshes the checkbox state, so the
        // counts match what is left.
        fileFragment.removeFile(path);
        refreshSelectionState();
    }

    @Override
    public void onDeleteStarted() {
        // Takes focus away from the search view while the delete runs.
        searchMenuItem.getActionView().clearFocus();
    }

    @Override
    public void onBackPressed() {

        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers();
        }else if(searchMenuItem.isActionViewExpanded()){
            searchMenuItem.collapseActionView();
        } else if(ToolbarActions.mode == 2){
            setMode(0);
        }
        else {
            if(!popping){
                if (getSupportFragmentManager().getBackStackEntryCount() != 0) {

                    currentPath = filePathView.popPath();
                    getSupportFragmentManager().popBackStack();
                    popping = true;

                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    adapter.setMode(0);

                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onBackStackChanged() {

        popping = false;
        fileFragment = (FileFragment) getSupportFragmentManager().findFragmentByTag(currentPath);

        currentPath = fileFragment.getPath();
        currentShortName = fileFragment.getShortName();
        refreshSelectionState();

        // getFilterText must not return null, since equals is called on the result.
        final String query = fileFragment.getFilterText();

        // restore the filter of the fragment shown again
        if(!query.equals("")) {

            // The search is expanded in a posted message rather than during the back-stack
            // callback. setQuery with submit false fires onQueryTextChange, which re-applies the
            // filter to the fragment; focus is then cleared.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    searchMenuItem.expandActionView();
                    ((SearchView) searchMenuItem.getActionView()).setQuery(query, false);
                    searchMenuItem.getActionView().clearFocus();
                }
            });
        }

    }

    @Override
    public void onClick(View view) {

        String tag = (String) view.getTag();
        if(tag.equals("copy")){
            startOperation(1);
        }else if(tag.equals("move")){
            startOperation(2);
        }else if(tag.equals("delete")){
            fileFragment.confirmDelete();
        }else if(tag.equals("send")){
            fileFragment.shareFiles();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);

        // a recreated activity is closed instead of restored
        if (savedInstanceState != null) {
            finish();

        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home);

            // The launch folder is both the first current folder and the fixed root for the
            // session.
            currentPath         = getIntent().getStringExtra("KEY_PATH");
            currentShortName    = getIntent().getStringExtra("KEY_SHORT_NAME");
            rootPath            = currentPath;

            drawerLayout = (WidthDrawerLayout) findViewById(R.id.drawer_layout);
            // The drawer takes half the width and draws no scrim behind it.
            drawerLayout.setWidthRatio(.5f);
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, Gravity.END);
            drawerLayout.setScrimColor(0);
            drawerLayout.setListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {

                    // In normal mode, item 5 is disabled while an operation is running or the
                    // folder has no files.
                    if(ToolbarActions.mode == 0){
                        if((service != null && service.isRunning()) || fileFragment.getFileCount() == 0){
                            adapter.setSelected(5, false);
                        }
                    }
                }
                @Override
                public void onDrawerClosed(View drawerView) {
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                    // When the drawer settles closed while in browse mode, the mode returns to 0,
                    // so any way of closing the drawer after a long click ends browse mode.
                    if(newState == DrawerLayout.STATE_IDLE && !drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        if (ToolbarActions.mode == 1) {
                            setMode(0);
                        }
                    }
                }
            });

            progressView = (FileProcessView) findViewById(R.id.file_operation_status_area);

            fileList = (RecyclerView) findViewById(R.id.menu_list);
            // Item changes are not animated. Items are stacked from the bottom of the list.
            fileList.setItemAnimator(null);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setStackFromEnd(true);
            fileList.setLayoutManager(layoutManager);
            fileList.setHasFixedSize(true);

            dividerDecoration = new DividerDecoration(ToolbarActions.browseMenu);
            fileList.addItemDecoration(dividerDecoration);

            adapter = new ActionAdapter(this);
            fileList.setAdapter(adapter);

            filePathView = (FilePathRecyclerView) findViewById(R.id.file_path);

            bottomToolbar = findViewById(R.id.bottom_tool);

            // All five change types run for 100 ms with no start delay, so the bottom buttons
            // appear and vanish quickly when their visibility changes.
            LayoutTransition transition = new LayoutTransition();
            transition.setDuration(LayoutTransition.CHANGE_APPEARING, 100);
            transition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 100);
            transition.setDuration(LayoutTransition.APPEARING, 100);
            transition.setDuration(LayoutTransition.DISAPPEARING, 100);
            transition.setDuration(LayoutTransition.CHANGING, 100);

            transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            transition.setStartDelay(LayoutTransition.APPEARING, 0);
            transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
            transition.setStartDelay(LayoutTransition.CHANGING, 0);

            ((LinearLayout) bottomToolbar).setLayoutTransition(transition);

            selectAllCheckBox = (CheckBox) findViewById(R.id.bottom_check_box);
            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting all is left to the fragment; the checkbox is not changed here.
                    fileFragment.selectAll();

                }
            });

            copyButton = (Button)findViewById(R.id.bottom_copy);
            copyButton.setTag("copy");

            moveButton = (Button)findViewById(R.id.bottom_move);
            moveButton.setTag("move");
            deleteButton = (Button)findViewById(R.id.bottom_delete);
            deleteButton.setTag("delete");
            shareButton = (Button)findViewById(R.id.bottom_share);
            shareButton.setTag("send");

            int color = DisplayUtils.getColorPrimary(this);
            Drawable icon;

            // Each icon is mutate()d before tinting, so the multiply filter with the primary
            // colour applies only to this copy and not to the drawable state shared with other
            // uses of the same resource.
            icon = ContextCompat.getDrawable(this, R.drawable.ic_action_copy).mutate();
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            copyButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

            icon = ContextCompat.getDrawable(this, R.drawable.ic_action_move).mutate();
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            moveButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

            icon = ContextCompat.getDrawable(this, R.drawable.ic_action_delete).mutate();
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

            icon = ContextCompat.getDrawable(this, R.drawable.ic_action_send).mutate();
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            shareButton.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);

            copyButton.setOnClickListener(this);
            moveButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);

            if (savedInstanceState == null) {

                // The root goes into the breadcrumb first. Its fragment is added without
                // addToBackStack, so a back-stack count of 0 means the root is showing. For a path
                // on the SD card a document file is found or created and passed along; other paths
                // get null.
                filePathView.pushPath(currentPath, currentShortName);

                fileFragment = FileFragment.newInstance(currentPath, currentShortName,
                        StorageHelper.getInstance(getApplicationContext()).isInSdCard(currentPath)
                        ? StorageHelper.getInstance(getApplicationContext()).findOrCreateDocumentFile(getApplicationContext(), currentPath, true) : null);
                getSupportFragmentManager().beginTransaction().add(R.id.file_stack, fileFragment, currentPath).commit();
                // The back-stack listener is registered only after the root fragment is added.
                getSupportFragmentManager().addOnBackStackChangedListener(this);

            }else{
                fileFragment = (FileFragment) getSupportFragmentManager().findFragmentByTag(currentPath);
            }

            // A selection queued earlier is still held by the singleton, so it is shown again in
            // the progress view.
            List<FileItem> items = SelectionHolder.getInstance().getItems();
            if(items != null && items.size() != 0){
                progressView.showSelection(SelectionHolder.getInstance().getSelectedIndex(), items.size());
            }

            // On connect there are three outcomes. With no queued items the service is dropped at
            // once. If it is already running, this activity re-attaches as listener and shows its
            // progress. Otherwise a pending operation is started into the current folder, and
            // without one the service is dropped.
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder binder) {

                    service = ((FileProcessService.LocalBinder) binder).getService();

                    if(SelectionHolder.getInstance().getItems().size() == 0){
                        service = null;
                        bound = false;
                        unbindService(serviceConnection);
                    }else{
                        if(service.isRunning()){

                            service.setListener(FileActivity.this);
                            progressView.showIdle();
                            progressView.updateProgress((int) service.getProcessedCount(), service.getTotalCount(), service.getBytesCopied(), service.getTotalBytes());

                            if (service.getPendingConflict() != null){
                                // The pending conflict is shown again only if no fragment tagged
                                // conflict_dialog exists yet, so reconnecting does not stack a
                                // second dialog.
                                if((DialogFragment) getSupportFragmentManager().findFragmentByTag("conflict_dialog") == null){
                                    showConflictDialog(service.getPendingConflict());
                                }
                            }
                        }else{
                            if(pendingOperation){

                                // The flag is cleared before starting, so a later reconnection to
                                // a finished service unbinds instead of starting again.
                                pendingOperation = false;

                                service.setListener(FileActivity.this);

                                service.startOperation(fileFragment.getCurrentFile(), currentShortName);

                                progressView.showIdle();
                            }else{
                                service = null;
                                bound = false;
                                unbindService(serviceConnection);
                            }
                        }
                    }
                }


                @Override
                public void onServiceDisconnected(ComponentName name) {
                    service.setListener(null);
                    service = null;
                }

            };
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_file, menu);

        SearchView searchView = new SearchView(this, null, R.attr.searchViewStyle);
        searchView.setQueryHint(getString(R.string.query_filter));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                fileFragment.applyFilter(newText);
                return false;
            }
        });
        searchView.findViewById(R.id.search_edit_frame).setBackgroundResource(R.drawable.search_bg);

        searchMenuItem = menu.add(0, 0, 0, android.R.string.search_go).setIcon(R.drawable.ic_menu_search);

        MenuItemCompat.setActionView(searchMenuItem, searchView);
        MenuItemCompat.setShowAsAction(searchMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        return true;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Subscribe
    public void onFileLongClicked(NameFlag item) {

        ToolbarActions.mode = 1;
        adapter.setMode(1);

        if(service != null && service.isRunning()){

            adapter.selectDefault(false);
            boolean addable = true;

            if (service.getSourcePath().contains(item.name)){
                addable = false;
            }

            // a file already queued, inside a queued folder, or holding a queued item cannot be added
            if(addable) {
                for (FileItem fileItem : SelectionHolder.getInstance().getItems()) {
                    if (fileItem.path.equals(item.name) || item.name.startsWith(fileItem.path + File.separator)
                            || fileItem.path.startsWith(item.name + File.separator)) {
                        addable = false;
                        break;
                    }
                }
            }

            adapter.setSelected(11, addable);

        }else{
            adapter.selectDefault(true);
            adapter.setSelected(11, true);
        }

        // item.flag turns items 4 and 8 to opposite states.
        adapter.setSelected(4, !item.flag);
        adapter.setSelected(8, item.flag);
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    @Override
    @Subscribe
    public void onFileOperation(IndexHolder indexHolder) {

        if (indexHolder.index == 0) {
            super.onFileOperation(indexHolder);
        } else {

            pendingOperation = true;

            Intent intent = new Intent(this, FileProcessService.class);
            startService(intent);
            bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Subscribe
    public void onFileProcessUpdated(Marker marker) {
        refreshSelectionState();
    }

    @Subscribe
    public void onFilesCheckChanged(ViewState viewState) {


        adapter.selectFiltered(viewState.selected);
        adapter.setSelected(4, viewState.visible);
        adapter.setSelectAllState(viewState.position == 1);

        setBottomButtonsVisible(viewState.selected, viewState.visible);
        refreshSelectionState();
    }

    @Subscribe
    public void onFilesLoading(PathFlag pathFlag) {

        if(currentPath == null || currentPath.equals(pathFlag.path)) {
            if (pathFlag.flag) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setMode(0);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    @Subscribe
    public void onFolderSelect(NamedDocument namedDocument) {

        File file = new File(namedDocument.name);
        if(file.getParent().equals(currentPath)){     // only if intended directory
            String shortName = file.getName();
            currentPath = namedDocument.name;
            filePathView.pushPath(namedDocument.name, shortName);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_right_in_with_fade, R.anim.slide_left_out_with_fade, R.anim.slide_left_in_with_fade, R.anim.slide_right_out_with_fade);
            transaction.replace(R.id.file_stack, FileFragment.newInstance(currentPath, shortName, namedDocument.document), currentPath).addToBackStack(currentPath).commitAllowingStateLoss();
            popping = true;
        }
    }

    @Subscribe
    public void onMenuActionSelected(Counter counter) {

        // The drawer closes for every count, including ones that do nothing. Counts 1 and 2 match
        // the copy and move buttons, 5 enters select mode, 10 returns to the root, and the listed
        // others go to the fragment.
        drawerLayout.closeDrawers();
        switch (counter.count){
            case 1:
            case 2:
                startOperation(counter.count);
                break;
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
                fileFragment.handleAction(counter);
                break;
            case 5:
                showSelectionMode();
                break;
            case 10:
                navigateUp();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the whole activity instead of popping one folder.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onPathSelected(StringPair stringPair) {
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        currentPath = stringPair.first;

        if(stackCount > 0){
            ToolbarActions.mode = 0;
            bottomToolbar.setVisibility(View.GONE);

            if (stringPair.second.length() >= rootPath.length()) {
                getSupportFragmentManager().popBackStack(stringPair.second, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                // pop root
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            popping = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the parallel arrays written by onSaveInstanceState and rebuilds the breadcrumb in
        // order; the last path becomes the current one.
        String[] paths = savedInstanceState.getStringArray("KEY_PATHS");
        String[] shortNames = savedInstanceState.getStringArray("KEY_NAMES");

        for(int i = 0; i < paths.length; i++){
            filePathView.pushPath(paths[i], shortNames[i]);
        }
        currentPath = paths[paths.length - 1];
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The paths and short names are saved as two arrays of the same order, paired again by
        // index on restore.
        outState.putStringArray("KEY_PATHS", filePathView.getPaths());
        outState.putStringArray("KEY_NAMES", filePathView.getShortnames());

        super.onSaveInstanceState(outState);
    }

}
