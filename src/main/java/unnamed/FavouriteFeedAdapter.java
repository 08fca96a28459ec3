package unnamed;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.droidnews.R;

import java.util.ArrayList;

/**
 * The favourites, in the rows of the feed list. A click opens the article for a result whose
 * request code is the row's position, so an item unfavourited there can be dropped
 * (handleResult).
 */
public class FavouriteFeedAdapter extends BaseListAdapter {
    private final Fragment fragment;
    private final ArrayList<FeedItem> items;

    public FavouriteFeedAdapter(Fragment fragment, ArrayList<FeedItem> items) {
        this.fragment = fragment;
        this.items = items;
    }

    public void addItems(ArrayList<FeedItem> page) {
        int start = items.size();
        items.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    public FeedItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Drops the row at position: it is no longer a favourite.
     */
    public void handleResult(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final FeedListAdapter.FeedHolder holder = new FeedListAdapter.FeedHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedItem item = holder.item;
                fragment.startActivityForResult(
                        FeedListAdapter.detailIntent(fragment.getActivity(), item, FeedSources.GROUP_NAMES.get(item.getGroup())),
                        holder.getAdapterPosition(),
                        FeedListAdapter.detailOptions(fragment.getActivity(), item, holder.image));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedListAdapter.bindItem(fragment, (FeedListAdapter.FeedHolder) holder, items.get(position));
    }
}
