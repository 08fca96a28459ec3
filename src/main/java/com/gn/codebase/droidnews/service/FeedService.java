/*
 * Queues feed-loading requests that arrive as start intents and hands each one to the HTTP client
 * that ServiceLocator holds under "HTTP_CLIENT". onStartCommand copies the group URL, feed URL and
 * type extras into a map-shaped request and appends it to pendingRequests, then calls
 * processNextRequest at once. processNextRequest removes the oldest request and starts either a
 * feed-list load or a feed-content load, with a callback that holds this service. When
 * processNextRequest finds the queue empty, the service stops itself.
 */
package com.gn.codebase.droidnews.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import com.gn.codebase.core.ServiceLocator;
import unnamed.FeedHttpClient;
import unnamed.FeedLoader;

public class FeedService extends Service {
    /**
     * These names serve both as intent extra names and as keys of the queued request maps, so
     * senders and processNextRequest must use the same ones.
     */
    public static String GROUP_URL_KEY = "KEY_GROUP_URL";
    public static String FEED_URL_KEY = "KEY_FEED_URL";
    public static String TYPE_KEY = "KEY_TYPE";

    public static String FEED_LIST_TYPE = "FEED_LIST";
    public static String FEED_FIRST_CONTENT_TYPE = "FEED_FIRST_CONTENT";
    public static String FEED_NORMAL_CONTENT_TYPE = "FEED_NORMAL_CONTENT";

    FeedLoader feedLoader;
    private Queue<HashMap<String,String>> pendingRequests;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pendingRequests = new LinkedList<>();
        feedLoader = new FeedLoader(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String groupUrl = intent.getStringExtra(GROUP_URL_KEY);
        String feedUrl = intent.getStringExtra(FEED_URL_KEY);
        String type = intent.getStringExtra(TYPE_KEY);
        // FeedRequest is offered into a Queue of HashMap, so it is a HashMap subtype, and
        // processNextRequest reads it back with the same three keys.
        pendingRequests.offer(new FeedRequest(this,groupUrl,feedUrl,type));
        processNextRequest();
        // With START_NOT_STICKY the system does not recreate a killed service without a new start
        // intent, so requests still in the in-memory queue are lost.
        return START_NOT_STICKY;
    }

    // Loads the next queued request, or stops the service once the queue is empty.
    final void processNextRequest(){
        HashMap<String,String> nextRequest = pendingRequests.poll();
        if( nextRequest != null ){
            String groupUrl = nextRequest.get(GROUP_URL_KEY);
            String feedUrl = nextRequest.get(FEED_URL_KEY);
            String type = nextRequest.get(TYPE_KEY);
            FeedHttpClient httpClient = (FeedHttpClient) ServiceLocator.instance.getService("HTTP_CLIENT");
            // Any type other than FEED_LIST_TYPE, both content types included, takes the content
            // branch and passes the type on to its callback.
            if( type.equals(FEED_LIST_TYPE) ){
                httpClient.loadFeedList(getApplicationContext(), groupUrl, new FeedListCallback(this,groupUrl));
            }else {
                httpClient.loadFeedContent(groupUrl, feedUrl, new FeedContentCallback(this,type,groupUrl));
            }
        }else{
            this.stopSelf();
        }
    }
}
