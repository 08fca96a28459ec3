/*
 * Shows saved Wi-Fi networks and removes one after the user confirms. Each row's remove button
 * calls onRemoveClick with its adapter position, which opens a themed dialog. Only on confirmation
 * does the adapter ask WifiManager to forget the network, save the configuration and drop the row.
 * SavedWifiItem turns a key-management bit set into a security label resource.
 */
package com.gn.codebase.trashcleaner.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.trashcleaner.R;

import java.util.ArrayList;
import java.util.BitSet;

public class SavedWifiAdapter extends BaseListAdapter
        implements OnRemoveClickListener
{
    private Context context;
    private LayoutInflater inflater;

    /**
     * Belongs to the caller and is changed in place on removal. Null counts as an empty list.
     */
    private ArrayList<SavedWifiItem> items;

    public SavedWifiAdapter(Context context, ArrayList<SavedWifiItem> items)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.items = items;
        setHasStableIds(true);
    }

    /**
     * Captures the item at click time and finds it again with indexOf on confirmation, because
     * positions can shift while the dialog is open. If the item is gone by then, nothing happens.
     */
    @Override
    public void onRemoveClick(final int position)
    {
        if (position == RecyclerView.NO_POSITION)
        {
            return;
        }
        final SavedWifiItem item = items.get(position);
        AlertDialog.Builder builder = null;

        int theme = ServiceLocator.instance.getPreferenceStore().getInt("KEY_DIALOG_THEME", R.style.AppCompatTrashCleanerAlertDialogStyle);

        builder = new AlertDialog.Builder(context, theme);

        builder.setMessage(context.getString(R.string.dialog_remove_saved_wifi_message))
                .setPositiveButton(R.string.title_remove, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        int current = items.indexOf(item);
                        if (current < 0)
                        {
                            return;
                        }
                        int n = item.getNetworkId();
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        // If the system refuses the removal, the list is left unchanged. The row
                        // is dropped only after removeNetwork succeeds and the configuration is
                        // saved.
                        if (!wifiManager.removeNetwork(n))
                        {
                            return;
                        }
                        wifiManager.saveConfiguration();

                        items.remove(current);
                        notifyItemRemoved(current);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        builder.create().show();
    }

    @Override
    public int getItemCount()
    {
        return (items == null)? 0:items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // SavedWifiItem does not override hashCode, so this is the object's identity hash, which
        // stays the same for the item's lifetime.
        return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Checked items are drawn in bold. The secondary line shows the security label resource.
        SavedWifiItem item = items.get(position);

        ((SavedWifiViewHolder)holder).primaryText.setTypeface(null, item.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
        ((SavedWifiViewHolder)holder).primaryText.setText(items.get(position).getSsid());
        ((SavedWifiViewHolder)holder).secondaryText.setText(item.getSecurityLabelRes());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new SavedWifiViewHolder(inflater.inflate(R.layout.layout_list_item_wifi, parent, false), SavedWifiAdapter.this);
    }

    static class SavedWifiViewHolder extends RecyclerView.ViewHolder
    {
        private OnRemoveClickListener listener;
        TextView primaryText;
        TextView secondaryText;

        Button removeButton;
        public SavedWifiViewHolder(View itemView, SavedWifiAdapter listener) {
            super(itemView);

            this.listener = listener;

            primaryText = itemView.findViewById(R.id.list_item_primary_wifi);
            secondaryText = itemView.findViewById(R.id.list_item_secondary_wifi);

            removeButton = itemView.findViewById(R.id.list_item_wifi_btn);

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return NO_POSITION, and onRemoveClick ignores that
                    // case.
                    SavedWifiViewHolder.this.listener.onRemoveClick(getAdapterPosition());
                }
            });
        }
    }

    /**
     * One saved network: its SSID, the network id used with WifiManager, a security label resource
     * and a checked flag.
     */
    public static class SavedWifiItem
    {
        private String ssid;
        private int securityLabelRes;
        private boolean checked;
        private int networkId;

        /**
         * The first matching key-management bit wins, in the order NONE, WPA_EAP, WPA_PSK. For
         * example, a set holding only WPA_PSK gives the WPA PSK label, and an empty set gives the
         * unknown label.
         */
        public SavedWifiItem(String ssid, BitSet securityLabelRes, int networkId)
        {
            this.ssid = ssid;
            if (securityLabelRes.get(WifiConfiguration.KeyMgmt.NONE))
            {
                this.securityLabelRes = R.string.wifi_security_none;
            }
            else if( securityLabelRes.get(WifiConfiguration.KeyMgmt.WPA_EAP))
            {
                this.securityLabelRes = R.string.wifi_security_wpa_eap;
            }
            else if(securityLabelRes.get(WifiConfiguration.KeyMgmt.WPA_PSK))
            {
                this.securityLabelRes = R.string.wifi_security_wpa_psk;
            }
            else
            {
                this.securityLabelRes = R.string.wifi_security_unknown;
            }
            this.networkId = networkId;


        }

        public String getSsid() {
            return ssid;
        }

        public int getSecurityLabelRes() {
            return securityLabelRes;
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * The flag can only be set, never cleared.
         */
        public void setChecked() {
            this.checked = true;
        }

        public int getNetworkId() {
            return networkId;
        }
    }

}
