package JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads from JSON text and objects.
 */
public class JSONUtils
{
	public static JSONObject getJSONObject(String json)
	{
		try
		{
			return new JSONObject(json);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	public static String getJSONString(JSONObject json, String key)
	{
		return json == null ? "" : json.optString(key, "");
	}

	public static double getJSONDouble(JSONObject json, String key)
	{
		return json == null ? 0 : json.optDouble(key, 0);
	}
}
