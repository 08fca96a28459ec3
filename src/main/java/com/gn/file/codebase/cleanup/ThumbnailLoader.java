/*
 * Shows an icon for a file path in an ImageView: first a cached thumbnail or a fixed per-type
 * icon, then, for APKs, images, audio and video, a real thumbnail loaded on a background thread.
 * One shared instance and a static LRU cache keyed by path serve all callers. The view's tag
 * records which path it currently shows, and background tasks compare it before and after loading
 * so a recycled view doesn't receive another path's picture. The pending set keeps at most one
 * task per path in flight and is changed only by display and the task's completion callbacks.
 */
package com.gn.file.codebase.cleanup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.gn.file.codebase.ResourceIds.DimenRes;
import com.gn.file.codebase.ResourceIds.DrawableRes;

import org.apache.commons.io.FilenameUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * sample usage: ThumbnailLoader loader = ThumbnailLoader.getInstance(this);
 * loader.display(item.path, iconHolder);
 */
public class ThumbnailLoader {

  /**
   * Pool sizing follows the core count: with 4 processors there are 5 core threads and at most 9
   * in all, and extra threads are released after 1 second idle.
   */
  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
  private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

  private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public Thread newThread(Runnable r) {
      return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
    }
  };

  /**
   * Holds at most 128 waiting tasks; threads beyond the core size start only once this queue is
   * full.
   */
  private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
      new LinkedBlockingQueue<Runnable>(128);

  public static final Executor executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
      MAXIMUM_POOL_SIZE, 1, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);

  /**
   * Static, so it outlives any one instance, and clearCache empties it for every caller.
   */
  private static LruCache<String, Drawable> cache;
  private static ThumbnailLoader instance;
  private Set<String> pending = new HashSet<>();

  /**
   * Held weakly so the loader doesn't keep an activity alive; it reads null once that context is
   * collected.
   */
  private WeakReference<Context> contextRef;

  /**
   * Only the most recent caller's context is kept, and only weakly; each call replaces the
   * context passed before.
   */
  public static synchronized ThumbnailLoader getInstance(Context context) {
    if (instance == null) {
      instance = new ThumbnailLoader(context);
    } else {
      instance.contextRef = new WeakReference<>(context);
    }

    return instance;
  }

  private ThumbnailLoader(Context context) {
    contextRef = new WeakReference<>(context);
    createCache();
  }

  /**
   * Sets a fixed icon chosen from the path and reports whether that icon is final. It returns
   * false only for APKs, images, audio and video, whose real thumbnail display then loads in the
   * background. Directories, files without an extension, documents, archives and unknown types
   * return true.
   */
  private boolean setTypeIcon(String path, ImageView imageView) {
    boolean loaded;
    Drawable drawableFile;

    Context context = contextRef.get();

    // Directories are tested first, so a folder named "photos.jpg" still gets the folder icon.
    if (new File(path).isDirectory()) {
      loaded = true;
      drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_folder);
    } else {
      String extension = FilenameUtils.getExtension(path);
      // getExtension gives the text after the last dot of the name, or "" when there is none; e.g.
      // "notes" gives "" and "a.tar.gz" gives "gz", which ends in the final else.
      if (extension.equals("")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file);
      }

      // doc
      else if (extension.equalsIgnoreCase("pdf")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_pdf);
      } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_word);
      } else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_xls);
      } else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_ppt);
      } else if (extension.equalsIgnoreCase("xml")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_xml);
      } else if (extension.equalsIgnoreCase("epub")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_epub);
      } else if (extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("log")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_txt);
      } else if (extension.equalsIgnoreCase("html")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_html);
      }

      // zip
      else if (extension.equalsIgnoreCase("zip")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_winzip);
      } else if (extension.equalsIgnoreCase("rar")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_winrar);
      } else if (extension.equalsIgnoreCase("7z")) {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_7zip);
      } else if (extension.equalsIgnoreCase("apk")) {
        loaded = false;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_apk);
      }

      // image
      else if (extension.equalsIgnoreCase("bmp") || extension.equalsIgnoreCase("jpg")
          || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png")) {
        loaded = false;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_image);
      }

      // music
      else if (extension.equalsIgnoreCase("wma") || extension.equalsIgnoreCase("mp3")
          || extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("mid")
          || extension.equalsIgnoreCase("ogg")) {
        loaded = false;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_audio);
      }

      // video
      else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi")
          || extension.equalsIgnoreCase("m4a") || extension.equalsIgnoreCase("ota")
          || extension.equalsIgnoreCase("ogm") || extension.equalsIgnoreCase("3gp")
          || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("rmvb")
          || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("mov")) {
        loaded = false;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file_video);
      }

      // other
      else {
        loaded = true;
        drawableFile = ContextCompat.getDrawable(context, DrawableRes.ic_file);
      }
    }

    imageView.setImageDrawable(drawableFile);

    return loaded;
  }

  protected void createCache() {
    if (cache == null) {
      // maxSize is in the units sizeOf returns, intrinsic width times height, so the cap is
      // 2,097,152 pixels, not bytes; e.g. 96 by 96 thumbnails (9,216 each) fit about 227 before
      // the least recently used is evicted.
      cache = new LruCache<String, Drawable>(/* maxSize */2 * 1024 * 1024) {
        protected int drawableSize(String key, Drawable drawable) {
          return drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth();
        }

        @Override
        protected int sizeOf(String key, Drawable value) {
          return drawableSize(key, value);
        }
      };
    }
  }

  /**
   * Binds imageView to path and shows the best icon available right now. The tag is set first, so
   * tasks started for this view's previous path see a mismatch and drop their result.
   */
  public void display(String path, ImageView imageView) {
    imageView.setTag(path);

    // A hit shows the cached thumbnail and ends here; a miss sets null, which the type icon below
    // replaces at once.
    Drawable drawable = cache.get(path);

    imageView.setImageDrawable(drawable);

    // Dimmed to 0.6 alpha when FilenameUtils.getName(path) starts with a dot.
    imageView.setAlpha(FilenameUtils.getName(path).startsWith(".") ? (float) 0.6 : 1.0f);

    if (drawable == null) {
      boolean loaded = setTypeIcon(path, imageView);

      if (!loaded) {
        // A task already pending for this path, even one started for another view, blocks a new
        // one. That task updates only its own view, so this view keeps the type icon until display
        // is called again after the thumbnail is cached.
        if (!pending.contains(path)) {
          pending.add(path);
          ThumbnailTask task = new ThumbnailTask(path, imageView);
          try {
            // If submission fails, the path leaves pending, so a later call for it can start a
            // new task.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          } catch (OutOfMemoryError e) {
            pending.remove(path);
          } catch (RejectedExecutionException e) {
            pending.remove(path);
          }
        }
      }
    }
  }

  /**
   * Empties the shared cache; views keep what they show, and the next display of each path reloads
   * it.
   */
  public void clearCache() {
    cache.evictAll();
  }

  /**
   * Loads one path's thumbnail off the main thread for one view, caches it, and shows it only if
   * the view still carries that path's tag.
   */
  private class ThumbnailTask extends AsyncTask<Void, Void, Drawable> {

    private final WeakReference<ImageView> imageRef;
    private final String path;

    public ThumbnailTask(String path, ImageView iv) {
      imageRef = new WeakReference<>(iv);
      this.path = path;
    }

    /**
     * Maps an EXIF orientation constant to degrees; normal, mirrored and other values give 0.
     */
    private float exifToDegrees(int exifOrientation) {
      if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
        return 90;
      } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
        return 180;
      } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
        return 270;
      } else {
        return 0;
      }
    }

    /**
     * Returns 0 when the file has no orientation tag or can't be read as EXIF.
     */
    private int readExifRotation(String path) {
      int rotationInDegrees = 0;
      try {
        ExifInterface exif = new ExifInterface(path);
        rotationInDegrees = (int) exifToDegrees(Integer.valueOf(
            exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)));
      } catch (IOException e) {
        e.printStackTrace();
      }

      return rotationInDegrees;
    }

    /**
     * Shrinks a bitmap icon wider than the list icon size to a square of that size; other
     * drawables, and bitmaps at or below that width, come back unchanged. E.g. a 192-pixel-wide
     * icon with a 48-pixel target becomes 48 by 48, unfiltered.
     */
    private Drawable scaleIcon(Context context, Drawable appIcon) {
      Drawable iconResult = appIcon;
      if (appIcon instanceof BitmapDrawable) {
        Bitmap bitmap = ((BitmapDrawable) appIcon).getBitmap();
        int bitmapWidth = bitmap.getWidth();
        int desiredIconSize = context.getResources().getDimensionPixelSize(DimenRes.list_item_app_icon_size);
        // Only rescale icons that are larger than a certain size
        if (bitmapWidth > desiredIconSize) {
          bitmap = Bitmap.createScaledBitmap(bitmap, desiredIconSize, desiredIconSize, false);
          iconResult = new BitmapDrawable(context.getResources(), bitmap);
        }
      }
      return iconResult;
    }

    /**
     * Builds the real thumbnail, or returns null when the file is missing, the type has no branch
     * here, or extraction fails; the caller then caches nothing and the type icon stays.
     */
    private Drawable loadDrawable(Context context, String path) {
      Drawable drawableResult = null;

      File file = new File(path);
      if (file.exists()) {
        String extension = FilenameUtils.getExtension(path);
        if (extension.equals("")) {
          drawableResult = ContextCompat.getDrawable(context, DrawableRes.ic_file);
        }
        // apk
        else if (extension.equalsIgnoreCase("apk")) {
          PackageManager pm = context.getPackageManager();
          // Parses the archive without installing it; an unparsable file gives null, which leaves
          // the result null.
          PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);

          if (packageInfo != null) {
            // the archive's paths must be set for loadIcon to find its resources
            packageInfo.applicationInfo.sourceDir = path;
            packageInfo.applicationInfo.publicSourceDir = path;

            Drawable apkIcon = packageInfo.applicationInfo.loadIcon(pm);
            if (apkIcon != null) {
              Drawable scaledAppIcon = scaleIcon(context, apkIcon);
              if (scaledAppIcon != null) {
                drawableResult = scaledAppIcon;
              }
            }
          }
        } else if (extension.equalsIgnoreCase("bmp") || extension.equalsIgnoreCase("jpg")
            || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png")) {
          drawableResult = decodeSampledBitmap(context, path);
        }

        // music
        else if (extension.equalsIgnoreCase("wma") || extension.equalsIgnoreCase("mp3")
            || extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("mid")
            || extension.equalsIgnoreCase("ogg")) {
          // Uses album art embedded in the audio file; any exception while reading yields null,
          // and release runs in every case.
          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          try {
            retriever.setDataSource(path);
            byte[] data = retriever.getEmbeddedPicture();
            if (data != null) {
              ByteArrayInputStream is = new ByteArrayInputStream(retriever.getEmbeddedPicture());
              drawableResult = new BitmapDrawable(context.getResources(), is);
            }
          } catch (Exception e) {

          } finally {
            try {
              retriever.release();
            } catch (Exception e) {

            }
          }
        }

        // video
        else if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi")
            || extension.equalsIgnoreCase("m4a") || extension.equalsIgnoreCase("ota")
            || extension.equalsIgnoreCase("ogm") || extension.equalsIgnoreCase("3gp")
            || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("rmvb")
            || extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("mov")) {
          // A null bitmap, for a file the platform can't decode, leaves the result null.
          int kindType = MediaStore.Video.Thumbnails.MICRO_KIND;
          Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kindType);

          if (bitmap != null) {
            drawableResult = new BitmapDrawable(context.getResources(), bitmap);
          }
        }
      }

      return drawableResult;
    }

    /**
     * Decodes an image at a reduced size near the list icon size and turns it upright from its
     * EXIF tag. It needs two passes: the first reads only the dimensions to pick inSampleSize, and
     * the second decodes the pixels. Returns null when the file can't be opened or the decode
     * fails.
     */
    private Drawable decodeSampledBitmap(Context context, String path) {
      Drawable drawableResult = null;

      try {
        BitmapFactory.Options options;

        int bmpWidth, bmpHeight;

        final int desiredIconSize = context.getResources().getDimensionPixelSize(DimenRes.list_item_app_icon_size);

        int rotationInDegrees;
        options = new BitmapFactory.Options();

        Matrix matrix = null;
        rotationInDegrees = readExifRotation(path);
        if (rotationInDegrees != 0) {
          matrix = new Matrix();
          matrix.preRotate(rotationInDegrees);
        }

        int dimension = desiredIconSize;

        // In this mode decodeStream fills only outWidth and outHeight and allocates no pixels; the
        // real decode opens a fresh stream because this one is closed afterwards.
        options.inJustDecodeBounds = true;
        FileInputStream boundsStream = new FileInputStream(new File(path));
        try {
          BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
          closeStream(boundsStream);
        }
        bmpWidth = options.outWidth;
        bmpHeight = options.outHeight;

        if (bmpWidth > dimension || bmpHeight > dimension) {
          int halfWidth = bmpWidth / 2;
          int halfHeight = bmpHeight / 2;

          int inSampleSize = 1;
          // Doubles the sample size while both half-sides divided by it still exceed the target.
          // E.g. 4000 by 3000 with a 96-pixel target: halves 2000 and 1500 give 2, 4, 8, then 16,
          // where 1500/16 = 93 stops the loop, so the image decodes at about 250 by 187. A 100 by
          // 50 image stays at 1.
          while (((halfHeight / inSampleSize) > dimension) && ((halfWidth / inSampleSize) > dimension)) {
            inSampleSize *= 2;
          }

          options.inSampleSize = inSampleSize;
        }
        options.inJustDecodeBounds = false;

        Bitmap bmp = null;
        FileInputStream imageStream = new FileInputStream(new File(path));
        try {
          bmp = BitmapFactory.decodeStream(imageStream, null, options);
        } finally {
          closeStream(imageStream);
        }

        if (bmp != null) {
          if (matrix != null) {
            // Rotates the small decoded bitmap rather than the full image, with filtering on.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
          }
          drawableResult = new BitmapDrawable(bmp);
        }
      } catch (FileNotFoundException e) {

      }
      return drawableResult;
    }

    private void closeStream(FileInputStream stream) {
      try {
        stream.close();
      } catch (IOException e) {

      }
    }

    /**
     * Runs on the background thread. It cancels when the view is gone, has been rebound to another
     * path, or the context has been collected. A cancelled task never reaches showIcon, but
     * onCancelled removes its path from pending.
     */
    protected Drawable loadIcon(Void... params) {
      Drawable drawable;

      ImageView imageView = imageRef.get();
      if (imageView != null) {
        Object tag = imageView.getTag();
        // Rechecks the tag because the view may have been rebound to another path before this
        // worker ran.
        if (tag.equals(path)) {
          Context context = contextRef.get();
          if (context == null) {
            cancel(true);
            drawable = null;
          } else {
            drawable = loadDrawable(context, path);

            if (drawable != null) {
              // LruCache synchronizes internally, so storing from this worker thread is allowed;
              // later display calls for the path hit this entry even if this view has moved on.
              cache.put(path, drawable);
            }
          }
        } else {
          cancel(true);
          drawable = null;
        }
      } else {
        cancel(true);
        drawable = null;
      }

      return drawable;
    }

    /**
     * Runs on the main thread after a load that wasn't cancelled.
     */
    protected void showIcon(Drawable result) {
      // Cleared before anything else, even for a null result, so a later display can retry the
      // path.
      pending.remove(path);

      if (imageRef != null && result != null) {
        ImageView imageView = imageRef.get();
        if (imageView != null) {
          Object tag = imageView.getTag();
          // The view may have been rebound while loading, so only a view still showing this path
          // gets the picture, with display's alpha rule applied again.
          if (tag.equals(path)) {
            imageView.setImageDrawable(result);

            imageView.setAlpha(FilenameUtils.getName(path).startsWith(".") ? (float) 0.6 : 1.0f);
          }
        }
      }
    }

    @Override
    protected Drawable doInBackground(Void... params) {
      return loadIcon(params);
    }

    @Override
    protected void onPostExecute(Drawable result) {
      showIcon(result);
    }

    @Override
    protected void onCancelled(Drawable result) {
      // Without this, a path whose task was cancelled would stay pending and display would never
      // retry it.
      pending.remove(path);
    }
  }
}
