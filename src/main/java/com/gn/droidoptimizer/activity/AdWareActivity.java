package com.gn.droidoptimizer.activity;

import android.os.Bundle;

import com.gn.codebase.activity.ToolbarActivity;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.trashcleaner.fragment.AdwareFragment;
import com.gn.droidoptimizer.R;

/**
 * Adware scanner: hosts AdwareFragment under the static toolbar. Opened from the side menu.
 */
public class AdWareActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the stored theme applies to the layout.
        setTheme(ServiceLocator.instance.getPreferenceStore().getInt("KEY_MAIN_THEME", R.style.TrashCleanerAppTheme));
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, AdwareFragment.newInstance()).commit();
    }
}
