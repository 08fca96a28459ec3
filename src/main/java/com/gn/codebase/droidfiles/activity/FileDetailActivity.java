/*
 * Shows the details of one path, taken from the intent's KEY_PATH extra, in a FileDetailFragment
 * placed inside the base layout with a toolbar and a file-operation progress view.
 */
package com.gn.codebase.droidfiles.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.gn.codebase.droidfiles.R;
import com.gn.codebase.droidfiles.event.IndexHolder;
import com.gn.codebase.droidfiles.fragment.FileDetailFragment;
import com.gn.codebase.droidfiles.view.FileProcessView;
import com.squareup.otto.Subscribe;

public class FileDetailActivity extends DroidFilesBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressView = (FileProcessView)findViewById(R.id.file_operation_status_area);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so no duplicate is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FileDetailFragment.newInstance(getIntent().getStringExtra("KEY_PATH")))
                    .commit();
        }
    }

    @Override
    @Subscribe
    public void onFileOperation(IndexHolder indexHolder) {
        super.onFileOperation(indexHolder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Home acts as back, and the item is then still passed to super, whose result is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
