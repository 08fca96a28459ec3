/*
 * Shows the contents of one folder in a RecyclerView and keeps the list, its file and folder
 * counters and the action bar subtitle in step with changes. The folder comes from the KEY_PATH
 * argument and is read by a FileListLoader started in onResume. Later changes arrive in one of two
 * ways: from a FileChangeObserver for plain paths with no root document, or from FileRecord events
 * on the shared message bus for document-backed folders. Toolbar commands arrive as Counter codes
 * in handleAction and open dialogs that report back through the listener interfaces implemented
 * here. The instance is retained across configuration changes, so the adapter, scanner and
 * counters survive instead of being rebuilt.
 */
package com.gn.codebase.droidfiles.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gn.codebase.core.ServiceLocator;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.droidfiles.R;
import com.gn.codebase.droidfiles.activity.FileDetailActivity;
import com.gn.codebase.droidfiles.adapter.FileListAdapter;
import com.gn.codebase.droidfiles.event.Counter;
import com.gn.codebase.droidfiles.event.FileRecord;
import com.gn.codebase.droidfiles.event.Marker;
import com.gn.codebase.droidfiles.event.NamedDocument;
import com.gn.codebase.droidfiles.event.PathFlag;
import com.gn.codebase.droidfiles.filesystem.FileChangeListener;
import com.gn.codebase.droidfiles.filesystem.FileChangeObserver;
import com.gn.codebase.droidfiles.filesystem.ToolbarActions;
import com.gn.codebase.droidfiles.model.FileItem;
import com.gn.codebase.droidfiles.search.FileListLoader;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess", "unchecked"})
public class FileFragment extends Fragment
        implements FileChangeListener,
        DeleteWarningDialog.DeleteConfirmListener, NewFolderDialog.NewFolderListener,
        RenameDialog.RenameListener, SortDialog.SortListener {

    private RecyclerView storageList;
    private FileListAdapter fileAdapter;
    private LinearLayoutManager layoutManager;

    // Created once in onResume; while it is non-null, later resumes skip rescanning, and onDestroy
    // cancels it.
    private FileListLoader folderScanner;
    // Null for plain filesystem folders. When set, the folder is document-backed, no file watcher
    // is created, and getCurrentFile builds from this document.
    private DocumentFile rootDocument;
    // Only created when rootDocument is null; its callbacks land in the onFile* methods below.
    private FileChangeObserver fileWatcher;
    // Last dialog shown; setMode checks whether it is still showing before clearing the active
    // row.
    private DialogFragment dialog;

    private String path;
    private String shortName;
    // Last filter text applied; starts empty, matching an unfiltered list.
    private String filterText = "";

    // Sort state handed to SortDialog and to the adapter; it changes only through onSortChanged.
    private boolean sortAscending = true;
    private int sortMode;
    // fileCount starts from the scan result size and is adjusted by adds and removes; folderCount
    // and regularFileCount feed the subtitle.
    private int fileCount;
    private int folderCount;
    private int regularFileCount;
    private boolean scanDone;

    // The root document goes to the constructor, while path and short name travel in the argument
    // bundle read back in onCreate.
    public static FileFragment newInstance(String path, String shortName, DocumentFile root){
        Bundle args = new Bundle();
        args.putString("KEY_PATH", path);
        args.putString("KEY_SHORT_NAME", shortName);

        FileFragment fragment = new FileFragment(root);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("ValidFragment")
    public FileFragment(DocumentFile root) {
        rootDocument = root;
    }

    // Leaves rootDocument null, which selects the plain-file branch in onCreate and
    // getCurrentFile.
    public FileFragment() {
        // empty
    }

    // Inserts into the adapter and scrolls so the new row sits at the top. Counters change only
    // when the path exists as a java.io.File, so a document path that File cannot see is listed
    // but not counted. The Marker post lets bus listeners react to the count change.
    private void addFileItem(File file, DocumentFile document) {
        int index = fileAdapter.addFile(file, document);
        layoutManager.scrollToPositionWithOffset(index, 0);

        if(file.exists()){
            fileCount++;
            if(file.isFile())
                regularFileCount++;
            else
                folderCount++;
            ServiceLocator.instance.getMessageBus().post(new Marker());
        }
    }

    // Observer callbacks pass names relative to this folder, so the name is joined to path before
    // the adapter is touched on the UI thread. For path /sdcard/Music and name a.mp3, the adapter
    // sees /sdcard/Music/a.mp3. Nothing happens before onCreateView has created the adapter.
    private void removeFileAsync(final String path, final DocumentFile document) {
        if(fileAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // remove old one
                    FileFragment.this.removeFile(FileFragment.this.path + "/" + path);
                }
            });
        }
    }

    // Replaces the adapter row for oldPath with newPath and the given document; callers pass the
    // same path twice to refresh a row in place.
    private void renameFile(String oldPath, String newPath, DocumentFile document) {
        fileAdapter.replaceFile(oldPath, newPath, document);
    }

    private void onFileUpdated(String path) {
    }

    // Same path joining and UI-thread hop as removeFileAsync; the new item has no document.
    private void addFileAsync(final String path) {
        if(fileAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addFileItem(new File(FileFragment.this.path + "/" + path), null);
                }
            });
        }
    }

    // The target fragment is set so the chosen sort returns through onSortChanged.
    private void showSortDialog() {
        dialog = SortDialog.newInstance(sortMode, sortAscending);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "sort_dialog");
    }

    // Refreshes the closed file's row by replacing it with itself, with no document.
    private void renameFileAsync(final String path) {
        if (fileAdapter != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FileFragment.this.renameFile(FileFragment.this.path + "/" + path, FileFragment.this.path + "/" + path, null);
                }
            });
    }

    // The dialog gets the folder path and root document. Its result returns via onNewFolder, and
    // its name checks via getDefaultName and isNameAvailable.
    private void showNewFolderDialog() {
        dialog = NewFolderDialog.newInstance(path, rootDocument);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "new_folder_dialog");
    }

    private void updateFileAsync(final String path) {
        if(fileAdapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFileUpdated(FileFragment.this.path + "/" + path);
                }
            });
        }
    }

    // Acts on the adapter's active row, not the selection; with no active row, nothing is shown.
    // The dialog cannot be cancelled, so it ends only through onRenamed, which clears the active
    // row.
    private void showRenameDialog() {
        FileItem file = fileAdapter.getActiveItem();
        if(file != null){
            dialog = RenameDialog.newInstance(file.path, file.document);
            dialog.setTargetFragment(this, 0);
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "rename_dialog");
        }
    }

    // Opens the detail screen for the first entry of the selection array.
    private void showFileDetail() {
        String path = getSelectedFiles().valueAt(0).path;
        Intent detailIntent = new Intent(getActivity(), FileDetailActivity.class);
        detailIntent.putExtra("KEY_PATH", path);
        startActivity(detailIntent);
    }

    // Saves a shortcut row through the content provider. The current folder must exist on disk;
    // otherwise a snackbar is shown and nothing is stored. Rows with the same path are deleted
    // before the insert, so bookmarking twice leaves one row per path.
    private void addBookmark() {
        if (!new File(path).exists()) {
            Snackbar.make(storageList, R.string.snack_bar_bookmark_not_add, Snackbar.LENGTH_SHORT).show();
            return;
        }
        String path2 = this.path;
        String name = getShortName();
        // When mode is 1 and a row is active, that row is bookmarked instead of the folder. Its
        // mimeType is used as the name when it is non-null.
        if (ToolbarActions.mode == 1 && fileAdapter.getActivePosition() != -1) {
            FileItem item = fileAdapter.getItem(fileAdapter.getActivePosition());
            path2 = item.path;
            name = item.mimeType == null ? item.name : item.mimeType;
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("path", path2);

        String uriColumn = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_SHORTCUT");
        // delete old
        String where = "path=?";
        String[] whereArgs = new String[] {path2};
        getActivity().getContentResolver().delete(Uri.parse(uriColumn), where, whereArgs);

        // add new
        getActivity().getContentResolver().insert(Uri.parse(uriColumn), values);
        Snackbar.make(storageList, R.string.snack_bar_bookmark_add, Snackbar.LENGTH_SHORT).show();
    }

    // Re-sorts only when the mode or direction differs; the second argument is stored as
    // sortAscending unchanged.
    @Override
    public void onSortChanged(int sort, boolean reverse) {
        if(sortMode != sort || sortAscending != reverse) {
            sortMode = sort;
            sortAscending = reverse;

            applySort();
        }
    }

    @Override
    public void onCancelDelete() {
        fileAdapter.clearActive();
    }

    @Override
    public void onConfirmDelete(SparseArray<FileItem> documents) {
        // Runs the deletion in a progress dialog over the items confirmed in DeleteWarningDialog.
        dialog = DeleteProgressDialog.newInstance(documents);
        dialog.show(getFragmentManager(), "delete_dialog");
    }

    @Override
    public String getDefaultName() {
        // Lowercasing with the English locale keeps the result independent of the device locale;
        // the adapter then turns the base name into one not yet used in this folder.
        String baseName = getString(R.string.action_new_folder).toLowerCase(Locale.ENGLISH);
        return fileAdapter.uniqueName(baseName);
    }

    @Override
    public boolean isNameAvailable(String name) {
        return fileAdapter.isNameAvailable(name);
    }

    @Override
    public void onRenamed(String oldName, String newName, boolean self, DocumentFile newFile) {
        if (TextUtils.isEmpty(oldName))
            Toast.makeText(getActivity(), String.format(getString(R.string.file_name_not_changed),
                    self ? getString(R.string.file_detail_folder):getString(R.string.file_detail_file)) , Toast.LENGTH_SHORT).show();
        else {
            if(newFile != null)
                renameFile(oldName, newName, newFile);

            Toast.makeText(getActivity(), String.format(getString(R.string.file_name_changed),
                    self ? getString(R.string.file_detail_folder):getString(R.string.file_detail_file)) , Toast.LENGTH_SHORT).show();
        }
        fileAdapter.clearActive();
    }

    @Override
    public void onNewFolder(final String path, final DocumentFile newFile) {
        if (path == null)
            Toast.makeText(getActivity(), R.string.new_folder_not_created, Toast.LENGTH_SHORT).show();
        else {
            if(newFile != null)
                addFileItem(new File(path), newFile);

            Snackbar.make(storageList,
                    R.string.new_folder_added,
                    Snackbar.LENGTH_SHORT)
                    .setAction(R.string.new_folder_open, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // return the requested directory
                            ServiceLocator.instance.getMessageBus().post(new NamedDocument(path, newFile));
                        }
                    }).show();
        }
    }

    @Override
    public void onFileOpened(String path) {
    }

    @Override
    public void onFileCreated(String path) {
        addFileAsync(path);
    }

    @Override
    public void onFileModified(String path) {
        updateFileAsync(path);
    }

    @Override
    public void onFileDeleted(String path) {
        removeFileAsync(path, null);
    }

    @Override
    public void onFileClosed(String path) {
        renameFileAsync(path);
    }

    @Override
    public void onFileMovedFrom(String path) {
        removeFileAsync(path, null);
    }

    @Override
    public void onFileMovedTo(String path) {
        addFileAsync(path);
    }

    @Override
    public void onSelfDeleted(String path) {

    }

    @Override
    public void onSelfMoved(String path) {

    }

    public void applySort() {
        fileAdapter.sort(sortMode, sortAscending);
    }

    // Filters when the text is non-empty or a filter already exists. Clearing the text therefore
    // resets an active filter, while an empty string on an unfiltered list does nothing. Ignored
    // before the adapter exists.
    public void applyFilter(String filter) {
        if (fileAdapter != null) {
            if(filter.length() != 0 || fileAdapter.filter != null) {
                filterText = filter;
                fileAdapter.getFilter().filter(filter);
            }
        }
    }

    public String getFilterText() {
        return filterText;
    }

    public SparseArray<FileItem> getSelectedFiles() {
        return fileAdapter.getSelected();
    }

    // Puts the selected keys and items into a new array sized to the count, so the dialog holds
    // its own array rather than the adapter's. Returns early when nothing is selected.
    public void confirmDelete() {
        int count = getSelectedFiles().size();
        if (count == 0)
            return;

        final SparseArray<FileItem> docFiles = new SparseArray<>(count);
        for (int i = 0; i < count; i++)
            docFiles.put(getSelectedFiles().keyAt(i), getSelectedFiles().valueAt(i));

        dialog = DeleteWarningDialog.newInstance(count, docFiles);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "delete_confirm_dialog");
    }

    public void clearSelection() {
        fileAdapter.clearSelection();
    }

    public void selectAll() {
        fileAdapter.toggleSelectAll();
    }

    // Mode 0 shows counts. For example, folderCount 2 and regularFileCount 1 give "2" plus the
    // plural folder string, then ", ", then "1" plus the singular file string. Zero counts are
    // left out, so an empty folder gets an empty subtitle. Mode 2 shows how many rows are
    // selected.
    public void updateSubtitle() {
        if (fileAdapter != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            String subtitle = "";

            if (ToolbarActions.mode == 0) {
                if(folderCount > 0)
                    subtitle += "" + folderCount + (folderCount > 1 ? getString(R.string.folders_count) : getString(R.string.folder_count));

                if (regularFileCount > 0)
                    subtitle = subtitle + (subtitle.equals("") ? "" : ", ") + regularFileCount
                            + (regularFileCount > 1 ? getString(R.string.files_count) : getString(R.string.file_count));
            }
            else {
                // Any non-zero mode other than 2 sets a single space as the subtitle.
                if (ToolbarActions.mode == 2) {
                    int size = fileAdapter.getSelected().size();
                    if (size == 0)
                        subtitle = getString(R.string.no_selected_item);
                    else {
                        if (size > 1)
                            subtitle = String.format(getString(R.string.items_selected), size);
                        else
                            subtitle = String.format(getString(R.string.item_selected), size);
                    }
                } else
                    subtitle = " ";
            }
            actionBar.setSubtitle(subtitle);
        }
    }

    // Dispatches toolbar codes: 6 select all, 7 delete confirmation, 11 rename, 9 detail, 8
    // bookmark, 3 new folder, 4 share. Any other code is ignored.
    public void handleAction(Counter action) {
        switch (action.count) {
            case 6:
                selectAll();
                break;

            case 7:
                confirmDelete();
                break;

            case 11:
                showRenameDialog();
                break;

            case 9:
                showFileDetail();
                break;

            case 8:
                addBookmark();
                break;

            case 3:
                showNewFolderDialog();
                break;

            case 4:
                shareFiles();
                break;
        }
    }

    public void shareFiles() {
        SparseArray<FileItem> files = getSelectedFiles();
        ArrayList<Uri> sendFiles = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            String path = files.valueAt(i).path;
            if (files.valueAt(i).document != null)
                sendFiles.add(Uri.parse(path));
            else {
                File toShare = new File(path);
                if (toShare.exists())
                    sendFiles.add(Uri.parse("file://" + path));
            }
        }
        if (sendFiles.size() == 0)
            return;

        Intent sendIntent = new Intent();
        sendIntent.setType("*/*");
        if(sendFiles.size() == 1) {
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, sendFiles.get(0));
        }
        else {
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendFiles);
        }
        if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                startActivity(sendIntent);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    // Switching to mode 0 clears the active row unless the last dialog is still showing, so a row
    // that an open dialog works on stays active.
    public void setMode(int mode) {
        if(mode == 0) {
            if(dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing())
                fileAdapter.clearActive();
        }
        fileAdapter.setSelectionMode(mode);
    }

    // toggleByPath returns 0 when nothing changed, -1 for a removed regular file, and any other
    // non-zero value for a folder. For example, -1 lowers regularFileCount and fileCount by one.
    // The Marker is posted even when nothing was removed.
    public void removeFile(String path) {
        int action = fileAdapter.toggleByPath(path);
        if (action != 0) {
            if (action == -1)
                regularFileCount--;
            else
                folderCount--;
            fileCount--;
        }
        ServiceLocator.instance.getMessageBus().post(new Marker());
    }

    // Describes this folder itself, built from the plain path when there is no root document,
    // otherwise from the root document.
    public FileItem getCurrentFile() {
        return rootDocument == null ?
                FileItem.fromFile(new File(path)) : FileItem.fromDocument(path, rootDocument);
    }

    public int getFileCount() {
        return fileCount;
    }

    public String getPath() {
        return path;
    }

    public String getShortName() {
        return shortName;
    }

    // Retaining the instance keeps the adapter, scanner and counters across configuration changes.
    // The watcher exists only for plain paths; document-backed folders learn of changes from
    // FileRecord bus events. Registering here pairs with unregistering in onDestroy.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        if(getArguments() != null) {
            // save the path
            path = getArguments().getString("KEY_PATH");
            shortName = getArguments().getString("KEY_SHORT_NAME");
        }
        if (rootDocument == null) {
            fileWatcher = new FileChangeObserver(path);
            fileWatcher.setListener(this);
        }

        ServiceLocator.instance.getMessageBus().register(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Add and remove animations are turned off, while moves and changes use the shared activity
    // animation time. An adapter kept by a retained instance is reused, so the loaded list
    // survives.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage_list, container, false);
        storageList = (RecyclerView) view.findViewById(R.id.storage_list);
        layoutManager = new LinearLayoutManager(getActivity());
        storageList.setLayoutManager(layoutManager);
        storageList.setHasFixedSize(true);

        int animationDuration = getResources().getInteger(R.integer.activity_anim_time);
        storageList.getItemAnimator().setAddDuration(0);
        storageList.getItemAnimator().setRemoveDuration(0);
        storageList.getItemAnimator().setMoveDuration(animationDuration);
        storageList.getItemAnimator().setChangeDuration(animationDuration);

        if (fileAdapter == null)
            fileAdapter = new FileListAdapter(getActivity(), rootDocument);

        // 1 is the vertical orientation for the dividers.
        storageList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        storageList.setAdapter(fileAdapter);
        return view;
    }

    // Stops a load still running, leaves the bus and detaches from the watcher, so no callback
    // reaches a destroyed fragment.
    @Override
    public void onDestroy() {
        if(folderScanner != null)
            folderScanner.cancelLoad();

        ServiceLocator.instance.getMessageBus().unregister(this);

        if (fileWatcher != null)
            fileWatcher.clearListener();
        super.onDestroy();
    }

    // Index 0 with a name equal to this path adds the child named by record.file. Index 1 or 2
    // with a name whose parent is this path removes or refreshes that child; for path /x, a record
    // named /x/y with index 1 removes /x/y.
    @Subscribe
    public void onDocFileEvent(FileRecord record) {
        // document added to this folder
        if (path.equals(record.name)) {
            if (record.index == 0)
                addFileItem(new File(record.name + "/" + record.file.getName()), record.file);
        }
        // document inside this folder deleted or changed
        else if (path.equals(new File(record.name).getParent())) {
            if (record.index == 1)
                removeFile(record.name);

            else if (record.index == 2)
                renameFile(record.name, record.name, record.file);
        }
    }

    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        // Other menu items fall through to the default handling.
        if(item.getItemId() == R.id.menu_sort) {
            showSortDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity)getActivity()).getSupportActionBar()
                .setTitle(shortName == null ? new File(path).getName() : shortName);

        if (folderScanner == null) {
            // The mode is reset before the first scan. The scan starts only when no scanner
            // exists yet, so a retained instance is not rescanned.
            ToolbarActions.mode = 0;

            folderScanner = new FileListLoader();
            // Counters from onProgress feed the subtitle during the scan. onLoadFinished fills the
            // adapter only while the fragment is still added, sets fileCount from the list size
            // and posts PathFlag with true, pairing with the false posted at start.
            folderScanner.load(path, rootDocument, new FileListLoader.Callback() {
                @Override
                public void onLoadStarted() {
                    ServiceLocator.instance.getMessageBus().post(new PathFlag(false, path));
                }

                @Override
                public void onProgress(int folderCount, int fileCount) {
                    FileFragment.this.folderCount = folderCount;
                    FileFragment.this.regularFileCount = fileCount;
                }

                @Override
                public void onLoadFinished(ArrayList<FileItem> files) {
                    if(isAdded()) { // good to have a safety
                        scanDone = true;
                        fileAdapter.addFiles(files);
                        FileFragment.this.fileCount = files.size();
                        ServiceLocator.instance.getMessageBus().post(new PathFlag(scanDone, path));
                    }
                }
            });
        }
    }
}
