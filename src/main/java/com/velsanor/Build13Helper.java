/*
 * Picks and decodes an issue's cover image for the current orientation: frontL.jpg from the issue
 * folder in landscape, frontP.jpg otherwise. decodeFile reads the file once and decodes the bytes
 * twice, first for the size only and then at a power-of-two reduction. That reduction keeps the
 * result no shorter than the requested height, unless the image itself is shorter.
 */
package com.velsanor;

import Helpers.FileUtilities;
import Helpers.Helper;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPEdition;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Orientation and picture helpers for the build 13 store.
 */
public class Build13Helper
{
	public static String TAG = "com.velsanor.Build13Helper";

	public static boolean isLandscape()
	{
		return BaseGPApplication.getRealOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static String getFileNameFromOrientation(GPEdition issue)
	{
		return isLandscape() ? "frontL.jpg" : "frontP.jpg";
	}

	public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener)
	{
		v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	public static Bitmap decodeCover(GPEdition issue, int maxHeight)
	{
		return decodeFile(issue._getIssueFolder() + "/" + getFileNameFromOrientation(issue), maxHeight);
	}

	public static Bitmap decodeFile(String path, int maxHeight)
	{
		// A missing or empty file yields null, as does a read error below.
		if (!FileUtilities.fileExistsAndIsNotZeroBytes(path, true))
			return null;

		try
		{
			byte[] data = Files.readAllBytes(new File(path).toPath());
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// Doubles the sample size while halving again would still reach maxHeight. A
			// 2000-pixel-high cover with maxHeight 500 goes 1, 2, 4 and stops, since 2000/8 is
			// below 500, and decodes 500 pixels high. A maxHeight of 0 or less keeps full size.
			while (maxHeight > 0 && opts.outHeight / (opts.inSampleSize * 2) >= maxHeight)
				opts.inSampleSize *= 2;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		}
		catch (IOException e)
		{
			Helper.oppLog(Log.ERROR, TAG, "decodeFile: " + e);
			return null;
		}
	}
}
