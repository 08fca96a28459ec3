/*
 * Shows a list of file paths handed in by the caller with their sizes and lets the user check
 * some. It confirms and deletes them through DeleteBigFileProgressDialog, then returns the deleted
 * paths when the user leaves. onCreate builds the items in a background task and installs
 * LargeFileAdapter, which calls onRefresh when checks change. The delete dialog reports back
 * through onDeleteFinished, which prunes the list. The adapter's record of deleted paths is what
 * onBackPressed puts in the result.
 */
package com.gn.codebase.trashcleaner.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.gn.codebase.adapter.OnRefreshListener;
import com.gn.codebase.core.ServiceLocator;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.adapter.LargeFileAdapter;
import com.gn.codebase.trashcleaner.fragment.DeleteBigFileProgressDialog;
import com.gn.codebase.trashcleaner.junk.ApkJunkItem;
import com.gn.codebase.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;

public class LargeFileActivity extends AppCompatActivity implements OnRefreshListener, DeleteBigFileProgressDialog.DeleteResultListener {

    private RecyclerView recyclerView;
    private CheckBox selectAllCheckBox;
    private Button deleteButton;

    private LargeFileAdapter fileAdapter;

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = ServiceLocator.instance.getPreferenceStore().getInt("KEY_MAIN_THEME", R.style.TrashCleanerAppTheme);
        setTheme(theme);
        super.onCreate(savedInstanceState);
        // When restored with the delete dialog still attached, the dialog is removed and the
        // activity finishes; the rest of onCreate still runs on this finishing instance.
        if (savedInstanceState != null) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("deleteDialog");
            if (f != null) {
                getSupportFragmentManager().beginTransaction().remove(f).commit();
                finish();
            }
        }

        // One row is built per path in this array.
        String[] paths = getIntent().getStringArrayExtra("SCANNED_LARGE_FILES_PATHS");

        setContentView(R.layout.activity_large_files);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileAdapter.setAllChecked(((CheckBox) view).isChecked());
                updateDeleteButton();
            }
        });

        deleteButton = (Button) findViewById(R.id.delete);
        deleteButton.setBackground(DisplayUtils.createButtonBackground(this));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fileAdapter is null until the background task finishes, so an early click shows
                // the same snackbar as an empty selection.
                if (fileAdapter == null) {
                    Snackbar.make(recyclerView, R.string.no_file_selected, Snackbar.LENGTH_SHORT).setAction(null, null).show();
                } else {
                    int totalChecked = fileAdapter.getCheckedCount();
                    if (totalChecked == 0) {
                        Snackbar.make(recyclerView, R.string.no_file_selected, Snackbar.LENGTH_SHORT).setAction(null, null).show();
                    } else {
                        showDeleteConfirmation(totalChecked);
                    }
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        new AsyncTask<String, Void, ArrayList<ApkJunkItem>>() {
            @Override
            protected ArrayList<ApkJunkItem> doInBackground(String[] params) {
                return buildItems(params);
            }

            @Override
            protected void onPostExecute(ArrayList<ApkJunkItem> items) {
                showItems(items);
            }

            // Each path serves as both the row label and the file to measure; File.length() gives
            // 0 for a file that no longer exists, so such a row still appears.
            protected ArrayList<ApkJunkItem> buildItems(String... params) {
                ArrayList<ApkJunkItem> items = new ArrayList<>();
                for (String path : params) {
                    ApkJunkItem item = new ApkJunkItem();
                    item.label = path;
                    item.size = new File(path).length();
                    items.add(item);
                }
                return items;
            }

            // Rows start unchecked here, so the button keeps its plain delete label until
            // something is checked.
            protected void showItems(ArrayList<ApkJunkItem> items) {
                selectAllCheckBox.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
                fileAdapter = new LargeFileAdapter(LargeFileActivity.this, items, LargeFileActivity.this);
                recyclerView.setAdapter(fileAdapter);
            }

        }.execute(paths);
    }

    /**
     * Builds a warning whose count phrase is coloured. Example: 3 checked gives "3" followed by
     * files_count, which is formatted into dialog_big_file_delete_msg. The span covers the first
     * place that phrase appears in the message. Proceeding hands the adapter's checked items to
     * the delete dialog under the "deleteDialog" tag that onCreate looks for.
     */
    private void showDeleteConfirmation(int totalChecked) {
        String number = "" + totalChecked + (totalChecked > 1 ? getString(R.string.files_count) : getString(R.string.file_count));
        String deletable = String.format(getString(R.string.dialog_big_file_delete_msg), number);
        int indexOfSpan = deletable.indexOf(number);

        SpannableString spannableString = new SpannableString(deletable);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.clean_done_title)), indexOfSpan, indexOfSpan + number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME", R.style.AppCompatTrashCleanerAlertDialogStyle));
        builder.setTitle(R.string.dialog_warning)
                .setMessage(spannableString)
                .setPositiveButton(R.string.dialog_proceed_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteBigFileProgressDialog deleteDialog = new DeleteBigFileProgressDialog(fileAdapter.getCheckedItems());
                        deleteDialog.show(getSupportFragmentManager(), "deleteDialog");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRefresh() {
        selectAllCheckBox.setChecked(fileAdapter.isAllChecked());
        updateDeleteButton();
    }

    /**
     * The label shows the checked count, e.g. 2 checked formats "2" into delete_files; 0 restores
     * the plain delete label.
     */
    private void updateDeleteButton() {
        int total = fileAdapter.getCheckedCount();
        if (total == 0) {
            deleteButton.setText(getString(R.string.delete));
        } else {
            deleteButton.setText(String.format(getString(R.string.delete_files), "" + total));
        }
    }

    @Override
    public void onDeleteStarted() {

    }

    @Override
    public void onDeleteFinished(SparseArray<String> paths) {
        fileAdapter.removeItems(paths);
        fileAdapter.setAllChecked(false);
        selectAllCheckBox.setChecked(false);
        if (fileAdapter.getItemCount() == 0) {
            selectAllCheckBox.setVisibility(View.GONE);
        }
        updateDeleteButton();
    }

    @Override
    public void onBackPressed() {
        if (fileAdapter != null) {
            ArrayList<String> selectedPaths = fileAdapter.getDeletedPaths();
            if (selectedPaths.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("DELETED_LARGE_FILES_PATHS", selectedPaths);
                setResult(Activity.RESULT_OK, intent);
            } else {
                setResult(Activity.RESULT_CANCELED, null);
            }
        } else {
            setResult(Activity.RESULT_CANCELED, null);
        }
        this.finish();
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses back, so the result is set the same way.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
