/*
 * Hosts the trash-cleaning screen and, afterwards, a promotion screen. onCreate applies the saved
 * theme, decrypts an ad id from preferences and adds CleanTrashFragment with the trash amounts
 * from the intent. When cleaning finishes, or back is pressed the first time, PromotionFragment is
 * layered on top unless the app runs under one excluded package name. After that, a back press
 * stores a preference flag and finishes.
 */
package com.gn.codebase.trashcleaner.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.fragment.PromotionFragment;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.fragment.CleanTrashFragment;
import com.gn.codebase.util.CryptoUtils;

public class CleanTrashActivity extends AppCompatActivity implements CleanTrashFragment.CleanDoneListener
{
    /**
     * Decrypted from preferences in onCreate. It stays null if nothing is stored or decryption
     * throws, and is passed as is to PromotionFragment.
     */
    String adId;


    /**
     * Callback from CleanTrashFragment. It shows the promotion once. If the promotion is already
     * added or the package is excluded, it uses the base class back handling, which does not set
     * the preference flag written in onBackPressed.
     */
    @Override
    public void onCleanFinished()
    {
        if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROMOTION") == null
                && !getPackageName().equals("com.gn.droidoptimizer"))
        {
            setTitle(getString(R.string.activity_title_promotion));

            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved, so this change may not be restored.
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.pull_up_in, 0)
                    .add(R.id.container, PromotionFragment.newInstance(adId), "FRAGMENT_PROMOTION")
                    .commitAllowingStateLoss();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed()
    {
        if (getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROMOTION") == null
                && !getPackageName().equals("com.gn.droidoptimizer"))
        {
            setTitle(getString(R.string.activity_title_promotion));

            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.pull_up_in, 0)
                    .add(R.id.container, PromotionFragment.newInstance(adId), "FRAGMENT_PROMOTION")
                    .commitAllowingStateLoss();
        }
        else
        {
            // Set only on the final exit, not when the promotion is first shown.
            ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_N", true);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme must be applied before super.onCreate so the views are created with it.
        int theme = ServiceLocator.instance.getPreferenceStore().getInt("KEY_MAIN_THEME", R.style.TrashCleanerAppTheme);
        setTheme(theme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_with_static_tb);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String encName = ServiceLocator.instance.getPreferenceStore().getString("KEY_TRASH_CLEANER_P", null);

        if (encName != null)
        {
            try
            {
                adId = CryptoUtils.decrypt(encName);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }

        setTitle(getString(R.string.activity_title_clean));

        // On recreation the FragmentManager restores the existing fragment, so adding it again
        // would create a duplicate.
        if (savedInstanceState == null)
        {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, CleanTrashFragment.newInstance(getIntent().getLongArrayExtra("EXTRA_KEY_TRASH_AMOUNT")), "FRAGMENT_CLEAN_MEMORY")
                    .commit();
        }
    }
}
