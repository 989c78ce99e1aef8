/*
 * Searches the issue list that NewBaseStoreViewController currently shows, rerunning on every edit
 * of the text field and listing matches in a ListView built in code. results and the adapter are
 * filled side by side, so a tapped row's position indexes the same issue in results. Choosing a
 * row broadcasts a jump-from-search message carrying the issue ID to the store, then dismisses the
 * dialog.
 */
package com.velsanor.search;

import Helpers.Helper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPEdition;
import com.sellanix.viewcontrollers.MessageTypes;
import com.velsanor.NewBaseStoreViewController;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the issues of the store's tab shown whose name or description contains the typed text;
 * choosing one tells the store to jump to it.
 */
public class SearchDialog extends Dialog
{
	public static String TAG = "com.velsanor.search.SearchDialog";
	/**
	 * Kept in step with adapter: search clears and appends to both together.
	 */
	private ArrayList<GPEdition> results = new ArrayList<GPEdition>();
	private ArrayAdapter<String> adapter;

	public SearchDialog(Context context, int themeResId, Object unused)
	{
		super(context, themeResId);
		setTitle("Search");

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText searchText = new EditText(context);
		searchText.setSingleLine(true);
		searchText.setHint("Search issues");
		layout.addView(searchText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ListView listView = new ListView(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		searchText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Every change, including clearing the field, reruns the search from scratch.
				search(s.toString());
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Works because results holds issues in the same order as the adapter's rows.
				GPEdition issue = results.get(position);
				Helper.oppLog(Log.DEBUG, TAG, "jump to issue " + issue.issueID);
				Intent i = new Intent(NewBaseStoreViewController.MSG_TYPE).putExtra("msg_type", MessageTypes.MSG_JUMP_TO_FROM_SEARCH).putExtra("issue_id", issue.issueID);
				BaseGPApplication.getAppContext().sendBroadcast(i);
				dismiss();
			}
		});
	}

	private void search(String text)
	{
		results.clear();
		adapter.clear();
		// Trimmed and lower-cased with Locale.ROOT, as contains does to each value, so matching
		// ignores case and surrounding spaces: " PENSION " becomes "pension". Blank text lists
		// nothing.
		String query = text.trim().toLowerCase(Locale.ROOT);
		ArrayList<GPEdition> shown = NewBaseStoreViewController.getSelectedList();
		if (query.length() > 0 && shown != null)
		{
			for (GPEdition issue : shown)
			{
				// An issue matches on its name or, failing that, on the description in its
				// metadata JSON. A null value simply fails that half.
				if (contains(issue.name, query) || contains(getDescription(issue), query))
				{
					results.add(issue);
					adapter.add(issue.name);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private static boolean contains(String value, String query)
	{
		return value != null && value.toLowerCase(Locale.ROOT).contains(query);
	}

	private static String getDescription(GPEdition issue)
	{
		if (issue.metadata == null)
			return null;
		try
		{
			// optString gives null when the key is absent, and unparsable metadata also gives
			// null, so such an issue can match only by name.
			return new JSONObject(issue.metadata).optString("description", null);
		}
		catch (JSONException e)
		{
			return null;
		}
	}
}
