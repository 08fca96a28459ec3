/*
 * Shows a horizontal, non-scrollable breadcrumb of path segments, each holding a full path and a
 * short display name, kept in order in the adapter's LinkedList. Callers push segments at the end
 * and pop or truncate from the end, and the view forwards each of these to the adapter, which
 * rebuilds the whole list each time. Tapping any segment but the last posts a StringPair of that
 * segment's path and the next one on the message bus, then cuts the list so the tapped segment
 * becomes last. Only the last segment is bound as activated.
 */
package com.gn.codebase.droidfiles.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gn.codebase.adapter.BaseListAdapter;
import com.gn.codebase.adapter.OnSelectionListener;
import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.adapter.FilePathItemAnimator;
import com.gn.codebase.droidfiles.adapter.PathIconDecoration;
import com.gn.codebase.droidfiles.event.StringPair;

import java.util.LinkedList;

public class FilePathRecyclerView extends RecyclerView
{
	private LinearLayoutManager	layoutManager;
	private PathAdapter			adapter;

//	 -----------------------------------------------------
//	 Constructors
//	 -----------------------------------------------------

	public FilePathRecyclerView(Context context)
	{
		this(context, null);
	}

//	 -----------------------------------------------------
	public FilePathRecyclerView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

//	 -----------------------------------------------------
	public FilePathRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setup();
	}

	// -----------------------------------------------------
	// Setup
	// -----------------------------------------------------

	private void setup()
	{
		this.setBackgroundResource(FileResources.color.theme_droid_files_primary);

		// Not reversed, so segment 0 sits at the start edge and new segments appear after it.
		layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

		addItemDecoration(new PathIconDecoration(getContext()));
		setOverScrollMode(OVER_SCROLL_NEVER);

		setLayoutManager(layoutManager);
		setHasFixedSize(true);

		int hPadding = getResources().getDimensionPixelSize(FileResources.dimen.margin_standard);
		// With clipToPadding off, items draw into the side padding instead of being cut at it.
		setPadding(hPadding, 0, hPadding, 0);
		setClipToPadding(false);

		setItemAnimator(new FilePathItemAnimator());
		int animTime = getResources().getInteger(FileResources.integer.activity_anim_time);
		// Adds, changes and moves take a quarter of the activity animation time, for example 400
		// ms gives 100 ms, while removals are instant.
		getItemAnimator().setAddDuration(animTime / 4);
		getItemAnimator().setRemoveDuration(0);
		getItemAnimator().setChangeDuration(animTime / 4);
		getItemAnimator().setMoveDuration(animTime / 4);

		adapter = new PathAdapter(getContext());
		setAdapter(adapter);
	}

	// -----------------------------------------------------
	// Getter / Setter
	// -----------------------------------------------------

	public String popPath()
	{
		// Returns the path of the segment that is last after the removal, not the removed one, so
		// at least two segments must exist.
		return adapter.popLast();
	}

//	 -----------------------------------------------------
	public void truncatePaths(int count)
	{
		adapter.truncate(count);
	}

//	 -----------------------------------------------------
	public void pushPath(String path, String shortName)
	{
		// getItemCount is read after the add, so the scroll targets the new segment.
		adapter.addSegment(path, shortName);

		// scroll to the last segment so its visible
		layoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
	}

//	 -----------------------------------------------------
	public String[] getPaths()
	{
		return adapter.getPaths();
	}

//	 -----------------------------------------------------
	public String[] getShortnames()
	{
		return adapter.getShortnames();
	}

	// -----------------------------------------------------
	// METHODS
	// -----------------------------------------------------

	@Override
	public void scrollTo(int x, int y)
	{
		// stop scroll
		return;
	}

	// -----------------------------------------------------
	// Adapter
	// -----------------------------------------------------

	static public class PathAdapter extends BaseListAdapter implements OnSelectionListener
	{
		private LayoutInflater					inflater;
		private LinkedList<PathSegment>	segments;

//		 -----------------------------------------------------
		public PathAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			segments = new LinkedList<>();

			// Stable ids come from getItemId, which uses PathSegment's inherited identity hash, so
			// two segments with the same path still get separate ids.
			this.setHasStableIds(true);
		}

//		 -----------------------------------------------------
		public PathViewHolder createPathViewHolder(ViewGroup viewGroup, int i)
		{
			return new PathViewHolder(inflater.inflate(FileResources.layout.layout_path_list_item, viewGroup, false), this);
		}

//		 -----------------------------------------------------
		public void addSegment(String path, String shortName)
		{
			segments.add(new PathSegment(path, shortName));
			notifyDataSetChanged();
		}

//		 -----------------------------------------------------
		public String[] getPaths()
		{
			String[] strings = new String[segments.size()];
			for (int i = 0; i < segments.size(); i++)
				strings[i] = segments.get(i).path;
			return strings;
		}

//		 -----------------------------------------------------
		@Override
		public void onSelected(int index)
		{
			// don't pop out if the last item is already selected
			if (index < segments.size() - 1)
			{
				// The guard above ensures index + 1 exists. For segments [a, b, c], tapping 0
				// posts (a, b) and truncate(1) leaves [a].
				String currentPath = segments.get(index).path;
				String futurePath = segments.get(index + 1).path;
				ServiceLocator.instance.getMessageBus().post(new StringPair(currentPath, futurePath));

				truncate(index + 1);
			}
		}

//		 -----------------------------------------------------
		public void truncate(int count)
		{
			int truncateCount = segments.size() - count;

			// Removes positions count through the end: size 4 and count 2 drops positions 2 and 3.
			// A count equal to the size removes nothing, and a count above the size throws
			// IndexOutOfBoundsException.
			segments.subList(count, segments.size()).clear();

			notifyDataSetChanged();
		}

		// -----------------------------------------------------

		public String[] getShortnames()
		{
			String[] strings = new String[segments.size()];
			for (int i = 0; i < segments.size(); i++)
				strings[i] = segments.get(i).shortName;
			return strings;
		}

		public String popLast()
		{
			// An empty list throws NoSuchElementException here, and a list of one leaves index at
			// -1, which makes the get below throw.
			segments.removeLast();
			int index = segments.size() - 1;

			notifyDataSetChanged();

			return segments.get(index).path;
		}

		@Override
		public int getItemCount()
		{
			return segments.size();
		}

		@Override
		public long getItemId(int position)
		{
			return segments.get(position).hashCode();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i)
		{
			((PathViewHolder) viewHolder).nameText.setText(segments.get(i).shortName);
			((PathViewHolder) viewHolder).nameText.setActivated(i == segments.size() - 1);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
		{
			return createPathViewHolder(viewGroup, i);
		}

		/**
		 * Reports taps by adapter position to the listener it is given, which is the owning
		 * adapter.
		 */
		class PathViewHolder extends ViewHolder
		{
			TextView				nameText;
			OnSelectionListener	clickListener;

//			 -----------------------------------------------------
			public PathViewHolder(View itemView, OnSelectionListener clickListener)
			{
				super(itemView);
				nameText = (TextView) itemView.findViewById(FileResources.id.folder_name);
				this.clickListener = clickListener;

				itemView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position = getAdapterPosition();
						// NO_POSITION comes back while the holder's item is being removed or a
						// data change awaits layout, so the tap is dropped.
						if (position == RecyclerView.NO_POSITION)
							return;
						// Activates the tapped view at once, and the rebind after the adapter's
						// notifyDataSetChanged then sets the state from whether the position is
						// last.
						v.setActivated(true);
						PathViewHolder.this.clickListener.onSelected(position);
					}
				});

			}
		}

		class PathSegment
		{
			public String	path;
			public String	shortName;

//			 -----------------------------------------------------
			public PathSegment(String path, String shortName)
			{
				this.path = path;
				this.shortName = shortName;
			}

		}
	}

}
