/*
 * Screen for writing a new entry or editing the shared one: a text body, a date, a location and a
 * paged grid of attached photos, videos and audio files. onCreate takes the entry from the
 * application object or builds a blank one. It wires the date and location pickers and hands the
 * entry to NewEditListViewAdapter, which reads its media list directly. Menu actions start camera,
 * picker or recorder flows; their results, in onActivityResult or a callback, append a file name
 * to mElement.mediaFileNames and then call OnMetaDataChanged to re-clamp the page and redraw the
 * grid. Leaving through Back or the Up button saves the entry to SQLite before finishing.
 */
package com.veldarel.pn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.veldarel.pn.common.EntryElement;
import com.veldarel.pn.common.PinoteGlobal;
import com.veldarel.pn.utils.DateTimePicker;
import com.veldarel.pn.utils.ExpandableHeightGridView;
import com.veldarel.pn.utils.LocationManagerUtils;
import com.veldarel.pn.utils.LocationPicker;
import com.veldarel.pn.utils.OnDialogLocationResultInterface;
import com.veldarel.pn.utils.OnDialogStringResultInterface;
import com.veldarel.pn.utils.OnLocationChangedInterface;
import com.veldarel.pn.utils.OnLongResultInterface;
import com.veldarel.pn.utils.SQLiteHelper;
import com.veldarel.pn.utils.Shared;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class NewEditActivity extends SherlockFragmentActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult compares against them to choose
	 * between the taken-photo path and the copy path.
	 */
	public static final int TAKE_PHOTO_CODE = 0;
	public static final int CHOOSE_PHOTO_CODE = 1;
	public static final int FULL_SCREEN_VIEW = 2;

	public static final int TAKE_VIDEO_CODE = 3;
	public static final int CHOOSE_VIDEO_CODE = 4;
	public static final int TAKE_AUDIO_CODE = 5;
	public static final int CHOOSE_AUDIO_CODE = 6;
	
	/**
	 * Values for mNewEditType: a new entry listens for location fixes in onResume, an edited one
	 * keeps its stored location.
	 */
	private static final int mNewAction = 0;
	private static final int mEditAction = 1;
	
	private TextView mDateView;

	private TextView mLocationView;
	private EditText mContentView;
	/**
	 * Name of the photo file the camera was asked to write; TakePhoto sets it and the
	 * TAKE_PHOTO_CODE result appends it, so it must hold until that result arrives.
	 */
	private String mCurrentFileName;

	/**
	 * Zero-based page of the media grid; the first item shown is mCurrentPage * mItemsPerPage.
	 */
	private int mCurrentPage;
	private int mItemsPerPage;
	private int mNewEditType;
	private EntryElement mElement;
	private NewEditListViewAdapter mPhotoListAdapter;
	/**
	 * Result of LocationManagerUtils.RequestLocationUpdate, false unless onResume ran it for a new
	 * entry; UpdateLocationView uses it to pick a placeholder message when no valid location is
	 * known.
	 */
	private boolean mIsLocationServiceEnabled;
	MediaRecorder mRecorder;

	/**
	 * Handles the submenu entries and the Up button; the six media entries are matched by title
	 * against the same string resources used to build them in onCreateOptionsMenu, and true is
	 * returned for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("menu",item.getTitle().toString() );
		if (item.getTitle() == getString(R.string.takePhoto)){
			TakePhoto();
		}
		if (item.getTitle() == getString(R.string.choosePhoto)){
			ChoosePhoto();
		}
		if (item.getTitle() == getString(R.string.takeVideo)){
			TakeVideo();
		}
		if (item.getTitle() == getString(R.string.chooseVideo)){
			ChooseVideo();
		}
		if (item.getTitle() == getString(R.string.takeAudio)){
			RecordAudio();
		}
		if (item.getTitle() == getString(R.string.chooseAudio)){
			ChooseAudio();
		}
		
		// Up saves before finishing so edits are kept, the same as Back in onKeyDown.
		if (item.getItemId() == android.R.id.home) {
			SaveEntry();
			finish();
		}
		return true;
	}

	
	private void UpdateDateView() {
		mDateView.setText(this.mElement.GetTotalTimeString(this));
	}
	
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Copies the edit box text into the entry and writes the whole entry through SQLiteHelper;
	 * date, location and text edits made on this screen are only held in mElement until this runs.
	 */
	private void SaveEntry() {;
		SQLiteHelper helper = new SQLiteHelper(this);
		mElement.content = mContentView.getText().toString();
		helper.UpdateOrAddEntry(mElement);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
	    // Back saves and finishes, then still passes the key on to the superclass.
	    if ((keyCode == KeyEvent.KEYCODE_BACK))    {
	    	SaveEntry();
	        finish();        
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only a new entry asks for location fixes, each of which lands in onLocationReceived; the
		// view is refreshed either way so the placeholder text reflects the latest request result.
		if (mNewEditType == mNewAction) {
			mIsLocationServiceEnabled = LocationManagerUtils
					.RequestLocationUpdate(this, new OnLocationChangedInterface() {
						@Override
						public void callBackFun(Location location) {
							onLocationReceived(location);
						}
					});
		}
		UpdateLocationView();
	}

	private void ChoosePhoto(){
		
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, CHOOSE_PHOTO_CODE);
		
	}
	
	
	private void TakePhoto(){
			
		// Names the file after the current time in milliseconds, and the camera is told to write
		// it straight into the Shared.metaData directory, so no copy is needed when it returns.
		mCurrentFileName = System.currentTimeMillis() +".jpg";
		File newfile = new File(Shared.metaData + "/" + mCurrentFileName);
		Uri outputFileUri = Uri.fromFile(newfile);
		
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(cameraIntent, TAKE_PHOTO_CODE);
	}


	
	private void TakeVideo(){
		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// If no installed app can handle video capture, the request is dropped without any
		// message.
		if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
		    startActivityForResult(takeVideoIntent, TAKE_VIDEO_CODE);
		}
	}
		
	private void ChooseVideo(){
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoPickerIntent.setType("video/*");
		startActivityForResult(photoPickerIntent, CHOOSE_VIDEO_CODE);
	}
	
	private void RecordAudio(){
		// The recorder dialog reports the saved file name as a string, which is appended like any
		// other media name.
		RecordAudioActivity record = new RecordAudioActivity(this);
		
		OnDialogStringResultInterface callback = new OnDialogStringResultInterface() {
			@Override
			public void callBackFun(String str) {
				mElement.mediaFileNames.add(str);
				
				OnMetaDataChanged();
			}
		};
		
		List<OnDialogStringResultInterface> callbackList = new LinkedList<OnDialogStringResultInterface>();
		callbackList.add(callback);
		record.SetDisplay(callbackList, 0);
	}
	
	private void ChooseAudio(){
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoPickerIntent.setType("audio/*");
		startActivityForResult(photoPickerIntent, CHOOSE_AUDIO_CODE);
	}

	
	private String TranslateUri(String location) {
		// rewrite com.android document uris into media store content uris
		if (location.startsWith("content://com.android")) {
			String[] photo_split = location.split("%3A");
			if (photo_split != null && photo_split.length >= 2) {
				boolean isVideoUri = Shared.IsVideoUri(this, location);
				boolean isAudioUri = Shared.IsAudioUri(this, location);
				String tLocation = "images";
				if (isVideoUri)
					tLocation = "video";
				if (isAudioUri) {
					tLocation = "audio";
				}
				String ImgNo = photo_split[1];
				location = "content://media/external/" + tLocation
						+ "/media/" + ImgNo;
			}
		}
		return location;		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed captures and picks change nothing.
		if(resultCode != Activity.RESULT_OK) {
		     return;
		}
		
		final boolean isTakeVideoIntent = requestCode == TAKE_VIDEO_CODE;
		final boolean isTakeAudioIntent = requestCode == TAKE_AUDIO_CODE;
		final boolean isChoosePhotoIntent = requestCode == CHOOSE_PHOTO_CODE;
		final boolean isChooseVideoIntent = requestCode == CHOOSE_VIDEO_CODE;
		final boolean isChooseAudioIntent = requestCode == CHOOSE_AUDIO_CODE;
		// Captured video and audio are copied with the temporary-cache option of Shared.AsyncCopy;
		// picked files are not.
		final boolean isUseTmpCache = isTakeVideoIntent || isTakeAudioIntent;
		final boolean isTakePhotoIntent = requestCode == TAKE_PHOTO_CODE;
				
	    // The camera already wrote mCurrentFileName in place, so only the name is recorded.
	    if (isTakePhotoIntent) {
	    	mElement.mediaFileNames.add(mCurrentFileName);
	    	OnMetaDataChanged();
	    }
		
	    if (isTakeVideoIntent || isTakeAudioIntent || isChoosePhotoIntent || isChooseVideoIntent || isChooseAudioIntent) {
	        final Uri selectedImage = data.getData();
	        final String suffix = Shared.GetFileExtension(this, selectedImage);
			
	        // The copy gets a fresh name, the current millisecond count plus the extension Shared
	        // derives from the source URI, inside Shared.metaData.
	        final String fileName = String.valueOf(System.currentTimeMillis()) +"." + suffix;	
	        final String toDir = Shared.metaData + "/" + fileName;		
			final ProgressDialog wait = new ProgressDialog(this);
			wait.setMessage(getResources().getString(R.string.waitAdd)); 
			wait.setIndeterminate(true);
			// The dialog is cancelable; if the user dismisses it, the callback below finds it no
			// longer showing and drops the result.
			wait.setCancelable(true);
			wait.show();
				        
	        Shared.AsyncCopy(this, selectedImage, toDir, isUseTmpCache, new OnLongResultInterface() {	
				@Override
				public void callBackFun(long length) {
					boolean okToContinue = true;
					// A dismissed dialog means the user cancelled, so the new file name is not
					// added whatever the copy reported.
					if (wait.isShowing()) {
						wait.dismiss();
					}
					else okToContinue = false;

					// A zero length shows the failure message and adds no file name.
					if (length == 0) {
						String err = getResources().getString(R.string.failAdd); 
						Toast.makeText(NewEditActivity.this, err, Toast.LENGTH_LONG).show();
						okToContinue = false;
					}

	 				if (okToContinue) {
						mElement.mediaFileNames.add(fileName);
						OnMetaDataChanged();
					}
					
				}
			});

		}
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Builds three top-level submenus, photo, video and audio, each with a take and a choose
		// entry. getItem(0), getItem(1) and getItem(2) reach those submenus in the order they are
		// added, so reordering the blocks changes which icon is pinned to the action bar.
		SubMenu gallaryMenu = menu.addSubMenu(getString(R.string.addPhoto));
		gallaryMenu.setIcon(R.drawable.photo);
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		gallaryMenu.addSubMenu(getString(R.string.takePhoto)).setIcon(R.drawable.camera);
		gallaryMenu.addSubMenu(getString(R.string.choosePhoto)).setIcon(R.drawable.localdirectory);
		SubMenu videoMenu = menu.addSubMenu(getString(R.string.addVideo));
		videoMenu.setIcon(R.drawable.video);
		menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		videoMenu.addSubMenu(getString(R.string.takeVideo)).setIcon(R.drawable.video_camera);
		videoMenu.addSubMenu(getString(R.string.chooseVideo)).setIcon(R.drawable.localdirectory);
		SubMenu audioMenu = menu.addSubMenu(getString(R.string.addAudio));
		audioMenu.setIcon(R.drawable.audio);
		menu.getItem(2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		audioMenu.addSubMenu(getString(R.string.takeAudio)).setIcon(R.drawable.audio_microphone);
		audioMenu.addSubMenu(getString(R.string.chooseAudio)).setIcon(R.drawable.localdirectory);
		return true;
	}
	
	
	/**
	 * Next and back only move mCurrentPage by one; AdjustPagnation then clamps it and updates the
	 * buttons and the adapter window.
	 */
	private void SetupPagnation() {
		ImageButton btn = (ImageButton) findViewById(R.id.buttonNext);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCurrentPage++;
				AdjustPagnation();
			}
		});

		btn = (ImageButton) findViewById(R.id.buttonBack);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCurrentPage--;
				AdjustPagnation();
			}
		});
		
	}
	
	/**
	 * Keeps the page inside the list and shows a button only where there is somewhere to go. With
	 * 9 items per page and 10 files, page 1 shows only index 9; deleting it leaves 9 files, 1 * 9
	 * >= 9, so the page steps back to 0. It steps back at most one page per call and never changes
	 * page 0.
	 */
	private void AdjustPagnation() {
		ImageButton btn = (ImageButton) findViewById(R.id.buttonNext);
		
		if (mElement.mediaFileNames.size() > 0 && mCurrentPage > 0) {
			if (mCurrentPage * mItemsPerPage >= mElement.mediaFileNames.size()) {
				mCurrentPage--;
			} 
		}
		// Next appears only if the following page has at least one file: on page 0 with 10 files,
		// 1 * 9 < 10 shows it, while with exactly 9 files it stays hidden.
		if ((mCurrentPage+1) * mItemsPerPage < mElement.mediaFileNames.size())
			btn.setVisibility(View.VISIBLE);
		else btn.setVisibility(View.GONE);
		
		btn = (ImageButton) findViewById(R.id.buttonBack);
		
		if (mCurrentPage > 0) btn.setVisibility(View.VISIBLE);
		else btn.setVisibility(View.GONE);
		// The adapter reads mediaFileNames from this start index, so a grid position plus this
		// offset is the index in the full list.
		mPhotoListAdapter.SetStartIndex(mCurrentPage * mItemsPerPage);
		mPhotoListAdapter.notifyDataSetChanged();
	}
	/**
	 * index counts into the full media list, not the visible page. Video and audio open in
	 * whatever external app handles the type; anything else opens in FullScreenImageViewActivity,
	 * whose result matches none of the codes onActivityResult acts on.
	 */
	private void ViewAtIndex(int index) {
		String content = mElement.mediaFileNames.get(index);		
		
		String location = Shared.GetUriStringForFileName(content);
        if (Shared.IsVideoUri(this, location) ) {  // video
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(location), "video/*");
            startActivity(intent);
		} else if (Shared.IsAudioUri(NewEditActivity.this, location)) {
			Intent viewMediaIntent = new Intent();
			viewMediaIntent.setAction(Intent.ACTION_VIEW);
			viewMediaIntent.setDataAndType(Uri.parse(location), "audio/*");
			viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivity(viewMediaIntent);
			
		} else {  // image		 
			  Intent intent = new Intent(this, FullScreenImageViewActivity.class);
		      intent.putExtra("uri", location);
		      startActivityForResult(intent, FULL_SCREEN_VIEW);

		}
	}
	
	/**
	 * Must run after every change to mediaFileNames so the page is re-clamped and the adapter's
	 * item count is read again.
	 */
	private void OnMetaDataChanged() {
		AdjustPagnation();
		mPhotoListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Removal goes through the entry; the refresh then pulls the page back if its only item was
	 * removed.
	 */
	private void DeleteAtIndex(int index) {
		mElement.DeleteMetaAtIndex(index);
		OnMetaDataChanged();
	}
	
	private void AddGridClickListener(ExpandableHeightGridView mmGrid) {

	mmGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v,
				int index, long id) {
			// the item id is the index into the whole media list
			ViewAtIndex((int) id);
		}
	});
	
	mmGrid.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener(){
	    @Override
	    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
			// As with a short click, id is the absolute list index; it is captured here, so the
			// view, share and delete actions act on the pressed item even though they run later
			// and ignore their own long argument.
			final int index = (int) id;

			OptionListActivity option = new OptionListActivity(NewEditActivity.this);
			
			List<OnLongResultInterface> callBacks = new LinkedList<OnLongResultInterface>();
			OnLongResultInterface viewCallback = new OnLongResultInterface() {
				
				@Override
				public void callBackFun(long v) {
					ViewAtIndex(index);
				}
			};
			
			OnLongResultInterface shareCallback = new OnLongResultInterface() {
				
				@Override
				public void callBackFun(long v) {
					mElement.ShareSingleItem(NewEditActivity.this, index);
				}
			};
			
			OnLongResultInterface deleteCallback = new OnLongResultInterface() {
				@Override
				public void callBackFun(long v) {
	    	        // Delete goes through a yes/no dialog; only the positive button removes the
	    	        // item.
	    	        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    	        	@Override
	    	        	public void onClick(DialogInterface dialog, int which) {
	    	        		switch (which){
	    	        		case DialogInterface.BUTTON_POSITIVE:
								DeleteAtIndex(index);
	    	        			break;
	    	    
	    	        		case DialogInterface.BUTTON_NEGATIVE:
	    	        		    //No button clicked
	    	        			break;
	    	        		}
	    	        	}
	    	        };
	    	        

	        		String msg = getResources().getString(R.string.deleteConfirm);
	        		String yes = getResources().getString(R.string.yes);
	        		String no = getResources().getString(R.string.no);

	        		AlertDialog.Builder builder = new AlertDialog.Builder(	NewEditActivity.this);
	        		builder.setMessage(msg).setPositiveButton(yes, dialogClickListener)
	    	    	    .setNegativeButton(no, dialogClickListener).show();				
				}
			};

			callBacks.add(viewCallback);
			callBacks.add(shareCallback);
			callBacks.add(deleteCallback);
			option.SetDisplay(callBacks, 1);
			return true;
	    }
	});
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Edited entries keep this false since they never request updates; for new ones onResume
        // overwrites it.
        mIsLocationServiceEnabled = false;
        setContentView(R.layout.activity_newedit);
        Shared.LoadMobFoxAds(this, findViewById(R.id.newedit_ad));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An entry already held in PinoteGlobal.mSharedElement means edit mode, and this screen
        // changes that same object's fields directly; null means a new entry.
        mElement = ((PinoteGlobal) getApplication()).mSharedElement; 
        if (mElement == null) {   // new element
        	// Both coordinates get the same sentinel value, InvalidLatLong_LONG.
        	mElement = new EntryElement(-1, System.currentTimeMillis(), EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "", "", "");
        	mNewEditType = mNewAction;
        } else {                  // edit element
        	mNewEditType = mEditAction;
        }
        
        mContentView = (EditText) findViewById(R.id.content);
        mContentView.setText(mElement.content);
        mDateView = (TextView) findViewById(R.id.dateText);
		mDateView.setSelected(true);
		// Tapping the date opens a picker seeded with the entry's time; the chosen milliseconds
		// replace mElement.time and the label is redrawn.
		mDateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance(); 
				calendar.setTimeInMillis(mElement.time); 
					
				DateTimePicker dataPicker = new DateTimePicker(NewEditActivity.this);
				dataPicker.CreateDialog(mElement.time, new OnLongResultInterface() {
					
					@Override
					public void callBackFun(long time) {
						mElement.time = time;
						UpdateDateView();
					}
				});
			}
		});
		
        UpdateDateView();
        
        mLocationView = (TextView) findViewById(R.id.locationText);
        mLocationView.setSelected(true);
        // Tapping the location lets the user edit coordinates and text together; all three are
        // written back before the view is refreshed.
        mLocationView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LocationPicker locationPicker = new LocationPicker(NewEditActivity.this);
                locationPicker.CreateDialog(mElement.location_lat, mElement.location_long, mElement.location_text, new OnDialogLocationResultInterface() {
                    @Override
                    public void callBackFun(long lat, long lng, String desc) {
                        mElement.location_lat = lat;
                        mElement.location_long = lng;
                        mElement.location_text = desc;
                        UpdateLocationView();
                    }
                });

            }
        });
        
        
        mCurrentPage = 0;
        // Nine media per page, each cell a square one third of the screen width wide, as passed to
        // the adapter below.
        mItemsPerPage = 9;

        ExpandableHeightGridView mmGrid = (ExpandableHeightGridView) findViewById(R.id.mm_grid);
        mmGrid.setExpanded(true);
	    AddGridClickListener(mmGrid);
	    
		int width = ((PinoteGlobal) getApplication()).mScreenWidth; 
		mPhotoListAdapter = new NewEditListViewAdapter(mElement, this, NewEditListViewAdapter.ViewType_Photo, mItemsPerPage, width/3, width/3);
    	mmGrid.setAdapter(mPhotoListAdapter);
		// These run only after mPhotoListAdapter exists, since AdjustPagnation writes to it.
		SetupPagnation();
    	AdjustPagnation();
    	
    }

	/**
	 * Hides the location row when the user turned location off. Otherwise, without a valid
	 * location, the text shows whether the location request in onResume went through; with one it
	 * shows the entry's location string.
	 */
	private void UpdateLocationView() {
        ImageView pin = (ImageView) findViewById(R.id.pin_icon);
        
        TextView t = (TextView) findViewById(R.id.locationText);
		if (mElement.IsLocationDisabledByUser()) {
		    t.setVisibility(View.GONE);
            pin.setVisibility(View.GONE);
        } else {
            t.setVisibility(View.VISIBLE);
            pin.setVisibility(View.VISIBLE);

            if (!mElement.HasValidLocation()) {
                if (!mIsLocationServiceEnabled) {
                    t.setText("Location service is disabled.");
                } else {
                    t.setText("Detecting current location.");
                }
            } else {
                t.setText(mElement.GetLocationString());
            }
        }
    }

    /**
     * Stores the fix as longs, degrees times EntryElement.LatLongFactor with the fraction cut off
     * by the cast, then looks up a street address off the main thread.
     */
    public void onLocationReceived(Location loc) {
        mElement.location_lat = (long) (loc.getLatitude() * EntryElement.LatLongFactor);
        mElement.location_long = (long) (loc.getLongitude() * EntryElement.LatLongFactor);
        new AsyncTask<Void, Void, Void>() {
            List<Address> addresses = null;

            @Override
            protected Void doInBackground(Void... params) {
                final Geocoder geocoder = new Geocoder(NewEditActivity.this, Locale.getDefault());
                try {
                    // Asks for one result only; an IOException is printed and leaves addresses
                    // null, so location_text keeps its old value.
                    addresses = geocoder.getFromLocation(mElement.location_lat / EntryElement.LatLongFactor, mElement.location_long / EntryElement.LatLongFactor, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (addresses != null && addresses.size() > 0) {
                    String desc = "";
                    Address address = addresses.get(0);
                    // Joins every address line with commas and no spaces, so lines A and B give
                    // A,B.
                    for(int i=0; i<=address.getMaxAddressLineIndex(); i++)  {
                        desc += (i==0? "" : ",") + address.getAddressLine(i);
                    }

                    mElement.location_text = desc;
                }

                // Runs on the main thread whether or not an address was found.
                UpdateLocationView();
            }
        }.execute();
    }
}
