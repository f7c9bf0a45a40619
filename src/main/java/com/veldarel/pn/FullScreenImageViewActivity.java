/*
 * Shows one image full screen from a path passed in the launching intent's "uri" extra, and offers
 * an "open" action that sends the same path to another app as an image view intent. The path is
 * kept in pathForActivity. onCreate reads it from the intent on a first start or from the saved
 * state after recreation, and onSaveInstanceState writes it back under the same "uri" key.
 */
package com.veldarel.pn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.veldarel.pn.common.PinoteGlobal;
import com.veldarel.pn.utils.Shared;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FullScreenImageViewActivity extends SherlockActivity {

	/**
	 * Null until onCreate finds a path; while it is null, no image is loaded and the open action
	 * does nothing.
	 */
	private String pathForActivity = null;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(getString(R.string.open)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives with the id android.R.id.home and closes this
		// screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		if (item.getTitle() == getString(R.string.open)) {
			if (pathForActivity != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(pathForActivity), "image/*");
				startActivity(intent);
			}
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("uri", pathForActivity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init
		((PinoteGlobal) getApplication()).InitDisplayMatrix(this);

		setContentView(R.layout.activity_fullscreen);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Shared.LoadMobFoxAds(this, findViewById(R.id.fullscreen_ad));

		// A fresh start reads the intent extras, while a recreated activity takes the saved state,
		// so the path survives recreation such as rotation.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// get data via the key
				pathForActivity = extras.getString("uri");
			}
		} else {
			pathForActivity = (String) savedInstanceState
					.getSerializable("uri");
		}

		// show The Image in a ImageView
		if (pathForActivity != null) {
			ImageView imageView = (ImageView) findViewById(R.id.fullscreenImageView);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(pathForActivity, imageView);
		}
	}
}
