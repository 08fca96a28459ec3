/*
 * Shows six rows of facts about one file or folder: name, type, size, modified time, absolute path
 * and write permission. The path comes from the arguments in onCreate, and onCreateView inflates
 * the list only if that path exists. onActivityCreated builds the values, then either attaches a
 * DetailAdapter or shows a toast and finishes the activity. For a non-empty folder, buildDetails
 * starts a FolderSizeTask that sums file lengths off the main thread and later overwrites the size
 * row through the adapter. onDestroy cancels that task.
 */
package com.gn.codebase.droidfiles.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.io.FilenameUtils;

import com.gn.codebase.adapter.BaseListAdapter;
import android.support.v7.widget.DividerItemDecoration;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.util.FileSizeFormatter;
import com.gn.codebase.util.TimeUtils;

import java.io.File;

public class FileDetailFragment extends Fragment {
	private String path;
	private RecyclerView recyclerView;
	/**
	 * Set only for a non-empty folder and otherwise left null, which is why onDestroy checks it.
	 */
	private FolderSizeTask sizeTask;
	
	/**
	 * The path is stored under KEY_PATH, which onCreate reads back.
	 */
	public static FileDetailFragment newInstance(String path) {
		FileDetailFragment fragment = new FileDetailFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("KEY_PATH", path);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	public FileDetailFragment() { }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			path = getArguments().getString("KEY_PATH");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		
		// Requires path to have come from the arguments; new File throws NullPointerException on a
		// null path.
		File file = new File(path);
		// For a missing path the view is null, and onActivityCreated then gets null details and
		// never touches recyclerView.
		if (file.exists()) {
			view = inflater.inflate(FileResources.layout.fragment_shortcut, container, false);
			recyclerView = (RecyclerView) view.findViewById(android.R.id.list);
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerView.setHasFixedSize(true);
			// 1 equals DividerItemDecoration.VERTICAL, which draws a divider between stacked rows.
			recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
		}
		
		return view;
	}
	
	/**
	 * Returns the values in the same order as DetailAdapter.titleIds, with index 2 as the size
	 * that updateSize later overwrites; returns null if the path does not exist.
	 */
	private String[] buildDetails(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		} else {
			String fileName = file.getName();
			String fileType;
			String fileSize;
			String permission;
			
			if (file.isDirectory()) {
				fileType = getString(FileResources.string.file_detail_folder);
			} else {
				// A file's type is its extension, so "report.pdf" gives "pdf" and a name without a
				// dot gives an empty string.
				fileType = FilenameUtils.getExtension(fileName);
			}
			
			if (file.isFile()) {
				fileSize = FileSizeFormatter.formatSizeOneDecimal(file.length());
			} else {
				// listFiles returns null when the directory cannot be read; that case is shown the
				// same as an empty folder, and no task is started.
				File[] files = file.listFiles();
				if (files == null || files.length <= 0){
					fileSize = getString(FileResources.string.file_detail_empty);
				} else {
					// Folder size is computed in the background and filled in later
					fileSize = getString(FileResources.string.file_detail_loading_size);
					// The task is kept in a field so onDestroy can cancel it; its result replaces
					// the loading text in row 2.
					sizeTask = new FolderSizeTask();
					sizeTask.execute(file);
				}
			}
			
			if (file.canWrite()) {
				permission = getString(FileResources.string.file_detail_read_write);
			} else {
				permission = getString(FileResources.string.file_detail_read_only);
			}
			
			return new String[]{file.getName(), fileType, fileSize, 
					TimeUtils.formatInstallTime(getActivity(), file.lastModified()), 
					file.getAbsolutePath(), permission};
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so recyclerView exists whenever the path existed at that point.
		String[] details = buildDetails(path);
		if (details == null) {
			Toast.makeText(getActivity(), 
					String.format(getString(FileResources.string.file_not_exist), 
							getString(FileResources.string.file_detail_folder)), Toast.LENGTH_SHORT).show();
			// This closes the whole hosting activity, not just this fragment.
			getActivity().finish();
		} else {
			recyclerView.setAdapter(new DetailAdapter(getActivity(), details));
		}
	}
	
	class FolderSizeTask extends AsyncTask<File, Void, Long> {
		// Sums file lengths recursively, stopping early when cancelled
		private long fileSize(File file) {
			long sum = 0;
 			if (file.exists()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (File f : files) {
						// Checked before each entry, so cancel(true) stops the walk early; after
						// cancellation AsyncTask skips onPostExecute, so a partial sum is never
						// shown.
						if (isCancelled()) {
							return sum;
						}
						if (f.exists()) {
							if (f.isFile()) {
								sum += f.length();
							} else {
								sum += fileSize(f);
							}
						}
					}
				}
			}
			
			return sum;
		}
		
		@Override
		protected Long doInBackground(File... files) {
			// Only the first argument is measured.
			return fileSize(files[0]);
		}
		
		@Override
		protected void onPostExecute(Long size) {
			showSize(size);
		}
		
		/**
		 * Runs on the main thread and expects the adapter set in onActivityCreated to be a
		 * DetailAdapter.
		 */
		protected void showSize(Long size) {
			((DetailAdapter)recyclerView.getAdapter()).updateSize(size.longValue());
		}
	}
	
	@Override
	public void onDestroy() {
		if (sizeTask != null) {
			sizeTask.cancel(true);
		}
		
		super.onDestroy();
	}
	
	private static class DetailAdapter extends BaseListAdapter {
		/**
		 * Row titles in the same order as the array from buildDetails; its length of six sets the
		 * row count.
		 */
		private static int[] titleIds = new int[]{
			FileResources.string.file_detail_title,
			FileResources.string.file_detail_type,
			FileResources.string.file_detail_size,
			FileResources.string.file_detail_date,
			FileResources.string.file_detail_path,
			FileResources.string.file_detail_permission,
		};
		private String[] details;
		private LayoutInflater inflater;
		
		public DetailAdapter(Activity activity, String[] details) {
			this.inflater = LayoutInflater.from(activity);
			this.details = details;
			setHasStableIds(true);
		}
		
		/**
		 * Index 2 is the size row; notifyItemChanged rebinds only that row.
		 */
		public void updateSize(long fileSize) {
			details[2] = FileSizeFormatter.formatSizeOneDecimal(fileSize);
			notifyItemChanged(2);
		}

		@Override
		public int getItemCount() {
			return titleIds.length;
		}
		
		@Override
		public long getItemId(int position) {
			// Rows are fixed, so the position serves as a stable id.
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// All rows share one layout, so a single view type is returned.
			return 1;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof DetailViewHolder) {
				((DetailViewHolder)holder).titleView.setText(titleIds[position]);
				((DetailViewHolder)holder).valueView.setText(details[position]);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new DetailViewHolder(inflater.inflate(FileResources.layout.layout_list_item_file_detail, parent, false));
		}
		
		static class DetailViewHolder extends RecyclerView.ViewHolder {
			TextView titleView;
			TextView valueView;

			public DetailViewHolder(View itemView) {
				super(itemView);
				// The primary text view holds the title and the secondary one holds the value.
				titleView = (TextView) itemView.findViewById(FileResources.id.list_item_primary);
				valueView = (TextView) itemView.findViewById(FileResources.id.list_item_secondary);
			}
		}
	}
}
