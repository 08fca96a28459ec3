/*
 * Lists apps that carry ad components and lets the user open a detail screen or start the system
 * uninstall for a row. Both actions record the row in pendingPosition. The uninstall request also
 * uses the row position as its request code, so the hosting Activity can map a result back to a
 * row, call removeItem on it and then call clearPendingPosition. The view holder is an inner
 * class, so its click handlers read the adapter's items and write pendingPosition directly. Each
 * row shows the app name, the ad-component count and the icon from AppIconCache.
 */
package com.gn.codebase.trashcleaner.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.clean.codebase.appinfo.AppIconCache;
import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.activity.AdWareDetailActivity;
import com.gn.codebase.trashcleaner.model.ComponentNameList;

import java.util.ArrayList;

public class AdWareAdapter extends BaseListAdapter implements OnRemoveClickListener {

    /**
     * Host screen: it launches both the uninstall request and the detail screen, and its string
     * resources build the count label.
     */
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ComponentNameList> items;
    /**
     * Row whose uninstall or detail screen was last started, or -1 when none is pending.
     */
    private int pendingPosition;

    public AdWareAdapter(Activity activity, ArrayList<ComponentNameList> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.pendingPosition = -1;
        
        // Ids come from getItemId, which uses each ComponentNameList's hashCode rather than its
        // position.
        setHasStableIds(true);
    }

    public ArrayList<ComponentNameList> getItems() {
        return items;
    }

    /**
     * Removes the row and animates only that slot; a null list makes this a no-op. The position
     * must be in range or ArrayList.remove throws.
     */
    public void removeItem(int position) {
        if (items != null) {
            items.remove(position);
            this.notifyItemRemoved(position);
        }
    }

    public int getPendingPosition() {
        return pendingPosition;
    }

    @Override
    public void onRemoveClick(int position) {
        try {
            // ACTION_DELETE needs a "package:" URI naming the app before it can offer to uninstall
            // it.
            Uri packageUri = Uri.parse("package:" + items.get(position).getPackageName());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            // The request code is the row position, so the result callback can tell which row was
            // being uninstalled.
            activity.startActivityForResult(uninstallIntent, position);
            // Set only after the launch returns; if anything above throws, the exception is
            // printed and pendingPosition keeps its old value.
            this.pendingPosition = position;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearPendingPosition() {
        this.pendingPosition = -1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Zero for a null list, which getItemCount reports as empty anyway; otherwise the item's
        // own hashCode.
        return items == null ? 0 : items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdWareViewHolder) {
            ((AdWareViewHolder) holder).primaryText.setText(items.get(position).getAppName());
            // The count is the number of component names the app carries. It is put straight in
            // front of the localized ad string, so 3 names give "3" followed by that string with
            // no space added.
            int count = items.get(position).getNames().size();
            ((AdWareViewHolder) holder).secondaryText
                    .setText(count + activity.getString(R.string.ad));
            String packageId = items.get(position).getPackageName();
            AppIconCache.getInstance(activity.getApplicationContext())
                    .displayIcon(packageId, ((AdWareViewHolder) holder).icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new AdWareViewHolder(
                inflater.inflate(R.layout.layout_list_item_adware, viewGroup, false), this);
    }

    /**
     * Not static, so each holder can reach the adapter's items list and its pendingPosition field.
     */
    private class AdWareViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView primaryText, secondaryText;
        Button uninstallButton;

        /**
         * The adapter itself, which receives uninstall-button clicks.
         */
        private OnRemoveClickListener listener;

        public AdWareViewHolder(View view, AdWareAdapter adapter) {
            super(view);
            this.listener = adapter;
            icon = (ImageView) view.findViewById(R.id.list_item_icon_app);
            primaryText = (TextView) view.findViewById(R.id.list_item_primary_app);
            secondaryText = (TextView) view.findViewById(R.id.list_item_secondary_app);
            uninstallButton = (Button) view.findViewById(R.id.list_item_app_btn);

            uninstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current adapter position is passed, so the adapter looks up the item as
                    // it stands after any earlier removals.
                    listener.onRemoveClick(getAdapterPosition());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder whose row is being removed or not yet laid out reports NO_POSITION,
                    // which cannot index items.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Starting the detail screen also marks the row as pending, just as an
                    // uninstall does.
                    pendingPosition = getAdapterPosition();
                    Activity activity = (Activity) view.getContext();
                    Intent intent = new Intent(activity, AdWareDetailActivity.class);
                    // The detail screen gets the package name and the full list of component names
                    // under these two extra keys.
                    intent.putExtra("EXTRA_KEY_PACKAGE_ID",
                            items.get(getAdapterPosition()).getPackageName());
                    intent.putExtra("EXTRA_KEY_ADWARE",
                            items.get(getAdapterPosition()).getNames());
                    // API 21 and up share the icon and uninstall button with the
                    // detail screen under the names "adware_icon" and "adware_uninstall". Older
                    // versions use a slide animation instead.
                    ActivityCompat.startActivity(activity, intent,
                            (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) ? ActivityOptionsCompat
                                    .makeSceneTransitionAnimation(activity,
                                            new Pair<View, String>(icon, "adware_icon"),
                                            new Pair<View, String>(uninstallButton,
                                                    "adware_uninstall")).toBundle()
                                    : ActivityOptionsCompat.makeCustomAnimation(activity,
                                            R.anim.slide_right_in, R.anim.slide_left_out)
                                    .toBundle());
                }
            });
        }
    }
}
