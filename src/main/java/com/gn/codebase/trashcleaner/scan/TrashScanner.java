/*
 * Scans device storage on a background AsyncTask and sorts what it finds into seven junk
 * categories: external app caches, leftovers of uninstalled apps, ad folders, temporary files,
 * empty folders, APK archives and files of 10 MiB or more. start creates a fresh scannedPaths set
 * and a ScanTask, and the task walks the primary storage root (and, below KitKat, an SD card root)
 * through scanStorageRoot. scanStorageRoot handles Android/data, DCIM and LOST.DIR first, then
 * filters the top-level folders and recurses into the rest. Each finder adds or enlarges a group
 * in one of the task's lists, raises that category's running byte total and publishes progress,
 * while scannedPaths is shared so later passes skip paths an earlier pass already claimed. Paths
 * or packages that have a row in the trash cleaner content provider are left out, and when the
 * task finishes each list is handed to the listener under its category label.
 */
package com.gn.codebase.trashcleaner.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.junk.AdNameMap;
import com.gn.codebase.trashcleaner.junk.ApkJunkItem;
import com.gn.codebase.trashcleaner.junk.CacheListItem;
import com.gn.codebase.trashcleaner.junk.CrashDumpItem;
import com.gn.codebase.trashcleaner.junk.JunkItem;
import com.gn.codebase.trashcleaner.junk.JunkNamedItem;
import com.gn.codebase.trashcleaner.junk.LogJunkItem;
import com.gn.codebase.trashcleaner.junk.ObsoleteInstallItem;
import com.gn.codebase.trashcleaner.junk.ResidualAppItem;
import com.gn.codebase.trashcleaner.junk.ResidualFileListItem;
import com.gn.codebase.trashcleaner.junk.TempJunkItem;
import com.gn.codebase.trashcleaner.junk.ThumbnailListItem;
import com.gn.codebase.trashcleaner.service.AnalysisListener;
import com.gn.codebase.trashcleaner.sort.Comparators;
import com.gn.codebase.trashcleaner.database.CleanerDatabase;
import com.gn.codebase.trashcleaner.database.PathEntry;
import com.gn.codebase.util.StorageHelper;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

/**
 * Owns at most one running scan at a time through scanTask; the listener is read back on the UI
 * thread whenever the task publishes progress or results.
 */
public class TrashScanner {

    /**
     * Compared case-insensitively in isMediaFolder; top-level folders with these names are never
     * claimed as app leftovers or ad junk and are not reported when empty, though they are still
     * walked for files.
     */
    private static final String[] mediaFolders = {"ringtones", "download", "music", "alarms", "albums", "pictures", "documents", "movies", "playlists", "notifications", "podcasts", "videos"};
    /**
     * Kept so stop can cancel the task started last.
     */
    private ScanTask scanTask;
    /**
     * Null means progress and results are silently dropped; stop sets it to null.
     */
    private AnalysisListener listener;
    private Context context;
    /**
     * Only the row count of these queries is used, so fetching the id column alone is enough.
     */
    private final String[] idProjection = {"_id"};
    /**
     * Absolute paths already handled by one pass; the directory filters check it so a folder is
     * not counted twice in two categories. It is recreated on every start.
     */
    private Set<String> scannedPaths;

    public TrashScanner(Context context) {
        this.context = context;
    }

    /**
     * True when the content provider holds a row whose package column equals the file's absolute
     * path; callers then leave that path out of every result list. A null cursor counts as no
     * record, and the cursor is closed in both other branches.
     */
    private boolean hasTrashRecord(File trash) {
        boolean exists;
        Cursor cursor = context.getContentResolver().query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_TRASH_CLEANER")), idProjection, "package=?", new String[]{trash.getAbsolutePath()}, null);
        if (cursor == null)
            exists = false;
        else if (cursor.getCount() > 0) {
            cursor.close();
            exists = true;
        } else {
            cursor.close();
            exists = false;
        }
        return exists;
    }

    /**
     * Does the whole scan in doInBackground and reports through onProgressUpdate and onPostExecute
     * on the UI thread. Every category has one list of groups and one running byte total that is
     * sent, as a decimal string, with each progress message of that category.
     */
    private class ScanTask extends AsyncTask {
        /**
         * Thread time of the last location message, used by reportDirectory for throttling; starts
         * at zero.
         */
        long lastProgressTime;
        /**
         * Set in onPreExecute before the background work starts; classifyFile uses it to parse APK
         * archives.
         */
        private PackageManager packageManager;
        /**
         * Created at the start of scanAll; maps folder names and paths to known package entries
         * and display names.
         */
        private CleanerDatabase labelResolver;
        /**
         * Each total grows only when a group of its category is created or enlarged, by the bytes
         * just added.
         */
        private long externalCacheBytes, residualBytes, adJunkBytes, tempBytes, emptyFolderBytes, redundantApkBytes, bigFileBytes;
        /**
         * Only ThumbnailListItem instances are ever added to this list, which the casts in
         * scanPackageCache and scanExternalCacheDir rely on.
         */
        final ArrayList<JunkItem> externalCacheGroups = new ArrayList();
        final ArrayList<JunkItem> residualGroups = new ArrayList();
        final ArrayList<JunkItem> adJunkGroups = new ArrayList();
        final ArrayList<JunkItem> tempGroups = new ArrayList();
        final ArrayList<JunkItem> emptyFolderGroups = new ArrayList();
        final ArrayList<JunkItem> redundantApkGroups = new ArrayList();
        final ArrayList<JunkItem> bigFileGroups = new ArrayList();

        /**
         * Linear search of residualGroups for the CacheListItem whose cachePath equals the given
         * package name; other item types, such as the LOST.DIR group, are skipped. Returns the
         * first match or null.
         */
        private CacheListItem findResidualGroup(String pkgName) {
            CacheListItem findGroup = null;
            Iterator it = this.residualGroups.iterator();
            while (it.hasNext()) {
                JunkItem localJunkItem = (JunkItem) it.next();
                if ((localJunkItem instanceof CacheListItem)) {
                    CacheListItem localResidualCacheItem = (CacheListItem) localJunkItem;
                    if (localResidualCacheItem.cachePath.equals(pkgName)) {
                        findGroup = localResidualCacheItem;
                        break;
                    }
                }
            }
            return findGroup;
        }

        /**
         * Skipped entirely when the provider already has a row whose name equals the localized
         * thumbnail label. Otherwise it searches the DCIM tree for one thumbnail folder and puts
         * the group at the front of tempGroups.
         */
        private void addThumbnailGroup(File thumbnail, boolean internal) {
            Cursor cursor = context.getContentResolver().query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_TRASH_CLEANER")), idProjection, "name=?", new String[]{internal ? context.getString(R.string.child_internal_thumbnail) : context.getString(R.string.child_sd_thumbnail)}, null);
            if (cursor.getCount() > 0) {
                cursor.close();
                return;
            }
            cursor.close();
            ObsoleteInstallItem thumbGroup = new ObsoleteInstallItem();
            scanThumbnailDir(thumbnail, thumbGroup);
            if (thumbGroup.size > 0) {
                // The same localized label the provider lookup above compares the name column
                // against.
                thumbGroup.path = (internal ? context.getString(R.string.child_internal_thumbnail) : context.getString(R.string.child_sd_thumbnail));
                // The internal group always goes to index 0; the SD group goes to index 1 when
                // index 0 already holds the internal thumbnail group, so the internal one stays
                // first.
                if (internal) {
                    tempGroups.add(0, thumbGroup);
                } else if ((tempGroups.size() > 0) && ((tempGroups.get(0) instanceof ObsoleteInstallItem)))
                    tempGroups.add(1, thumbGroup);
                else
                    tempGroups.add(0, thumbGroup);
            }
        }

        /**
         * Depth-first search that records at most one directory whose name contains "thumb" and
         * has a nonzero size; once group.size is above zero the filter rejects everything and the
         * loop below is skipped. Example: DCIM holding Camera and .thumbnails of 2048 bytes gives
         * group.size 2048 and label set to the .thumbnails path, and Camera is not descended into.
         */
        private ObsoleteInstallItem scanThumbnailDir(File directory, ObsoleteInstallItem group) {
            reportDirectory(directory);
            File[] listFiles = directory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // The filter does the work as a side effect and returns true only for
                    // non-thumbnail directories while nothing has been found; files and empty
                    // thumbnail folders are neither counted nor recursed.
                    boolean isFolder = false;
                    if ((file.isDirectory()) && (group.size == 0L))
                        if (file.getName().contains("thumb")) {
                            long foundSize = StorageHelper.sizeOfDirectory(file);
                            if (foundSize > 0L) {
                                group.size += foundSize;
                                group.label = file.getAbsolutePath();
                                tempBytes += foundSize;
                                publishProgress(new String[]{context.getString(R.string.group_temp), "" + tempBytes, file.getAbsolutePath()});
                            }
                        } else {
                            isFolder = true;
                        }
                    return isFolder;
                }
            });
            // Recursion happens only while no thumbnail folder has been found, here or deeper.
            if ((group.size == 0L) && (listFiles != null) && (listFiles.length > 0)) {
                for (File localFile : listFiles) {
                    if (isCancelled())
                        break;
                    scanThumbnailDir(localFile, group);
                }
            }
            return group;
        }

        /**
         * The path is recorded in scannedPaths so later passes skip it. An existing group is
         * reused when its title equals adType; a new group is titled by adType.
         */
        private void addAdJunk(String adType, File junkFile) {
            reportDirectory(junkFile);
            scannedPaths.add(junkFile.getAbsolutePath());
            ResidualFileListItem adJunkGroup = null;
            Iterator it = this.adJunkGroups.iterator();
            while (it.hasNext()) {
                JunkItem localJunkItem = (JunkItem) it.next();
                if ((localJunkItem instanceof ResidualFileListItem)) {
                    ResidualFileListItem localResidualFolderItem = (ResidualFileListItem) localJunkItem;
                    // There is no break, but titles are unique because a new group is created only
                    // when none matches.
                    if (localResidualFolderItem.path.equals(adType))
                        adJunkGroup = localResidualFolderItem;
                }
            }
            // Remembered so adJunkBytes grows by the change only. Example: an existing group of
            // 4096 bytes plus a 1024-byte folder becomes 5120, and adJunkBytes rises by 1024; a
            // new group has sizeBefore 0, so its full size is added.
            long sizeBefore = adJunkGroup != null ? adJunkGroup.size : 0L;
            if (adJunkGroup != null) {
                adJunkGroup.paths.add(junkFile.getAbsolutePath());
                adJunkGroup.size += (junkFile.isFile() ? junkFile.length() : StorageHelper.sizeOfDirectory(junkFile));
            } else {
                adJunkGroup = new ResidualFileListItem();
                adJunkGroup.path = adType;
                adJunkGroup.size = (junkFile.isFile() ? junkFile.length() : StorageHelper.sizeOfDirectory(junkFile));
                // An empty folder still counts with whatever length File.length reports for the
                // directory itself.
                if (adJunkGroup.size == 0L)
                    adJunkGroup.size = junkFile.length();
                adJunkGroup.paths = new ArrayList();
                adJunkGroup.paths.add(junkFile.getAbsolutePath());
                adJunkGroups.add(adJunkGroup);
            }
            adJunkBytes += adJunkGroup.size - sizeBefore;
            publishProgress(new String[]{context.getString(R.string.group_ad_junk), "" + adJunkBytes, junkFile.getAbsolutePath()});
        }

        /**
         * Handles a folder matched to a package entry by labelResolver. With a provider row for
         * the package, the folder is only marked as scanned; with the package installed,
         * junk-named files under it join that package's external cache group; with the package
         * missing, the whole folder becomes leftover junk grouped by entry.path.
         */
        private void scanPackageCache(PathEntry entry, File cachePath) {
            Cursor cursor = context.getContentResolver().query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_TRASH_CLEANER")), new String[]{"_id"}, "package=?", new String[]{entry.path}, null);
            if (cursor.getCount() > 0) {
                scannedPaths.add(cachePath.getAbsolutePath());
                cursor.close();
            } else {
                cursor.close();
                ArrayList<File> containedPaths = new ArrayList();
                PackageManager pm = context.getPackageManager();
                try {
                    // Throws NameNotFoundException when the package is not installed, which sends
                    // control to the leftover branch below.
                    ApplicationInfo appInfo = pm.getPackageInfo(entry.path, PackageManager.GET_META_DATA).applicationInfo;
                    ThumbnailListItem externalCache = null;
                    // Reuses the group already keyed by this package name, so one app's caches
                    // from several folders add up in a single group.
                    for (JunkItem localJunkItem : this.externalCacheGroups) {
                        ThumbnailListItem entry2 = (ThumbnailListItem) localJunkItem;
                        if (entry2.thumbnailPath.equals(appInfo.packageName))
                            externalCache = entry2;
                    }
                    if (externalCache == null) {
                        externalCache = new ThumbnailListItem();
                        externalCache.thumbnailPath = appInfo.packageName;
                        externalCache.path = appInfo.loadLabel(pm).toString();
                        externalCache.paths = new ArrayList();
                    }
                    if (cachePath.exists()) {
                        long foundCache = 0L;
                        // A directory is walked for junk-named entries and marked scanned; a plain
                        // file counts only when its own name looks like junk.
                        if (cachePath.isDirectory()) {
                            collectCacheFiles(containedPaths, cachePath);
                            scannedPaths.add(cachePath.getAbsolutePath());
                        } else if (isJunkName(cachePath.getName()))
                            containedPaths.add(cachePath);
                        for (File cachePathFile : containedPaths) {
                            if (cachePathFile.exists()) {
                                if (cachePathFile.isDirectory())
                                    foundCache += StorageHelper.sizeOfDirectory(cachePathFile);
                                else
                                    foundCache += cachePathFile.length();
                                externalCache.paths.add(cachePathFile.getAbsolutePath());
                            }
                        }
                        if (foundCache > 0L) {
                            externalCache.size += foundCache;
                            // A reused group is already in the list and must not be added a second
                            // time.
                            if (!externalCacheGroups.contains(externalCache))
                                externalCacheGroups.add(externalCache);
                            externalCacheBytes += foundCache;
                            publishProgress(new String[]{context.getString(R.string.group_external_cache), "" + externalCacheBytes, externalCache.thumbnailPath});
                        }
                    }
                } catch (PackageManager.NameNotFoundException noApp) {
                    // Nothing is recorded when the path does not exist.
                    if (cachePath.exists()) {
                        String cacheRootPath = cachePath.getAbsolutePath();
                        reportDirectory(cachePath);
                        scannedPaths.add(cachePath.getAbsolutePath());
                        CacheListItem foundCache = findResidualGroup(entry.path);
                        if (foundCache != null) {
                            // The same root path is never counted twice, so handling one folder
                            // again adds no bytes.
                            if (!foundCache.paths.contains(cacheRootPath)) {
                                foundCache.paths.add(cacheRootPath);
                                long foundSize;
                                if (cachePath.isFile())
                                    foundSize = cachePath.length();
                                else {
                                    foundSize = StorageHelper.sizeOfDirectory(cachePath);
                                }
                                foundCache.size += foundSize;
                                residualBytes += foundSize;
                            }
                        } else {
                            foundCache = new CacheListItem();
                            foundCache.path = entry.name;
                            foundCache.cachePath = entry.path;
                            foundCache.size = (cachePath.isFile() ? cachePath.length() : StorageHelper.sizeOfDirectory(cachePath));
                            if (foundCache.size == 0L)
                                foundCache.size = cachePath.length();
                            foundCache.paths = new ArrayList();
                            foundCache.paths.add(cacheRootPath);
                            residualGroups.add(foundCache);
                            residualBytes += foundCache.size;
                        }
                        // The progress message carries the package name rather than a file path.
                        publishProgress(new String[]{context.getString(R.string.group_residual_junk), "" + residualBytes, foundCache.cachePath});
                    }
                }
            }
        }

        /**
         * Treats each non-file entry of Android/data whose name contains a dot but does not start
         * with one as a package name, dropping "-ext", so "com.example.app-ext" becomes
         * "com.example.app". Packages with a provider row are skipped; installed ones contribute
         * their junk-named contents, and missing ones contribute the whole folder as leftover
         * junk.
         */
        private void scanExternalCacheDir(File cacheRoot) {
            ArrayList<File> containedPaths;
            long foundCache;

            File[] cacheRootFiles = cacheRoot.listFiles();
            if ((cacheRootFiles != null) && (cacheRootFiles.length > 0)) {
                PackageManager pm = context.getPackageManager();
                // Allocated once and cleared for each installed package before collecting.
                containedPaths = new ArrayList();
                String packageName;
                CacheListItem cacheGroup;
                for (File cachePath : cacheRootFiles) {
                    if (isCancelled())
                        break;
                    if (!cachePath.isFile()) {
                        packageName = cachePath.getName();
                        if ((packageName.contains(".")) && (!packageName.startsWith("."))) {
                            if (packageName.endsWith("-ext"))
                                packageName = packageName.replace("-ext", "");
                            Cursor cursor = context.getContentResolver().query(Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_TRASH_CLEANER")), idProjection, "package=?", new String[]{packageName}, null);
                            if (cursor.getCount() > 0) {
                                cursor.close();
                            } else {
                                cursor.close();
                                try {
                                    ApplicationInfo appInfo = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo;
                                    String appName = appInfo.loadLabel(pm).toString();
                                    containedPaths.clear();
                                    ThumbnailListItem externalCache = null;
                                    for (JunkItem localJunkItem : this.externalCacheGroups) {
                                        ThumbnailListItem entry = (ThumbnailListItem) localJunkItem;
                                        if (entry.thumbnailPath.equals(packageName))
                                            externalCache = entry;
                                    }
                                    if (externalCache == null) {
                                        externalCache = new ThumbnailListItem();
                                        externalCache.thumbnailPath = packageName;
                                        externalCache.path = appName;
                                        externalCache.paths = new ArrayList();
                                    }
                                    // Reset per package so each progress message adds only this
                                    // folder's bytes.
                                    foundCache = 0L;
                                    collectCacheFiles(containedPaths, cachePath);
                                    for (File cachePathFile : containedPaths) {
                                        if (isCancelled())
                                            break;
                                        if (cachePathFile.exists()) {
                                            if (cachePathFile.isDirectory())
                                                foundCache += StorageHelper.sizeOfDirectory(cachePathFile);
                                            else
                                                foundCache += cachePathFile.length();
                                            externalCache.paths.add(cachePathFile.getAbsolutePath());
                                        }
                                    }
                                    if (foundCache > 0L) {
                                        externalCache.size += foundCache;
                                        if (!externalCacheGroups.contains(externalCache))
                                            externalCacheGroups.add(externalCache);
                                        externalCacheBytes += foundCache;
                                        publishProgress(new String[]{context.getString(R.string.group_external_cache), "" + externalCacheBytes, externalCache.thumbnailPath});
                                    }
                                } catch (PackageManager.NameNotFoundException noApp) {
                                    // An uninstalled package seen before gets this folder's path
                                    // and size added to its existing group.
                                    cacheGroup = findResidualGroup(packageName);
                                    if (cacheGroup != null) {
                                        cacheGroup.paths.add(cachePath.getAbsolutePath());
                                        foundCache = StorageHelper.sizeOfDirectory(cachePath);
                                        if (foundCache == 0L)
                                            foundCache = cachePath.length();
                                        cacheGroup.size += foundCache;
                                        residualBytes += foundCache;
                                    } else {
                                        cacheGroup = new CacheListItem();
                                        cacheGroup.cachePath = packageName;
                                        cacheGroup.paths = new ArrayList();
                                        // The known display name for the package; an empty or null
                                        // result falls back to the package name.
                                        String innerName = labelResolver.findNameByPath(packageName);
                                        if (TextUtils.isEmpty(innerName))
                                            innerName = cacheGroup.cachePath;
                                        cacheGroup.path = innerName;
                                        cacheGroup.paths.add(cachePath.getAbsolutePath());
                                        cacheGroup.size = StorageHelper.sizeOfDirectory(cachePath);
                                        if (cacheGroup.size == 0L)
                                            cacheGroup.size = cachePath.length();
                                        residualGroups.add(cacheGroup);
                                        residualBytes += cacheGroup.size;
                                    }
                                    publishProgress(new String[]{context.getString(R.string.group_residual_junk), "" + residualBytes, cacheGroup.cachePath});
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * AdNameMap gives the ad type for a folder name, or null when the name is not known as ad
         * junk. A true result tells the root filter not to descend into the folder.
         */
        private boolean checkAdFolder(File folder) {
            String adType = AdNameMap.getAdName(folder.getName());
            boolean isAd = false;
            if (adType != null) {
                addAdJunk(adType, folder);
                isAd = true;
            }
            return isAd;
        }

        /**
         * The filter classifies every child as a side effect and returns true only for non-empty,
         * not yet scanned, non-junk-named directories, which are then recursed. Any entry whose
         * name contains "backup" is ignored, files included, and cancellation makes the filter
         * reject everything.
         */
        private void scanFolderRecursively(File folder) {
            File[] folderFiles = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File path) {
                    boolean include = false;
                    if (!isCancelled())
                        if (!path.getName().toLowerCase().contains("backup"))
                            if (path.isDirectory()) {
                                // Only directories are checked against scannedPaths; files go
                                // straight to classifyFile.
                                if (!scannedPaths.contains(path.getAbsolutePath())) {
                                    File[] children = path.listFiles();
                                    if ((children == null) || (children.length == 0)) {
                                        addEmptyFolder(path);
                                    } else if (isJunkName(path.getName())) {
                                        // A junk-named directory is counted once as a whole and
                                        // not descended into.
                                        addTempFile(path);
                                    } else {
                                        include = true;
                                    }
                                }
                            } else {
                                classifyFile(path);
                            }
                    return include;
                }
            });
            if (folderFiles != null) {
                for (File childPath : folderFiles) {
                    if (isCancelled())
                        break;
                    scanFolderRecursively(childPath);
                }
            }
        }

        /**
         * Case-insensitive substring test with exclusions for common words. Examples:
         * "Temperature_logs" fails the temp test but passes the log test, so it is junk;
         * "logo_images" is excluded by "logo" and is not junk; "template_cache" is junk through
         * "cache".
         */
        private boolean isJunkName(String name) {
            boolean result;
            String lName = name.toLowerCase();
            result = lName.contains("tmp") || lName.contains("cache") || lName.contains("thumb")
                    || lName.contains("debug") || lName.contains("preview")
                    || ((lName.contains("temp")) && (!lName.contains("temperature"))
                    && (!lName.contains("template"))) || ((lName.contains("log"))
                    && (!lName.contains("login")) && (!lName.contains("logon"))
                    && (!lName.contains("log_in")) && (!lName.contains("dialog"))
                    && (!lName.contains("logo")) && (!lName.contains("log_on")));
            return result;
        }

        /**
         * Callers pass only folders whose listing is null or empty. The reported size is
         * File.length of the folder itself, and folders with a provider record are skipped.
         */
        private void addEmptyFolder(File emptyFolder) {
            if (!hasTrashRecord(emptyFolder)) {
                reportDirectory(emptyFolder);
                TempJunkItem emptyGroup = new TempJunkItem();
                emptyGroup.path = emptyFolder.getName();
                emptyGroup.size = emptyFolder.length();
                emptyGroup.label = emptyFolder.getAbsolutePath();
                emptyFolderBytes += emptyGroup.size;
                emptyFolderGroups.add(emptyGroup);
                publishProgress(new String[]{context.getString(R.string.group_empty_folder), "" + emptyFolderBytes, emptyGroup.label});
            }
        }

        /**
         * A file counts its own length; a directory counts its total size, falling back to its own
         * length when that is zero. Each path becomes one item appended after any thumbnail groups
         * at the front of tempGroups.
         */
        private void addTempFile(File tempPath) {
            if (!hasTrashRecord(tempPath)) {
                CrashDumpItem junkGroup = new CrashDumpItem();
                junkGroup.path = tempPath.getName();
                if (tempPath.isFile())
                    junkGroup.size = tempPath.length();
                else {
                    reportDirectory(tempPath);
                    junkGroup.size = StorageHelper.sizeOfDirectory(tempPath);
                    if (junkGroup.size == 0L)
                        junkGroup.size = tempPath.length();
                }
                junkGroup.label = tempPath.getAbsolutePath();
                tempBytes += junkGroup.size;
                tempGroups.add(junkGroup);
                publishProgress(new String[]{context.getString(R.string.group_temp), "" + tempBytes, tempPath.getAbsolutePath()});
            }
        }

        /**
         * Checks run in order and the first match wins: APK extension, then junk name, then size.
         * A file named "cache.apk" is only ever considered as an APK, so when it has a provider
         * record or cannot be parsed it is not reported at all.
         */
        private void classifyFile(File file) {
            if (file.getName().toLowerCase().endsWith(".apk")) {
                if (!hasTrashRecord(file)) {
                    // A null result means the archive could not be parsed, and the file is then
                    // not reported.
                    PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    if (packageInfo != null) {
                        ResidualAppItem junkGroup = new ResidualAppItem();
                        junkGroup.packageName = packageInfo.packageName;
                        junkGroup.label = file.getAbsolutePath();
                        junkGroup.size = file.length();
                        junkGroup.path = file.getName();
                        redundantApkGroups.add(junkGroup);
                        redundantApkBytes += junkGroup.size;
                        publishProgress(new String[]{context.getString(R.string.group_redundant_apk), "" + redundantApkBytes, junkGroup.label});
                    }
                }
            } else if (isJunkName(file.getName())) {
                addTempFile(file);
            } else if (file.length() >= 10485760L) {
                JunkNamedItem junkGroup = new ApkJunkItem();
                junkGroup.path = file.getName();
                junkGroup.size = file.length();
                junkGroup.label = file.getAbsolutePath();
                bigFileBytes += junkGroup.size;
                bigFileGroups.add(junkGroup);
                publishProgress(new String[]{context.getString(R.string.group_big_file), "" + bigFileBytes, junkGroup.label});
            }
        }

        /**
         * The fixed phases run in order (Android/data, DCIM, LOST.DIR, then the general walk), and
         * each special folder is added to scannedPaths so the general walk skips it. Cancellation
         * is checked between phases.
         */
        private void scanStorageRoot(String path, boolean isInternal) {
            File cacheParent = new File(path + "/Android/data");
            if (cacheParent.exists()) {
                scanExternalCacheDir(cacheParent);
                // The whole Android folder is claimed, not only its data subfolder, so the general
                // walk never enters it.
                scannedPaths.add(path + "/Android");
            }
            if (isCancelled())
                return;
            File thumbDir = new File(path, "DCIM");
            if (thumbDir.exists()) {
                addThumbnailGroup(thumbDir, isInternal);
                scannedPaths.add(thumbDir.getAbsolutePath());
            }
            if (isCancelled())
                return;
            // Three spellings are tried and only the first that exists is scanned.
            File junkDir = new File(path, "LOST.DIR");
            if (junkDir.exists()) {
                addLostDir(junkDir);
                scannedPaths.add(junkDir.getAbsolutePath());
            } else {
                junkDir = new File(path, "LOST.dir");
                if (junkDir.exists()) {
                    addLostDir(junkDir);
                    scannedPaths.add(junkDir.getAbsolutePath());
                } else {
                    junkDir = new File(path, "lost.dir");
                    if (junkDir.exists()) {
                        addLostDir(junkDir);
                        scannedPaths.add(junkDir.getAbsolutePath());
                    }
                }
            }
            if (isCancelled())
                return;
            File cacheRoot = new File(path);
            // For each unclaimed root directory without "backup" or "back_up" in its name,
            // non-media folders are first tested as package folders and then as ad folders;
            // checkAdFolder runs only when checkSuspiciousRoot returns false. Remaining empty
            // folders become empty-folder junk, junk-named ones temp junk, and the rest are
            // recursed; files at the root go to classifyFile.
            File[] cacheFiles = cacheRoot.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    boolean include = false;
                    if (pathname.isDirectory()) {
                        if (isCancelled())
                            return false;
                        String pathName = pathname.getName();
                        if ((!scannedPaths.contains(pathname.getAbsolutePath())) && (!pathName.toLowerCase().contains("backup")) && (!pathName.toLowerCase().contains("back_up"))) {
                            if (isCancelled())
                                return false;
                            // Non-media folders claimed as app residue or ad junk are not descended into
                            if ((!isMediaFolder(pathname.getName()))
                                    && ((checkSuspiciousRoot(pathname)) || (checkAdFolder(pathname))))
                                return false;
                            File[] children = pathname.listFiles();
                            if ((children == null) || (children.length == 0)) {
                                // Empty media folders are expected to exist and are not reported.
                                if (!isMediaFolder(pathname.getName())) {
                                    addEmptyFolder(pathname);
                                }
                            } else if (isJunkName(pathName)) {
                                addTempFile(pathname);
                            } else {
                                include = true;
                            }
                        }
                    } else {
                        classifyFile(pathname);
                    }
                    return include;
                }
            });
            if (cacheFiles != null) {
                for (File cacheEntry : cacheFiles) {
                    if (isCancelled())
                        break;
                    scanFolderRecursively(cacheEntry);
                }
            }
        }

        /**
         * Case-insensitive, so "Download" and "DOWNLOAD" both match "download".
         */
        private boolean isMediaFolder(String folderName) {
            boolean isMedia = false;
            for (String name : TrashScanner.mediaFolders) {
                if (name.equalsIgnoreCase(folderName)) {
                    isMedia = true;
                    break;
                }
            }
            return isMedia;
        }

        /**
         * Looks up the folder name in labelResolver; on a match the whole folder is scanned as
         * that package's cache and true is returned. Otherwise each child is looked up as
         * "folder/child" and matching children are scanned one by one, but false is still returned
         * so the caller keeps walking the folder; the children handled here are directories
         * already in scannedPaths, so that walk skips them.
         */
        private boolean checkSuspiciousRoot(File rootFolder) {
            boolean found = false;
            Log.d("test", rootFolder.getName() + " in root is checked for suspicious folder");
            PathEntry pathEntry = labelResolver.findEntryByFile(rootFolder.getName());
            if (pathEntry == null) {
                File[] children = rootFolder.listFiles();
                if ((children != null) && (children.length > 0)) {
                    for (File child : children) {
                        pathEntry = labelResolver.findEntryByFile(rootFolder.getName() + "/" + child.getName());
                        if (pathEntry != null)
                            scanPackageCache(pathEntry, child);
                    }
                }
            } else {
                found = true;
                scanPackageCache(pathEntry, rootFolder);
            }
            return found;
        }

        /**
         * Counts the whole folder as one leftover group only when its size is above zero. It is
         * inserted at index 0 of residualGroups and, not being a CacheListItem, is ignored by
         * findResidualGroup.
         */
        private void addLostDir(File found) {
            reportDirectory(found);
            long foundSize = StorageHelper.sizeOfDirectory(found);
            if (foundSize > 0L) {
                LogJunkItem lostDirGroup = new LogJunkItem();
                lostDirGroup.path = context.getString(R.string.child_lost_dir);
                lostDirGroup.size = foundSize;
                lostDirGroup.label = found.getAbsolutePath();
                residualGroups.add(0, lostDirGroup);
                residualBytes += foundSize;
                publishProgress(new String[]{context.getString(R.string.group_residual_junk), "" + residualBytes, lostDirGroup.label});
            }
        }

        /**
         * Depth-first collection: a junk-named child, file or directory, is taken whole and not
         * descended into, other directories are recursed, and other files are ignored. On
         * cancellation it returns with the list only partly filled.
         */
        private void collectCacheFiles(ArrayList<File> containedJunks, File cacheRoot) {
            reportDirectory(cacheRoot);
            File[] cacheFiles = cacheRoot.listFiles();
            if ((cacheFiles != null) && (cacheFiles.length > 0)) {
                for (File childFile : cacheFiles) {
                    if (isCancelled())
                        return;
                    if (isJunkName(childFile.getName()))
                        containedJunks.add(childFile);
                    else if (childFile.isDirectory())
                        collectCacheFiles(containedJunks, childFile);
                }
            }
        }

        // Reports the location being scanned, at most once every 16 ms of thread time
        public void reportDirectory(File file) {
            long time = SystemClock.currentThreadTimeMillis();
            if (time - this.lastProgressTime > 16L) {
                this.lastProgressTime = time;
                // The marker tells publishProgressUpdate to report only the path, with no group
                // label or byte total.
                publishProgress(new String[]{"SCANNING_DESTINATION", file.getAbsolutePath()});
            }
        }

        /**
         * Scans the primary storage root first and, only below API 19, an SD card root. The APK
         * and big file lists are sorted here on the background thread, while the external cache
         * list is sorted later in publishResults; a cancelled scan returns early without sorting.
         */
        protected Void scanAll(Void[] paramArrayOfVoid) {
            // Built from the application context so the database helper does not hold the caller's
            // context.
            labelResolver = new CleanerDatabase(context.getApplicationContext());
            if (!isCancelled()) {
                String internalPath = StorageHelper.getInstance(context).getPrimaryPath();
                if (internalPath != null)
                    scanStorageRoot(internalPath, true);
                if (isCancelled())
                    return null;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    String sdCardPath = StorageHelper.getInstance(context).resolveSdCardPath();
                    if (sdCardPath != null)
                        scanStorageRoot(sdCardPath, false);
                }
                if (isCancelled())
                    return null;
                Collections.sort(redundantApkGroups, Comparators.createItemComparator());
                Collections.sort(bigFileGroups, Comparators.createItemComparator());
            }
            return null;
        }

        /**
         * Runs on the UI thread after the scan and reports all seven categories in a fixed order,
         * including empty ones. The lists themselves are passed to the listener.
         */
        protected void publishResults(Void paramVoid) {
            if (listener != null) {
                if (externalCacheGroups.size() > 0)
                    Collections.sort(externalCacheGroups, Comparators.createItemComparator());
                listener.onScanResult(context.getString(R.string.group_external_cache), externalCacheGroups);
                listener.onScanResult(context.getString(R.string.group_residual_junk), residualGroups);
                listener.onScanResult(context.getString(R.string.group_ad_junk), adJunkGroups);
                listener.onScanResult(context.getString(R.string.group_temp), tempGroups);
                listener.onScanResult(context.getString(R.string.group_empty_folder), emptyFolderGroups);
                listener.onScanResult(context.getString(R.string.group_redundant_apk), redundantApkGroups);
                listener.onScanResult(context.getString(R.string.group_big_file), bigFileGroups);
            }
        }

        /**
         * Handles two message shapes: the two-element location message, sent as
         * onScanProgress(null, null, path), and the three-element category message of label,
         * running total as a string, and path or package, which is passed through unchanged.
         */
        protected void publishProgressUpdate(String[] progress) {
            if (listener != null) {
                String name = progress[0];
                if (name.equals("SCANNING_DESTINATION"))
                    listener.onScanProgress(null, null, progress[1]);
                else
                    listener.onScanProgress(progress[0], progress[1], progress[2]);
            }
        }

        /**
         * Runs on the executor thread chosen in start; the whole scan happens inside this call.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return scanAll((Void[]) params);
        }

        /**
         * AsyncTask calls this on the UI thread only for a task that was not cancelled, so a
         * stopped scan delivers no results.
         */
        @Override
        protected void onPostExecute(Object result) {
            publishResults((Void) result);
        }

        /**
         * Runs on the thread that called executeOnExecutor, before doInBackground starts, so
         * classifyFile always finds packageManager set.
         */
        @Override
        protected void onPreExecute() {
            packageManager = context.getPackageManager();
        }

        /**
         * Receives the arrays given to publishProgress, which are always String arrays here.
         */
        @Override
        protected void onProgressUpdate(Object[] objects) {
            publishProgressUpdate((String[]) objects);
        }
    }

    /**
     * Each call starts a new task with an empty scannedPaths set and replaces the stored task
     * reference. OutOfMemoryError and RejectedExecutionException from starting the task are caught
     * and ignored, in which case the listener never hears from this scan.
     */
    public void start() {
        this.scannedPaths = new HashSet();
        this.scanTask = new ScanTask();
        try {
            this.scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (OutOfMemoryError that) {

        } catch (RejectedExecutionException e) {

        }
    }

    /**
     * The listener is set before the task starts, so the first progress message already reaches
     * it.
     */
    public void startWithListener(AnalysisListener analysisListener) {
        this.listener = analysisListener;
        start();
    }

    /**
     * The listener is cleared first so any progress or results still in flight are dropped.
     * cancel(true) may interrupt the worker thread, and the scan loops also poll isCancelled to
     * stop early.
     */
    public void stop() {
        this.listener = null;
        if (this.scanTask != null)
            this.scanTask.cancel(true);
    }
}
