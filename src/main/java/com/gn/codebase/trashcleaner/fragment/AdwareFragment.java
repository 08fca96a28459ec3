/*
 * Scans the device's installed non-system apps on a background task, looks up each app's declared
 * activities in the cleaner database, and lists the apps with matches in a RecyclerView sorted by
 * a group comparator. onCreateView builds the header progress bar and the list, and
 * onActivityCreated then starts PackageScanTask, which needs the RecyclerView to exist already.
 * Each scanned package publishes a 1-based index that animates the header bar, whose maximum is
 * the installed-app count, and the bar hides once that count is reached. The adapter built from
 * the results is kept in a field so onResume can drop its pending entry when that package is gone.
 */
package com.gn.codebase.trashcleaner.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.gn.codebase.adapter.animator.FadeItemAnimator;
import com.gn.codebase.core.AdManager;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.TextProgress;
import com.gn.codebase.customview.decoration.DividerDecoration;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.adapter.AdWareAdapter;
import com.gn.codebase.trashcleaner.database.CleanerDatabase;
import com.gn.codebase.trashcleaner.model.ActivityNameExtractor;
import com.gn.codebase.trashcleaner.model.ComponentNameList;
import com.gn.codebase.trashcleaner.sort.Comparators;
import com.gn.codebase.util.DisplayUtils;
import com.gn.codebase.util.TimeUtils;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdwareFragment extends Fragment
{
	private DividerDecoration itemDecoration;
	private RecyclerView recyclerView;
	private AdWareAdapter adapter;
	private PackageScanTask scanTask;
	private TextProgress progressBar;
	private AdView adView;
	
	/**
	 * Before Lollipop the drawable is assembled in code: a filled background in the theme's
	 * primary colour plus a left-anchored horizontal ClipDrawable whose visible width follows the
	 * bar's level. The background and progress ids let the progress bar find each layer. Later
	 * versions use the progress_bar resource instead.
	 */
	private Drawable createProgressDrawable(Context context)
	{
		Drawable result;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			ShapeDrawable progressBackground = new ShapeDrawable();
			progressBackground.getPaint().setStyle(Paint.Style.FILL);
			progressBackground.getPaint().setColor(DisplayUtils.getColorPrimary(context));

			ShapeDrawable progressCap = new ShapeDrawable();
			progressCap.getPaint().setStyle(Paint.Style.FILL);
			progressCap.getPaint().setColor(ContextCompat.getColor(getActivity(), R.color.progress_bg)); 
			ClipDrawable progress = new ClipDrawable(progressCap, Gravity.LEFT, ClipDrawable.HORIZONTAL);

			result = new LayerDrawable(new Drawable[] { progressBackground, progress });
			((LayerDrawable) result).setId(0, android.R.id.background);
			((LayerDrawable) result).setId(1, android.R.id.progress);
		}
		else
		{
			result = ContextCompat.getDrawable(context, R.drawable.progress_bar);
		}
		return result;
	}

	public static AdwareFragment newInstance()
	{
		AdwareFragment result = new AdwareFragment();
		return result;
	}

	private void loadAds()
	{
		//Banner ad loading is disabled
		ServiceLocator.instance.getPreferenceStore().getBoolean("GG", false);
		if(false)
		{
			adView = AdManager.getInstance(getActivity()).loadBannerAd((ViewGroup) recyclerView.getParent(), 
					"KEY_TRASH_CLEANER_2");
			if(adView == null) getActivity().finish();
		}
	}

	/**
	 * onCreateView has already run at this point, so recyclerView is set when the task is built;
	 * the task keeps only a weak reference to it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		scanTask = new PackageScanTask(recyclerView);
		scanTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_privacy_adware, container, false);
		progressBar = (TextProgress) view.findViewById(R.id.header_progress);
		progressBar.setProgressDrawable(createProgressDrawable(getActivity()));
		recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);

		itemDecoration = new DividerDecoration(getActivity());
		recyclerView.addItemDecoration(itemDecoration);

		recyclerView.setItemAnimator(new FadeItemAnimator());
		recyclerView.getItemAnimator().setAddDuration(500);
		recyclerView.getItemAnimator().setRemoveDuration(300);
		recyclerView.getItemAnimator().setMoveDuration(300);

		return view;
	}

	/**
	 * adView is only assigned inside loadAds, so these null checks guard the destroy, pause and
	 * resume calls here and in the other lifecycle methods.
	 */
	@Override
	public void onDestroy()
	{
		if(adView != null) adView.destroy();
		// cancel(true) sets the cancelled flag, which scanPackages checks before each package,
		// returning null as soon as it sees it.
		if(scanTask != null) scanTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		if(adView != null) adView.pause();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(adView != null) adView.resume();
		//Drop the pending item if its package is no longer installed
		if(adapter != null && adapter.getPendingPosition() != -1)
		{ 
			ComponentNameList adware = (ComponentNameList) adapter.getItems().get(adapter.getPendingPosition());
			String packageName = adware.getPackageName();
			try
			{
				PackageManager pm = getContext().getPackageManager();
				pm.getPackageInfo(packageName, 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				adapter.removeItem(adapter.getPendingPosition());
			}
			finally
			{
				adapter.clearPendingPosition();
			}
		}
	}

	private class PackageScanTask extends AsyncTask<Void, ArrayMap<String, Object>, ArrayList<ComponentNameList>>
	{
		/**
		 * A weak reference means a scan still running does not keep the list view alive after the
		 * fragment's views are gone.
		 */
		private final WeakReference<RecyclerView> viewRef;
		/**
		 * Counted once, on the calling thread, when the task is built; it is the loop bound, the
		 * progress maximum and the value onAnimationEnd compares against.
		 */
		private int appCount;
		private CleanerDatabase scanner;

		PackageScanTask(RecyclerView recyclerView)
		{
			viewRef = new WeakReference<RecyclerView>(recyclerView);
			appCount = getContext().getPackageManager().getInstalledApplications(0).size();
		}

		/**
		 * Runs on the worker thread through doInBackground and returns the matched apps, or null
		 * if cancelled before or during the loop.
		 */
		protected ArrayList<ComponentNameList> scanPackages(Void... params)
		{
			if(!isCancelled())
			{
				//Obtain list of installed packages
				PackageManager pm = getContext().getPackageManager();
				List<ApplicationInfo> packages = pm.getInstalledApplications(0);
				ArrayList<ComponentNameList> ads = new ArrayList<>();

				scanner = new CleanerDatabase(getContext().getApplicationContext()); 
				int count = 0;
				// Progress is published for every index, including this app's own package and
				// system apps that are skipped, so the last update equals appCount. With 40
				// installed apps, the final publish carries index 40, which matches the maximum
				// and lets the bar hide.
				while(count < appCount)
				{
					if(!isCancelled())
					{
						ApplicationInfo packageInfo = packages.get(count);
						ArrayMap<String, Object> map = new ArrayMap<>();
						if(!packageInfo.packageName.equals(getContext().getPackageName()))
						{
							//Ensure that only non-system apps are processed
							boolean processPackage = (packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
							if(processPackage)
							{
								//Look up the app's activities in the adware database
								ComponentNameList appInfo = new ComponentNameList();
								appInfo.setAppName(packageInfo.loadLabel(pm).toString());
								appInfo.setPackageName(packageInfo.packageName);
								try
								{
									PackageInfo pak = pm.getPackageInfo(appInfo.getPackageName(),PackageManager.GET_ACTIVITIES);
									// The package's activity list is passed to the database
									// lookup; a non-empty result means the app has matching
									// activities and is added to the list.
									ArrayList<String> adNames = ActivityNameExtractor.extractActivityNames(scanner, pak);
									if(adNames.size() > 0)
									{
										// The first-install time is stored as the last time and
										// also formatted into the data path text shown for the
										// row.
										appInfo.setLastTime(pak.firstInstallTime);
										appInfo.setDataPath(TimeUtils.formatInstallTime(getContext(), appInfo.getLastTime()));
										appInfo.setNames(adNames);
										ads.add(appInfo);
									}
								}
								catch(PackageManager.NameNotFoundException | RuntimeException e)
								{
									//Skip packages that can't be read
								}
							}
						}
						// The index is 1-based, so the first update is 1, which updateProgress
						// animates with zero duration.
						map.put("index", count+1);
						map.put("package", packages.get(count).packageName);
						publishProgress(map);
						count++;
					}
					else
					{
						return null;
					}
				}
				return ads;
			}
			else
			{
				return null;
			}
		}

		/**
		 * Runs on the main thread. If the RecyclerView has been collected, the list is not shown,
		 * but loadAds is still called.
		 */
		protected void showResults(ArrayList<ComponentNameList> ads)
		{
			RecyclerView view = viewRef.get();
			if(view != null)
			{
				//Sort and show the found apps
				Collections.sort(ads, Comparators.createGroupComparator());
				// The adapter is kept in the fragment field, so onResume can inspect its pending
				// position.
				adapter = new AdWareAdapter(getActivity(), ads);
				view.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

			loadAds();
		}

		protected void updateProgress(ArrayMap<String, Object>... items)
		{
			if(AdwareFragment.this.isAdded())
			{
				int progress = (int) items[0].get("index");
				AdwareFragment.this.progressBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				// Animates the bar's progress property from its current value to the published
				// index. The first update jumps at once, and each later one eases over 500 ms with
				// a linear interpolator.
				ObjectAnimator animate = ObjectAnimator.ofInt(AdwareFragment.this.progressBar, "progress", progress);
				if(progress == 1)
				{
					animate.setDuration(0);
				}
				else
				{
					animate.setDuration(500);
				}
				animate.setInterpolator(new LinearInterpolator());
				animate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{

					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						//Unused
					}
				});
				animate.addListener(new Animator.AnimatorListener()
				{

					@Override
					public void onAnimationStart(Animator animation)
					{
						//Unused
					}

					@Override
					public void onAnimationRepeat(Animator animation)
					{
						//Unused
					}

					@Override
					public void onAnimationEnd(Animator animation)
					{
						// Once an animation finishes at or beyond appCount, the scan has reached
						// its last package, so the header bar is hidden.
						if (AdwareFragment.this.progressBar.getProgress() >= appCount)
						{
							AdwareFragment.this.progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onAnimationCancel(Animator animation)
					{
						//Unused
					}
				});
				animate.start();

				// The text switches to the current package immediately, while the bar is still
				// animating toward its index.
				AdwareFragment.this.progressBar.setText(getString(R.string.scanning) + items[0].get("package"));
			}
		}

		@Override
		protected ArrayList<ComponentNameList> doInBackground(Void... params)
		{
			return scanPackages(params);
		}

		@Override
		protected void onPostExecute(ArrayList<ComponentNameList> result)
		{
			showResults(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Resets the bar before the scan starts, making it visible at zero with appCount as
			// its maximum.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			progressBar.setMax(appCount);
		}

		@Override
		protected void onProgressUpdate(ArrayMap<String, Object>... items)
		{
			updateProgress(items);
		}

	}
}
