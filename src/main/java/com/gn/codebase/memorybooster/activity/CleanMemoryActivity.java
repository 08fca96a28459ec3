/*
 * Hosts the memory boost screen, then shows a promotion fragment when boosting ends or on the
 * first back press. BoostMemoryFragment reports the end through onFinished, and the promotion
 * fragment is looked up by its tag so it is added at most once. A later back press stores a
 * preference flag and finishes. Under the package name checked in both callbacks, the promotion is
 * skipped.
 */
package com.gn.codebase.memorybooster.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.fragment.PromotionFragment;
import com.gn.codebase.memorybooster.R;
import com.gn.codebase.memorybooster.fragment.BoostMemoryFragment;
import com.gn.codebase.util.CryptoUtils;

public class CleanMemoryActivity extends AppCompatActivity implements BoostMemoryFragment.OnBoostFinishedListener{

	/**
	 * Decrypts the stored promotion code; a missing preference or any decryption failure yields an
	 * empty string.
	 */
	private String getAdId() {
		String pCode = ServiceLocator.instance.getPreferenceStore().getString("KEY_MEMORY_BOOSTER_P", null);
		try{
			return pCode == null ? "" : CryptoUtils.decrypt(pCode);
		}catch(Exception e){}
		return "";
	}

	@Override
	public void onFinished() {
		// Under this package, onBackPressed takes its else branch, so the flag is saved and the
		// activity finishes with no promotion.
		if(getPackageName().equals("com.gn.droidoptimizer"))
			onBackPressed();
		else if(getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROMOTION") == null){
			setTitle(getString(R.string.activity_title_promotion));
			// Allows state loss because the boost can finish after the activity has saved its
			// state.
			getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.pull_up_in, 0)
			.add(R.id.container, PromotionFragment.newInstance(getAdId()), "FRAGMENT_PROMOTION").commitAllowingStateLoss();
		}
	}
	
	@Override
	public void onBackPressed() {
		if(getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROMOTION") == null && 
				!getPackageName().equals("com.gn.droidoptimizer")){
			setTitle(getString(R.string.activity_title_promotion));
			getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.pull_up_in, 0)
			.add(R.id.container, PromotionFragment.newInstance(getAdId()), "FRAGMENT_PROMOTION").commitAllowingStateLoss();
		}else{
			ServiceLocator.instance.getPreferenceStore().putBoolean("KEY_MEMORY_BOOSTER_N", true);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so the inflated views use it.
		setTheme(ServiceLocator.instance.getPreferenceStore().getInt("KEY_MAIN_THEME", R.style.MemoryBoosterAppTheme));
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_container_with_static_tb);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		setTitle(getString(R.string.activity_title_boost));
		// On recreation the fragment manager restores the boost fragment itself, so adding it
		// again would stack a duplicate; missing extras default to 0.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
	    	.beginTransaction()
	    	.add(R.id.container, BoostMemoryFragment.newInstance(getIntent().getLongExtra("extra_key_free_memory", 0), 
	    			getIntent().getIntExtra("extra_key_percent", 0)), "FRAGMENT_CLEAN_MEMORY")
	    	.commit();
		}
	}

}
