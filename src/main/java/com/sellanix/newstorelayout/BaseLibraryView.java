package com.sellanix.newstorelayout;

import Helpers.Helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sellanix.BaseGPApplication;
import com.sellanix.gp.GPEdition;
import com.sellanix.gp.GPLibrary;
import com.sellanix.viewcontrollers.BasePageViewController;

import java.util.ArrayList;

/**
 * "My Library": lists the downloaded issues; choosing one opens it in the page view.
 */
public class BaseLibraryView extends Activity
{
	public static String TAG = "com.sellanix.newstorelayout.BaseLibraryView";
	private ArrayList<GPEdition> issues = new ArrayList<GPEdition>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GPEdition issue = issues.get(position);
				Helper.oppLog(Log.DEBUG, TAG, "opening issue " + issue.issueID);
				BaseGPApplication.getReaderManager().loadIssue(issue);
				Intent intent = new Intent(BaseLibraryView.this, BasePageViewController.class);
				intent.putExtra("caller", "library");
				startActivity(intent);
			}
		});
		setContentView(listView);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		refresh();
	}

	private void refresh()
	{
		issues.clear();
		adapter.clear();
		GPLibrary library = BaseGPApplication.getLibrary();
		if (library != null && library.currentPub != null && library.currentPub.getIssueList() != null)
		{
			for (GPEdition issue : library.currentPub.getIssueList())
			{
				if (issue.downloadState == 3)
				{
					issues.add(issue);
					adapter.add(issue.name);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
}
