/*
 * Lists shortcut rows from a database cursor, each with a folder icon and its name and path
 * columns. A tap first posts a Stub event on the shared message bus, then reads that row's path.
 * If the folder still exists, it opens FileActivity with the path and name as extras; if not, it
 * deletes the shortcut rows with that path through the content resolver and shows a toast. The
 * RecyclerView callbacks hand off to createHolder and bindShortcut, which build and fill the rows.
 */
package com.gn.codebase.droidfiles.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gn.codebase.adapter.CursorAdapterBase;
import com.gn.codebase.adapter.OnSelectionListener;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.activity.FileActivity;
import com.gn.codebase.droidfiles.event.Stub;

import java.io.File;

public class ShortcutAdapter extends CursorAdapterBase implements OnSelectionListener
{
    private LayoutInflater inflater;
    private Activity activity;

    public ShortcutAdapter(Activity activity, Cursor cursor, int flag)
    {
        super(activity, cursor, flag);

        this.activity = activity;
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onSelected(int position)
    {
        // Posted before the existence check, so it goes out both when the folder opens and when
        // the shortcut is removed.
        ServiceLocator.instance.getMessageBus().post(new Stub());

        // The cursor for this row comes from getItem, and its columns are looked up by name.
        Cursor cursor = (Cursor) getItem(position);
        String path = cursor.getString (cursor.getColumnIndex ("path"));
        File folder = new File (path);

        if(folder.exists())
        {
            String name = cursor.getString (cursor.getColumnIndex ("name"));

            Intent intent = new Intent(activity, FileActivity.class);
            // FileActivity gets the folder path and display name under these two keys.
            intent.putExtra("KEY_PATH", path);
            intent.putExtra("KEY_SHORT_NAME", name);
            activity.startActivity(intent);
        }

        else
        {
            // The folder is gone, so drop the stale shortcut
            String uri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_SHORTCUT");
            // The URI comes by key from ServiceLocator's database map, and the selection matches
            // on path, so all shortcuts to the same folder are removed together.
            activity.getContentResolver().delete(Uri.parse(uri), "path=?", new String[]{ path });

            // Fills the not-exist message with the localized word for folder as its argument.
            Toast.makeText (activity, String.format (context.getString (FileResources.string.file_not_exist),
                    context.getString (FileResources.string.file_detail_folder)), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onContentChanged() {}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createHolder(parent, viewType);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor)
    {
        // The cast holds because createHolder is the only place this adapter makes holders.
        bindShortcut((ShortcutViewHolder) holder, cursor);
    }

    public ShortcutViewHolder createHolder(ViewGroup parent, int viewType)
    {
        return new ShortcutViewHolder(inflater.inflate(FileResources.layout.layout_list_item_shortcut,
                parent, false), this);
    }

    /**
     * Every row gets the same folder icon, and only the name and path text differ.
     */
    public void bindShortcut(ShortcutViewHolder holder, Cursor cursor)
    {
        holder.icon.setImageResource (FileResources.drawable.ic_file_folder);
        holder.title.setText (cursor.getString (cursor.getColumnIndex ("name")));
        holder.subtitle.setText (cursor.getString (cursor.getColumnIndex ("path")));
    }

    /**
     * The click handler calls the listener without a null check, so the listener passed in must
     * not be null.
     */
    static class ShortcutViewHolder extends RecyclerView.ViewHolder
    {
        ImageView icon;
        TextView title;
        TextView subtitle;
        private OnSelectionListener listener;

        public ShortcutViewHolder(View v, OnSelectionListener listener)
        {
            super(v);
            icon = (ImageView) v.findViewById(FileResources.id.list_item_icon_shortcut);
            title = (TextView) v.findViewById (FileResources.id.list_item_primary_shortcut);
            subtitle = (TextView) v.findViewById (FileResources.id.list_item_secondary_shortcut);
            this.listener = listener;

            itemView.setOnClickListener(new View.OnClickListener ()
            {
                @Override
                public void onClick(View v)
                {
                    ShortcutViewHolder.this.listener.onSelected (getAdapterPosition ());
                }
            });
        }
    }
}
