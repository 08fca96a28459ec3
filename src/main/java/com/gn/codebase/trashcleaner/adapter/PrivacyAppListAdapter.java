/*
 * Lists installed apps that keep user history, plus a saved Wi-Fi entry on older Android versions,
 * and opens the matching history or settings screen when a row is tapped. The constructor filters
 * a fixed package list down to the installed ones. Each view holder forwards clicks to
 * onItemClick, which maps the package id to an intent and launches it through the stored context.
 * Rows are bound with the app icon and a title resource from packageTitles.
 */
package com.gn.codebase.trashcleaner.adapter;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.trashcleaner.R;
import com.gn.codebase.trashcleaner.activity.SavedWifiActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivacyAppListAdapter extends BaseListAdapter implements OnItemClickListener {
    /**
     * Candidate packages in display order. Only the installed ones reach the list.
     */
    private static final String[] privacyPackages =
            {
                    "com.android.dialer",
                    "com.android.mms",
                    "com.android.vending",
                    "com.google.android.gms",
                    "com.google.android.googlequicksearchbox",
                    "com.google.android.youtube",
                    "com.android.chrome",
                    "com.android.providers.downloads",
            };


    /**
     * Title string for each list id, including "wifi", which is not a package. onBindViewHolder
     * looks up every row here, so a new entry in either list needs a title.
     */
    private static final HashMap<String, Integer> packageTitles = new HashMap<String, Integer>()
    {{
        put("com.android.dialer", R.string.history_call_log);
        put("com.android.mms", R.string.history_messages);
        put("com.android.vending", R.string.history_google_play);
        put("com.google.android.gms", R.string.history_google_play_service);
        put("com.google.android.googlequicksearchbox", R.string.history_google_search);
        put("com.google.android.youtube", R.string.history_youtube);
        put("com.android.chrome", R.string.history_chrome);
        put("com.android.providers.downloads", R.string.history_download);
        put("wifi", R.string.history_wifi);
    }};

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> packages;
    private PackageManager packageManager;

    /**
     * Each known id builds its own intent. YouTube is handled separately because it tries two
     * activities, and unknown ids do nothing. Launch failures such as a missing activity are
     * caught and only logged.
     */
    @Override
    public void onItemClick(int position)
    {
        Intent intent = null;

        String packageId = packages.get(position);

        if (packageId.equals("com.android.dialer"))
        {
            intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType(CallLog.Calls.CONTENT_TYPE);
        }
        else if (packageId.equals("com.android.mms"))
        {
            intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
        }
        else if (packageId.equals("com.android.vending"))
        {
            intent = new Intent();
            intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.SettingsActivity"));
        }
        else if (packageId.equals("com.google.android.gms"))
        {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName("com.google.android.gms", "com.google.android.gms.app.settings.ManageSpaceActivity"));
        }
        else if (packageId.equals("com.google.android.googlequicksearchbox"))
        {
            intent = new Intent("android.search.action.SEARCH_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        else if (packageId.equals("com.google.android.youtube"))
        {
            openYoutubeSettings(context);
            return;
        }
        else if (packageId.equals("com.android.chrome"))
        {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://history.google.com"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");
        }
        else if (packageId.equals("com.android.providers.downloads"))
        {
            intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        }
        else if (packageId.equals("wifi") )
        {
            intent = new Intent(context, SavedWifiActivity.class);
        }
        else
        {
            return;
        }

        try
        {
            context.startActivity(intent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Tries the phone settings activity first. If that start throws, it tries the tablet one, and
     * a second failure is ignored.
     */
    public void openYoutubeSettings(Context context)
    {
        Intent intent = new Intent();
        intent.addCategory("android.intent.category.DEVELOPMENT_PREFERENCE");

        try
        {
            intent.setComponent(new ComponentName("com.google.android.youtube", "com.google.android.youtube.SettingsActivity"));
            context.startActivity(intent);
        }
        catch (Exception e)
        {
            try
            {
                intent.setComponent(new ComponentName("com.google.android.youtube", "com.google.android.youtube.app.tablet.SettingsActivity"));
                context.startActivity(intent);
            }
            catch (Exception ex)
            {

            }
        }
    }

    static class PrivacyAppViewHolder  extends RecyclerView.ViewHolder
    {
        private OnItemClickListener listener;
        ImageView icon;
        TextView title;

        public PrivacyAppViewHolder(View itemView, PrivacyAppListAdapter listener) {
            super(itemView);
            this.listener = listener;

            icon = itemView.findViewById(R.id.list_item_trash_privacy_icon);
            title = itemView.findViewById(R.id.list_item_trash_privacy_title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the row has no adapter position, for example during a
                    // removal animation.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        PrivacyAppViewHolder.this.listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    public PrivacyAppListAdapter(Context context)
    {
        this.context = context;
        this.packages = new ArrayList<String>();
        this.inflater = LayoutInflater.from(context);
        // Stable ids come from getItemId, which hashes the package id string.
        setHasStableIds(true);
        packageManager = context.getPackageManager();

        // getPackageInfo throws NameNotFoundException for a package that is not installed, which
        // keeps it out of the list.
        for (String pkg : privacyPackages)
        {
            try
            {
                packageManager.getPackageInfo(pkg, 0);
                packages.add(pkg);
            }
            catch (PackageManager.NameNotFoundException ex)
            {

            }
        }

        // The Wi-Fi row is added only below Android M (API 23).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            packages.add("wifi");
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public long getItemId(int position)
    {
        return packages.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Drawable icon = null;

        String packageId = packages.get(position);

        if (packageId.equals("wifi"))
        {
            icon = ContextCompat.getDrawable(context, R.drawable.history_wifi) ;
        }
        else
        {
            // If the package was removed after construction, the icon stays null and the image
            // view is cleared.
            try {
                icon = packageManager.getApplicationIcon(packageId);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        ((PrivacyAppViewHolder)holder).icon.setImageDrawable(icon);
        ((PrivacyAppViewHolder)holder).title.setText(packageTitles.get(packageId));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new PrivacyAppViewHolder(inflater.inflate(R.layout.layout_list_item_manual, parent, false), PrivacyAppListAdapter.this);
    }
}
