package com.sellanix.banner;

import Helpers.Helper;

import android.util.Log;

import com.sellanix.BaseGPApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the banner settings attachment.
 */
public class BannerHelper
{
	public static String TAG = "com.sellanix.banner.BannerHelper";

	public static String LoadBannerSettings()
	{
		File file = new File(BaseGPApplication.AttachmentsFolderPath, "bannersettings.json");
		if (!file.isFile())
			return null;

		try
		{
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		}
		catch (IOException e)
		{
			Helper.oppLog(Log.ERROR, TAG, "LoadBannerSettings: " + e);
			return null;
		}
	}

	public static void buildbannerArrays(JSONObject json, ArrayList<Bannerdata> list, String key)
	{
		list.clear();
		JSONArray entries = json == null ? null : json.optJSONArray(key);
		if (entries == null)
			return;

		for (int i = 0; i < entries.length(); i++)
		{
			Bannerdata data = new Bannerdata();
			data.attachement_id = entries.optJSONObject(i).optInt("id");
			list.add(data);
		}
	}
}
