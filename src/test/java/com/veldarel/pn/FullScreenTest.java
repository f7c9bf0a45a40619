/*
 * Tests the full-screen image viewer on a real PNG written into the shared media folder. setUp
 * passes that file's URI to the viewer as the "uri" extra. The tests check that the image loads,
 * that a banner fills the ad slot, and that the open menu item sends the same URI as an image view
 * intent. They also check that up finishes the activity and that the URI survives recreation.
 */
package com.veldarel.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobfox.sdk.BannerView;
import com.veldarel.pn.utils.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {

	private String uri;
	private ActivityController<FullScreenImageViewActivity> viewer;

	@Before
	public void setUp() throws Exception {
		MainActivity main = Ui.startApp();
		FileOutputStream out = new FileOutputStream(new File(Shared.metaData, "p.png"));
		// A 4×4 bitmap encoded as PNG gives the image loader a decodable file rather than an empty
		// one.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		uri = Shared.GetUriStringForFileName("p.png");
		Intent intent = new Intent(main, FullScreenImageViewActivity.class).putExtra("uri", uri);
		viewer = Robolectric.buildActivity(FullScreenImageViewActivity.class, intent).setup();
	}

	private void assertOpenHandsOnTheImage() {
		FullScreenImageViewActivity activity = viewer.get();
		Ui.menu(activity, R.string.open);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(uri), view.getData());
		assertEquals("image/*", view.getType());
	}

	@Test
	public void showsTheImageOpensItAndCloses() throws Exception {
		ImageView image = (ImageView) viewer.get().findViewById(R.id.fullscreenImageView);
		// Polls up to 500 times, 10 ms apart (about 5 seconds in all), until the asynchronous load
		// sets a drawable.
		for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
			Thread.sleep(10);
			Ui.idle();
		}
		assertNotNull(image.getDrawable());
		// The ad slot's first child must be a BannerView, the view Shared.LoadMobFoxAds adds.
		assertTrue(((ViewGroup) viewer.get().findViewById(R.id.fullscreen_ad)).getChildAt(0) instanceof BannerView);
		assertOpenHandsOnTheImage();
		Ui.up(viewer.get());
		assertTrue(viewer.get().isFinishing());
	}

	@Test
	public void keepsTheImageWhenRecreated() {
		// recreate destroys and rebuilds the activity, so the open intent still carrying the URI
		// shows it was restored.
		viewer.recreate();
		assertOpenHandsOnTheImage();
	}
}
