package com.sellanix.viewcontrollers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sellanix.BaseGPApplication;
import com.velsanor.Build13Helper;

/**
 * Shows the loaded issue's pages one below another.
 */
public class BasePageViewController extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);

		LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		for (String page : BaseGPApplication.getReaderManager().getPages())
		{
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			image.setImageBitmap(Build13Helper.decodeFile(page, 0));
			pages.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		ScrollView scroll = new ScrollView(this);
		scroll.addView(pages);
		setContentView(scroll);
	}
}
