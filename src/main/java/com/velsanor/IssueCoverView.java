/*
 * Shows an issue's cover for the current orientation, decoded at a reduced size that still covers
 * the screen's pixel height. When no cover file can be read, the image is cleared.
 */
package com.velsanor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sellanix.gp.GPEdition;

/**
 * The large cover of the selected issue.
 */
public class IssueCoverView extends ImageView
{
	public IssueCoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void renderLatestImage(GPEdition issue)
	{
		setImageBitmap(Build13Helper.decodeCover(issue, getResources().getDisplayMetrics().heightPixels));
	}
}
