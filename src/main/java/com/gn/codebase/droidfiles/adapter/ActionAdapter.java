/*
 * Shows one of the static ToolbarActions menus as a RecyclerView list, picking the array by a mode
 * number: 0, 1 or 2, with any other mode giving an empty list. Rows with a negative id are drawn
 * as one-pixel dividers, and other rows show an icon and label whose enabled state mirrors the
 * item's selected flag. The setSelected methods and setMode change those flags and notify the
 * changed rows, while a tap posts a Counter event with the item's id on the shared message bus.
 * The list is the static array itself, so flag and label changes stay in ToolbarActions.
 */
package com.gn.codebase.droidfiles.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnSelectionListener;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.event.Counter;
import com.gn.codebase.droidfiles.filesystem.ToolbarActions;
import com.gn.codebase.droidfiles.model.ActionItem;

import java.util.ArrayList;
import java.util.List;

public class ActionAdapter extends BaseListAdapter implements OnSelectionListener
{
    private LayoutInflater inflater;
    /**
     * Holds the array that loadItems returns, not a copy, so writes to its items change
     * ToolbarActions' menus.
     */
    private ActionItem[] items;

    public ActionAdapter(Activity activity)
    {
        inflater = LayoutInflater.from(activity);
        setHasStableIds(true);
        // Uses whatever mode ToolbarActions holds when the adapter is built; a later mode change
        // needs setMode.
        items = loadItems(ToolbarActions.mode);
    }

    /**
     * Changes only the first item with a matching id, and notifies nothing if no item matches.
     */
    public void setSelected(int id, boolean selected)
    {
        for(int i = 0; i < items.length; i ++)
        {
            ActionItem item = items[i];

            if(item.id == id)
            {
                item.selected = selected;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Matched ids are removed from the caller's list, so the list is changed on return and the
     * loop stops once it is empty. An id that appears twice in items updates only its first row.
     * For example, ids [2, 1] against items with ids 1, 2 and 3 update rows 0 and 1, then stop.
     */
    public void setSelected(List<Integer> ids, boolean selected)
    {
        for(int i = 0; i < items.length; i ++)
        {
            ActionItem item = items[i];

            if(ids.contains(item.id))
            {
                item.selected = selected;
                // Boxing makes remove delete the value rather than the element at that index.
                ids.remove(Integer.valueOf(item.id));
                notifyItemChanged(i);

                if(ids.size() <= 0) break;
            }
        }
    }

    /**
     * Applies the flag to the items with ids 2, 1, 7 and 5 through the list form of setSelected.
     */
    public void selectDefault(boolean selected)
    {
        List<Integer> ids = new ArrayList<>();
        ids.add(2);
        ids.add(1);
        ids.add(7);
        ids.add(5);
        setSelected(ids, selected);
    }

    @Override
    public void onSelected(int position)
    {
		// Mode 2 is the multi-select menu; tapping row 6 there flips the row-6 label, then every
		// row is redrawn.
		if(ToolbarActions.mode == 2 && position == 6)
        {
            // Item 6 of the multi-select menu toggles between "select all" and "unselect all"
            if(ToolbarActions.multiSelectMenu[6].label == FileResources.string.action_unselect_all)
                ToolbarActions.multiSelectMenu[6].label = FileResources.string.action_select_all;
            else ToolbarActions.multiSelectMenu[6].label = FileResources.string.action_unselect_all;

			notifyDataSetChanged();
		}

        // Posted for every tap, including the toggle row, after any relabel.
        ServiceLocator.instance.getMessageBus().post(new Counter(items[position].id));
    }

    /**
     * Every item in the new menu starts enabled, and in mode 2 loadItems also resets row 6 to the
     * select-all label.
     */
    public void setMode(int mode)
    {
        items = loadItems(mode);

        for(ActionItem item : items)
            item.selected = true;

        notifyDataSetChanged();
    }

    /**
     * Works like selectDefault, but with ids 4, 2, 1 and 7.
     */
    public void selectFiltered(boolean selected)
    {
        List<Integer> ids = new ArrayList<>();
        ids.add(4);
        ids.add(2);
        ids.add(1);
        ids.add(7);
        setSelected(ids, selected);
    }

    private ActionItem[] loadItems(int mode)
    {
        ActionItem[] items;

        switch (mode)
        {
            case 0:
                items = ToolbarActions.browseMenu;
                break;
            case 1:
                items = ToolbarActions.selectionMenu;
                break;
            case 2:
                // Reset on every load, so the menu never opens with an unselect-all label left
                // from its last use.
                ToolbarActions.multiSelectMenu[6].label = FileResources.string.action_select_all;
                items = ToolbarActions.multiSelectMenu;
                break;
            default:
                items = new ActionItem[0];
        }

        return items;
    }

    public void setSelectAllState(boolean select)
    {
        // Checks the global mode, not the adapter's loaded list; position 6 must be the toggle
        // row.
        if(ToolbarActions.mode == 2)
        {
            // True shows the unselect-all label and false shows select-all, and only row 6 is
            // redrawn.
            ToolbarActions.multiSelectMenu[6].label = select ? FileResources.string.action_unselect_all :
                    FileResources.string.action_select_all;
            notifyItemChanged(6);
        }
    }

    /**
     * Type 2 comes from getItemViewType for negative ids, and its plain holder has no click
     * listener, so dividers can't be tapped; every other type gets an action row wired to this
     * adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;

        // View type 2 is a one-pixel divider line
        if(viewType == 2)
        {
            View view = new View (parent.getContext());
            view.setBackgroundColor (ContextCompat.getColor (parent.getContext (), FileResources.color.path_text_normal));
            view.setMinimumHeight (1);
            holder = new RecyclerView.ViewHolder (view){};
        }

        else holder = new ActionViewHolder(inflater.inflate(FileResources.layout.layout_list_item_action, parent, false), this);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Dividers skip binding because their look is fixed when they are created.
        if(holder instanceof ActionViewHolder)
        {
            ((ActionViewHolder) holder).icon.setImageResource (items[position].icon);
            ((ActionViewHolder) holder).label.setText (items[position].label);
            ((ActionViewHolder) holder).itemView.setEnabled (items[position].selected);
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the item's hash code as the id that setHasStableIds needs.
        return items[position].hashCode();
    }

    @Override
    public int getItemCount()
    {
        return items.length;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Negative ids mark divider rows (type 2), and every other id is an action row (type 1).
        return items[position].id < 0 ? 2 : 1;
    }

    static class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView icon;
        TextView label;
        private OnSelectionListener listener;

        public ActionViewHolder(View v, OnSelectionListener listener)
        {
            super(v);
            this.listener = listener;
            icon = (ImageView) v.findViewById(FileResources.id.list_item_icon_storage);
            label = (TextView) v.findViewById (FileResources.id.list_item_primary_storage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Passes the holder's current position, which onSelected uses as an index into items.
            if(listener != null) listener.onSelected(getAdapterPosition());
        }
    }
}
