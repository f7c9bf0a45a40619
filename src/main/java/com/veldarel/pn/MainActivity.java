/*
 * Lists the stored entries, sorted newest first or by distance from the device. Taps open an entry
 * for editing, long presses offer edit, share and delete, and menu items add an entry or change
 * the sort. RefreshData is the hub: it reloads entries from SQLiteHelper when asked, sorts them,
 * and pushes the list into mAdapter. Sorting by distance waits for a location callback behind a
 * cancellable progress dialog. An entry chosen for editing goes to NewEditActivity through
 * PinoteGlobal.mSharedElement, and the returning result triggers a reload. onCreate must build
 * mAdapter before the first RefreshData and CleanTempFiles, because both read it.
 */
package com.veldarel.pn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.veldarel.pn.common.EntryElement;
import com.veldarel.pn.common.PinoteGlobal;
import com.veldarel.pn.utils.LocationManagerUtils;
import com.veldarel.pn.utils.OnLocationChangedInterface;
import com.veldarel.pn.utils.OnLongResultInterface;
import com.veldarel.pn.utils.SQLiteHelper;
import com.veldarel.pn.utils.Shared;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends SherlockActivity {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult reloads from the database
	 * for either one.
	 */
	public static final int NewActivityRequest = 0;
	public static final int EditActivityRequest = 1;

	/**
	 * Added to an entry's time when the entry has no coordinates, so it sorts after every located
	 * entry. Real distances in metres are far smaller than this value, and such entries then order
	 * among themselves by time.
	 */
	public static final double Infinite = 1e20;

	private static final int SortByDistance = 0;
	private static final int SortByTime = 1;
	//
	private int mCurrentSortWay;

	MainEntryListViewAdapter mAdapter = null;

	private ProgressDialog mWaitLocationProgressDialog;

	/**
	 * The last fix handed to the distance callback; RefreshData reuses it instead of requesting a
	 * location unless isNewLocation is true.
	 */
	private Location mLatestLocation;

	/**
	 * Sorts the list in place, nearest first; the distance for each entry is recomputed on every
	 * comparison rather than cached.
	 */
	private void SortEntriesByDistance(final Location location,
			List<EntryElement> entries) {
		Collections.sort(entries, new Comparator<EntryElement>() {

			private double GetDistanceFromCurrent(EntryElement e) {
				Location current = new Location("current");
				current.setLatitude(location.getLatitude());
				current.setLongitude(location.getLongitude());

				double distance = 0;
				// A located entry gets its distanceTo in metres. For example, an entry 500 m away
				// sorts before one 2 km away, and both sort before any entry without coordinates,
				// whose value starts at Infinite.
				if (e.HasValidLatLong()) {
					Location one = new Location("one");
					one.setLatitude(e.getLat());
					one.setLongitude(e.getLong());
					distance = current.distanceTo(one);
				} else {
					distance = Infinite + e.time;
				}
				return distance;
			}

			@Override
			public int compare(EntryElement object1, EntryElement object2) {
				double dis1 = GetDistanceFromCurrent(object1);
				double dis2 = GetDistanceFromCurrent(object2);

				return Double.compare(dis1, dis2);
			}
		});
	}

	/**
	 * Gathers every media file name that the adapter's current entries reference, then deletes
	 * each file in the Shared.metaData directory whose name is not in that set. It therefore
	 * relies on the adapter already holding the full entry list.
	 */
	private void CleanTempFiles() {
		// Delete meta files that no entry refers to
		List<EntryElement> entryElements = mAdapter.GetData();
		HashSet<String> metaFileNames = new HashSet<String>();
		for (EntryElement e : entryElements) {
			for (String uri : e.mediaFileNames) {
				metaFileNames.add(uri);
			}
		}
		String path = Shared.metaData;
		File f = new File(path);
		File[] allFiles = f.listFiles();
		for (int i = 0; i < allFiles.length; ++i) {
			if (!metaFileNames.contains(allFiles[i].getName())) {
				allFiles[i].delete();
				Log.d("DeleteFiles", "Delete FileName:" + allFiles[i].getName());
			}
		}
	}

	/**
	 * isNewData forces a database reload even when the adapter already holds entries;
	 * isNewLocation forces a new location request instead of reusing mLatestLocation.
	 */
	private void RefreshData(boolean isNewData, boolean isNewLocation) {

		List<EntryElement> entries = null;
		if (mAdapter != null) {
			entries = mAdapter.GetData();
		}
		if (entries == null || isNewData) {

			SQLiteHelper db = new SQLiteHelper(this);
			entries = db.getAllEntries(true);
		}

		if (mCurrentSortWay == SortByTime) {
			Collections.sort(entries, new Comparator<EntryElement>() {
				@Override
				public int compare(EntryElement object1, EntryElement object2) {
					// The negated comparison gives descending time, so the newest entry comes
					// first.
					return Double.compare(object1.time, object2.time) * -1;
				}
			});
			mAdapter.SetData(entries);
			mAdapter.notifyDataSetChanged();

		}
		if (mCurrentSortWay == SortByDistance) {

			// show wait location
			mWaitLocationProgressDialog = new ProgressDialog(this);
			mWaitLocationProgressDialog.setMessage(getResources().getString(
					R.string.waitLocation));
			mWaitLocationProgressDialog.setIndeterminate(true);
			mWaitLocationProgressDialog.setCancelable(true);
			mWaitLocationProgressDialog.show();

			final List<EntryElement> fEntry = entries;
			OnLocationChangedInterface call_back = new OnLocationChangedInterface() {
				@Override
				public void callBackFun(Location location) {
					// Acts only while the dialog is still showing, so a location that arrives
					// after the user cancelled the dialog neither re-sorts the list nor updates
					// mLatestLocation.
					if (mWaitLocationProgressDialog.isShowing()) {
						mWaitLocationProgressDialog.dismiss();

						mLatestLocation = location;
						SortEntriesByDistance(location, fEntry);
						mAdapter.SetData(fEntry);
						mAdapter.notifyDataSetChanged();
					}
				}
			};

			boolean enabled = true;
			// With a cached location the callback runs right here, synchronously, and dismisses
			// the dialog it just opened.
			if (mLatestLocation != null && !isNewLocation) {
				call_back.callBackFun(mLatestLocation);
			} else {
				enabled = LocationManagerUtils.RequestLocationUpdate(this,
						call_back);

			}
			// A false return from RequestLocationUpdate closes the dialog and shows the "location
			// not available" toast instead of waiting.
			if (enabled == false) {
				if (mWaitLocationProgressDialog.isShowing()) {
					mWaitLocationProgressDialog.dismiss();
					String na_string = getResources().getString(
							R.string.locationNA);
					Toast.makeText(this, na_string, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so returning from the editor reloads the list even when
		// nothing was saved.
		if (requestCode == NewActivityRequest
				|| requestCode == EditActivityRequest)
			RefreshData(true, false);
	}

	/**
	 * The chosen entry reaches the editor through the application-wide mSharedElement field rather
	 * than intent extras.
	 */
	private void EditEntryAtIndex(int index) {
		((PinoteGlobal) getApplication()).mSharedElement = (EntryElement) mAdapter
				.getItem(index);
		Intent intent = new Intent(MainActivity.this, NewEditActivity.class);
		startActivityForResult(intent, EditActivityRequest);
	}

	private EntryElement GetEntryAtIndex(int index) {
		return (EntryElement) mAdapter.getItem(index);
	}

	/**
	 * Removes the entry's media files first, then its database row by id, and reloads the list so
	 * the stale index is replaced.
	 */
	private void DeleteEntryAtIndex(int index) {
		EntryElement entry = (EntryElement) mAdapter.getItem(index);
		entry.DeleteMetaAll();
		int id = entry.id;
		SQLiteHelper db = new SQLiteHelper(this);
		boolean result = db.DeleteEntry(id);
		Toast.makeText(this, "Delete " + ((result) ? "success" : "not success"),
				Toast.LENGTH_LONG).show();
		RefreshData(true, false);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle() == getResources().getString(R.string.addEntry)) {

			((PinoteGlobal) getApplication()).mSharedElement = null;
			// new entry
			Intent intent = new Intent(MainActivity.this, NewEditActivity.class);
			startActivityForResult(intent, NewActivityRequest);
		}
		if (item.getTitle() == getResources().getString(R.string.sortDistance)) {
			mCurrentSortWay = SortByDistance;
			// Choosing distance always asks for a new location, while choosing time just re-sorts
			// the list the adapter already holds.
			RefreshData(false, true);
		}
		if (item.getTitle() == getResources().getString(R.string.sortTime)) {

			mCurrentSortWay = SortByTime;

			RefreshData(false, false);
		}
		if (item.getTitle() == "Delete All") {
			SQLiteHelper db = new SQLiteHelper(this);
			db.deleteAllEntries();
			RefreshData(true, false);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(getResources().getString(R.string.addEntry)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(getResources().getString(R.string.sortDistance))
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(getResources().getString(R.string.sortTime)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	private void SetOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A configuration is built on every call, but init runs only the first time, so later calls
	 * keep the first configuration. LIFO order loads the most recently requested images first,
	 * such as rows just scrolled into view.
	 */
	private void InitImageLoader() {
		// Initialise the image loader only once
		ImageLoader imageLoader = ImageLoader.getInstance();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		if (!imageLoader.isInited()) {
			imageLoader.init(config);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SQLiteHelper sql = new SQLiteHelper(this);
		sql.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The list starts in time order, so the first RefreshData sorts synchronously and fills
		// the adapter before CleanTempFiles reads it.
		mCurrentSortWay = SortByTime;

		// Init
		((PinoteGlobal) getApplication()).InitDisplayMatrix(this);
		InitImageLoader();

		mLatestLocation = null;
		setContentView(R.layout.activity_main);
		Shared.LoadMobFoxAds(this, findViewById(R.id.main_ad));
		mAdapter = new MainEntryListViewAdapter(this);

		final ListView main_entry_list = (ListView) findViewById(R.id.entryList);
		main_entry_list.setAdapter(mAdapter);

		// Pressed rows get a translucent green highlight with alpha 30 out of 255.
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(Color.argb(30, 8, 237, 3)));
		main_entry_list.setSelector(sld);

		main_entry_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				EditEntryAtIndex(index);
			}
		});

		main_entry_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(final AdapterView<?> arg0,
							View arg1, final int index, long arg3) {

						// The three callbacks are added in the order edit, share, delete, and that
						// order is the one passed to SetDisplay.
						OptionListActivity option = new OptionListActivity(
								MainActivity.this);

						List<OnLongResultInterface> callbacks = new LinkedList<OnLongResultInterface>();
						OnLongResultInterface edit_callback = new OnLongResultInterface() {
							@Override
							public void callBackFun(long result) {
								EditEntryAtIndex(index);
							}
						};
						OnLongResultInterface share_callback = new OnLongResultInterface() {
							@Override
							public void callBackFun(long result) {
								EntryElement entry = GetEntryAtIndex(index);
								entry.ShareAll(MainActivity.this);
							}
						};
						OnLongResultInterface delete_callback = new OnLongResultInterface() {
							@Override
							public void callBackFun(long result) {
								// Only the positive button deletes; the negative button just lets
								// the dialog close.
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											DeleteEntryAtIndex(index);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
										}
									}
								};
								String msg = getResources().getString(
										R.string.deleteConfirm);
								String yes = getResources().getString(
										R.string.yes);
								String no = getResources().getString(R.string.no);
								AlertDialog.Builder builder = new AlertDialog.Builder(
										MainActivity.this);
								builder.setMessage(msg)
										.setPositiveButton(yes,
												dialogClickListener)
										.setNegativeButton(no,
												dialogClickListener).show();
							}
						};
						callbacks.add(edit_callback);
						callbacks.add(share_callback);
						callbacks.add(delete_callback);
						option.SetDisplay(callbacks, 0);

						return true;
					}
				});

		// The first load always reads the database; the location flag has no effect here because
		// the sort is by time.
		RefreshData(true, true);

		// When start, clean Temp Meta Files
		CleanTempFiles();

	}
}
