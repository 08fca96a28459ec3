/*
 * Shows the feeds of one group, whose url arrives in the fragment arguments, newest first through
 * a CursorLoader whose row limit grows with the page field. Each time the loader delivers a
 * cursor, applyCursor records whether a full page came back, asks FeedService to fetch any full
 * descriptions still missing, and swaps the cursor into the adapter. GroupUpdateEvent messages for
 * the same group end the pull-to-refresh spinner and start another round of description fetches.
 * An optional banner ad follows the fragment's pause, resume and destroy calls.
 */
package com.gn.codebase.droidnews.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.droidnews.service.FeedService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashSet;

import com.gn.codebase.adapter.CursorAdapterBase;
import com.squareup.otto.Subscribe;
import unnamed.FeedHttpClient;
import unnamed.FeedItemAnimator;
import unnamed.FeedListAdapter;
import unnamed.GroupUpdateEvent;
import android.support.v7.widget.DividerItemDecoration;
import unnamed.RDrawable;
import unnamed.RId;
import unnamed.RLayout;
import unnamed.RString;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.util.CryptoUtils;

public class FeedListFragment extends Fragment implements LoaderManager.LoaderCallbacks {


    private RecyclerView recyclerView;

    private CursorAdapterBase cursorAdapter;

    AdView adView;

    private SwipeRefreshLayout refreshLayout;

    String groupUrl;

    LinearLayoutManager layoutManager;

    /**
     * The loader reads page * 10 rows from the top rather than one page at an offset, so page 2
     * loads the newest 20.
     */
    int page = 1;

    boolean hasMoreItems = true;

    /**
     * Links already sent to FeedService. Entries are never removed, so each link is requested at
     * most once per fragment instance.
     */
    private HashSet<String> requestedLinks = new HashSet<String>();

    public static FeedListFragment newInstance(String groupUrl) {
        FeedListFragment fragment = new FeedListFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_KEY_GROUP_URL", groupUrl);
        fragment.setArguments(args);
        return fragment;
    }

    // asks FeedService once per link for every loaded feed that has no full description yet
    private void fetchMissingDescriptions() {

        String[] mainFeedProjection = new String[]{
                "_id",
                "link",
                "image",
                "full_description"
        };

        String contentUri = ServiceLocator.instance.getDatabaseUri()
                .get("CONTENT_URI_KEY_FEED");


        // Reads the same newest-first window as the loader, but synchronously through the content
        // resolver and with only the columns needed here.
        Cursor cursor = getActivity().getContentResolver()
                .query(Uri.parse(contentUri), mainFeedProjection, "feed_group=?",
                        new String[]{
                                groupUrl
                        }, "timestamp DESC" + " LIMIT " + (page * 10));

        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            boolean first = true;
            while (!cursor.isAfterLast()) {
                String feedLink = cursor.getString(cursor.getColumnIndex("link"));
                String mainImageStatus = cursor.getString(cursor.getColumnIndex("image"));

                String desc= cursor.getString(cursor.getColumnIndex("full_description"));
                // The service is started only for rows with no full description whose link has not
                // been requested before.
                if (desc== null && !requestedLinks.contains(feedLink)) {

                    Intent intent=new Intent(getActivity(), FeedService.class);
                    intent.putExtra(FeedService.GROUP_URL_KEY, groupUrl);
                    intent.putExtra(FeedService.FEED_URL_KEY, feedLink);
                    // Only the newest row can be sent as first content, because first turns false
                    // after the first row whether or not that row was requested.
                    intent.putExtra(FeedService.TYPE_KEY,first?FeedService.FEED_FIRST_CONTENT_TYPE:FeedService.FEED_NORMAL_CONTENT_TYPE);

                    getActivity().startService(intent);
                    requestedLinks.add(feedLink);
                }
                first = false;
                cursor.moveToNext();
            }
        }
        cursor.close();


    }

    public void applyCursor(Loader<Cursor> loader, Cursor newCursor) {
        // A full page means more rows may exist: with page 2, 20 rows sets this to true and 17
        // rows sets it to false.
        hasMoreItems = newCursor.getCount() == page * 10;
        // Description fetches start before the new cursor reaches the adapter.
        fetchMissingDescriptions();
        cursorAdapter.swapCursor(newCursor);
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts without a cursor and gets one in onLoadFinished. This runs after
        // onCreateView, which has already set recyclerView.
        cursorAdapter = new FeedListAdapter(getActivity(), null, 0);
        // Stable ids let RecyclerView match rows across cursor swaps.
        cursorAdapter.setHasStableIds(true);
        recyclerView.setAdapter(cursorAdapter);
        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with id 0, so after a configuration change its
        // cursor is delivered again rather than created anew.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.instance.getMessageBus()
                .register(this);
        if (getArguments() != null) {
            // groupUrl comes from the bundle built in newInstance.
            groupUrl = getArguments().getString("EXTRA_KEY_GROUP_URL");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String[] mainFeedProjection = new String[]{
                "_id",
                "title",
                "link",
                "feed_group",
                "description",
                "full_description",
                "image",
                "timestamp",
                "favourite"
        };
        String contentUri = ServiceLocator.instance.getDatabaseUri()
                .get("CONTENT_URI_KEY_FEED");
        // Row count is tied to page in the same way as in fetchMissingDescriptions, so both look
        // at the same rows.
        return new CursorLoader(getActivity(), Uri.parse(contentUri),
                mainFeedProjection, "feed_group=?", new String[]{groupUrl},
                "timestamp DESC" + " LIMIT " + (page * 10));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(RLayout.fragment_feed_list, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(RId.refresh_view);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // FeedListRefreshListener receives this fragment; the spinner is cleared in
        // responseToGroupUpdate.
        refreshLayout.setOnRefreshListener(new FeedListRefreshListener(this)

        );
        recyclerView = (RecyclerView) rootView.findViewById(RId.feed_list);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.setItemAnimator(new FeedItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(600);
        // Removals are not animated, while additions take 600 ms.
        recyclerView.getItemAnimator().setRemoveDuration(0);


        recyclerView.addOnScrollListener(new FeedListScrollListener(this));


        String unitId = ServiceLocator.instance.getPreferenceStore()
                .getString("KEY_NEWS_B", null);
        // As in the favourites list, the banner is made only when a unit id is stored. It starts
        // hidden, is added beside refreshLayout, and any exception during setup is swallowed.
        if (unitId!=null) {
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setVisibility(View.GONE);
            adView.setAdListener(new FeedListAdListener(this));
            try {
                adView.setAdUnitId(CryptoUtils.decrypt(unitId));
                adView.setBackgroundResource(RDrawable.ripple_material_light);

                ((ViewGroup) refreshLayout.getParent()).addView(adView);
                AdRequest.Builder adRequestBuilder =new AdRequest.Builder();
                AdRequest adRequest = adRequestBuilder.build();
                adView.post(new FeedListAdLoadTask(this, adRequest));
            } catch (Exception ignored) {
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // After unregistering from the bus, the shared HTTP client is asked to cancel the work
        // keyed by this group's url.
        ServiceLocator.instance.getMessageBus()
                .unregister(this);
        ((FeedHttpClient) ServiceLocator.instance
                .getService("HTTP_CLIENT")).cancel(groupUrl);
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The untyped LoaderCallbacks pass the data as Object; it is the Cursor produced by the
        // loader.
        applyCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the adapter's cursor when the loader's data is reset.
        cursorAdapter.changeCursor(null);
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

    @Subscribe
    public void responseToGroupUpdate(GroupUpdateEvent event) {
        // Events for other groups are ignored, since every registered list receives each event.
        if (event.getGroupUrl().equals(groupUrl)) {
            refreshLayout.setRefreshing(false);
            // A null result only shows a snackbar. Otherwise newly stored rows may lack
            // descriptions, so those are requested.
            if (event.getResult() == null) {
                Snackbar.make(recyclerView, RString.snack_bar_no_feed, Snackbar.LENGTH_SHORT).setAction(null, null).show();
            } else {
                fetchMissingDescriptions();
            }
        }

    }

}
