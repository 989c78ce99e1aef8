/*
 * A HorizontalScrollView holding one horizontal LinearLayout, which IIssueViewer.fillStrip fills
 * with cover tiles. moveScrubberToIssue scrolls so the chosen issue's tile sits at the left edge.
 */
package com.velsanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.sellanix.gp.GPEdition;

import java.util.ArrayList;

/**
 * The portrait cover strip, scrolling sideways.
 */
public class HorizontalIssueViewer extends HorizontalScrollView implements IIssueViewer
{
	private LinearLayout strip;

	public HorizontalIssueViewer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		strip = new LinearLayout(context);
		strip.setOrientation(LinearLayout.HORIZONTAL);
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

		// Posted, so getLeft() is read later on the UI thread rather than at once, while newly
		// added tiles may not yet be laid out.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollTo(tile.getLeft(), 0);
			}
		});
	}
}
