/*
 * Shows a list of six privacy records (browser history, clipboard and four call-log groups) and
 * clears the ones the user checks. Once the view is built, a LoadTask fills the list in two steps.
 * It first installs the adapter with blank labels, then writes each count on the background thread
 * and refreshes the list through progress updates, reading the clipboard on the UI thread. The
 * floating button passes the adapter's checked rows to a CleanTask, which runs the matching
 * cleaner for each row and resets that row's label as it goes. Both tasks hold the views through
 * weak references and are cancelled in onDestroy, and granting READ_CALL_LOG starts a new load.
 */
package com.gn.codebase.trashcleaner.fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.customview.decoration.ItemDividerDecoration;
import com.gn.codebase.customview.header.AdapterWrapper;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.adapter.AutoCleanAdapter;
import com.gn.codebase.trashcleaner.adapter.HistoryHeaderAdapter;
import com.gn.codebase.trashcleaner.model.TrashEntry;
import com.gn.codebase.trashcleaner.provider2.BrowserCleaner;
import com.gn.codebase.trashcleaner.provider2.CallCleaner;
import com.gn.codebase.trashcleaner.provider2.MessageCleaner;
import com.gn.codebase.util.PermissionUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AutomaticFragment extends Fragment
{
    /**
     * Request code used when asking the parent fragment for READ_CALL_LOG, and matched again in
     * onRequestPermissionsResult.
     */
    private static final int
        PERMISSION_CALL_LOG = 105;
    /**
     * Title resource ids in row order. The same index picks the icon and type below, LoadTask
     * fills labels by these indexes, and CleanTask compares checked values against these ids to
     * choose a cleaner.
     */
    public static final int[]
        ITEM_TITLES =
            {R.string.history_browser, R.string.history_clipboard, R.string.call_frequent, R.string.call_missed, R.string.call_outgoing, R.string.call_incoming};
    private static final int[]
        ITEM_ICONS =
            {R.drawable.ic_history_browser, R.drawable.ic_clipboard, R.drawable.ic_call_frequent, R.drawable.ic_call_missed, R.drawable.ic_call_outgoing, R.drawable.ic_call_incoming};
    /**
     * Type passed to each TrashEntry: the first two rows (browser, clipboard) get 0 and the four
     * call-log rows get 1.
     */
    private static final int[]
        ITEM_TYPES =
            {0, 0, 1, 1, 1, 1};

    private RecyclerView
        recyclerView;
    /**
     * Kept so that the next list setup can remove this decoration before adding a new one.
     */
    private ItemDividerDecoration
        itemDecoration;
    private FloatingActionButton
        fab;

    /**
     * Kept so that onDestroy can dismiss the rationale dialog.
     */
    private AlertDialog
        permissionDialog;
    private LoadTask
        loadTask;
    private CleanTask
        cleanTask;

    public static AutomaticFragment newInstance()
    {
        return new AutomaticFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Loading starts here because onCreateView has already assigned recyclerView and fab,
        // which the task captures.
        loadTask =
            new LoadTask(recyclerView, fab);
        loadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view =
            inflater.inflate(R.layout.fragment_privacy_auto, container, false);

        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        fab.setOnClickListener(
            new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The adapter is null until LoadTask's first progress step installs it, so a tap
                // before then does nothing.
                AutoCleanAdapter adapter =
                    (AutoCleanAdapter)recyclerView.getAdapter();

                if (adapter != null)
                {
                    // Keys of this array are row positions and values are the rows' title ids,
                    // which CleanTask maps to cleaners.
                    SparseArray<Integer> selected =
                        adapter.getCheckedStates();

                    // With nothing checked, only a short notice is shown and no task starts.
                    if (selected.size() == 0)
                    {
                        Snackbar.make(recyclerView, R.string.not_selected_item, Snackbar.LENGTH_SHORT)
                            .setAction(null, null)
                            .show();
                    }
                    else
                    {
                        cleanTask =
                            new CleanTask(recyclerView, selected);
                        cleanTask.execute();
                    }
                }
            }
        });

        // The button stays hidden until LoadTask installs the adapter and shows it.
        fab.hide();

        recyclerView =
            (RecyclerView)view.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down (dy > 0) hides the button; scrolling up, or a callback with zero
                // offset, shows it again.
                if (dy > 0)
                {
                    fab.hide();
                }
                else
                {
                    fab.show();
                }
            }
        });

        // Call-log access is requested only when it is missing. Without a parent fragment no
        // request is made, and the call rows keep the permission-required label.
        if (!PermissionUtils.hasPermission(this.getActivity(), Manifest.permission.READ_CALL_LOG))
        {
            if (this.getParentFragment() != null)
            {
                this.getParentFragment().requestPermissions(
                    new String[]{Manifest.permission.READ_CALL_LOG},
                        PERMISSION_CALL_LOG);
            }
        }

        return view;
    }

    @Override
    public void onDestroy()
    {
        // cancel(true) may interrupt the background thread. LoadTask checks isCancelled only
        // before building its rows, while CleanTask checks it before each row.
        if (loadTask != null)
        {
            loadTask.cancel(true);
        }

        if (cleanTask != null)
        {
            cleanTask.cancel(true);
        }

        // Dismissed here so that the dialog does not outlive the fragment.
        if (permissionDialog != null && permissionDialog.isShowing())
        {
            permissionDialog.dismiss();
            permissionDialog =
                null;
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // An empty result array, as when the request is interrupted, is ignored so that
        // grantResults[0] is never read out of range.
        if (grantResults == null || grantResults.length == 0)
        {
            return;
        }

        switch (requestCode)
        {
            case PERMISSION_CALL_LOG:
                // Only one permission is requested under this code, so only the first result is
                // read.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // A fresh LoadTask takes a new callLogGranted snapshot, so the call-log rows
                    // now get real counts. The list and its decoration are rebuilt at the task's
                    // -1 progress step.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadTask =
                                new LoadTask(recyclerView, fab);
                            loadTask.execute();
                        }
                    });
                }
                else
                {
                    // On denial, the rationale dialog is kept in the field so that onDestroy can
                    // dismiss it.
                    permissionDialog =
                        PermissionUtils.showRationaleDialog(this, Manifest.permission.READ_CALL_LOG, PERMISSION_CALL_LOG, getString(R.string.permission_explanation_trash_cleaner_call_log));
                }
            break;
        }
    }

    /**
     * Builds the rows and their labels. The items list is shared: the background thread writes
     * labels, and UI-thread progress steps hand the list to the adapter and refresh it.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Void>
    {
        /**
         * Weak references let the views be released if the fragment's view goes away while the
         * task is still running.
         */
        private final WeakReference<RecyclerView>
            viewRef;
        private final WeakReference<FloatingActionButton>
            buttonRef;

        /**
         * Set at the -1 progress step and reused by every later step to refresh the list.
         */
        private AutoCleanAdapter
            adapter;
        private ArrayList<TrashEntry>
            items =
                new ArrayList<>();
        private final Context
            appContext;
        /**
         * Permission state captured at construction; the background work uses this snapshot
         * instead of checking again.
         */
        private final boolean
            callLogGranted;

        LoadTask(RecyclerView recyclerView, FloatingActionButton fab)
        {
            viewRef =
                new WeakReference<>(recyclerView);
            buttonRef =
                new WeakReference<>(fab);
            // Taken on the UI thread while attached, so the background work does not depend on
            // the fragment staying attached.
            appContext =
                AutomaticFragment.this.getContext().getApplicationContext();
            callLogGranted =
                PermissionUtils.hasPermission(AutomaticFragment.this.getActivity(), Manifest.permission.READ_CALL_LOG);
        }

        /**
         * Turns one clip item into text. It uses the item's text if present, else the content of
         * its URI read as text, else the URI string if reading fails, else its intent as an
         * intent-scheme URI, else an empty string.
         */
        private CharSequence readItemText(Context context, ClipData.Item item)
        {
            CharSequence text =
                item.getText();
            if (text != null)
            {
                return text;
            }
            Uri uri =
                item.getUri();
            if (uri != null)
            {
                // If this is a file, we need to read it as text.
                InputStream stream =
                    null;
                try
                {
                    AssetFileDescriptor fd =
                        context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
                    stream =
                        fd.createInputStream();
                    InputStreamReader reader =
                        new InputStreamReader(stream, "UTF-8");

                    StringBuilder builder =
                        new StringBuilder(128);
                    char[] buffer =
                        new char[8192];
                    int len;
                    // Reads in chunks of 8192 chars until read returns -1 at the end of the
                    // stream, appending each chunk as received.
                    while ((len = reader.read(buffer)) > 0)
                    {
                        builder.append(buffer, 0, len);
                    }
                    return builder.toString();
                }
                catch (FileNotFoundException ignored)
                {
                }
                catch (IllegalStateException ignored)
                {
                }
                catch (IOException ignored)
                {
                }
                finally
                {
                    // The stream is closed on every path, including the successful return, and a
                    // failure to close is ignored.
                    if (stream != null)
                    {
                        try
                        {
                            stream.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                }

                // Reached only when opening or reading failed, so the row shows the raw URI
                // instead.
                return uri.toString();
            }

            Intent intent =
                item.getIntent();

            if (intent != null)
            {
                text =
                    intent.toUri(Intent.URI_INTENT_SCHEME);
            }
            else
            {
                text =
                    "";
            }

            return text;
        }

        private String readClipboardText(Context context)
        {
            String clipboardText =
                "";

            ClipboardManager clipboardManager =
                (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            // With no primary clip the label stays the empty string; otherwise only the first item
            // of the clip is read.
            if (clipboardManager.hasPrimaryClip())
            {
                ClipData clip =
                    clipboardManager.getPrimaryClip();
                ClipData.Item item =
                    clip.getItemAt(0);

                clipboardText =
                    readItemText(AutomaticFragment.this.getContext(), item).toString();
            }

            return clipboardText;
        }

        /**
         * Runs on the background thread. It checks for cancellation once at the start, so a later
         * cancel does not stop the count queries.
         */
        protected Void loadEntries(Void... params)
        {
            if (isCancelled())
            {
                return null;
            }

            // Six rows are built in the order of ITEM_TITLES: index 0 is browser, 1 is clipboard
            // and 2 to 5 are the call-log groups. Labels start empty.
            for (int i = 0; i < ITEM_TITLES.length; ++i)
            {
                TrashEntry
                    item =
                        new TrashEntry(ITEM_TYPES[i]);

                // clean compares selected values with ITEM_TITLES ids, so titleRes must keep
                // holding the title resource id.
                item.titleRes =
                    ITEM_TITLES[i];
                item.iconRes =
                    ITEM_ICONS[i];
                item.label =
                    "";

                items.add(item);
            }

            // -1 tells updateProgress to install the adapter and decoration now, so the rows
            // appear before any count is known.
            publishProgress(-1);

            // browser history
            int
                count =
                    BrowserCleaner.countBrowserItems(appContext);
            // Counts above 1 get the plural suffix, and 0 or 1 get the singular one. For example,
            // a count of 3 becomes "3" followed by the entries string, and 0 becomes "0" followed
            // by the entry string.
            items.get(0).label =
                count > 1 ? count + appContext.getString(R.string.entries) : count + appContext.getString(R.string.entry);
            publishProgress(0);

            // clipboard, read on the UI thread
            publishProgress(1);

            // Call-log queries run only when the permission snapshot allows them. Otherwise rows 2
            // to 5 get the permission-required text, and no progress is published for those rows.
            if (callLogGranted)
            {
                count =
                    CallCleaner.countFrequentContacts(appContext);
                items.get(2).label =
                    count > 1 ? count + appContext.getString(R.string.entries) : count + appContext.getString(R.string.entry);
                publishProgress(2);

                count =
                    CallCleaner.countMissedCalls(appContext);
                items.get(3).label =
                    count > 1 ? count + appContext.getString(R.string.entries) : count + appContext.getString(R.string.entry);
                publishProgress(3);

                count =
                    CallCleaner.countDialedCalls(appContext);
                items.get(4).label =
                    count > 1 ? count + appContext.getString(R.string.entries) : count + appContext.getString(R.string.entry);
                publishProgress(4);

                count =
                    CallCleaner.countReceivedCalls(appContext);
                items.get(5).label =
                    count > 1 ? count + appContext.getString(R.string.entries) : count + appContext.getString(R.string.entry);
                publishProgress(5);
            }
            else
            {
                items.get(2).label =
                    appContext.getString(R.string.permission_required);
                items.get(3).label =
                    appContext.getString(R.string.permission_required);
                items.get(4).label =
                    appContext.getString(R.string.permission_required);
                items.get(5).label =
                    appContext.getString(R.string.permission_required);
            }

            return null;
        }

        protected void onLoadFinished(Void result)
        {
        }

        /**
         * Runs on the UI thread for each published value. It returns early once the fragment is no
         * longer added, and that also skips building the adapter.
         */
        protected void updateProgress(Integer... progress)
        {
            if (!AutomaticFragment.this.isAdded())
            {
                return;
            }
            RecyclerView
                view;
            FloatingActionButton
                button;

            // -1 sets up the list; any other value refreshes the entry at that index
            if (progress[0] == -1)
            {
                view =
                    viewRef.get();
                button =
                    buttonRef.get();

                // Both views must still exist. The button appears only now that the list has rows
                // to act on.
                if (view != null && button != null)
                {
                    button.show();

                    adapter =
                        new AutoCleanAdapter(AutomaticFragment.this.getContext(), items);

                    view.setAdapter(adapter);
                    // The old decoration is removed first so that a second load, after a
                    // permission grant, does not add a second divider.
                    view.removeItemDecoration(itemDecoration);

                    // The header adapter is built over the same items list, and the divider
                    // decoration uses it to place dividers under the items.
                    AdapterWrapper
                        itemManager =
                            new AdapterWrapper(view, new HistoryHeaderAdapter(AutomaticFragment.this.getContext(), items), false);

                    itemDecoration =
                        new ItemDividerDecoration(AutomaticFragment.this.getContext(), itemManager, false, DecorationPosition.UnderItems);
                    itemDecoration.setAdapter(adapter);
                    view.addItemDecoration(itemDecoration);
                }
            }
            else
            {
                // The clipboard is read here on the UI thread rather than in loadEntries, and its
                // text is written into row 1 before the refresh.
                if (progress[0] == 1)
                {
                    items.get(1).label =
                        readClipboardText(AutomaticFragment.this.getContext());
                }

                // Refreshes every row, so the label just written for this index becomes visible
                // together with any earlier ones.
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * doInBackground, onPostExecute and onProgressUpdate only forward to the methods above.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            return loadEntries(params);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            onLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            updateProgress(values);
        }
    }

    /**
     * Runs the cleaners for the checked rows in the background and marks each cleaned row in the
     * list as it finishes.
     */
    private class CleanTask extends AsyncTask<Void, Integer, Void>
    {
        private SparseArray<Integer>
            selection;
        private final WeakReference<RecyclerView>
            viewRef;
        /**
         * Application context handed to the cleaners, so the background work does not hold the
         * fragment's context.
         */
        private final Context
            appContext;

        CleanTask(RecyclerView recyclerView, SparseArray<Integer> selected)
        {
            viewRef =
                new WeakReference<>(recyclerView);
            selection =
                selected;
            appContext =
                AutomaticFragment.this.getContext().getApplicationContext();
        }

        /**
         * Walks the checked rows from the last key to the first and stops when cancelled. Each
         * value is a title id that picks the cleaner for its row.
         */
        protected Void clean(Void... params)
        {
            int
                type;

            for (int i = selection.size() - 1; i >= 0 && !isCancelled(); --i)
            {

                int
                    position =
                        selection.keyAt(i);
                type =
                    selection.get(position);

                if (type == ITEM_TITLES[0])
                {
                    // browser history
                    BrowserCleaner.clearBrowserHistory(appContext);
                }
                else if (type == ITEM_TITLES[1])
                {
                    // clear clipboard
                    try
                    {
                        // Any runtime exception from the clipboard service is swallowed so that
                        // the remaining rows are still cleaned.
                        clearClipboard(appContext);
                    }
                    catch (RuntimeException ignored) {}
                }
                else if (type == ITEM_TITLES[2])
                {
                    CallCleaner.resetContactUsage(appContext);
                }
                else if (type == ITEM_TITLES[3])
                {
                    CallCleaner.deleteMissedCalls(appContext);
                }
                else if (type == ITEM_TITLES[4])
                {
                    CallCleaner.deleteDialedCalls(appContext);
                }
                else if (type == ITEM_TITLES[5])
                {
                    CallCleaner.deleteReceivedCalls(appContext);
                }
                else if (type == ITEM_TITLES[6])
                {
                    MessageCleaner.deleteSmsFolder(appContext, 2);
                    MessageCleaner.deleteMmsFolder(appContext, 2);
                }
                else if (type == ITEM_TITLES[7])
                {
                    MessageCleaner.deleteSmsFolder(appContext, 3);
                    MessageCleaner.deleteMmsFolder(appContext, 3);
                }
                else
                {
                    // A value that matches no branch ends the whole loop at once, so rows not yet
                    // visited are neither cleaned nor relabelled.
                    return null;
                }

                // The position is published instead of the title id so that updateProgress can
                // find the row to relabel.
                publishProgress(position);
            }

            return null;
        }

        /**
         * Replaces the primary clip with an empty plain-text clip instead of removing it.
         */
        public void clearClipboard(Context context)
        {
            ClipboardManager
                clipboardManager =
                    (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

            if (clipboardManager != null)
            {
                android.content.ClipData
                clip =
                    android.content.ClipData.newPlainText("", "");
                clipboardManager.setPrimaryClip(clip);
            }
        }

        /**
         * Shown after the loop ends, whether or not anything was cleaned, and only while the
         * fragment is attached and the list still exists.
         */
        protected void showRemovedMessage(Void result)
        {
            if (AutomaticFragment.this.isAdded() && viewRef.get() != null)
            {
                Snackbar.make(viewRef.get(), R.string.record_removed, Snackbar.LENGTH_SHORT)
                    .show();
            }
        }

        protected void updateProgress(Integer... progress)
        {
            RecyclerView
                recyclerView =
                    viewRef.get();
            // A released list skips the update; the cleaning itself is not affected.
            if (recyclerView != null)
            {
                AutoCleanAdapter
                    adapter =
                        (AutoCleanAdapter)recyclerView.getAdapter();
                // Row 1 is the clipboard, whose label is text rather than a count, so it is
                // emptied. Every other cleaned row shows "0" followed by the singular entry
                // string.
                if (progress[0] == 1)
                {
                    adapter.updateItemLabel(progress[0], "");
                }
                else
                {
                    adapter.updateItemLabel(progress[0], "0" + recyclerView.getContext().getString(R.string.entry));
                }
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * These three overrides only forward to clean, showRemovedMessage and updateProgress.
         */
        @Override
        protected Void doInBackground(final Void... params)
        {
            return clean(params);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            showRemovedMessage(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            updateProgress(values);
        }
    }
}
