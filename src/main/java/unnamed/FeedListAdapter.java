/*
 * Binds feed_info rows to list rows. bindViewHolder turns each cursor row into a FeedItem, and
 * bindItem fills the holder from it. The static helpers build the intent and transition options
 * that the click listener uses to open the item. Being static and package-visible, these helpers
 * work on any FeedHolder and FeedItem, not only on rows from this adapter's cursor.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.adapter.CursorAdapterBase;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidnews.R;
import com.gn.codebase.droidnews.activity.FeedDetailNativeActivity;
import com.gn.codebase.droidnews.activity.FeedDetailWebActivity;

import org.jsoup.Jsoup;

/**
 * A group's items from feed_info: image, title, time and the description as plain text. A click
 * opens the article: FeedDetailNativeActivity when its content is stored, else the page itself in
 * FeedDetailWebActivity.
 */
public class FeedListAdapter extends CursorAdapterBase<FeedListAdapter.FeedHolder> {

    public FeedListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    /**
     * The intent that opens an item; the activity result says whether it is still a favourite.
     */
    static Intent detailIntent(Context context, FeedItem item, String groupName) {
        // Picks the screen by stored content: an item with full_description set opens
        // FeedDetailNativeActivity, and one with it null opens FeedDetailWebActivity on the link.
        Intent intent = new Intent(context, item.getFullDescription() != null ? FeedDetailNativeActivity.class : FeedDetailWebActivity.class);
        intent.putExtra("EXTRA_KEY_DB_ID", item.getId());
        intent.putExtra("EXTRA_KEY_DB_GROUP_NAME", groupName);
        intent.putExtra("EXTRA_IS_FAVOURITE", item.isFavourite());
        // Only whether an image exists is passed, not its URL.
        intent.putExtra("EXTRA_KEY_HAS_THUMB", item.getImage() != null);
        intent.putExtra("EXTRA_KEY_TITLE", item.getTitle());
        intent.putExtra("EXTRA_KEY_URL", item.getLink());
        return intent;
    }

    /**
     * On API 21 and later the item's image moves into the article's backdrop.
     */
    static Bundle detailOptions(Context context, FeedItem item, View image) {
        // Returns null unless the item has both an image and stored content, the device is on API
        // 21 or later, and the context is an Activity; startActivity with null options opens
        // without a shared-element transition.
        if (item.getImage() != null && item.getFullDescription() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context instanceof Activity) {
            return ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, image, "backdrop").toBundle();
        }
        return null;
    }

    static void bindItem(Object tag, FeedHolder holder, FeedItem item) {
        // Stored on the holder so its click listener opens the row's current item.
        holder.item = item;
        holder.title.setText(item.getTitle());
        // A timestamp of 0 leaves the time empty rather than formatting the epoch.
        holder.time.setText(item.getTimestamp() != 0 ? TimeFormatter.format(holder.itemView.getContext(), item.getTimestamp()) : "");
        // Jsoup keeps only the text, so "<p>Hi <b>all</b></p>" shows as "Hi all"; a null
        // description shows empty.
        holder.description.setText(item.getDescription() != null ? Jsoup.parse(item.getDescription()).text() : "");
        holder.image.setImageDrawable(null);
        holder.image.setTag(null);
        // GONE rather than INVISIBLE, so a row without an image takes no space for it.
        holder.image.setVisibility(item.getImage() != null ? View.VISIBLE : View.GONE);
        if (item.getImage() != null) {
            ((FeedHttpClient) ServiceLocator.instance.getService("HTTP_CLIENT")).loadImage(tag, item.getImage(), holder.image);
        }
    }

    @Override
    public FeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final FeedHolder holder = new FeedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed, parent, false));
        // Set once per holder; holder.item is read at click time, so after recycling the row opens
        // the item bound last.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedItem item = holder.item;
                // The name is looked up from the item's group; HashMap.get gives null for a group
                // FeedSources does not know.
                Intent intent = detailIntent(context, item, FeedSources.GROUP_NAMES.get(item.getGroup()));
                context.startActivity(intent, detailOptions(context, item, holder.image));
            }
        });
        return holder;
    }

    @Override
    public void bindViewHolder(FeedHolder holder, Cursor cursor) {
        FeedItem item = new FeedItem(cursor.getString(cursor.getColumnIndex("feed_group")));
        item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        item.setLink(cursor.getString(cursor.getColumnIndex("link")));
        item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        item.setFullDescription(cursor.getString(cursor.getColumnIndex("full_description")));
        item.setImage(cursor.getString(cursor.getColumnIndex("image")));
        item.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        // Stored as an integer; any nonzero value counts as favourite.
        item.setFavourite(cursor.getInt(cursor.getColumnIndex("favourite")) != 0);
        // Image requests are tagged by the group, so the list cancels them with its fetch.
        bindItem(item.getGroup(), holder, item);
    }

    /**
     * The list follows its CursorLoader, which requeries on changes; nothing to do here.
     */
    @Override
    protected void onContentChanged() {
    }

    public static class FeedHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView time;
        final TextView description;
        FeedItem item;

        FeedHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.feed_image);
            title = (TextView) itemView.findViewById(R.id.feed_title);
            time = (TextView) itemView.findViewById(R.id.feed_time);
            description = (TextView) itemView.findViewById(R.id.feed_description);
        }
    }
}
