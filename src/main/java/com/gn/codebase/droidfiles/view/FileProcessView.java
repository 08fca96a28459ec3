/*
 * Builds a horizontal action bar with a cancel button, a middle area and a second action button.
 * Cancel posts IndexHolder(0) and the action button posts IndexHolder(1) on the message bus. The
 * middle area holds either a centered selection count or a progress layout with a bar plus count
 * and size texts. showSelection shows the count, labels the action button by mode and resets and
 * hides the progress, showIdle hides the count and action button and shows the progress, and
 * updateProgress fills the bar and texts. Every field is assigned in setupViews, so the public
 * methods rely on construction having finished.
 */
package com.gn.codebase.droidfiles.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gn.codebase.core.ServiceLocator;
import com.gn.codebase.droidfiles.FileResources;
import com.gn.codebase.droidfiles.event.IndexHolder;
import com.gn.file.codebase.view.numberprogressbar.NumberProgressBar;

import com.gn.codebase.util.FileSizeFormatter;

public class FileProcessView extends LinearLayout
{
	private FrameLayout	progressContainer;
	private TextView	selectionText;
	private Button		moveButton;
	private Button		cancelButton;

	public FileProcessView(Context context)
	{
		this(context, null);
	}

	public FileProcessView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FileProcessView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setupViews();
	}

	private void setupViews()
	{
		setOrientation(HORIZONTAL);
		setBackgroundColor(ContextCompat.getColor(getContext(), FileResources.color.file_processing_bg));

		int padding = getResources().getDimensionPixelSize(FileResources.dimen.margin_standard_small);
		setPadding(padding, padding, padding, padding);

		Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);

		// The context must be an Activity, otherwise this cast throws ClassCastException.
		LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
		// Inflating with a null parent drops the layout root's XML params, so addView gives the
		// button default wrap-content params.
		cancelButton = (Button) inflater.inflate(FileResources.layout.layout_progress_action_button, null);
		cancelButton.setText(FileResources.string.button_cancel);
		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ServiceLocator.instance.getMessageBus().post(new IndexHolder(0));
			}
		});
		addView(cancelButton);

		progressContainer = new FrameLayout(getContext());

		selectionText = new TextView(getContext());
		selectionText.setTypeface(typeface);
		selectionText.setGravity(Gravity.CENTER);
		// The same params serve both children of the container, so the selection text and the
		// progress layout overlap, each centered.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		progressContainer.addView(selectionText, params);

		View progressLayout = inflater.inflate(FileResources.layout.layout_progress, null);
		// Starts hidden, so only the selection text shows until showIdle runs.
		progressLayout.setVisibility(GONE);
		progressBar = (NumberProgressBar) progressLayout.findViewById(FileResources.id.file_progress);
		countText = (TextView) progressLayout.findViewById(FileResources.id.file_copy_count_progress_text);
		sizeText = (TextView) progressLayout.findViewById(FileResources.id.file_copy_size_progress_text);
		progressContainer.addView(progressLayout, params);

		// Zero width with weight 1 gives the middle container all the space left between the two
		// buttons.
		LinearLayout.LayoutParams params2 = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		addView(progressContainer, params2);

		moveButton = (Button) inflater.inflate(FileResources.layout.layout_progress_action_button, null);
		moveButton.setText(FileResources.string.action_move);
		moveButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ServiceLocator.instance.getMessageBus().post(new IndexHolder(1));
			}
		});
		addView(moveButton);
	}

	// progress bar
	// -----------------------------------------------------
	private NumberProgressBar	progressBar;
	private TextView			countText;
	private TextView			sizeText;

	// -----------------------------------------------------

	public void showIdle()
	{
		setVisibility(VISIBLE);
		selectionText.setVisibility(GONE);

		moveButton.setVisibility(GONE);
		((View) progressBar.getParent()).setVisibility(VISIBLE);
	}

	// -----------------------------------------------------
	public void showSelection(int mode, int count)
	{
		setVisibility(VISIBLE);
		selectionText.setVisibility(VISIBLE);

		// Counts above 1 use the plural string, while 0 and 1 use the singular one.
		selectionText.setText(count > 1 ? String.format(getContext().getString(FileResources.string.items_selected), count) : String.format(getContext().getString(FileResources.string.item_selected), count));

		moveButton.setVisibility(VISIBLE);
		// mode must be 1 or 2, since any other value leaves resId at 0 and setText(0) throws
		// Resources.NotFoundException.
		int resId = 0;
		switch (mode)
		{
			case 1:
				resId = FileResources.string.button_paste;
				break;
			case 2:
				resId = FileResources.string.action_move;
				break;
		}
		moveButton.setText(resId);

		// Clears the old progress so a later showIdle starts from an empty bar.
		progressBar.setMax(0);
		progressBar.setProgress(0);
		countText.setText(null);
		sizeText.setText(null);
		((View) progressBar.getParent()).setVisibility(GONE);
	}

	// -----------------------------------------------------
	public void updateProgress(int count, int all, long size, long sizeAll)
	{
		progressBar.setMax(all);
		progressBar.setProgress(count);

		// A size of 0 stands for sizes still being computed, so the count text shows the
		// calculating string. Otherwise count 3 of 10 shows "3 / 10" beside the formatted byte
		// sizes.
		if (size == 0)
		{
			countText.setText(FileResources.string.files_count_calculating);
			sizeText.setText("");
		}
		else
		{
			countText.setText(count + " / " + all);
			sizeText.setText(FileSizeFormatter.formatSizeOneDecimal(size) + " / " + FileSizeFormatter.formatSizeOneDecimal(sizeAll));
		}
	}

	// -----------------------------------------------------
	public void hideMoveButton()
	{
		// INVISIBLE rather than GONE keeps the button's space, so the middle area does not widen.
		moveButton.setEnabled(false);
		moveButton.setVisibility(INVISIBLE);
	}
}
