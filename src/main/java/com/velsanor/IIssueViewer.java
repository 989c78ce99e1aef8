/*
 * Declares the two calls an issue strip answers and shares their work. fillStrip rebuilds a
 * LinearLayout with one fixed-size tile per issue, and findTile finds a tile again by the issue ID
 * stored in its tag. A tile shows the decoded cover when one can be read, and otherwise the
 * issue's cleaned name. Tapping a tile broadcasts a jump to that issue.
 */
package com.velsanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellanix.gp.GPEdition;
import com.sellanix.views.GeneralHelper;

import java.util.ArrayList;

/**
 * A scrolling strip of issue covers; choosing one jumps the store to that issue.
 */
public interface IIssueViewer
{
	void initNewContentScrubber(ArrayList<GPEdition> list);

	void moveScrubberToIssue(GPEdition issue);

	static void fillStrip(LinearLayout strip, ArrayList<GPEdition> list)
	{
		// Old tiles go first, so a null list leaves the strip empty.
		strip.removeAllViews();
		if (list == null)
			return;

		Context context = strip.getContext();
		float density = context.getResources().getDisplayMetrics().density;
		// Tile sizes are in dp scaled by screen density. Portrait tiles are 80 by 110 dp, so at
		// density 2 they are 160 by 220 pixels with 12-pixel margins.
		int w = (int)((Build13Helper.isLandscape() ? 100 : 80) * density);
		int h = (int)((Build13Helper.isLandscape() ? 72 : 110) * density);
		int m = (int)(6 * density);

		for (final GPEdition issue : list)
		{
			if (issue == null)
				continue;

			View tile;
			Bitmap cover = Build13Helper.decodeCover(issue, h);
			if (cover != null)
			{
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				image.setImageBitmap(cover);
				tile = image;
			}
			else
			{
				TextView text = new TextView(context);
				text.setText(GeneralHelper.cleanName(issue.name));
				text.setGravity(Gravity.CENTER);
				text.setTextColor(Color.DKGRAY);
				text.setBackgroundColor(Color.LTGRAY);
				text.setTextSize(12);
				tile = text;
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
			params.setMargins(m, m, m, m);
			tile.setLayoutParams(params);
			// findTile matches on this tag, so it must stay the boxed issue ID.
			tile.setTag(issue.issueID);
			tile.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Build13MessageHelper.sendJumpToIssue(issue.issueID);
				}
			});
			strip.addView(tile);
		}
	}

	static View findTile(LinearLayout strip, GPEdition issue)
	{
		for (int i = 0; i < strip.getChildCount(); i++)
		{
			View tile = strip.getChildAt(i);
			if (issue != null && Integer.valueOf(issue.issueID).equals(tile.getTag()))
				return tile;
		}
		return null;
	}
}
