package com.sellanix.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sellanix.BaseGPApplication;
import com.velsanor.Build13Helper;

import java.util.ArrayList;

/**
 * Shows this orientation's banner images one after another.
 */
public class BannerView extends ImageView
{
	private static Handler handler = null;
	private static Runnable animation = null;

	public BannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void initialise(ArrayList<Bannerdata> portrait, ArrayList<Bannerdata> landscape, Activity activity, String typeAnimation, final double duration)
	{
		stopAnimating();

		ArrayList<Bannerdata> list = BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE ? landscape : portrait;
		final ArrayList<String> paths = new ArrayList<String>();
		for (Bannerdata data : list)
		{
			if (data.url != null && data.url.length() > 0)
				paths.add(BaseGPApplication.AttachmentsFolderPath + "/" + data.url);
		}
		if (paths.size() == 0)
			return;

		handler = new Handler(Looper.getMainLooper());
		animation = new Runnable()
		{
			int index = 0;

			@Override
			public void run()
			{
				Bitmap image = Build13Helper.decodeFile(paths.get(index), 0);
				if (image != null)
					setImageBitmap(image);
				index = (index + 1) % paths.size();

				if (paths.size() > 1 && duration > 0)
					handler.postDelayed(this, (long)(duration * 1000));
			}
		};
		handler.post(animation);
	}

	public static void stopAnimating()
	{
		if (handler != null && animation != null)
			handler.removeCallbacks(animation);
		animation = null;
	}
}
