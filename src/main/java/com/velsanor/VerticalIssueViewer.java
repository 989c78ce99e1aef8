/*
 * Vertical counterpart of HorizontalIssueViewer. The ScrollView holds one vertical LinearLayout
 * that centres tiles across its width and is filled by IIssueViewer.fillStrip. moveScrubberToIssue
 * scrolls so the chosen issue's tile sits at the top.
 */
package com.velsanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sellanix.gp.GPEdition;

import java.util.ArrayList;

/**
 * The landscape cover strip, scrolling up and down.
 */
public class VerticalIssueViewer extends ScrollView implements IIssueViewer
{
	private LinearLayout strip;

	public VerticalIssueViewer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.VERTICAL);
		strip.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(strip);
	}

	@Override
	public void initNewContentScrubber(ArrayList<GPEdition> list)
	{
		IIssueViewer.fillStrip(strip, list);
	}

	@Override
	public void moveScrubberToIssue(GPEdition issue)
	{
		final View tile = IIssueViewer.findTile(strip, issue);
		if (tile == null)
			return;

		// Deferred to a later pass of the UI thread, so getTop() is read after freshly added tiles
		// may have been laid out.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollTo(0, tile.getTop());
			}
		});
	}
}
