/*
 * Shows a small, translucent, centred dialog that lists actions for an entry and sends a tap to a
 * callback the caller supplies. SetDisplay builds the list from the activity type, wires the click
 * handler and shows the dialog, so the caller only constructs the dialog and calls SetDisplay
 * once.
 */
package com.veldarel.pn;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veldarel.pn.utils.OnLongResultInterface;

import java.util.LinkedList;
import java.util.List;

public class OptionListActivity extends AlertDialog
{
	/**
	 * Values for activityType: type 0 puts Edit first in the list, and type 1 puts View first.
	 */
	public static final int mMainActivity = 0;
	public static final int mNewEditActivity = 1;
	
	protected OptionListActivity(Context context)
	{
		super(context);
	}
	
	public void SetDisplay(final List<OnLongResultInterface> callBacks, int activityType)
	{
		View layout = this.getLayoutInflater().inflate(R.layout.dialog_optionlist, null);
		this.setView(layout);		
		
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.9f;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		this.setTitle(getContext().getString(R.string.actionText));
		this.setIcon(R.drawable.ic_launcher);
		
		// For type 0 or 1 the list has four rows (Edit or View, Share, Delete, Cancel), so Cancel
		// is at position 3.
		List<String> items = new LinkedList<String>();
		if(activityType == mMainActivity)
		{
			items.add(getContext().getString(R.string.menuEdit));
		}
		if(activityType == mNewEditActivity)
		{
			items.add(getContext().getString(R.string.menuView));
		}
		items.add(getContext().getString(R.string.menuShare));
		items.add(getContext().getString(R.string.menuDelete));
		items.add(getContext().getString(R.string.menuCancel));		
		ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items);
		
		ListView listView = (ListView) layout.findViewById(R.id.optionListView);
		listView.setAdapter(itemsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
				// The dialog closes before any callback runs.
				OptionListActivity.this.dismiss();				
				// Positions 0 to 2 call the callback at the same index in callBacks and pass it
				// the position, so callBacks needs at least three entries in that order; tapping
				// Cancel only closes the dialog.
				if(position == 0 || position == 1 || position == 2)
				{
					callBacks.get(position).callBackFun(position);
				}
			}
		});
		this.show();
	}
}
