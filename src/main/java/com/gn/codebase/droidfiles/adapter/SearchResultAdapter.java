/*
 * Shows search hits that are appended one at a time, with the query highlighted in each name. The
 * adapter is its own OnSelectionListener, so a row click comes back to onSelected by adapter
 * position. A folder then opens in FileActivity; a file opens through FileOpener and, on success,
 * is recorded in the history content provider. setQuery must be called before rows are bound,
 * because binding highlights against that query.
 */
package com.gn.codebase.droidfiles.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnSelectionListener;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.activity.FileActivity;
import com.gn.codebase.droidfiles.model.FileItem;
import com.gn.file.codebase.cleanup.FileOpener;
import com.gn.file.codebase.cleanup.ThumbnailLoader;

import com.gn.codebase.util.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class SearchResultAdapter extends BaseListAdapter implements OnSelectionListener {
    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<FileItem> items;
    private String query;
    /**
     * Resolved once from the theme color and reused for every highlight span.
     */
    private final int highlightColor;

    public SearchResultAdapter(Activity activity, ArrayList<FileItem> items) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.items = items;
        // A null list becomes an empty one, so getItemCount, addItem and clear never meet null.
        if (this.items == null) this.items = new ArrayList<>();

        highlightColor = ContextCompat.getColor(activity, FileResources.color.theme_droid_files_primary_dark);
        // Stable ids come from getItemId, which uses each item's hashCode.
        setHasStableIds(true);
    }

    static class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView primaryText;
        TextView secondaryText;
        TextView sizeText;
        OnSelectionListener listener;


        public FileViewHolder(View itemView, OnSelectionListener listener) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(FileResources.id.list_item_icon_file);
            primaryText = (TextView) itemView.findViewById(FileResources.id.list_item_primary_file);
            secondaryText = (TextView) itemView.findViewById(FileResources.id.list_item_secondary_file);
            sizeText = (TextView) itemView.findViewById(FileResources.id.list_item_size_file);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while a row has no adapter position, for example during removal
            // or before layout.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onSelected(getAdapterPosition());
        }
    }

    // Colors and bolds the part of the text that matches the query
    private Spannable highlightMatch(String text, String query) {
        // Only the text is lowercased, in an English locale, so the query must already be lower
        // case to match. For "Report.pdf" and "port": index 2 and end 6 style "port". With
        // exclusive spans, text typed at the edges is not styled.
        String lowerCase = text.toLowerCase(Locale.ENGLISH);
        int index = lowerCase.indexOf(query);
        int endIndex = index + query.length();

        Spannable spanText = new SpannableString(text);
        spanText.setSpan(new ForegroundColorSpan(highlightColor), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }

    public void clear() {
        items.clear();
        // The list is emptied in place and the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void addItem(FileItem item) {
        items.add(item);
        // addItem always appends, so the inserted position is the last index.
        notifyItemInserted(items.size() - 1);
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public void onSelected(int position) {
        // The folder's mimeType value is passed as KEY_SHORT_NAME to the folder screen.
        if (items.get(position).directory) {
            Intent intent = new Intent(activity, FileActivity.class);
            intent.putExtra("KEY_PATH", items.get(position).path);
            intent.putExtra("KEY_SHORT_NAME", items.get(position).mimeType);
            activity.startActivity(intent);
        } else {
            // History is written only when FileOpener reports success. Deleting by path before the
            // insert keeps one history row per path, holding the latest time.
            if (FileOpener.openFile(activity, new File(items.get(position).path), items.get(position).extension)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("name", items.get(position).name);
                contentValues.put("path", items.get(position).path);
                contentValues.put("extension", items.get(position).extension);
                contentValues.put("time", System.currentTimeMillis());

                String contentUri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_HISTORY");

                activity.getContentResolver().delete(Uri.parse(contentUri), "path=?", new String[] {items.get(position).path});
                activity.getContentResolver().insert(Uri.parse(contentUri), contentValues);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // An id stays stable only as long as an item's hashCode does not change.
        return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileViewHolder) {
            FileItem item = items.get(position);

            // The icon is filled by ThumbnailLoader from the file path, using the application
            // context rather than the activity.
            ThumbnailLoader.getInstance(activity.getApplicationContext()).display(item.path, ((FileViewHolder) holder).icon);
            ((FileViewHolder) holder).primaryText.setText(highlightMatch(item.name, query));

            ((FileViewHolder) holder).secondaryText.setText(item.path);
            // Visibility is set on both branches because recycled holders keep the previous row's
            // state. Folders show no size; files show one decimal.
            if (item.directory) {
                ((FileViewHolder) holder).sizeText.setVisibility(View.GONE);
            } else {
                ((FileViewHolder) holder).sizeText.setVisibility(View.VISIBLE);
                ((FileViewHolder) holder).sizeText.setText(FileSizeFormatter.formatSizeOneDecimal(items.get(position).size));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(inflater.inflate(FileResources.layout.layout_list_item_file, parent, false), this);
    }
}
