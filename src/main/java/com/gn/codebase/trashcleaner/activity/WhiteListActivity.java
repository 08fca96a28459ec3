/*
 * Hosts WhiteListFragment below a fixed toolbar with up navigation, using the stored main theme.
 * The fragment is added only on first creation, because the fragment manager restores it after the
 * activity is recreated.
 */
package com.gn.codebase.trashcleaner.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.fragment.WhiteListFragment;

public class WhiteListActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(ServiceLocator.instance.getPreferenceStore().getInt("KEY_MAIN_THEME", R.style.TrashCleanerAppTheme));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_with_static_tb);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without this check, recreating the activity would stack a second fragment in the
        // container.
        if(savedInstanceState == null){
            getSupportFragmentManager().beginTransaction().add(R.id.container, WhiteListFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;

        // The toolbar's home arrow behaves the same as the system back button.
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
