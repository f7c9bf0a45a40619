/*
 * Robolectric tests of the entry list and the SQLiteHelper behind it. Each test seeds rows on the
 * application context before starting the app, then checks both what the list shows and what the
 * database holds. They cover adding, editing by tap or long press, deleting with confirmation and
 * media removal, sharing with and without media, and the media-name round trip through storage.
 */
package com.veldarel.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.veldarel.pn.common.EntryElement;
import com.veldarel.pn.common.PinoteGlobal;
import com.veldarel.pn.utils.SQLiteHelper;
import com.veldarel.pn.utils.Shared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

	/**
	 * Built on the Robolectric application, so rows stored here are the rows the started app
	 * lists.
	 */
	private final SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());

	/**
	 * An id of -1 makes UpdateOrAddEntry insert and write the new row id into the returned
	 * element; location text is always empty.
	 */
	private EntryElement store(long time, long lat, long lng, String content, String media) {
		EntryElement e = new EntryElement(-1, time, lat, lng, "", content, media);
		db.UpdateOrAddEntry(e);
		return e;
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.entryList);
	}

	/**
	 * Reads the EntryElement the list adapter holds at row, not the text a row view shows.
	 */
	private static String contentAt(MainActivity main, int row) {
		return ((EntryElement) list(main).getItemAtPosition(row)).content;
	}

	@Test
	public void addEntrySavedByBackShowsInList() {
		MainActivity main = Ui.startApp();
		NewEditActivity edit = Ui.newEntry(main);
		((EditText) edit.findViewById(R.id.content)).setText("first note");
		assertEquals("first note", Ui.saveAndReturn(edit, main).content);
		assertEquals(1, list(main).getCount());
	}

	@Test
	public void editByTapOrLongPressSavesTheSameRow() {
		// Stored before the app starts, so the list holds it when first shown.
		store(1000, EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "old", "");
		MainActivity main = Ui.startApp();
		Ui.tap(list(main), 0);
		NewEditActivity edit = Ui.openEditor(main);
		EditText content = (EditText) edit.findViewById(R.id.content);
		assertEquals("old", content.getText().toString());
		content.setText("new");
		Ui.up(edit);
		Ui.returnTo(main, edit);
		// Still one row: saving an opened entry updates its row rather than inserting a second
		// one.
		assertEquals(1, db.getAllEntries(true).size());
		assertEquals("new", contentAt(main, 0));

		Ui.longPressAndPick(list(main), 0, 0);
		Ui.openEditor(main);
		// assertSame checks identity, so the element handed over through mSharedElement must be
		// the very object the list holds, not an equal copy.
		assertSame(list(main).getItemAtPosition(0), ((PinoteGlobal) main.getApplication()).mSharedElement);
	}

	@Test
	public void deleteAsksAndRemovesRowAndMedia() throws Exception {
		File media = new File(Shared.metaData, "a.jpg");
		assertTrue(media.createNewFile());
		store(1000, EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "doomed", "a.jpg");
		MainActivity main = Ui.startApp();

		Ui.longPressAndPick(list(main), 0, 3);
		Ui.longPressAndPick(list(main), 0, 2);
		// Refusing the confirmation must leave both the row and its media file.
		Ui.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, list(main).getCount());
		assertTrue(media.exists());

		Ui.longPressAndPick(list(main), 0, 2);
		// Confirming removes the row from the list and the database, deletes the media file the
		// entry names, and shows the success toast.
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list(main).getCount());
		assertEquals(0, db.getAllEntries(true).size());
		assertFalse(media.exists());
		assertEquals("Delete success", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsDateTextAndImages() throws Exception {
		new File(Shared.metaData, "a.jpg").createNewFile();
		new File(Shared.metaData, "b.mp4").createNewFile();
		// Media names are joined by "|". This entry's time of 2000 is newer than the plain one's
		// 1000, so the newest-first list puts it at row 0.
		store(2000, EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "with media", "a.jpg|b.mp4");
		EntryElement plain = store(1000, EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "plain", "");
		MainActivity main = Ui.startApp();

		Ui.longPressAndPick(list(main), 0, 1);
		Intent send = Ui.chosen(main);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// The text ends with a newline and the content; the plain case below checks that the time
		// string comes first.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nwith media"));
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Only a.jpg is expected as a stream, even though b.mp4 also exists in the media folder.
		assertEquals(Arrays.asList(Uri.parse(Shared.GetUriStringForFileName("a.jpg"))), streams);

		Ui.longPressAndPick(list(main), 1, 1);
		send = Ui.chosen(main);
		// An entry without media goes out as a single plain-text send instead of a multiple send.
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(plain.GetTotalTimeString(main) + "\nplain", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void databaseInsertsNewAndUpdatesStoredEntries() {
		EntryElement e = store(1000, 1, 2, "text", "a.jpg");
		// The insert wrote the new row id into the element.
		assertTrue(e.id != -1);
		e.content = "changed";
		db.UpdateOrAddEntry(e);
		List<EntryElement> all = db.getAllEntries(true);
		assertEquals(1, all.size());
		assertEquals("changed", all.get(0).content);
		// Reading the row splits the stored "|" string back into the mediaFileNames list.
		assertEquals(Arrays.asList("a.jpg"), all.get(0).mediaFileNames);

		assertTrue(db.DeleteEntry(e.id));
		// The second delete finds no row, so it reports false.
		assertFalse(db.DeleteEntry(e.id));
	}

	@Test
	public void mediaNamesRoundTripThroughStorage() {
		// Covers zero, one and three names. The empty string counts as no names, not as one empty
		// name; "a.jpg|b.3gp|c.mp4" splits into 3.
		for (String paths : new String[] { "", "a.jpg", "a.jpg|b.3gp|c.mp4" }) {
			EntryElement e = new EntryElement(1, 0, 0, 0, "", "", paths);
			assertEquals(paths.isEmpty() ? 0 : paths.split("\\|").length, e.mediaFileNames.size());
			// GetMetaDataPaths must rejoin the list into exactly the string the element was built
			// from.
			assertEquals(paths, e.GetMetaDataPaths());
		}
	}
}
