/*
 * Feeds the home grid's RecyclerView from a list of FeedGroup that the caller owns, and getGroups
 * hands back that same list. Each tile is made square by setting its height to itemWidth. Its
 * image is loaded by the located HTTP client with the fragment as tag, so cancelling that tag
 * stops every pending tile image. updateGroup writes a new preview into the matching groups and
 * redraws only those tiles.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidnews.R;

import java.util.ArrayList;

/**
 * The home grid: one square tile per group, with the group's name over the image of its newest
 * item. A click posts FeedGroupSelectedEvent with the tile's position.
 */
public class FeedGroupAdapter extends BaseListAdapter {
    private final Fragment fragment;
    private final ArrayList<FeedGroup> groups;
    /**
     * Used as each tile's height in pixels, so a tile is as tall as this width.
     */
    private final int itemWidth;

    public FeedGroupAdapter(Fragment fragment, ArrayList<FeedGroup> groups, int itemWidth) {
        this.fragment = fragment;
        this.groups = groups;
        this.itemWidth = itemWidth;
    }

    public ArrayList<FeedGroup> getGroups() {
        return groups;
    }

    /**
     * Shows a new newest item (link and image) on the group's tile.
     */
    public void updateGroup(String groupUrl, String link, String image) {
        // Every group whose URL equals groupUrl is updated and redrawn, not just the first; a
        // group with a null URL or null preview would throw here.
        for (int i = 0; i < groups.size(); i++) {
            FeedGroup group = groups.get(i);
            if (group.getUrl().equals(groupUrl)) {
                group.getPreview().setLink(link);
                group.getPreview().setImage(image);
                notifyItemChanged(i);
            }
        }
    }

    public void updateFirstFeed(String groupUrl, FeedItem feed) {
        updateGroup(groupUrl, feed.getLink(), feed.getImage());
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_group, parent, false);
        view.getLayoutParams().height = itemWidth;
        return new GroupHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupHolder groupHolder = (GroupHolder) holder;
        FeedGroup group = groups.get(position);
        groupHolder.name.setText(group.getName());
        String image = group.getPreview().getImage();
        // A recycled tile drops its old image and tag first; with the tag null, a late image for
        // the old URL fails the client's tag check and is not shown.
        groupHolder.image.setImageDrawable(null);
        groupHolder.image.setTag(null);
        if (image != null) {
            ((FeedHttpClient) ServiceLocator.instance.getService("HTTP_CLIENT")).loadImage(fragment, image, groupHolder.image);
        }
    }

    private static class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView name;

        GroupHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.group_image);
            name = (TextView) itemView.findViewById(R.id.group_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reads the position at click time, so the event names the tile's current place; it is
            // NO_POSITION (-1) while the tile is being removed.
            ServiceLocator.instance.getMessageBus().post(new FeedGroupSelectedEvent(getAdapterPosition()));
        }
    }
}
