package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.gn.codebase.core.ServiceLocator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Reads what FeedHttpClient fetched into feed_info. A group's feed is RSS 2.0: each item gives
 * title, link, description, pubDate and an image (an image enclosure, media:content or
 * media:thumbnail, else the first image of the description). An item's page gives its article:
 * the page's first article element, else its body, kept as HTML with whole addresses for the
 * detail screen.
 */
public class FeedLoader {
    private final ContentResolver resolver;

    public FeedLoader(Context context) {
        resolver = context.getContentResolver();
    }

    private static Uri feedUri() {
        return Uri.parse(ServiceLocator.instance.getDatabaseUri().get("CONTENT_URI_KEY_FEED"));
    }

    /**
     * Stores the feed's items whose link is not stored yet, as items of the group. Returns the
     * items stored, or null when the text is not an RSS feed.
     */
    public ArrayList<FeedItem> saveFeedList(String groupUrl, String xml) {
        Document doc = Jsoup.parse(xml, groupUrl, Parser.xmlParser());
        if (doc.selectFirst("channel") == null) {
            return null;
        }
        ArrayList<FeedItem> added = new ArrayList<>();
        HashSet<String> links = new HashSet<>();
        for (Element item : doc.select("item")) {
            String link = childText(item, "link");
            if (TextUtils.isEmpty(link) || !links.add(link) || isStored(link)) {
                continue;
            }
            FeedItem feed = new FeedItem(groupUrl);
            feed.setLink(link);
            feed.setTitle(childText(item, "title"));
            feed.setDescription(childText(item, "description"));
            feed.setTimestamp(parseDate(childText(item, "pubDate")));
            feed.setImage(itemImage(item, feed.getDescription(), link));
            added.add(feed);
        }
        if (!added.isEmpty()) {
            ContentValues[] values = new ContentValues[added.size()];
            for (int i = 0; i < values.length; i++) {
                FeedItem feed = added.get(i);
                values[i] = new ContentValues();
                values[i].put("title", feed.getTitle());
                values[i].put("link", feed.getLink());
                values[i].put("feed_group", groupUrl);
                values[i].put("description", feed.getDescription());
                values[i].put("image", feed.getImage());
                values[i].put("timestamp", feed.getTimestamp());
                values[i].put("favourite", 0);
            }
            resolver.bulkInsert(feedUri(), values);
        }
        return added;
    }

    /**
     * Stores the article of the page at link as that item's full_description; an item without an
     * image takes the article's first one. Returns the item (id, link, title, image), or null when
     * no item has that link.
     */
    public FeedItem saveFeedContent(String link, String html) {
        Document page = Jsoup.parse(html, link);
        Element article = page.selectFirst("article");
        if (article == null) {
            article = page.body();
        }
        // Shown away from its page, the article keeps its addresses whole.
        for (Element e : article.select("[src], [data-original], [href]")) {
            for (String attr : new String[] { "src", "data-original", "href" }) {
                if (!e.attr(attr).isEmpty()) {
                    e.attr(attr, e.absUrl(attr));
                }
            }
        }
        Cursor cursor = resolver.query(feedUri(), new String[] { "_id", "title", "feed_group", "image" },
                "link=?", new String[] { link }, null);
        if (cursor == null) {
            return null;
        }
        FeedItem feed = null;
        if (cursor.moveToFirst()) {
            feed = new FeedItem(cursor.getString(cursor.getColumnIndex("feed_group")));
            feed.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            feed.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            feed.setLink(link);
            feed.setImage(cursor.getString(cursor.getColumnIndex("image")));
            feed.setFullDescription(article.html());
        }
        cursor.close();
        if (feed == null) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("full_description", feed.getFullDescription());
        if (feed.getImage() == null) {
            feed.setImage(firstImage(article));
            cv.put("image", feed.getImage());
        }
        resolver.update(feedUri(), cv, "link=?", new String[] { link });
        return feed;
    }

    private boolean isStored(String link) {
        Cursor cursor = resolver.query(feedUri(), new String[] { "_id" }, "link=?", new String[] { link }, null);
        if (cursor == null) {
            return false;
        }
        boolean stored = cursor.getCount() > 0;
        cursor.close();
        return stored;
    }

    private static String childText(Element item, String tag) {
        Element child = item.selectFirst(tag);
        return child != null ? child.text().trim() : null;
    }

    private static String itemImage(Element item, String description, String link) {
        Element enclosure = item.selectFirst("enclosure[type^=image]");
        if (enclosure != null && !enclosure.attr("url").isEmpty()) {
            return enclosure.absUrl("url");
        }
        Element media = item.selectFirst("media|content[url], media|thumbnail[url]");
        if (media != null && !media.attr("url").isEmpty()) {
            return media.absUrl("url");
        }
        return description != null ? firstImage(Jsoup.parse(description, link)) : null;
    }

    // A lazy image keeps its address in data-original.
    private static String firstImage(Element html) {
        for (Element img : html.select("img")) {
            // An empty attribute would resolve to the page's own address.
            String attr = !img.attr("src").isEmpty() ? "src" : "data-original";
            if (!img.attr(attr).isEmpty()) {
                return img.absUrl(attr);
            }
        }
        return null;
    }

    // RFC 822 dates as RSS gives them; an item without a readable date counts as new now.
    private static long parseDate(String date) {
        if (date != null) {
            try {
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(date).getTime() / 1000L;
            } catch (ParseException ignored) {
            }
        }
        return System.currentTimeMillis() / 1000L;
    }
}
