/*
 * Base activity that shows a layout with a fixed toolbar, installs it as the action bar with the
 * Up arrow enabled, and treats an Up tap like Back.
 */
package com.gn.codebase.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.gn.codebase.SearchResources.SearchIds;
import com.gn.codebase.SearchResources.SearchLayouts;

public class ToolbarActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(SearchLayouts.activity_container_with_static_tb);

        setSupportActionBar((Toolbar) findViewById(SearchIds.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Up consumes the event and returns true; every other item is left to the superclass's
        // result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }
}
