package com.gn.droidoptimizer.activity;

import android.os.Bundle;

import com.gn.codebase.activity.ToolbarActivity;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.trashcleaner.fragment.PrivacyFragment;
import com.gn.droidoptimizer.R;

/**
 * Privacy cleaner: hosts PrivacyFragment (automatic and manual tabs) under the static toolbar. Opened
 * from the privacy item of the dashboard toolbar.
 */
public class PrivacyActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the stored theme applies to the layout.
        setTheme(ServiceLocator.instance.getPreferenceStore().getInt("KEY_MAIN_THEME", R.style.TrashCleanerAppTheme));
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PrivacyFragment.newInstance()).commit();
    }
}
