/*
 * Finds the primary external storage and a secondary SD card, reports total, used and free bytes
 * for them and for the system and data partitions, scans them for .apk files, and edits the SD
 * card through a document tree URI. getInstance builds one instance from the application context;
 * its constructor resolves both storage roots and checks the saved SD_URI preference. The
 * DocumentFile methods then share sdCardPath and sdCardUri, and expect paths that begin with
 * sdCardPath. APK scans check a volatile cancel flag, which cancelScan can set from another
 * thread.
 */
package com.gn.codebase.util;

import android.Manifest;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.fragment.PermissionDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A helper class which provides methods to indicate more information to the
 * external storage than the regular Android methods. Methods include the checks
 * for internal storage, secondary external storage (such as SD card), root
 * directory etc.
 */
public class StorageHelper {
    /**
     * Root of the SD card, built from sdCardPath by resolveSdCardPath; null when no secondary
     * storage was found, which makes the SD size methods return 0 and turns off document-tree
     * support.
     */
    public File sdCardDir;
    private Context context;
    /**
     * primaryPath is filled lazily by getPrimaryPath; sdCardUriString mirrors the SD_URI
     * preference and sdCardUri is its parsed form, used as the tree root by the DocumentFile
     * methods.
     */
    private String primaryPath, sdCardPath, sdCardUriString;
    private Uri sdCardUri;
    private static StorageHelper sInstance;

    /**
     * Folder names, compared ignoring case, that the top level of the APK scan does not descend
     * into; deeper levels are not filtered by this list.
     */
    private static final String[] MEDIA_FOLDER_NAMES = new String[] { "android", "music", "dcim", "alarms",
            "albums", "pictures", "movies", "playlists", "notifications", "podcasts", "videos", "lost.dir", "tencent" };

    /**
     * Type codes read by getPrimaryStat and getSdCardStat: 0 total, 1 used, 2 free; any other
     * value gives 0.
     */
    private static final int TYPE_TOTAL_SIZE = 0;
    private static final int TYPE_FREE_SIZE = 2;
    private static final int TYPE_USED_SIZE = 1;

    /**
     * Fixed paths probed before KitKat, in this order and ahead of the suffixes below; the first
     * one that exists becomes the SD card path.
     */
    private String[] sdCardMountPoints = new String[] { "/mnt/sdcard-ext", "/mnt/emmc", "/mnt/extSdCard", "/emmc",
            "/mnt/sdcard2", "/mnt/external", "/mnt/external1", "/mnt/usb_storage", "/Removable/MicroSD",
            "/mnt/external_sd", "/storage/sdcard1", "/storage/extSdCard" };

    /**
     * Each is appended to the primary storage path, e.g. primary + "/sd", as further candidates
     * before KitKat.
     */
    private String[] sdCardSuffixes = new String[] { "/_ExternalSD", "/sd", "/sdcard2", "/external_sd", "/ext_sd", "/removable_sdcard" };

    private StorageHelper(Context context) {
        this.context = context;
        // Runs first because resolveSdCardPath builds its pre-KitKat candidates from the primary
        // path.
        getPrimaryPath();
        resolveSdCardPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The saved URI is kept only if a persisted write permission for exactly the same URI
            // string still exists; otherwise the field and the preference are cleared, so later
            // code does not use a grant that is gone.
            sdCardUriString = ServiceLocator.instance.getPreferenceStore().getString("SD_URI", null);
            if (!TextUtils.isEmpty(sdCardUriString)) {
                Iterator<UriPermission> iterator = context.getContentResolver().getPersistedUriPermissions().iterator();
                while (iterator.hasNext()) {
                    UriPermission p = iterator.next();
                    if (p.isWritePermission() && p.getUri().toString().equals(sdCardUriString)) {
                        sdCardUri = Uri.parse(sdCardUriString);
                        // Returning here skips the clearing below.
                        return;
                    }
                }
                sdCardUriString = null;
                // Storing null makes loadSdUri report no URI as well.
                ServiceLocator.instance.getPreferenceStore().putString("SD_URI", sdCardUriString);
            }
        }
    }

    public static StorageHelper getInstance(Context context) {
        // Synchronized so concurrent first calls create one instance; the application context is
        // kept so the singleton does not hold an activity, and later calls ignore their context
        // argument.
        synchronized (StorageHelper.class) {
            if (sInstance == null) {
                sInstance = new StorageHelper(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /**
     * Set by cancelScan and reset at the start of each listApkFiles; volatile so a scan on one
     * thread sees a cancel made on another.
     */
    private volatile boolean scanCancelled;

    // Top level scan: skips hidden folders and well-known media folders.
    private void collectFiles(final List<String> list, File directory, final String... extensions) {
        // The filter does the work: matching files are added to the list as a side effect and then
        // rejected, so contents holds only the directories to recurse into. Hidden folders
        // (leading dot) and media folder names are excluded here, at the first level only.
        File[] contents = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (scanCancelled)
                    return false;
                String filename = pathname.getName();
                if (pathname.isDirectory()) {
                    return !filename.startsWith(".") && !isMediaFolderName(filename);
                } else {
                    for (String extension : extensions) {
                        // The name is lowercased, so "APP.APK" matches ".apk"; extensions are
                        // compared as passed, so they must be lowercase.
                        if (filename.toLowerCase().endsWith(extension)) {
                            list.add(pathname.getAbsolutePath());
                        }
                    }
                }
                return false;
            }
        });

        // listFiles returns null for a directory it cannot read, so such a root yields no entries
        // rather than an exception.
        if (contents != null) {
            for (File child : contents) {
                if (scanCancelled)
                    return;
                // Below the top level the unfiltered variant is used, so media folder names are
                // skipped only directly under the scanned root.
                collectFilesUnfiltered(list, child, extensions);
            }
        }
    }

    /**
     * Recursively calculate file size of given directory.
     *
     * @param directory directory to be calculated.
     * @return <code>directory</code> file size.
     * @throws IllegalArgumentException if <code>directory</code> does not exist or is
     *                                  not a directory.
     */
    public static long getDirectorySize(File directory) {
        // Unlike sizeOfDirectory, which returns 0 in these cases, this entry point rejects a
        // missing path or a plain file.
        if (!directory.exists())
            throw new IllegalArgumentException(directory + " does not exist");
        if (!directory.isDirectory())
            throw new IllegalArgumentException(directory + " is not a directory");

        return sizeOfDirectory(directory);
    }

    private String findExistingSdPath(String primaryExternalStoragePath) {
        List<String> possibleRoots = new ArrayList<>();
        for (int i = 0; i < sdCardMountPoints.length; i++) {
            possibleRoots.add(sdCardMountPoints[i]);
        }
        for (int i = 0; i < sdCardSuffixes.length; i++) {
            possibleRoots.add(primaryExternalStoragePath + sdCardSuffixes[i]);
        }
        // Candidates are checked in insertion order, fixed mount points first; null when none
        // exists.
        for (String path : possibleRoots) {
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    // Recursive scan below the top level: skips only hidden folders.
    private void collectFilesUnfiltered(final List<String> list, File directory, final String... extensions) {
        // Same side-effect filter as collectFiles, but only hidden folders are skipped.
        File[] contents = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (scanCancelled)
                    return false;
                String filename = pathname.getName();
                if (pathname.isDirectory()) {
                    return !filename.startsWith(".");
                } else {
                    for (String extension : extensions) {
                        if (pathname.getName().toLowerCase().endsWith(extension)) {
                            list.add(pathname.getAbsolutePath());
                        }
                    }
                }
                return false;
            }
        });

        if (contents != null) {
            for (File child : contents) {
                // The flag is checked before each child as well as inside the filter, so a cancel
                // stops the depth-first walk at the next entry.
                if (scanCancelled)
                    return;
                collectFilesUnfiltered(list, child, extensions);
            }
        }
    }

    /**
     * Recursively calculate size of <code>directory</code>, skipping symbolic
     * links.
     *
     * @param directory directory to be calculated.
     * @return directory size or <code>0</code> if <code>directory</code> can not be read.
     */
    public static long sizeOfDirectory(File directory) {
        if (!directory.exists())
            return 0;

        if (!directory.isDirectory())
            return 0;

        long size = 0;

        File[] files = directory.listFiles();
        if (files == null) { // directory can not be listed
            return 0;
        }

        for (File file : files) {
            try {
                // Symbolic links are skipped so a link back to an ancestor cannot cause endless
                // recursion or double counting; an IOException from the check skips only that
                // entry.
                if (isSymlink(file))
                    continue;
                size += getFileOrDirSize(file);
                // A negative total means the long sum overflowed; the loop stops and that negative
                // value is returned.
                if (size < 0)
                    break;
            } catch (IOException ignored) {
            }
        }
        return size;
    }

    /**
     * Returns the first child directory whose name matches exactly, case-sensitive, or null when
     * the parent is null, missing or has no such child. Each call lists the parent's children
     * again.
     */
    private DocumentFile findDocumentDir(DocumentFile parentFile, String dirName) {
        if (parentFile != null && parentFile.exists()) {
            DocumentFile[] files = parentFile.listFiles();
            for (DocumentFile sub : files) {
                if (sub.isDirectory() && sub.getName().equals(dirName))
                    return sub;
            }
        }
        return null;
    }

    private boolean isMediaFolderName(String folderName) {
        boolean isPath = false;
        for (String name : MEDIA_FOLDER_NAMES) {
            if (name.equalsIgnoreCase(folderName)) {
                isPath = true;
                break;
            }
        }
        return isPath;
    }

    /**
     * Directories go to sizeOfDirectory, which calls back here for each child; files return their
     * length, and missing paths count as 0.
     */
    public static long getFileOrDirSize(File f) {
        if (!f.exists())
            return 0;

        return f.isDirectory() ? sizeOfDirectory(f) : f.length();
    }

    /**
     * Get the total bytes of the filesystem containing a path.
     *
     * @return Total space in bytes, or zero on error.
     */
    private long getTotalBytes(String path) {
        long totalBytes = 0;
        // StatFs throws IllegalArgumentException for a path it cannot stat, which leaves the
        // result at 0.
        try {
            StatFs stat = new StatFs(path);
            // Before JELLY_BEAN_MR2 only int getters exist, so both are widened to long before
            // multiplying; e.g. 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, beyond
            // the int range.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                totalBytes = (long) stat.getBlockSize() * (long) stat.getBlockCount();
            else
                totalBytes = stat.getBlockSizeLong() * stat.getBlockCountLong();
        } catch (IllegalArgumentException ignored) {
        }
        return totalBytes;
    }

    /**
     * Get the used bytes of the filesystem containing a path.
     *
     * @return Used space in bytes, or zero on error.
     */
    private long getUsedBytes(String path) {
        long getUsedBytes = 0;
        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                getUsedBytes = ((long) stat.getBlockCount() - (long) stat.getFreeBlocks()) * (long) stat.getBlockSize();
            else
                getUsedBytes = (stat.getBlockCountLong() - stat.getFreeBlocksLong()) * stat.getBlockSizeLong();
        } catch (IllegalArgumentException ignored) {
        }
        return getUsedBytes;
    }

    /**
     * Tests whether the file in this abstract pathname is a symbolic link. The
     * method will return <code>false</code> only if both the canonical path and
     * the absolute path are equal.
     *
     * @param file need to be determine is symbolic link file
     * @return <code>true</code> if the file denoted by this abstract
     * pathname is a symbolic link.
     * @throws IOException           if an I/O error occurs
     * @throws NullPointerException  if <code>file</code> equal <code>null</code>
     */
    public static boolean isSymlink(File file) throws IOException {
        if (file == null)
            throw new NullPointerException("File must not be null");

        File fileInCanonicalDir;
        if (file.getParent() == null) {
            fileInCanonicalDir = file;
        } else {
            // Only the parent is made canonical, so a symlink higher up the path does not count;
            // the file is a link only when resolving its own last element still changes the path.
            File canonicalDir = file.getParentFile().getCanonicalFile();
            fileInCanonicalDir = new File(canonicalDir, file.getName());
        }
        return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
    }

    /**
     * Get the free bytes of the filesystem containing a path.
     *
     * @return Total free space, in bytes, or zero on error.
     */
    private long getFreeBytes(String path) {
        long freeBytes = 0;
        try {
            StatFs stat = new StatFs(path);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                freeBytes = (long) stat.getFreeBlocks() * (long) stat.getBlockSize();
            else
                freeBytes = stat.getFreeBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException ignored) {
        }
        return freeBytes;
    }

    private File getPrimaryDir() {
        // primaryPath is set in the constructor, so this path is present after construction.
        return new File(primaryPath);
    }

    private File getSdCardDir() {
        return sdCardDir;
    }

    private long getPrimaryTotal() {
        return getTotalBytes(getPrimaryDir().getAbsolutePath());
    }

    private long getPrimaryUsed() {
        return getUsedBytes(getPrimaryDir().getAbsolutePath());
    }

    private long getPrimaryFree() {
        return getFreeBytes(getPrimaryDir().getAbsolutePath());
    }

    private long getSdTotal() {
        File sdDir = getSdCardDir();
        // Without an SD card the SD size helpers return 0 rather than failing.
        return sdDir != null ? getTotalBytes(sdDir.getAbsolutePath()) : 0L;
    }

    private long getSdUsed() {
        File sdDir = getSdCardDir();
        return sdDir != null ? getUsedBytes(sdDir.getAbsolutePath()) : 0L;
    }

    private long getSdFree() {
        File sdDir = getSdCardDir();
        return sdDir != null ? getFreeBytes(sdDir.getAbsolutePath()) : 0L;
    }

    public long getPrimaryStat(int type) {
        // Returns -1 without READ_EXTERNAL_STORAGE, 0 for an unknown type or unavailable storage,
        // otherwise the requested byte count.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return -1;
        }

        long statSize = 0;
        // isExternalMounted requires MEDIA_MOUNTED, so read-only storage also gives 0 even though
        // isExternalReadable accepts it.
        if (isExternalReadable() && isExternalMounted()) {
            switch (type) {
                case TYPE_TOTAL_SIZE:
                    statSize = getPrimaryTotal();
                    break;
                case TYPE_USED_SIZE:
                    statSize = getPrimaryUsed();
                    break;
                case TYPE_FREE_SIZE:
                    statSize = getPrimaryFree();
                    break;
                default:
                    break;
            }
        }
        return statSize;
    }

    /**
     * Maps a file path on the SD card to its DocumentFile by walking the tree from sdCardUri. It
     * needs sdCardUri loaded and a pathToFile that begins with sdCardPath plus a slash;
     * directories and missing files give null.
     */
    public DocumentFile getDocumentFileForPath(Context context, String pathToFile) {
        File requiredFile = new File(pathToFile);
        if (requiredFile.exists() && !requiredFile.isDirectory()) {
            DocumentFile parent = DocumentFile.fromTreeUri(context, sdCardUri);
            // With sdCardPath "/storage/sd", "/storage/sd/a/b.txt" becomes ["a", "b.txt"]; "a" is
            // looked up as a directory and the last segment as a file.
            String[] paths = pathToFile.substring(sdCardPath.length() + 1, pathToFile.length()).split("/");
            for (int i = 0; i < paths.length; i++) {
                String path = paths[i];
                parent = i == paths.length - 1 ? findChildFile(parent, path) : findDocumentDir(parent, path);
                if (parent == null || !parent.exists())
                    return null;
            }
            return parent;
        }
        return null;
    }

    /**
     * Walks from the tree root to the directory for path, creating missing segments when canCreate
     * is true. It returns the root when path equals sdCardPath, and null when a segment is missing
     * and cannot or may not be created.
     */
    public DocumentFile findOrCreateDocumentFile(Context context, String path, boolean canCreate) {
        DocumentFile parent = DocumentFile.fromTreeUri(context, sdCardUri);

        if (!path.equals(sdCardPath)) {
            String[] paths = path.substring(sdCardPath.length() + 1, path.length()).split("/");
            for (String dir : paths) {
                DocumentFile subDir = findDocumentDir(parent, dir);
                if (subDir == null || !subDir.exists()) {
                    if (canCreate)
                        subDir = createDocumentDirectory(parent, dir);
                    else
                        return null;
                    if (subDir == null)
                        return null;
                }
                parent = subDir;
            }
        }

        return parent;
    }

    /**
     * The match is case-sensitive on name and must be a regular file; null for a null parent or no
     * match.
     */
    public DocumentFile findChildFile(DocumentFile file, String name) {
        if (file != null) {
            DocumentFile[] files = file.listFiles();
            if (files != null && files.length > 0)
                for (DocumentFile mFile : files) {
                    if (mFile.getName().equals(name) && mFile.isFile())
                        return mFile;
                }
        }

        return null;
    }

    /**
     * Creates a directory only on Lollipop and later, with an SD card and a stored SD_URI; with no
     * URI it shows the permission dialog instead. Every failure gives null, including an
     * UnsupportedOperationException from the provider.
     */
    public DocumentFile createDocumentDirectoryChecked(AppCompatActivity context, DocumentFile parent, String name) {
        DocumentFile createdDocument = null;
        if (isDocumentTreeSupported()) {
            // loadSdUri rereads the preference, so a grant saved after construction is picked up
            // here.
            if (loadSdUri()) {
                try {
                    createdDocument = parent.createDirectory(name);
                } catch (UnsupportedOperationException ignored) {
                }
            } else {
                showPermissionDialog(context);
            }
        }

        return createdDocument;
    }

    public ArrayList<String> listApkFiles(File dir) {
        // Reset so a cancel from an earlier scan does not stop this one; a null dir gives an empty
        // list.
        scanCancelled = false;
        final ArrayList<String> appEntities = new ArrayList<>();
        if (dir != null) {
            collectFiles(appEntities, dir, ".apk");
        }
        return appEntities;
    }

    public void cancelScan() {
        scanCancelled = true;
    }

    public void showPermissionDialog(AppCompatActivity context) {
        // No dialog is shown without an SD card root; the dialog receives sdCardPath.
        if (sdCardDir != null)
            PermissionDialog.newInstance(sdCardPath).show(context.getSupportFragmentManager(), "permission_dialog");
    }

    public boolean isInSdCard(String path) {
        // Uses contains rather than a prefix test, so the SD path may appear anywhere in path.
        return !TextUtils.isEmpty(sdCardPath) && !TextUtils.isEmpty(path) && path.contains(sdCardPath);
    }

    public long getSdCardStat(int type) {
        // Same return values as getPrimaryStat, but without the mounted-state check; 0 when there
        // is no SD card.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return -1;
        }

        long statSize = 0;
        switch (type) {
            case TYPE_TOTAL_SIZE:
                statSize = getSdTotal();
                break;
            case TYPE_USED_SIZE:
                statSize = getSdUsed();
                break;
            case TYPE_FREE_SIZE:
                statSize = getSdFree();
                break;
            default:
                break;
        }
        return statSize;
    }

    /**
     * Unlike createDocumentDirectoryChecked, this makes no version, URI or permission checks; null
     * on an UnsupportedOperationException.
     */
    public DocumentFile createDocumentDirectory(DocumentFile parent, String name) {
        DocumentFile createdDocument = null;
        try {
            createdDocument = parent.createDirectory(name);
        } catch (UnsupportedOperationException ignored) {
        }

        return createdDocument;
    }

    /**
     * Same guards as createDocumentDirectoryChecked. It returns the same DocumentFile on success,
     * and null when renameTo fails or is unsupported, or the URI is missing.
     */
    public DocumentFile renameDocumentFile(AppCompatActivity context, DocumentFile file, String name) {
        DocumentFile documentFile = null;
        if (isDocumentTreeSupported()) {
            if (loadSdUri()) {
                try {
                    if (file.renameTo(name))
                        documentFile = file;
                } catch (UnsupportedOperationException ignored) {
                }
            } else {
                showPermissionDialog(context);
            }
        }

        return documentFile;
    }

    public String getPrimaryPath() {
        // Cached after the first call.
        if (TextUtils.isEmpty(primaryPath))
            primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return primaryPath;
    }

    public String resolveSdCardPath() {
        if (TextUtils.isEmpty(sdCardPath)) {
            // Before KitKat the SD card is found by probing the fixed candidate paths.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                sdCardPath = findExistingSdPath(getPrimaryPath());
            else {
                File[] externalFileDirs = ContextCompat.getExternalFilesDirs(context, null);
                // Index 0 is primary storage; without a second, non-null entry there is no usable
                // SD card. This early return leaves sdCardPath and sdCardDir unchanged, so a later
                // call tries again.
                if (externalFileDirs.length == 1 || externalFileDirs[1] == null)
                    return null;
                // Keeps the part before the app-specific folder, e.g.
                // "/storage/sd/Android/data/<package>/files" becomes "/storage/sd".
                sdCardPath = externalFileDirs[1].getAbsolutePath().split("/Android/data")[0];
            }
        }
        if (sdCardDir == null) {
            // sdCardDir is set only once.
            sdCardDir = sdCardPath != null ? new File(sdCardPath) : null;
        }
        return sdCardPath;
    }

    public boolean isDocumentTreeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sdCardDir != null;
    }

    public boolean loadSdUri() {
        // Always rereads the preference and overwrites both fields, so a cleared preference also
        // clears sdCardUri.
        sdCardUriString = ServiceLocator.instance.getPreferenceStore().getString("SD_URI", null);
        sdCardUri = !TextUtils.isEmpty(sdCardUriString) ? Uri.parse(sdCardUriString) : null;
        return sdCardUri != null;
    }

    public ArrayList<String> listAllApkFiles() {
        scanCancelled = false;
        // Primary storage is scanned first. The SD scan is skipped when the first scan was
        // cancelled, because listApkFiles would reset the flag.
        ArrayList<String> pkgList = listApkFiles(getPrimaryDir());
        ArrayList<String> sdPkgList = scanCancelled ? new ArrayList<String>() : listApkFiles(getSdCardDir());
        if (sdPkgList.size() != 0)
            pkgList.addAll(sdPkgList);
        return pkgList;
    }

    public boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean isExternalReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    public long getRootTotalBytes() {
        return getTotalBytes(Environment.getRootDirectory().getAbsolutePath());
    }

    public long getDataTotalBytes() {
        return getTotalBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    public long getDataUsedBytes() {
        return getUsedBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    public long getDataFreeBytes() {
        return getFreeBytes(Environment.getDataDirectory().getAbsolutePath());
    }

    public boolean isSdCardMounted() {
        // Resolving the path may fill sdCardPath and sdCardDir as a side effect; before KitKat,
        // MEDIA_UNKNOWN also counts as mounted.
        String path = resolveSdCardPath();
        if (path != null) {
            File sdCardDir = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return EnvironmentCompat.getStorageState(sdCardDir)
                        .equals(Environment.MEDIA_MOUNTED);
            } else {
                return EnvironmentCompat.getStorageState(sdCardDir).equals(Environment.MEDIA_MOUNTED)
                        || EnvironmentCompat.getStorageState(sdCardDir).equals(Environment.MEDIA_UNKNOWN);
            }
        }
        return false;
    }
}
