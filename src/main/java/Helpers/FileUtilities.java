package Helpers;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtilities
{
	public static String TAG = "Helpers.FileUtilities";

	/**
	 * Makes <filesDir>/<name> and returns its path.
	 */
	public static String createFolder(Context context, String name)
	{
		File dir = new File(context.getFilesDir(), name);
		dir.mkdirs();
		return dir.getPath();
	}

	public static boolean fileExistsAndIsNotZeroBytes(String path, boolean flag)
	{
		File f = new File(path);
		return f.isFile() && f.length() > 0;
	}

	public static boolean fileExistsAndIsNotZeroBytes(String folder, String name, boolean flag)
	{
		return fileExistsAndIsNotZeroBytes(new File(folder, name).getPath(), flag);
	}

	public static boolean deleteFileFromDisc(String path)
	{
		return new File(path).delete();
	}

	public static boolean deleteFileFromDisc(String folder, String name)
	{
		return deleteFileFromDisc(new File(folder, name).getPath());
	}

	public static boolean deleteDirectory(String path)
	{
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory())
					deleteDirectory(f.getPath());
				else
					f.delete();
			}
		}
		return dir.delete();
	}

	/**
	 * Fetches the url into the file. On failure no partial file is left.
	 */
	public static boolean FileToStorage(String url, String path, Object unused, boolean flag)
	{
		File file = new File(path);
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + url);
			file.getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file))
			{
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			}
			return true;
		}
		catch (Exception e)
		{
			Helper.oppLog(Log.ERROR, TAG, "FileToStorage failed: " + e);
			file.delete();
			return false;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

	public static boolean FileToStorage(String url, String folder, String name, Object unused, boolean flag)
	{
		return FileToStorage(url, new File(folder, name).getPath(), unused, flag);
	}
}
