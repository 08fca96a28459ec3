/*
 * Recycler adapter for APK entries from a scan. Each row shows an icon, label, size and version
 * code, plus a button that uninstalls the package if it is installed or opens the installer for
 * the APK file if not. Tapping a row opens a dialog with package name, version and path that
 * offers the same action, a cancel button and deletion of the APK file. selectedPackage holds the
 * package whose install or uninstall was last started; the hosting fragment reads it with
 * getSelectedPackage and clears it with clearSelectedPackage. View holders report clicks through
 * AppActionListener with their current adapter position.
 */
package com.gn.codebase.appmanager.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.appmanager.AppResources.AppIds;
import com.gn.codebase.appmanager.AppResources.AppLayouts;
import com.gn.codebase.appmanager.AppResources.AppStrings;
import com.gn.codebase.appmanager.AppResources.AppStyles;
import com.gn.codebase.appmanager.model.ApkScanner.ApkInfo;
import com.gn.codebase.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;

public class AppListAdapter extends BaseListAdapter implements AppActionListener {

    /**
     * Used to start activities, read strings and resources, and reach the activity for dialogs and
     * caches.
     */
    private Fragment fragment;
    private LayoutInflater inflater;

    private ArrayList<ApkInfo> apps;
    /**
     * Package whose install or uninstall was last started; it goes back to null when the launch
     * throws.
     */
    private String selectedPackage;

    public AppListAdapter(Fragment fragment, ArrayList<ApkInfo> apps) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(this.fragment.getActivity());
        this.apps = apps;

        setHasStableIds(true);
    }

    /**
     * Installed entries get ACTION_DELETE on a "package:<name>" URI, which asks the system to
     * uninstall; others get ACTION_VIEW on the APK file with the package-archive MIME type.
     */
    private void installOrUninstall(int position) {
        // Recorded before starting, so the value is already in place when control returns from the
        // launched screen.
        selectedPackage = apps.get(position).getPackageName();
        if (apps.get(position).isInstalled()) {
            try {
                Uri packageUri = Uri.parse("package:" + apps.get(position).getPackageName());
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                fragment.startActivity(uninstallIntent);
            } catch (Exception e) {
                // Nothing was started, so no package is pending.
                selectedPackage = null;
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apps.get(position).getPath())), "application/vnd.android.package-archive");
            // The installer is launched in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                fragment.startActivity(intent);
            } catch (Exception e) {
                selectedPackage = null;
                e.printStackTrace();
            }
        }
    }

    public ArrayList<ApkInfo> getApps() {
        return apps;
    }

    public void removeApp(int position) {
        // -1 is the position a holder reports when it is not bound, so such calls do nothing.
        if (position != -1) {
            apps.remove(position);
            notifyItemRemoved(position);
            // Once the list empties, the activity rebuilds its options menu.
            if (apps.size() == 0)
                fragment.getActivity().invalidateOptionsMenu();
        }
    }

    public String getSelectedPackage() {
        return selectedPackage;
    }

    @Override
    public void onActionClick(int position) {
        installOrUninstall(position);
    }

    public void clearSelectedPackage() {
        selectedPackage = null;
    }

    /**
     * The position is captured by the dialog's button listeners, so both actions work on that
     * index when tapped.
     */
    @Override
    public void showAppDetails(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppStyles.AppCompatAppManagerAlertDialogStyle);
        String versionName = apps.get(position).getVersionName();
        // A missing version name is shown as "N/A" in the message.
        if (versionName == null)
            versionName = "N/A";
        builder.setIcon(AppIconCache.getInstance(fragment.getActivity().getApplicationContext()).getDrawable(apps.get(position).getPackageName()))
                .setTitle(apps.get(position).getLabel())
                .setMessage(fragment.getResources().getString(AppStrings.dialog_package_name) + apps.get(position).getPackageName() + "\n\n"
                        + fragment.getResources().getString(AppStrings.dialog_package_ver) + versionName + "\n\n"
                        + fragment.getResources().getString(AppStrings.dialog_package_path) + apps.get(position).getPath())
                .setPositiveButton(apps.get(position).isInstalled() ? AppStrings.dialog_uninstall : AppStrings.dialog_install,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                installOrUninstall(position);
                            }
                        })
                .setNeutralButton(AppStrings.dialog_cancel, null)
                .setNegativeButton(AppStrings.dialog_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An APK on the SD card is deleted through a DocumentFile when document
                        // trees are supported; otherwise, or on internal storage, File.delete is
                        // used.
                        String apkPath = apps.get(position).getPath();
                        boolean deleted;

                        if (StorageHelper.getInstance(fragment.getActivity().getApplicationContext()).isInSdCard(apkPath)) {
                            if (StorageHelper.getInstance(fragment.getActivity().getApplicationContext()).isDocumentTreeSupported()) {
                                //document tree method
                                if (!StorageHelper.getInstance(fragment.getActivity().getApplicationContext()).loadSdUri()) {
                                    StorageHelper.getInstance(fragment.getActivity().getApplicationContext()).showPermissionDialog((AppCompatActivity) fragment.getActivity());
                                    return;
                                }

                                deleted = StorageHelper.getInstance(fragment.getActivity().getApplicationContext()).getDocumentFileForPath(fragment.getActivity().getApplicationContext(), apkPath).delete();
                            } else {
                                //file.delete method
                                deleted = new File(apkPath).delete();
                            }
                        } else {
                            //file.delete method
                            deleted = new File(apkPath).delete();
                        }

                        // The row is removed once the file is gone.
                        if (deleted || !new File(apkPath).exists())
                            removeApp(position);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from each ApkInfo's hashCode.
        return apps.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type and layout.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AppViewHolder) {
            ((AppViewHolder) holder).primaryText.setText(apps.get(position).getLabel());
            ((AppViewHolder) holder).secondaryText.setText(apps.get(position).getSizeText()
                    + "  " + fragment.getString(AppStrings.list_apk_ver) + apps.get(position).getVersionCode());
            ((AppViewHolder) holder).actionButton.setText(apps.get(position).isInstalled() ? fragment.getString(AppStrings.dialog_uninstall) : fragment.getString(AppStrings.dialog_install));
            // The icon is loaded through AppIconCache from the APK path and package name.
            AppIconCache.getInstance(fragment.getActivity().getApplicationContext()).displayApkIcon(apps.get(position).getPath(), apps.get(position).getPackageName(), ((AppViewHolder) holder).iconView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(inflater.inflate(AppLayouts.layout_list_item_app,
                parent, false), this);
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {

        private AppActionListener listener;
        ImageView iconView;
        TextView primaryText;
        TextView secondaryText;
        Button actionButton;

        /**
         * The adapter itself is the listener, so button clicks reach installOrUninstall and row
         * clicks reach showAppDetails.
         */
        public AppViewHolder(View view, AppListAdapter listener) {
            super(view);

            this.listener = listener;
            this.iconView = (ImageView) view.findViewById(AppIds.list_item_icon_app);
            this.primaryText = (TextView) view.findViewById(AppIds.list_item_primary_app);
            this.secondaryText = (TextView) view.findViewById(AppIds.list_item_secondary_app);
            this.actionButton = (Button) view.findViewById(AppIds.list_item_app_btn);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // -1 means the row is not bound to a position, e.g. while it is being removed,
                    // so the click is ignored.
                    if (getAdapterPosition() != -1)
                        AppViewHolder.this.listener.onActionClick(getAdapterPosition());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != -1)
                        AppViewHolder.this.listener.showAppDetails(getAdapterPosition());
                }
            });
        }
    }
}
