/*
 * Loads app icons off the main thread and shows them in ImageViews, keeping the scaled results in
 * one LRU cache that every caller shares. displayIcon and displayApkIcon first show whatever the
 * cache holds for a key and tag the view with that key. On a miss they start a task on the
 * thread-pool executor. The task loads the icon from an installed package or an archive file,
 * shrinks oversized bitmaps to the list icon size, caches the result and shows it only if the
 * view's tag still matches. That tag check lets recycled list views drop results meant for their
 * earlier rows.
 */
package com.gn.clean.codebase.appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.gn.clean.codebase.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class AppIconCache {

    /**
     * Created once by getInstance; the context passed on that first call is the one kept, and
     * contexts given on later calls are ignored.
     */
    private static AppIconCache instance;
    /**
     * Static and built once by initCache, so all callers share the same entries and clearCache
     * empties them for everyone.
     */
    private static LruCache<String, Drawable> drawableCache;
    private PackageManager packageManager;
    private Context context;

    private AppIconCache(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        initCache();
    }

    public static synchronized AppIconCache getInstance(Context context) {
        if (instance == null) {
            instance = new AppIconCache(context);
        }

        return instance;
    }

    public Drawable getDrawable(String packageName) {
        return drawableCache.get(packageName);
    }

    protected void initCache() {
        if (drawableCache == null) {
            //cache budget counted in icon pixels (width * height)
            final int cacheSize = 1024 * 1024 * 2;

            // An entry costs its intrinsic width times height, so with a budget of 2,097,152 a 96
            // by 96 icon costs 9,216, and about 227 such icons fit before the least recently used
            // one is evicted.
            drawableCache = new LruCache<String, Drawable>(cacheSize) {
                protected int sizeOfDrawable(String key, Drawable drawable) {
                    return drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth();
                }

                @Override
                protected int sizeOf(String key, Drawable drawable) {
                    return sizeOfDrawable(key, drawable);
                }
            };
        }
    }

    public void displayIcon(String packageName, ImageView imageView) {
        Drawable icon = drawableCache.get(packageName);

        // The tag must be set before the task starts, because the task compares it with its key
        // both before loading and before showing. A view that has been reused for another package
        // therefore ignores this result.
        imageView.setTag(packageName);
        // On a miss this sets null, which clears any icon a recycled view still shows while the
        // load runs.
        imageView.setImageDrawable(icon);

        if (icon == null) {
            InstalledIconTask task = new InstalledIconTask(packageName, imageView);

            try {
                // If the start is rejected or fails, the view stays blank and nothing retries
                // until this method is called again.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (OutOfMemoryError e) {

            }
            catch (RejectedExecutionException e) {

            }
        }
    }

    public void displayApkIcon(String apkFilePath, String path, ImageView imageView) {
        // The icon is cached under path rather than apkFilePath; the same key goes into the tag
        // and is checked by ApkIconTask.
        Drawable icon = drawableCache.get(path);

        imageView.setTag(path);
        imageView.setImageDrawable(icon);

        if (icon == null) {
            ApkIconTask task = new ApkIconTask(apkFilePath, path, imageView);

            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (OutOfMemoryError e) {

            }
            catch (RejectedExecutionException e) {

            }
        }
    }

    public void clearCache() {
        drawableCache.evictAll();
    }

    private class InstalledIconTask extends AsyncTask<Void, Void, Drawable> {

        /**
         * Weak so that a pending task does not keep a discarded view alive; a cleared reference
         * makes the task cancel or skip display.
         */
        private final WeakReference<ImageView> imageViewRef;
        private final String packageName;

        public InstalledIconTask(String packageName, ImageView imageView) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.packageName = packageName;
        }

        /**
         * Only BitmapDrawable icons wider than the list icon dimension are replaced. Width alone
         * decides, and the result is a square of that dimension. For example, a 192 pixel wide
         * bitmap with a 48 pixel dimension becomes 48 by 48 and costs 2,304 in the cache. Other
         * drawable types pass through at their own size.
         */
        private Drawable scaleIcon(Context context, Drawable icon) {
            if (icon instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable)icon).getBitmap();
                int iconSize = bmp.getWidth();
                int appListItemSize = context.getResources().getDimensionPixelSize(R.dimen.list_item_app_icon_size);

                if (iconSize > appListItemSize) {
                    Bitmap scaledIconBmp = Bitmap.createScaledBitmap(bmp, appListItemSize, appListItemSize, false);
                    return new BitmapDrawable(context.getResources(), scaledIconBmp);
                }
            }

            return icon;
        }

        protected Drawable loadInstalledIcon(Void... params) {
            Drawable icon = null;
            ImageView imageView = imageViewRef.get();

            // If the view is gone or now shows another package, loading is skipped and the task is
            // cancelled, so onPostExecute does not run.
            if (imageView != null && imageView.getTag().equals(this.packageName)) {
                try {
                    icon = packageManager.getApplicationIcon(this.packageName);

                    if (icon == null) {
                        return null;
                    }

                    icon = scaleIcon(context, icon);
                    // Stored from the worker thread; LruCache synchronizes its own get and put.
                    drawableCache.put(this.packageName, icon);
                }
                catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
                    // A package that was removed before loading leaves icon null, and showIcon
                    // turns that into the fallback image.
                    e.printStackTrace();
                    icon = null;
                }
            }
            else {
                this.cancel(true);
            }

            return icon;
        }

        protected void showIcon(Drawable drawable) {
            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();

                if (imageView != null && imageView.getTag().equals(this.packageName)) {
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                    else {
                        // Failures for installed packages show a fallback drawable, whereas
                        // ApkIconTask leaves the view blank.
                        imageView.setImageResource(R.drawable.ic_file_apk);
                    }
                }
            }
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            return loadInstalledIcon(params);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            showIcon(drawable);
        }

    }

    private class ApkIconTask extends AsyncTask<Void, Void, Drawable> {

        private final WeakReference<ImageView> imageViewRef;
        private final String apkFile;
        private final String path;

        public ApkIconTask(String apkFile, String path, ImageView imageView) {
            this.imageViewRef = new WeakReference<>(imageView);
            this.path = path;
            this.apkFile = apkFile;
        }

        private Drawable scaleIcon(Context context, Drawable icon) {
            if (icon instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable)icon).getBitmap();
                int iconSize = bmp.getWidth();
                int appListItemSize = context.getResources().getDimensionPixelSize(R.dimen.list_item_app_icon_size);

                if (iconSize > appListItemSize) {
                    Bitmap scaledIconBmp = Bitmap.createScaledBitmap(bmp, appListItemSize, appListItemSize, false);
                    return new BitmapDrawable(context.getResources(), scaledIconBmp);
                }
            }

            return icon;
        }

        protected Drawable loadApkIcon(Void... params) {
            Drawable icon;
            ImageView imageView = imageViewRef.get();
            PackageInfo info;

            if (imageView != null && imageView.getTag().equals(this.path)) {
                // Parses the archive without installing it; a file that is not a readable package
                // yields null, and the view stays blank.
                info = packageManager.getPackageArchiveInfo(this.apkFile, 0);

                if (info == null) {
                    return null;
                }

                // loadIcon reads the icon through the application's source paths, so both are
                // pointed at the archive file before the call.
                info.applicationInfo.sourceDir = this.apkFile;
                info.applicationInfo.publicSourceDir = this.apkFile;

                icon = info.applicationInfo.loadIcon(packageManager);

                if (icon == null) {
                    return null;
                }

                icon = scaleIcon(context, icon);
                // Keyed by path, which matches the lookup in displayApkIcon.
                drawableCache.put(this.path, icon);
            }
            else {
                icon = null;
                this.cancel(true);
            }

            return icon;
        }

        protected void showIcon(Drawable drawable) {
            // A null result leaves the view as displayApkIcon left it, which is blank.
            if (imageViewRef != null && drawable != null) {
                ImageView imageView = imageViewRef.get();

                if (imageView != null && imageView.getTag().equals(this.path)) {
                    imageView.setImageDrawable(drawable);
                }
            }
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            return loadApkIcon(params);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            showIcon(drawable);
        }

    }

}
