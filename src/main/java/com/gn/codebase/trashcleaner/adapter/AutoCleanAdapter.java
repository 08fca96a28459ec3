/*
 * Lists the automatic-clean categories with a checkbox each. checkedStates holds the title string
 * resource of every checked row, keyed by row position, and the first two rows start checked. Row
 * taps and checkbox taps both reach onItemChecked through the holder, which updates checkedStates;
 * getCheckedStates hands that same map to callers. Rows past index 1 can be checked only while the
 * app holds permission to read the call log; without it their checkbox is hidden and the row
 * disabled.
 */
package com.gn.codebase.trashcleaner.adapter;

import android.Manifest;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.fragment.AutomaticFragment;
import com.gn.codebase.trashcleaner.model.TrashEntry;
import com.gn.codebase.util.DrawableTintUtils;
import com.gn.codebase.util.PermissionUtils;

import java.util.List;

public class AutoCleanAdapter extends BaseListAdapter implements OnItemCheckedListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Maps a position to its title string resource id from AutomaticFragment.ITEM_TITLES; bind
     * ticks a row's checkbox only if its key is present.
     */
    private SparseArray<Integer> checkedStates;
    private List<TrashEntry> items;

    public AutoCleanAdapter(Context context, List<TrashEntry> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        setHasStableIds(true);

        // Rows 0 and 1 are checked by default, before any user action.
        checkedStates = new SparseArray<>();
        checkedStates.put(0, AutomaticFragment.ITEM_TITLES[0]);
        checkedStates.put(1, AutomaticFragment.ITEM_TITLES[1]);
    }

    public SparseArray<Integer> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public void onItemSelected(int position) {
    }

    /**
     * Sets the row's subtitle text and unchecks it. Nothing is notified here, so the new label and
     * the cleared box appear only when the row is next bound.
     */
    public void updateItemLabel(int position, String label) {
        items.get(position).label = label;
        this.checkedStates.remove(position);
    }

    @Override
    public void onItemChecked(int position, boolean chosen) {
        // The position indexes ITEM_TITLES, so it must be below that array's length, even when
        // unchecking.
        int stringKey = AutomaticFragment.ITEM_TITLES[position];
        if (chosen) {
            checkedStates.put(position, stringKey);
        } else {
            checkedStates.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from TrashEntry.hashCode rather than position, matching setHasStableIds(true).
        return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // TrashEntry.group picks the tint: 0 for history, 1 for call log, anything else for
        // messages.
        int tintRes =
                (items.get(position).group == 0) ? R.drawable.auto_clean_history :
                (items.get(position).group == 1) ? R.drawable.auto_clean_call :
                R.drawable.auto_clean_message;
        ((AutoCleanViewHolder) holder).icon.setImageDrawable(
                DrawableTintUtils.getTintedDrawable(context,
                        items.get(position).iconRes, tintRes));
        ((AutoCleanViewHolder) holder).titleText.setText(items.get(position).titleRes);
        ((AutoCleanViewHolder) holder).subtitleText.setText((items.get(position).label));
        ((AutoCleanViewHolder) holder).checkBox.setChecked(checkedStates.indexOfKey(position) >= 0);

        // Rows 0 and 1 stay enabled with a visible checkbox either way; later rows need the
        // call-log read permission. For example, without it row 2 is disabled and its checkbox set
        // to GONE, so it cannot be ticked.
        boolean hasReadContactPermission =
                PermissionUtils.hasPermission(context, Manifest.permission.READ_CALL_LOG);
        ((AutoCleanViewHolder) holder).itemView.setEnabled(hasReadContactPermission || position < 2);
        ((AutoCleanViewHolder) holder).checkBox
                .setVisibility((hasReadContactPermission || position < 2) ?
                        View.VISIBLE : View.GONE);
        if (hasReadContactPermission) {
            ((AutoCleanViewHolder) holder).itemView.setEnabled(true);
            ((AutoCleanViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new AutoCleanViewHolder(
                inflater.inflate(R.layout.layout_list_item_auto, viewGroup, false), this);
    }

    static class AutoCleanViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleText, subtitleText;
        CheckBox checkBox;

        /**
         * The adapter itself, which receives checkbox changes.
         */
        private OnItemCheckedListener listener;

        public AutoCleanViewHolder(View view, final AutoCleanAdapter adapter) {
            super(view);
            this.listener = adapter;

            icon = (ImageView) view.findViewById(R.id.list_item_trash_privacy_icon);
            titleText = (TextView) view.findViewById(R.id.list_item_trash_privacy_title);
            subtitleText = (TextView) view.findViewById(R.id.list_item_trash_privacy_count);
            checkBox = (CheckBox) view.findViewById(R.id.list_item_trash_privacy_checkbox);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips taps on a row with no valid position, such as one being removed.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // isChecked already holds the new state, since the CheckBox toggles itself
                        // before its click listener runs.
                        listener.onItemChecked(getAdapterPosition(),
                                ((CheckBox) view).isChecked());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row toggles the checkbox and runs its listener, so
                    // both paths update checkedStates in the same way. A disabled row delivers no
                    // clicks, so a row without the permission cannot be toggled this way.
                    checkBox.performClick();
                }
            });

            checkBox = (CheckBox) view.findViewById(R.id.list_item_trash_privacy_checkbox);
        }
    }
}
