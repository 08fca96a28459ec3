/*
 * Shows one grid cell per feed group, each previewed by the newest feed of that group, and opens a
 * group's list when a cell is selected. onCreateView fires one asynchronous query per group url
 * plus one for favourites, all with token 0. onQueryComplete collects those results and builds the
 * adapter once the count reaches the length of FeedSources.ALL_GROUPS. Later GroupUpdateEvent
 * messages re-run a single group's query with token 1, which updates that group in the existing
 * adapter instead of adding one. The fragment is registered on the message bus from onCreate until
 * onDestroy.
 */
package com.gn.codebase.droidnews.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.droidnews.activity.FeedListActivity;

import java.util.ArrayList;

import com.squareup.otto.Subscribe;
import unnamed.FeedGroup;
import unnamed.FeedGroupAdapter;
import unnamed.FeedGroupSelectedEvent;
import unnamed.FeedHttpClient;
import unnamed.FeedItemAnimator;
import unnamed.FeedPreview;
import unnamed.FeedSources;
import unnamed.FeedQueryHandler;
import unnamed.FeedUpdateNotifier;
import unnamed.GridSpacingDecoration;
import unnamed.GroupFirstFeedUpdateEvent;
import unnamed.GroupUpdateEvent;
import unnamed.LayoutConfig;
import unnamed.QueryCallback;
import unnamed.RAnim;
import unnamed.RDimen;
import unnamed.RId;
import unnamed.RLayout;
import com.gn.codebase.util.DisplayUtils;
import com.gn.codebase.core.ServiceLocator;

public class FeedGroupFragment extends Fragment implements QueryCallback {

    private RecyclerView recyclerView;

    private FeedQueryHandler queryHandler;

    private FeedGroupAdapter adapter;
    /**
     * Filled in the order the query results arrive, which need not match the order of
     * FeedSources.GROUP_URLS.
     */
    private ArrayList<FeedGroup> groups = new ArrayList<>();


    public static FeedGroupFragment newInstance() {
        return new FeedGroupFragment();
    }

    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {

        // Results are dropped once the fragment is no longer added, because building the adapter
        // needs getActivity().
        if (FeedGroupFragment.this.isAdded()) {

            // The cookie is the group url passed to startQuery, or "favourite" for the favourites
            // query.
            String groupUrl = (String) cookie;

            String mainImage = null;
            String mainLink = null;

            // With no rows, image and link stay null and the group is still added, just without a
            // preview.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {

                    mainImage = cursor.getString(cursor.getColumnIndex("image"));
                    mainLink = cursor.getString(cursor.getColumnIndex("link"));
                }
            }

            cursor.close();
            // Token 0 comes from the initial queries and adds a new group. Token 1 comes from
            // responseToGroupUpdate and changes a group already in the adapter.
            if(token==0) {
                FeedGroup group = new FeedGroup();
                group.setUrl(groupUrl);
                group.setName(FeedSources.GROUP_NAMES.get(groupUrl));

                FeedPreview preview = new FeedPreview(groupUrl);
                group.setPreview(preview);
                group.getPreview().setImage(mainImage);
                group.getPreview().setLink(mainLink);
                groups.add(group);

                // the adapter is only created once every group has been loaded
                if (groups.size() == FeedSources.ALL_GROUPS.length) {
                    // Cell size is the screen width times LayoutConfig.groupItemRatio, truncated
                    // to int; for example, a 1080 px screen with a ratio of 0.5 would give 540.
                    adapter = new FeedGroupAdapter(FeedGroupFragment.this, groups, (int) ((DisplayUtils.getScreenWidth(getActivity())) * LayoutConfig.groupItemRatio));
                    recyclerView.setAdapter(adapter);
                    // All groups are reported as inserted in one range, so the item animator adds
                    // them together.
                    adapter.notifyItemRangeInserted(0, groups.size());
                }
            }
            else if(token==1){
                FeedGroupFragment.this.adapter.updateGroup(groupUrl, mainLink, mainImage);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.instance.getMessageBus()
                .register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(RLayout.fragment_feed_group, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(RId.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns per row.
        GridLayoutManager recyclerView_lm = new GridLayoutManager(getActivity(), 2);

        recyclerView.setItemAnimator(new FeedItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(500);
        recyclerView.setLayoutManager(recyclerView_lm);

        int itemMargin = getResources().getDimensionPixelSize(RDimen.grid_spaceing);

        recyclerView.addItemDecoration(new GridSpacingDecoration(itemMargin));


        boolean shouldAutoUpdate = ServiceLocator.instance.getPreferenceStore()
                .getBoolean("KEY_FEED_NEED_NOTIFICATION", true);

        // Unless the preference is off (it defaults to true), update notifications are scheduled
        // with the application context, which outlives this fragment.
        if (shouldAutoUpdate) {
            FeedUpdateNotifier feedUpdateNotificationHandler = new FeedUpdateNotifier(getActivity().getApplicationContext());
            feedUpdateNotificationHandler.schedule();
        }
        queryHandler = new FeedQueryHandler(getActivity(),  this);
        String[] mainFeedProjection = new String[]{
                "_id",
                "link",
                "image"
        };

        String contentUri = ServiceLocator.instance.getDatabaseUri()
                .get("CONTENT_URI_KEY_FEED");

        // newest feed of each group
        for (int i = 0; i < FeedSources.GROUP_URLS.length; i++) {

            String selection = "feed_group=?";

            String[] selectionArgs = new String[]{
                    FeedSources.GROUP_URLS[i]
            };
            // The group url doubles as the cookie, so onQueryComplete knows which group a result
            // belongs to.
            queryHandler.startQuery(0, FeedSources.GROUP_URLS[i],
                    Uri.parse(contentUri), mainFeedProjection, selection, selectionArgs, "timestamp DESC" + " LIMIT " + (1));

        }

        String favSelection = "favourite=?";

        String[] favSelectionArgs = new String[]{
                "1"
        };

       // Favourites get their own cell, previewed by the newest favourite, under the cookie
       // "favourite".
       queryHandler.startQuery(0, "favourite",
                Uri.parse(contentUri), mainFeedProjection, favSelection, favSelectionArgs, "timestamp DESC" + " LIMIT " + (1));

        return rootView;
    }


    @Subscribe
    public void responseToFeedGroupSelection(FeedGroupSelectedEvent event) {
        Intent intent = new Intent(this.getActivity(), FeedListActivity.class);
        // The event's position indexes the adapter's list, so it follows on-screen order, which is
        // the order the results arrived in.
        intent.putExtra("EXTRA_KEY_GROUP_URL", ((FeedGroup) adapter.getGroups().get(event.position)).getUrl());
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this.getActivity(),
                RAnim.pull_up_in, RAnim.scale_out);

        ActivityCompat.startActivity(this.getActivity(), intent, options.toBundle());
    }


    @Subscribe
    public void responseToGroupFirstFeedUpdate(GroupFirstFeedUpdateEvent event) {
        // Events that carry no feed are ignored.
        if (event.getFeed() != null) {
            FeedGroupFragment.this.adapter.updateFirstFeed(event.getGroupUrl(), event.getFeed());
        }
    }

    @Subscribe
    public void responseToGroupUpdate(GroupUpdateEvent event) {
        // A null result leaves the cell as it is. Otherwise the group's newest row is queried
        // again with token 1, so onQueryComplete updates that cell in place.
        if (event.getResult() != null) {
            String[] groupFeedProjection = new String[]{
                    "_id",
                    "link",
                    "image"
            };
            String feedGroupSelection = "feed_group=?";
            String[] feedGroupSelectionArgs = new String[]{
                    event.getGroupUrl()
            };

            String contentUri = ServiceLocator.instance.getDatabaseUri()
                    .get("CONTENT_URI_KEY_FEED");


            queryHandler.startQuery(1, event.getGroupUrl(),
                    Uri.parse(contentUri),
                    groupFeedProjection,
                    feedGroupSelection,
                    feedGroupSelectionArgs,
                    "timestamp DESC" + " LIMIT " + (1));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching a destroyed fragment, and cancelAll is then
        // called on the shared HTTP client.
        ServiceLocator.instance.getMessageBus()
                .unregister(this);
        ((FeedHttpClient) ServiceLocator.instance
                .getService("HTTP_CLIENT")).cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
