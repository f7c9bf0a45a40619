/*
 * Seeds two entries, one naming kept.jpg, and puts that file and an unnamed stray.jpg in
 * Shared.metaData before starting the app. The test then checks the start screen: rows newest
 * first, a row view showing its content, only files named by an entry kept, and a BannerView
 * placed in the ad container.
 */
package com.veldarel.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mobfox.sdk.BannerView;
import com.veldarel.pn.common.EntryElement;
import com.veldarel.pn.utils.SQLiteHelper;
import com.veldarel.pn.utils.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsEntriesNewestFirstAndCleansUnnamedFiles() throws Exception {
		SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
		db.UpdateOrAddEntry(new EntryElement(-1, 1000, EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "", "older", ""));
		// Time 2000 is later, so this row must come first; its last argument names kept.jpg.
		db.UpdateOrAddEntry(new EntryElement(-1, 2000, EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "", "newer", "kept.jpg"));
		File kept = new File(Shared.metaData, "kept.jpg");
		File stray = new File(Shared.metaData, "stray.jpg");
		// createNewFile returns false if the file already exists, so these asserts make sure both
		// files start out new.
		assertTrue(kept.createNewFile());
		assertTrue(stray.createNewFile());

		MainActivity main = Ui.startApp();

		ListView list = (ListView) main.findViewById(R.id.entryList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("newer", ((EntryElement) list.getAdapter().getItem(0)).content);
		assertEquals("older", ((EntryElement) list.getAdapter().getItem(1)).content);
		// getView with no view to reuse builds a fresh row, whose content field must show the
		// entry's text.
		TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_content);
		assertEquals("newer", content.getText().toString());
		assertTrue(kept.exists());
		// stray.jpg is named by no entry, so starting the app is expected to delete it.
		assertFalse(stray.exists());
		assertTrue(((ViewGroup) main.findViewById(R.id.main_ad)).getChildAt(0) instanceof BannerView);
	}
}
