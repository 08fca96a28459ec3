/*
 * Lists a storage root and six standard folders under it, each with a title, an icon, a used size
 * and, for the root, total capacity. buildStorageItems creates those entries, stores the root's
 * used bytes in the preference store under its path, and starts StorageSizeService once for each
 * folder. refreshSizes, run on every resume, copies the per-path values in the preference store
 * into the items. NameSize events from the message bus update single items by name. The fragment
 * registers with the bus in onCreate and unregisters in onDestroy.
 */
package com.gn.codebase.droidfiles.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.customview.decoration.ItemDividerDecoration;
import com.gn.codebase.customview.header.AdapterWrapper;
import com.gn.codebase.customview.header.DecorationPosition;
import com.gn.codebase.droidfiles.R;
import com.gn.codebase.droidfiles.adapter.HeaderAdapter;
import com.gn.codebase.droidfiles.adapter.StorageListAdapter;
import com.gn.codebase.droidfiles.event.NameSize;
import com.gn.codebase.droidfiles.model.FileItemExtra;
import com.gn.codebase.droidfiles.search.UsageTracker;
import com.gn.codebase.droidfiles.service.StorageSizeService;
import com.gn.codebase.util.StorageHelper;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

public class StorageFragment extends Fragment {
    /**
     * The three arrays are parallel by index and each has seven entries. Index 0, the empty name,
     * stands for the root itself, and the rest are folders under it.
     */
    private final static String[] folderNames = new String[] { "",
            "DCIM", "Pictures", "Music", "Movies", "Documents", "Download",
    };
    private final static int[] categoryTitles = new int[] { R.string.phone_storage, R.string.category_camera, R.string.category_pics  , R.string.category_music, R.string.category_movie, R.string.category_doc, R.string.category_download };
    private final static int[] categoryIcons = new int[] { R.drawable.ic_storage_phone, R.drawable.ic_storage_camera, R.drawable.ic_storage_picture, R.drawable.ic_storage_music, R.drawable.ic_storage_movie, R.drawable.ic_storage_document, R.drawable.ic_storage_download };


    /**
     * Read from the arguments in onCreate; buildStorageItems needs both before the list is built.
     */
    private String rootPath;
    private boolean isSdCard;
    private RecyclerView storageList;
    private ItemDividerDecoration itemDecoration;
    private StorageListAdapter adapter;


    /**
     * The path and the SD flag travel in the arguments Bundle under STORAGE_PATH and
     * STORAGE_IS_SD.
     */
    public static StorageFragment newInstance(String path, boolean isSdCard) {
        StorageFragment fragment = new StorageFragment();

        Bundle args = new Bundle();
        args.putString("STORAGE_PATH", path);
        args.putBoolean("STORAGE_IS_SD", isSdCard);
        fragment.setArguments(args);

        return fragment;
    }

    private ArrayList<FileItemExtra> buildStorageItems() {
        ArrayList<FileItemExtra> items = new ArrayList<>();

        // Walking backwards while inserting at index 0 leaves the list in array order: Download
        // goes in first, and the root ends up at the front.
        for (int i = folderNames.length - 1; i >= 0; i--) {
            FileItemExtra item = new FileItemExtra();
            item.name = folderNames[i];
            // mimeType carries the display title here, not a MIME type.
            item.mimeType = getString(categoryTitles[i]);
            item.type = categoryIcons[i];

            // The root's size value, read via stat(1), is saved under rootPath, where refreshSizes
            // reads it back. stat(0) goes into totalSize.
            if (i == 0) {
                item.path = rootPath;
                long used = 0;
                // For an SD card, the root's icon and title are replaced, and the size figures
                // come from the SD card instead of primary storage.
                if (isSdCard) {
                    item.type = R.drawable.ic_storage_sd;
                    item.mimeType = getString(R.string.sd_storage);
                    used = StorageHelper.getInstance(getActivity().getApplicationContext()).getSdCardStat(1);
                    item.totalSize = StorageHelper.getInstance(getActivity().getApplicationContext()).getSdCardStat(0);
                } else {
                    used = StorageHelper.getInstance(getActivity().getApplicationContext()).getPrimaryStat(1);
                    item.totalSize = StorageHelper.getInstance(getActivity().getApplicationContext()).getPrimaryStat(0);
                }
                ServiceLocator.instance.getPreferenceStore().putLong(rootPath, used);
            } else {
                // Folders get -1 as total size because they have no capacity of their own; only
                // the root shows one.
                item.totalSize = -1L;
                item.path = rootPath + "/" + item.name;

                // One service start per folder; the root's size is already known, so it gets none.
                Intent intent = new Intent(getActivity(), StorageSizeService.class);
                intent.putExtra("KEY_PATH", item.path);
                getActivity().startService(intent);
            }

            // Each path, the root included, is added to UsageTracker's trackedKeys.
            UsageTracker.INSTANCE.trackedKeys.add(item.path);
            // mkdirs creates a missing folder so every listed entry exists on disk; it does
            // nothing for folders already present.
            new File(item.path).mkdirs();
            items.add(0, item);
        }

        return items;
    }

    @Subscribe
    public void onStorageSizeCalculated(final NameSize sizeEvent) {
        // Posts to the UI thread, so the adapter is only touched there, whatever thread posted the
        // event.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter matches the event by name, not by path.
                adapter.updateItemSize(sizeEvent.name, sizeEvent.size);
            }
        });
    }

    public void refreshSizes() {
        for (FileItemExtra item : adapter.getItems()) {
            // A path with nothing stored reads as 0, so a folder shows zero until a size has been
            // saved under its path.
            item.size = ServiceLocator.instance.getPreferenceStore().getLong(item.path, 0L);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            rootPath = getArguments().getString("STORAGE_PATH");
            isSdCard = getArguments().getBoolean("STORAGE_IS_SD");
        }
        // Registered here and unregistered in onDestroy, so events can arrive whenever the
        // fragment exists, including while its view is gone.
        ServiceLocator.instance.getMessageBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage_list, container, false);
        storageList = (RecyclerView) view.findViewById(R.id.storage_list);
        storageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        storageList.setHasFixedSize(true);
        // Turning off the item animator means size updates redraw rows without change animations.
        storageList.setItemAnimator(null);

        // The same items list backs both the row adapter and the header adapter used for the
        // divider decoration.
        ArrayList<FileItemExtra> items = buildStorageItems();
        adapter = new StorageListAdapter(getActivity(), items);
        AdapterWrapper wrapper = new AdapterWrapper(storageList, new HeaderAdapter(getActivity(), items), false);
        itemDecoration = new ItemDividerDecoration(getActivity(), wrapper, false, DecorationPosition.UnderItems);
        itemDecoration.setAdapter(adapter);
        storageList.addItemDecoration(itemDecoration);
        storageList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceLocator.instance.getMessageBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView has built the adapter, so stored sizes are re-read each time the
        // fragment comes back to the front.
        refreshSizes();
    }
}
