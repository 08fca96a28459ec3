package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The news part's one HTTP client (the locator's "HTTP_CLIENT"). Requests run on a small pool and
 * report on the main thread. Feed and page requests are tagged by their group URL, image requests
 * by the tag their caller gives (a screen), so cancel(tag), cancelRequests(context) and
 * cancelAll() drop them; a cancelled request reports nothing.
 */
public class FeedHttpClient {

    /**
     * Told on the main thread how a request ended; url is the address that was requested.
     */
    public interface Callback {
        void onResponse(String url, String body);

        void onFailure(String url);
    }

    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "feed-http");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Request> requests = new ArrayList<>();

    /**
     * Fetches a group's feed. The context is the caller's; the request is tagged by the group.
     */
    public void loadFeedList(Context context, String groupUrl, Callback callback) {
        enqueue(new Request(groupUrl, groupUrl, callback, null));
    }

    /**
     * Fetches the page of one item of a group.
     */
    public void loadFeedContent(String groupUrl, String feedUrl, Callback callback) {
        enqueue(new Request(groupUrl, feedUrl, callback, null));
    }

    /**
     * Shows the image at url in view, unless the view has been given another URL (through its
     * tag) by the time the image arrives.
     */
    public void loadImage(Object tag, String url, ImageView view) {
        view.setTag(url);
        enqueue(new Request(tag, url, null, view));
    }

    public void cancel(Object tag) {
        synchronized (requests) {
            Iterator<Request> it = requests.iterator();
            while (it.hasNext()) {
                Request request = it.next();
                if (request.tag.equals(tag)) {
                    request.cancelled = true;
                    it.remove();
                }
            }
        }
    }

    public void cancelRequests(Context context) {
        cancel(context);
    }

    public void cancelAll() {
        synchronized (requests) {
            for (Request request : requests) {
                request.cancelled = true;
            }
            requests.clear();
        }
    }

    private void enqueue(Request request) {
        synchronized (requests) {
            requests.add(request);
        }
        executor.execute(request);
    }

    private static byte[] fetch(String url, String[] charset) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            String type = connection.getContentType();
            if (type != null && type.toLowerCase().contains("charset=")) {
                charset[0] = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
            }
            InputStream in = connection.getInputStream();
            try {
                return IOUtils.toByteArray(in);
            } finally {
                IOUtils.closeQuietly(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private final class Request implements Runnable {
        final Object tag;
        final String url;
        final Callback callback;
        final ImageView view;
        volatile boolean cancelled;

        Request(Object tag, String url, Callback callback, ImageView view) {
            this.tag = tag;
            this.url = url;
            this.callback = callback;
            this.view = view;
        }

        @Override
        public void run() {
            String body = null;
            Bitmap bitmap = null;
            if (!cancelled) {
                try {
                    String[] charset = { "UTF-8" };
                    byte[] bytes = fetch(url, charset);
                    if (view != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } else {
                        body = new String(bytes, Charset.isSupported(charset[0]) ? charset[0] : "UTF-8");
                    }
                } catch (Exception ignored) {
                }
            }
            final String result = body;
            final Bitmap image = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (requests) {
                        requests.remove(Request.this);
                    }
                    if (cancelled) {
                        return;
                    }
                    if (view != null) {
                        if (image != null && url.equals(view.getTag())) {
                            view.setImageBitmap(image);
                        }
                    } else if (result != null) {
                        callback.onResponse(url, result);
                    } else {
                        callback.onFailure(url);
                    }
                }
            });
        }
    }
}
