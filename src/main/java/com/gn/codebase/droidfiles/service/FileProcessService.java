/*
 * Copies or moves the items held in the shared selection into one target folder, on a bound
 * service, and handles both plain files and DocumentFile trees. startOperation snapshots the
 * selection and starts an AsyncTask. The task first sizes every item, then works through them one
 * at a time. For each item it checks the target listing for a name clash. It then either queues an
 * answer itself or publishes the conflict and blocks on a one-slot queue until actionReceiver
 * delivers the user's answer. Progress and conflicts go to the bound ProcessCallback when one is
 * set, and otherwise to an ongoing notification. When the task ends, finish clears the selection,
 * reports the result and stops the service. The counters are plain fields that the worker writes
 * and the public getters read.
 */
package com.gn.codebase.droidfiles.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.R;
import com.gn.codebase.droidfiles.activity.FileActivity;
import com.gn.codebase.droidfiles.event.FileRecord;
import com.gn.codebase.droidfiles.event.ProcessCallback;
import com.gn.codebase.droidfiles.model.FileItem;
import com.gn.codebase.droidfiles.search.SelectionHolder;
import com.gn.codebase.droidfiles.search.UsageTracker;
import com.gn.codebase.util.PermissionHelper;
import com.gn.codebase.util.StorageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class FileProcessService extends Service {
    /**
     * Bound to the main looper, so message-bus FileRecord events raised inside the worker's copy
     * methods are posted on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The running job. actionReceiver ignores every broadcast while this is null, and
     * cancelOperation cancels it.
     */
    private AsyncTask<Void, ConflictInfo, String> task;
    /**
     * Both are set in startOperation, where sourcePath receives the target folder's path. They
     * only feed the extras of the progress notification's content intent.
     */
    private String targetName, sourcePath;
    /**
     * When non-null, this receives progress ticks, conflicts and the final result in place of the
     * notifications. setListener also removes the progress notification.
     */
    private ProcessCallback listener;
    /**
     * Built once in onCreate. Each one broadcasts one action string that actionReceiver listens
     * for, and none carries the ACTION_ALL_THE_SAME extra.
     */
    private PendingIntent stopIntent, skipIntent, replaceIntent, combineIntent, duplicateIntent;
    /**
     * A one-slot hand-off between whoever decides an item's action and the worker. For each item,
     * exactly one action is put, either by the worker itself or by actionReceiver, and then the
     * worker takes it.
     */
    private BlockingQueue<String> actionQueue;
    /**
     * operationType 1 copies and 2 moves. processedCount rises by one for each file copied and
     * each directory created. totalCount counts every file and folder visited by the sizing pass.
     */
    private int operationType, processedCount, totalCount;
    /**
     * totalBytes is summed before copying starts. bytesCopied grows by each requested chunk size
     * as copyFile runs.
     */
    private long totalBytes, bytesCopied;
    /**
     * True from startOperation until finish runs on the main thread.
     */
    private boolean running;
    /**
     * Overwritten from the extra of every accepted answer and never reset by startOperation. While
     * it is true, each later conflict is answered with its own default action instead of being
     * shown.
     */
    private boolean applyToAll;
    /**
     * Set by the worker when the current item clashes with a target entry, and cleared by
     * actionReceiver or by the worker once the answer is acted on.
     */
    private ConflictInfo pendingConflict;

    /**
     * Delivers the user's answer to the worker. It accepts an answer only while a task exists and
     * a conflict is pending, so stray broadcasts between conflicts are dropped.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (task != null && pendingConflict != null) {
                try {
                    // Notification buttons carry no such extra and so leave this false. Only a
                    // sender that sets the extra switches on automatic answers for later
                    // conflicts.
                    applyToAll = intent.getBooleanExtra("ACTION_ALL_THE_SAME", false);
                    // Cleared before the answer is queued: the worker goes on to the next item as
                    // soon as it takes the answer, and must not find this conflict still set.
                    pendingConflict = null;
                    // The slot is empty at this point because, for a published conflict, the
                    // worker queued nothing and is blocked in take.
                    actionQueue.put(intent.getAction());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds the ongoing progress notification. With a conflict, it asks what to do with the
     * clashing item and offers Stop and Skip plus one more action. Example: after 3 of 10 entries
     * the text reads "3/10" and the bar shows 30 percent.
     */
    private void updateNotification(ConflictInfo info) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_notification_file_processing : R.drawable.ic_app_droid_files)
                .setContentText(processedCount + "/" + totalCount)
                .setOngoing(true)
                .setProgress(totalCount, processedCount, false)
                .setAutoCancel(true);

        if (info != null) {
            // The kind of the source decides both the title wording and whether Replace or Combine
            // is offered.
            boolean isFile = new File(info.source).isFile();
            builder.setContentTitle((isFile ? getString(R.string.file_detail_file) :
                    getString(R.string.file_detail_folder)) + " \"" +
                            FilenameUtils.getName(info.source) + "\" " +
                            getString(R.string.notification_file_exist))
                    .addAction(0, getString(R.string.dialog_button_stop), stopIntent)
                    .addAction(0, getString(R.string.dialog_button_skip), skipIntent);
            // Equal paths mean the item already sits in the target folder, so only Duplicate is
            // offered. Otherwise a file gets Replace and a folder gets Combine, which match the
            // default actions the worker computes.
            if (info.source.equals(info.target)) {
                builder.addAction(0, getString(R.string.dialog_button_duplicate), duplicateIntent);
            } else if (isFile) {
                builder.addAction(0, getString(R.string.dialog_button_replace), replaceIntent);
            } else {
                builder.addAction(0, getString(R.string.dialog_button_combine), combineIntent);
            }
        } else {
            // With no conflict, the title depends on operationType: 1 gives the copying text and
            // any other value gives the moving text.
            builder.setContentTitle(operationType == 1 ? getString(R.string.notification_file_copying) :
                    getString(R.string.notification_file_moving));
        }

        // Tapping opens FileActivity at the target folder, with its parent stack built by
        // TaskStackBuilder.
        Intent mainIntent = new Intent(this, FileActivity.class);
        mainIntent.putExtra("KEY_PATH", sourcePath);
        mainIntent.putExtra("KEY_SHORT_NAME", targetName);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // A fixed request code together with FLAG_UPDATE_CURRENT makes repeated updates reuse one
        // PendingIntent and refresh its extras.
        PendingIntent mainPendingIntent = TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(mainIntent)
                .getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(mainPendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        // The same id is used every time, so each update replaces the notification in place.
        // setListener and showDoneNotification cancel it by this id.
        notificationManager.notify(1007, builder.build());
    }

    /**
     * Called from finish only when no listener is attached. It removes the progress notification
     * and posts a dismissible completion notice under a separate id that opens
     * FileActivity.activityClass.
     */
    private void showDoneNotification() {
        PermissionHelper.cancelNotification(this, 1007);
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        R.drawable.ic_notification_file_processing : R.drawable.ic_app_droid_files)
                .setColor(Color.TRANSPARENT)
                .setContentTitle(getString(R.string.notification_file_done_item_title))
                .setContentText(getString(R.string.notification_file_done_message) +
                        getString(R.string.app_name_droid_files))
                .setAutoCancel(true);

        Intent mainIntent = new Intent(this, FileActivity.activityClass);
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 1,
                mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(mainPendingIntent);

        notificationManager.notify(1006, builder.build());
    }

    /**
     * Attaching a callback moves reporting off the notification, so the progress one is removed.
     * Passing null sends later updates back to notifications.
     */
    public void setListener(ProcessCallback callback) {
        listener = callback;
        PermissionHelper.cancelNotification(this, 1007);
    }

    /**
     * Starts one run over the current selection into target, reporting through listener or
     * notifications. name is used only in the notification intent.
     */
    public void startOperation(FileItem target, String name) {
        running = true;
        targetName = name;
        // The field stores the target's path, not the path of any selected item.
        sourcePath = target.path;
        // A copy: cancelling clears the shared selection while this worker still iterates it.
        final List<FileItem> items = new ArrayList<>(SelectionHolder.getInstance().getItems());
        // The selection's selected index doubles as the operation code checked later: 1 copies and
        // 2 moves.
        operationType = SelectionHolder.getInstance().getSelectedIndex();

        task = new AsyncTask<Void, ConflictInfo, String>() {
            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the worker starts. A new queue per run means
                // nothing left in an earlier run's slot can be taken.
                actionQueue = new ArrayBlockingQueue<>(1);
                processedCount = 0;
                totalCount = 0;
                bytesCopied = 0;
                totalBytes = 0;
            }

            @Override
            protected String doInBackground(Void... voids) {
                // Stays "RESULT_SUCCESS" unless a stop or an error replaces it. The value reaches
                // listener.onError in both the finished and the cancelled case.
                String exception = "RESULT_SUCCESS";
                // An empty publish is a plain progress tick. It is sent once before sizing and
                // once after, so the totals show before any bytes move.
                publishProgress();

                // Sizing pass: each item is walked recursively, and every file and folder adds one
                // to totalCount. Example: a folder holding files of 100 and 50 bytes gives
                // totalCount 3 and totalBytes 150.
                for (FileItem item : items) {
                    if (item.document == null) {
                        totalBytes += computeFileSize(item.path);
                    } else {
                        totalBytes += computeDocumentSize(item.document);
                    }
                }
                publishProgress();

                for (FileItem item : items) {
                    // Cancellation is checked here only between items. The copy methods check it
                    // themselves inside a folder or a file.
                    if (isCancelled()) {
                        exception = getString(R.string.error_user_cancel);
                        break;
                    }

                    // The target is listed again for each item, so entries created by earlier
                    // items of this run count as clashes for later ones.
                    File[] fileParents = new File(target.path).listFiles();
                    // The document listing exists only for a document-backed target. Whenever it
                    // does, the plain-file branch below is not taken.
                    DocumentFile[] documentParents = target.document == null ? null :
                            target.document.listFiles();

                    // An item that no longer exists gets a queued skip and is never reported as a
                    // conflict.
                    if (item.exists()) {
                        String sourcePath, targetPath, action;

                        // A clash needs a case-insensitive name match and the same kind, folder
                        // with folder or file with file. The loop does not stop at a match, so the
                        // last matching entry sets the conflict.
                        if (fileParents != null && documentParents == null) {
                            for (File fileParent : fileParents) {
                                if (item.getName().equalsIgnoreCase(fileParent.getName()) &&
                                        (item.isDirectory() && fileParent.isDirectory() ||
                                                item.isFile() && fileParent.isFile())) {
                                    try {
                                        sourcePath = item.getCanonicalPath();
                                        targetPath = fileParent.getCanonicalPath();
                                        // Canonical paths make a match with the item itself become
                                        // ACTION_DUPLICATE. Otherwise the default is
                                        // ACTION_REPLACE for a file and ACTION_COMBINE for a
                                        // folder.
                                        action = sourcePath.equals(targetPath) ? "ACTION_DUPLICATE" :
                                                item.isFile() ? "ACTION_REPLACE" : "ACTION_COMBINE";
                                        pendingConflict = new ConflictInfo(sourcePath, targetPath, action);
                                    } catch (IOException e) {
                                        exception = getString(R.string.error_internal);
                                        cancel(true);
                                        break;
                                    }
                                }
                            }
                        } else if (documentParents != null) {
                            // Document entries have no canonical path, so the clashing entry's
                            // path is built as target path plus "/" plus name and compared as a
                            // string with the item's path.
                            for (DocumentFile documentParent : documentParents) {
                                if (item.getName().equalsIgnoreCase(documentParent.getName()) &&
                                        item.isDirectory() == documentParent.isDirectory()) {
                                    sourcePath = item.path;
                                    targetPath = target.path + "/" + documentParent.getName();
                                    action = sourcePath.equals(targetPath) ? "ACTION_DUPLICATE" :
                                            item.isFile() ? "ACTION_REPLACE" : "ACTION_COMBINE";
                                    pendingConflict = new ConflictInfo(sourcePath, targetPath, action);
                                }
                            }
                        }

                        // Three outcomes: a conflict under applyToAll queues its default action,
                        // any other conflict is published for the user, and no conflict queues
                        // ACTION_CONTINUE.
                        try {
                            if (pendingConflict != null) {
                                if (applyToAll) {
                                    actionQueue.put(pendingConflict.action);
                                } else {
                                    // Nothing is queued here. The take below blocks until
                                    // actionReceiver puts the user's answer.
                                    publishProgress(pendingConflict);
                                }
                            } else {
                                actionQueue.put("ACTION_CONTINUE");
                            }
                        } catch (InterruptedException e) {
                            exception = getString(R.string.error_internal);
                            cancel(true);
                            break;
                        }
                    } else {
                        try {
                            actionQueue.put("ACTION_SKIP");
                        } catch (InterruptedException e) {
                            exception = getString(R.string.error_internal);
                            cancel(true);
                            break;
                        }
                    }

                    try {
                        // Blocks until an action arrives. cancel(true) interrupts this thread,
                        // which lands in the InterruptedException handler below.
                        String action = actionQueue.take();

                        // Continue, replace and combine all run the ordinary copy. Replacing
                        // happens because copyFile writes over an existing file, and combining
                        // because copyDirectory reuses an existing folder.
                        if (action.equals("ACTION_CONTINUE") || action.equals("ACTION_REPLACE") ||
                                action.equals("ACTION_COMBINE")) {
                            pendingConflict = null;
                            // If the target folder has gone, the run ends with an internal error.
                            if (target.exists()) {
                                // Only codes 1 and 2 copy. Any other code cancels without changing
                                // the result string.
                                if (operationType == 1) {
                                    copyEntry(item, target, false);
                                } else if (operationType == 2) {
                                    copyEntry(item, target, true);
                                } else {
                                    cancel(true);
                                }
                            } else {
                                exception = getString(R.string.error_internal);
                                cancel(true);
                                break;
                            }

                        } else if (action.equals("ACTION_SKIP")) {
                            //do nothing

                        } else if (action.equals("ACTION_DUPLICATE")) {
                            // With a document-only target there is no file listing, so the new
                            // name is chosen against the document listing. Otherwise
                            // copyEntryWithName picks it from the file listing.
                            if (fileParents == null && documentParents != null) {
                                String newName = uniqueDocumentName(item, documentParents);
                                if (item.isDirectory()) {
                                    copyItem(item, target, newName, false);
                                } else {
                                    copyFile(item, target, newName, false);
                                }
                            } else {
                                copyEntryWithName(item, target, fileParents);
                            }

                        } else if (action.equals("ACTION_STOP")) {
                            // The Stop answer ends the run and reports a user cancel.
                            exception = getString(R.string.error_user_cancel);
                            cancel(true);
                            break;
                        }

                    } catch (InterruptedException e) {
                        Log.e("test", "InterruptedException:" + e.getMessage());
                        exception = getString(R.string.error_internal);
                        cancel(true);
                        break;
                    } catch (IOException e) {
                        Log.e("test", "IOException:" + e.getMessage());
                        // The IOException message becomes the result string handed to the
                        // listener.
                        exception = e.getMessage();
                        cancel(true);
                        break;
                    }
                }

                // AsyncTask passes this to onPostExecute, or to onCancelled once cancel has been
                // called, and both lead to finish.
                return exception;
            }

            // Runs on the main thread. It marks the run over, empties the shared selection, and
            // reports the result string to the listener. Without a listener it shows the done
            // notification. Then it stops the service.
            private void finish(String exception) {
                running = false;
                SelectionHolder.getInstance().clear();
                if (listener != null) {
                    listener.onError(exception);
                } else {
                    showDoneNotification();
                }
                stopSelf();
            }

            @Override
            protected void onProgressUpdate(ConflictInfo... conflict) {
                if (listener != null) {
                    if (conflict.length == 0) {
                        listener.onProgress(processedCount, bytesCopied);
                    } else {
                        listener.onFileProcessed(conflict[0]);
                    }
                } else {
                    if (conflict.length > 0) {
                        updateNotification(conflict[0]);
                    } else {
                        updateNotification(null);
                    }
                }
            }

            @Override
            protected void onPostExecute(String exception) {
                finish(exception);
            }

            @Override
            protected void onCancelled(String exception) {
                finish(exception);
            }

            // Appends " 1", " 2" and so on to the name, or to the base name for a file, until no
            // listed entry of the same kind matches case-insensitively. Example: with "a.txt" and
            // "a 1.txt" present, "a" becomes "a 1", then "a 2", and the result is "a 2.txt".
            public String uniqueName(FileItem item, File[] fileParents) {
                String name = item.isDirectory() ? item.getName() : FilenameUtils.getBaseName(item.getName());
                String resultName = name;
                int uniqueNumber = 0;

                for (int i = 0; i < fileParents.length; i++) {
                    File fileParent = fileParents[i];
                    if (item.isDirectory() && fileParent.isDirectory() &&
                            FilenameUtils.getName(fileParent.getName()).toLowerCase(Locale.ENGLISH)
                                    .equals(resultName.toLowerCase(Locale.ENGLISH)) ||
                            item.isFile() && fileParent.isFile() &&
                                    FilenameUtils.getBaseName(fileParent.getName()).toLowerCase(Locale.ENGLISH)
                                            .equals(resultName.toLowerCase(Locale.ENGLISH))) {
                        resultName = name + " " + ++uniqueNumber;
                        // Setting i to -1 restarts the scan at index 0 after the loop's increment,
                        // so a candidate is accepted only after a full pass with no match.
                        i = -1;
                    }
                }

                if (item.isFile()) {
                    // Files are compared by base name above, so the original extension is added
                    // back only once the base name is free.
                    resultName += "." + FilenameUtils.getExtension(item.getName());
                }

                return resultName;
            }

            // Works like uniqueName against a document listing. Entries with a null name are
            // skipped, and matching uses equalsIgnoreCase instead of lower-casing.
            private String uniqueDocumentName(FileItem item, DocumentFile[] documentParents) {
                String name = item.isDirectory() ? item.getName() : FilenameUtils.getBaseName(item.getName());
                String resultName = name;
                int uniqueNumber = 0;

                for (int i = 0; i < documentParents.length; i++) {
                    DocumentFile documentParent = documentParents[i];
                    String parentName = documentParent.getName();
                    if (parentName != null && (item.isDirectory() && documentParent.isDirectory() &&
                            parentName.equalsIgnoreCase(resultName) ||
                            item.isFile() && documentParent.isFile() &&
                                    FilenameUtils.getBaseName(parentName).equalsIgnoreCase(resultName))) {
                        resultName = name + " " + ++uniqueNumber;
                        i = -1;
                    }
                }

                if (item.isFile()) {
                    resultName += "." + FilenameUtils.getExtension(item.getName());
                }

                return resultName;
            }

            // Returns the byte total under path and adds one to totalCount for each file and
            // folder visited. A folder that cannot be listed adds nothing, and once the task is
            // cancelled it returns 0.
            private long computeFileSize(String path) {
                long totalSize = 0;
                if (!isCancelled()) {
                    File sourceFile = new File(path);
                    totalCount++;
                    if (sourceFile.isFile()) {
                        totalSize = sourceFile.length();
                    } else {
                        File[] children = new File(path).listFiles();
                        if (children != null) {
                            for (File child : children) {
                                totalSize += computeFileSize(child.getAbsolutePath());
                            }
                        }
                    }
                }
                return totalSize;
            }

            // The DocumentFile counterpart of computeFileSize, with the same counting and cancel
            // behaviour.
            private long computeDocumentSize(DocumentFile document) {
                long totalSize = 0;
                if (!isCancelled()) {
                    totalCount++;
                    if (document.isFile()) {
                        totalSize = document.length();
                    } else {
                        DocumentFile[] children = document.listFiles();
                        if (children != null) {
                            for (DocumentFile child : children) {
                                totalSize += computeDocumentSize(child);
                            }
                        }
                    }
                }
                return totalSize;
            }

            // Used for ACTION_DUPLICATE. It copies, never moves, under a name made unique against
            // fileParents.
            private void copyEntryWithName(@NonNull FileItem source, @NonNull FileItem destination,
                                           File[] fileParents) throws IOException {
                if (source.isDirectory()) {
                    copyItem(source, destination, uniqueName(source, fileParents), false);
                } else {
                    copyFile(source, destination, uniqueName(source, fileParents), false);
                }
            }

            // Ordinary copy or move that keeps the source name. It chooses the folder or file path
            // by the source's kind.
            private void copyEntry(@NonNull FileItem source, @NonNull FileItem destination, boolean move)
                    throws IOException {
                if (source.isDirectory()) {
                    copyItem(source, destination, null, move);
                } else {
                    copyFile(source, destination, null, move);
                }
            }

            // Checks the preconditions before the recursive copy. newName replaces only the top
            // folder's name, and children keep theirs.
            private void copyItem(@NonNull FileItem source, @NonNull FileItem destination, String newName, boolean move)
                    throws IOException {
                if (source == null) {
                    throw new NullPointerException("Source must not be null");
                }
                if (destination == null) {
                    throw new NullPointerException("Destination must not be null");
                }
                if (!source.exists()) {
                    throw new FileNotFoundException("Source '" + source + "' does not exist");
                }

                String sourcePath = source.getCanonicalPath();
                String destinationPath = destination.getCanonicalPath();

                // Equal canonical paths mean the destination is the folder being copied, which
                // would copy it into itself.
                if (sourcePath.equals(destinationPath)) {
                    throw new IOException("Source '" + source + "' and destination '" + destination +
                            "' are the same");
                }

                // A destination inside the source folder, for example copying /x/a into /x/a/b, is
                // refused with error_self_copy unless both items report the same parent path.
                if (destinationPath.startsWith(sourcePath + File.separator)) {
                    if (!source.getParentPath().equals(destination.getParentPath())) {
                        throw new IOException(getString(R.string.error_self_copy));
                    }
                }

                copyDirectory(source, destination, newName, move);
            }

            // Recursive folder copy. It creates or reuses the destination folder, copies each
            // child into it, and removes the source afterwards when moving. A cancel returns early
            // and leaves the work done so far.
            private void copyDirectory(FileItem source, FileItem destination, String newName, boolean move)
                    throws IOException {
                if (isCancelled()) {
                    return;
                }

                File[] fileChildren = null;
                DocumentFile[] documentChildren = null;

                // The source is listed with the API it was opened with. A null listing aborts with
                // an IOException.
                if (source.document == null) {
                    fileChildren = new File(source.path).listFiles();
                    if (fileChildren == null) {
                        throw new IOException("Failed to list contents of " + source);
                    }
                } else {
                    documentChildren = source.document.listFiles();
                    if (documentChildren == null) {
                        throw new IOException("Failed to list contents of " + source);
                    }
                }

                // A File is built even for document destinations. Its existence check decides
                // between creating and reusing in both branches.
                File newFile = new File(destination.path, newName == null ?
                        source.getName() : newName);
                boolean createDirectory = !newFile.exists();
                DocumentFile newDocument = null;

                if (destination.document == null) {
                    if (createDirectory) {
                        // If mkdirs fails but the directory exists, that is accepted. In this
                        // branch only a directory actually created counts toward processedCount.
                        if (!newFile.mkdirs()) {
                            if (!newFile.isDirectory()) {
                                throw new IOException("Destination '" + destination + "' directory cannot be created");
                            }
                        }
                        processedCount++;
                        publishProgress();
                    } else {
                        // Reusing an existing folder is what lets ACTION_COMBINE merge, but a
                        // plain file with that name aborts the copy.
                        if (newFile.isDirectory()) {
                            //do not abort
                        } else {
                            throw new IOException("Destination '" + destination + "' exists but is not a directory");
                        }
                    }
                } else {
                    if (createDirectory) {
                        // The new document folder is created through StorageHelper, and a
                        // FileRecord with code 0 for it is posted to the message bus on the main
                        // thread.
                        newDocument = StorageHelper.getInstance(getApplicationContext())
                                .createDocumentDirectory(destination.document, newName == null ?
                                        source.getName() : newName);
                        final DocumentFile finalDocument = newDocument;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.instance.getMessageBus().post(new FileRecord(destination.path,
                                        finalDocument, 0));
                            }
                        });
                    } else {
                        // The existing folder is found by exact, case-sensitive name among the
                        // destination's directories.
                        DocumentFile[] destinationChildren = destination.document.listFiles();
                        for (DocumentFile documentChild : destinationChildren) {
                            if (documentChild.isDirectory()) {
                                if (documentChild.getName().equals(newFile.getName())) {
                                    newDocument = documentChild;
                                    break;
                                }
                            }
                        }
                    }
                    // If no folder was created or found, the copy aborts. In this branch a reused
                    // folder also counts toward processedCount.
                    if (newDocument == null || !newDocument.exists()) {
                        throw new IOException("Destination '" + destination + "' directory cannot be created");
                    }
                    processedCount++;
                    publishProgress();
                }

                // Every child is given the new folder itself as its destination, because
                // copyDirectory and copyFile each append the child's own name.
                if (fileChildren != null) {
                    for (File fileChild : fileChildren) {
                        if (isCancelled()) {
                            return;
                        }

                        FileItem sourceChild = FileItem.fromFile(fileChild);
                        FileItem destinationChild;

                        if (newDocument == null) {
                            destinationChild = FileItem.fromFile(newFile);
                        } else {
                            destinationChild = FileItem.fromDocument(destination.path + "/" +
                                    newDocument.getName(), newDocument);
                        }

                        // If a FileItem cannot be built, the rest of this folder is silently
                        // skipped.
                        if (sourceChild == null || destinationChild == null) {
                            return;
                        }

                        if (sourceChild.isDirectory()) {
                            copyDirectory(sourceChild, destinationChild, null, move);
                        } else {
                            copyFile(sourceChild, destinationChild, null, move);
                        }
                    }
                } else {
                    if (documentChildren == null) {
                        return;
                    }
                    for (DocumentFile documentChild : documentChildren) {
                        if (isCancelled()) {
                            return;
                        }

                        FileItem sourceChild = FileItem.fromDocument(source.path + "/" +
                                documentChild.getName(), documentChild);
                        FileItem destinationChild;

                        if (newDocument == null) {
                            destinationChild = FileItem.fromFile(newFile);
                        } else {
                            destinationChild = FileItem.fromDocument(destination.path + "/" +
                                    newDocument.getName(), newDocument);
                        }

                        if (sourceChild == null || destinationChild == null) {
                            return;
                        }

                        if (sourceChild.isDirectory()) {
                            copyDirectory(sourceChild, destinationChild, null, move);
                        } else {
                            copyFile(sourceChild, destinationChild, null, move);
                        }
                    }
                }

                // The source folder is deleted only after all of its children are handled. A
                // document source also posts a FileRecord with code 1.
                if (move) {
                    source.delete();
                    if (source.document != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.instance.getMessageBus().post(new FileRecord(source.path, source.document, 1));
                            }
                        });
                    }
                }
            }

            // Copies one file in chunks through FileChannels, checks the resulting length and
            // updates usage counts. When moving, it deletes the source and rolls back the copy if
            // that delete fails.
            private void copyFile(FileItem sourceItem, FileItem destinationItem, String name, boolean move)
                    throws IOException {
                // destinationItem is the folder receiving the file, so it must already exist, like
                // the source.
                if (!sourceItem.exists() || !destinationItem.exists()) {
                    throw new IOException("source or destination not exists");
                }
                FileInputStream fileInputStream = null;
                ParcelFileDescriptor parcelFileDescriptorInput = null;
                FileOutputStream fileOutputStream = null;
                FileChannel fileChannelInput = null;
                FileChannel fileChannelOutput = null;
                DocumentFile documentFile = null;
                boolean isCreateFile = false;
                ParcelFileDescriptor parcelFileDescriptorOutput = null;
                File targetLocation = null;
                try {
                    if (sourceItem.document == null) {
                        fileInputStream = new FileInputStream(new File(sourceItem.path));
                    } else {
                        // A document source is read through a read-only descriptor from the
                        // content resolver.
                        parcelFileDescriptorInput = getContentResolver().openFileDescriptor(sourceItem.document.getUri(), "r");
                        fileInputStream = new FileInputStream(parcelFileDescriptorInput.getFileDescriptor());
                    }
                    targetLocation = new File(destinationItem.path, name == null ?
                            sourceItem.getName() : name);
                    // Whether the file is new is decided by the plain path, even for a document
                    // destination. It later controls the usage update and the FileRecord code.
                    isCreateFile = !targetLocation.exists();
                    if (destinationItem.document == null) {

                        fileOutputStream = new FileOutputStream(targetLocation);

                    } else {
                        if (isCreateFile) {
                            // A null MIME type is passed, and the new name is either the given
                            // name or the source's name.
                            documentFile = destinationItem.document.createFile(null, name == null ?
                                    sourceItem.getName() : name);
                            if (documentFile == null || !documentFile.exists()) {
                                throw new IOException("Destination '" + destinationItem + "' file cannot be created");
                            }
                        } else {
                            // An existing target document is found by exact name among the
                            // destination's files.
                            DocumentFile[] destinationChildren = destinationItem.document.listFiles();
                            for (DocumentFile documentChild : destinationChildren) {
                                if (documentChild.isFile()) {
                                    if (documentChild.getName().equals(sourceItem.getName())) {
                                        documentFile = documentChild;
                                        break;
                                    }
                                }
                            }
                        }

                        // The output descriptor is opened in "w" mode on the chosen document.
                        parcelFileDescriptorOutput = getContentResolver().openFileDescriptor(documentFile.getUri(), "w");
                        fileOutputStream = new FileOutputStream(parcelFileDescriptorOutput.getFileDescriptor());
                    }

                    fileChannelInput = fileInputStream.getChannel();
                    fileChannelOutput = fileOutputStream.getChannel();
                    long sourceCount = fileChannelInput.size();
                    long position = 0;
                    // Each pass transfers at most 2097152 bytes. Example: a 5000000-byte file goes
                    // over in 2097152, 2097152 and 805696. A cancel leaves a shorter target, which
                    // the length check below reports.
                    while (position < sourceCount && !isCancelled()) {
                        long count = (sourceCount - position) > 2097152L ?
                                2097152L : (sourceCount - position);
                        position += fileChannelOutput.transferFrom(fileChannelInput, position, count);
                        // bytesCopied grows by the requested chunk size, while position grows by
                        // what transferFrom actually moved.
                        bytesCopied += count;
                        publishProgress();
                    }

                    processedCount++;
                    publishProgress();

                    final boolean isCreateFile2 = isCreateFile;
                    // Document destinations post code 0 with the folder path for a new file, and
                    // code 2 with the full child path for an overwritten one.
                    if (destinationItem.document != null) {
                        final DocumentFile finalDocument = documentFile;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isCreateFile2) {
                                    ServiceLocator.instance.getMessageBus().post(new FileRecord(destinationItem.path,
                                            finalDocument, 0));
                                } else {
                                    ServiceLocator.instance.getMessageBus().post(new FileRecord(destinationItem.path + "/" + finalDocument.getName(),
                                            finalDocument, 2));
                                }

                            }
                        });
                    }

                } finally {
                    // closeQuietly ignores errors and nulls, so every opened channel, stream and
                    // descriptor is closed whichever step failed.
                    IOUtils.closeQuietly(fileChannelOutput);
                    IOUtils.closeQuietly(fileChannelInput);
                    IOUtils.closeQuietly(fileOutputStream);
                    IOUtils.closeQuietly(fileInputStream);
                    IOUtils.closeQuietly(parcelFileDescriptorInput);
                    IOUtils.closeQuietly(parcelFileDescriptorOutput);
                }

                // Only a newly created file adds its length to the usage counts for the
                // destination folder.
                if (isCreateFile) {
                    UsageTracker.INSTANCE.adjustCounts(destinationItem.path, documentFile == null ? targetLocation.length() : documentFile.length(), true);
                }

                // The check runs after the streams are closed, comparing the source length with
                // the written file or document.
                if (sourceItem.getLength() != (documentFile == null ? targetLocation.length() : documentFile.length())) {
                    throw new IOException("Failed to copy full contents from '" +
                            sourceItem + "' to '" + destinationItem + "'");
                }

                if (move) {
                    // Despite its name, this holds the source item's own path, which is later used
                    // to reduce the usage counts.
                    String sourceParentPath = sourceItem.path;
                    long sourceLength = sourceItem.getLength();
                    if (sourceItem.document != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.instance.getMessageBus().post(new FileRecord(sourceItem.path, sourceItem.document, 1));
                            }
                        });
                    }
                    // If the source cannot be deleted, the copy just written is removed, its
                    // length is subtracted from the counts, and the move fails with an
                    // IOException.
                    if (!sourceItem.delete()) {
                        String targetParentPath = documentFile == null ? targetLocation.getAbsolutePath() : documentFile.getParentFile().getUri().toString();
                        long fileLength = sourceItem.getLength();
                        if (documentFile == null) {
                            FileUtils.deleteQuietly(targetLocation);
                        } else {
                            if (documentFile != null) {
                                documentFile.delete();
                            }
                        }

                        UsageTracker.INSTANCE.adjustCounts(targetParentPath, fileLength, false);

                        throw new IOException("Failed to delete original file '" + sourceItem +
                                "' after copy to '" + destinationItem + "'");
                    } else {
                        UsageTracker.INSTANCE.adjustCounts(sourceParentPath, sourceLength, false);
                    }
                }
            }
        };

        // The task started here is run by AsyncTask on its background executor.
        task.execute();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Returns null whenever applyToAll is set, even if a conflict is recorded.
     */
    public ConflictInfo getPendingConflict() {
        return applyToAll ? null : pendingConflict;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public long getProcessedCount() {
        return processedCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getBytesCopied() {
        return bytesCopied;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * cancel(true) interrupts the worker, so a blocked take throws and the loops see isCancelled.
     * AsyncTask then calls onCancelled, which runs finish.
     */
    public void cancelOperation() {
        if (task != null) {
            task.cancel(true);
        }
    }

    private final IBinder binder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same LocalBinder is returned for every bind, which gives in-process clients the
        // service object itself.
        return binder;
    }

    @CallSuper
    @Override
    public void onCreate() {
        // Registers the receiver for the six action strings and builds the notification
        // PendingIntents, each with its own request code.
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CONTINUE");
        intentFilter.addAction("ACTION_SKIP");
        intentFilter.addAction("ACTION_DUPLICATE");
        intentFilter.addAction("ACTION_REPLACE");
        intentFilter.addAction("ACTION_COMBINE");
        intentFilter.addAction("ACTION_STOP");
        // Only senders holding the app's own signature permission reach the receiver.
        registerReceiver(actionReceiver, intentFilter, getPackageName() + ".permission.FILE_PROCESS", null);

        stopIntent = PendingIntent.getBroadcast(this, 1,
                new Intent("ACTION_STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
        skipIntent = PendingIntent.getBroadcast(this, 2,
                new Intent("ACTION_SKIP"), PendingIntent.FLAG_UPDATE_CURRENT);
        replaceIntent = PendingIntent.getBroadcast(this, 3,
                new Intent("ACTION_REPLACE"), PendingIntent.FLAG_UPDATE_CURRENT);
        combineIntent = PendingIntent.getBroadcast(this, 4,
                new Intent("ACTION_COMBINE"), PendingIntent.FLAG_UPDATE_CURRENT);
        duplicateIntent = PendingIntent.getBroadcast(this, 5,
                new Intent("ACTION_DUPLICATE"), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is not left registered after
        // the service is destroyed.
        unregisterReceiver(actionReceiver);
        super.onDestroy();
    }

    /**
     * Describes one clash: the item's path, the path of the matching target entry, and the default
     * action string used when answers apply to all.
     */
    public static class ConflictInfo {
        public String source, target, action;

        public ConflictInfo(String source, String target, String action) {
            this.source = source;
            this.target = target;
            this.action = action;
        }
    }

    /**
     * Lets a client in the same process get the running service and call its methods directly.
     */
    public class LocalBinder extends Binder {
        @NonNull
        public FileProcessService getService() {
            return FileProcessService.this;
        }
    }
}
