/*
 * Shows the feeds marked as favourite in a vertical list, loaded ten at a time through an
 * asynchronous content query and appended to the adapter as each page arrives. onCreateView builds
 * the list, swipe handling, a scroll listener and an optional banner ad, then requests the first
 * page with loadFavourites. onQueryComplete turns the returned cursor into FeedItem objects and
 * hands them to the adapter. The page field sets the query offset, and the ad view is paused,
 * resumed and destroyed along with the fragment.
 */
package com.gn.codebase.droidnews.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import unnamed.FavouriteFeedAdapter;
import unnamed.FeedItem;
import unnamed.FeedItemAnimator;
import unnamed.FeedQueryHandler;
import android.support.v7.widget.DividerItemDecoration;
import unnamed.QueryCallback;
import unnamed.RDrawable;
import unnamed.RId;
import unnamed.RLayout;
import unnamed.RString;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.util.CryptoUtils;

public class FeedFavouriteFragment extends Fragment implements QueryCallback {

    private RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter when it is created; onQueryComplete fills a separate
     * local list of the same name rather than this one.
     */
    private ArrayList<FeedItem> favourites = new ArrayList<>();

    FavouriteFeedAdapter adapter;

    AdView adView;

    LinearLayoutManager layoutManager;

    /**
     * One-based page number; loadFavourites skips (page - 1) * 10 rows.
     */
    int page = 1;

    boolean hasMore = true;

    public static FeedFavouriteFragment newInstance() {
        return new FeedFavouriteFragment();
    }


    /**
     * Matches only rows whose favourite column is 1, and the result comes back to onQueryComplete
     * on this fragment with token 0 and the cookie "favourite".
     */
    final void loadFavourites() {

        FeedQueryHandler queryHandler = new FeedQueryHandler(getActivity(), this);

        String[] mainFeedProjection = new String[]{
                "_id",
                "title",
                "link",
                "feed_group",
                "image",
                "timestamp",
                "favourite",
                "full_description"

        };
        String selection = "favourite=?";
        String[] selectionArgs = new String[]{
                "1"
        };

        // The feed URI is looked up by key in the shared database URI map. Paging rides in the
        // sort order string, so page 3 ends in LIMIT 10 OFFSET 20 and returns rows 21 to 30 of the
        // newest-first list.
        String feedContentUri = ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_FEED");

        // ten favourites per page, newest first
        queryHandler.startQuery(0, "favourite", Uri.parse(feedContentUri),
                mainFeedProjection, selection,
                selectionArgs,
                "timestamp DESC" + " LIMIT " + (10) +" OFFSET "+((page-1)*10));

    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {

        // Stays null when the page has no rows, which the check below treats the same as an empty
        // list.
        ArrayList<FeedItem> favourites=null;

        if (cursor.getCount() != 0) {
            favourites=new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                // Each row becomes a FeedItem built with "favourite". feed_group is selected but
                // not read, and the favourite flag is set true directly because the query only
                // matched favourites.
                FeedItem favFeed=new FeedItem("favourite");
                favFeed.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                favFeed.setImage(cursor.getString(cursor.getColumnIndex("image")));
                favFeed.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                favFeed.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                favFeed.setLink(cursor.getString(cursor.getColumnIndex("link")));
                favFeed.setFullDescription(cursor.getString(cursor.getColumnIndex("full_description")));
                favFeed.setFavourite(true);
                favourites.add(favFeed);
                cursor.moveToNext();

            }

        }
        // The cursor is closed before any UI work, in both the empty and the non-empty case.
        cursor.close();

        // An empty page only shows a short snackbar and adds nothing, so earlier pages stay on
        // screen.
        if (favourites == null || favourites.size() == 0) {
            Snackbar.make(recyclerView, RString.snackbar_no_feed, Snackbar.LENGTH_SHORT).show();
        }
        else{
            FeedFavouriteFragment.this.adapter.addItems(favourites);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK) {
          adapter.handleResult(requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(RLayout.fragment_favourite_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(RId.feed_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.setItemAnimator(new FeedItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(600);
        recyclerView.getItemAnimator().setRemoveDuration(300);
        adapter = new FavouriteFeedAdapter(this, favourites);
        recyclerView.setAdapter(adapter);

        // Swipes in either horizontal direction go to FavouriteSwipeCallback; the drag directions
        // are 0, so items cannot be reordered.
        FavouriteSwipeCallback simpleItemTouchCallback = new FavouriteSwipeCallback(this, 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        recyclerView.addOnScrollListener(new FavouriteScrollListener(this));

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The banner is built only when a stored ad unit id exists. It starts hidden (GONE), and
        // FavouriteAdListener is given this fragment.
        String unitId = ServiceLocator.instance.getPreferenceStore()
                .getString("KEY_NEWS_B", null);
        if (unitId!=null) {
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setVisibility(View.GONE);
            adView.setAdListener(new FavouriteAdListener(this));
            // Any exception while decrypting the id or attaching the view is swallowed, so the
            // list still works without an ad.
            try {
                adView.setAdUnitId(CryptoUtils.decrypt(unitId));
                adView.setBackgroundResource(RDrawable.ripple_material_light);
                ((ViewGroup) recyclerView.getParent()).addView(adView);
                AdRequest.Builder adRequestBuilder =new AdRequest.Builder();
                AdRequest adRequest = adRequestBuilder.build();
                // The ad request is posted to the view's queue and runs later on the UI thread,
                // not inside onCreateView.
                adView.post(new FavouriteAdLoadTask(this, adRequest));
            } catch (Exception ignored) {
            }
        }

        // The first page is requested only after the adapter exists, because onQueryComplete hands
        // its rows to it.
        loadFavourites();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // adView is null when no unit id was stored, hence the null check in each lifecycle
        // method.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
