/*
 * Robolectric tests of an entry's media. They cover a camera photo kept in place, picked photo or
 * audio files copied in behind a wait dialog, captured video whose source is removed, and audio
 * recording, including a recorder that fails to prepare. They also cover grid paging by nine,
 * recycled cells, viewing and sharing each kind, and the audio and video kinds Shared derives from
 * MIME types. setUp registers MediaScanner under the MediaStore authority. Source files live in
 * the app cache directory and media files in Shared.metaData, and activity replies are fed in with
 * receiveResult.
 */
package com.veldarel.pn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldarel.pn.common.EntryElement;
import com.veldarel.pn.utils.SQLiteHelper;
import com.veldarel.pn.utils.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * The device's media scanner, as far as a camera request needs it: it hands the scanned file
	 * (arg) back under its own file URI.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Only call does real work; the other overrides return null or 0, so queries, inserts,
		 * deletes and updates on this authority change nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports that the provider loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Set by newEntry and storedEntry so tests can later read the list and saved entries from it.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		Ui.inlineTasks();
		// Registers MediaScanner under MediaStore.AUTHORITY, so calls made on that authority reach
		// MediaScanner.call.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	private NewEditActivity newEntry() {
		main = Ui.startApp();
		return Ui.newEntry(main);
	}

	/** Opens a stored entry with the given media files, each made in the media folder. */
	private NewEditActivity storedEntry(String... names) throws Exception {
		// Each file is created empty; the tests use only its existence and name.
		for (String name : names) {
			new File(Shared.metaData, name).createNewFile();
		}
		// Stored before the app starts; -1 makes it an insert, and the "|"-joined names become its
		// media string.
		new SQLiteHelper(RuntimeEnvironment.getApplication()).UpdateOrAddEntry(new EntryElement(-1, 1000,
				EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "", "", String.join("|", names)));
		main = Ui.startApp();
		// Row 0 is this entry, the newest, as long as every earlier-stored entry has an older
		// time.
		Ui.tap((ListView) main.findViewById(R.id.entryList), 0);
		return Ui.openEditor(main);
	}

	private static GridView grid(NewEditActivity edit) {
		return (GridView) edit.findViewById(R.id.mm_grid);
	}

	private static File source(String name, byte[] bytes) throws Exception {
		// Written to the cache directory, outside Shared.metaData, so a copy into the media folder
		// is a separate file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	@Test
	public void takePhotoKeepsTheCameraFile() throws Exception {
		NewEditActivity edit = newEntry();
		Ui.menu(edit, R.string.takePhoto);
		Intent camera = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is handed a file URI whose path shows where the photo will land.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		// The photo goes straight into the media folder.
		assertEquals(new File(Shared.metaData), photo.getParentFile());

		// A cancelled capture adds nothing to the grid.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(0, grid(edit).getCount());
		// The file gets content only now, before the OK reply.
		Files.write(photo.toPath(), new byte[] { 1 });
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, grid(edit).getCount());
		// The saved entry names the camera file itself.
		assertEquals(photo.getName(), Ui.saveAndReturn(edit, main).mediaFileNames.get(0));
	}

	@Test
	public void chosenPhotoIsCopiedBehindWaitDialogAndFailedCopyToasts() throws Exception {
		NewEditActivity edit = newEntry();
		byte[] bytes = { 1, 2, 3, 4 };
		// Four known bytes let the copy be compared byte for byte.
		File picked = source("picked.jpg", bytes);
		Ui.menu(edit, R.string.choosePhoto);
		Intent pick = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The wait dialog shows while the copy runs and must be closed once pending work has run.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Ui.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		EntryElement entry = Ui.saveAndReturn(edit, main);
		String name = entry.mediaFileNames.get(0);
		// The copy's name must keep the .jpg extension of the picked image.
		assertTrue(name.endsWith(".jpg"));
		assertArrayEquals(bytes, Files.readAllBytes(new File(Shared.metaData, name).toPath()));
		// The picked source must stay in place after copying.
		assertTrue(picked.exists());

		edit = Ui.newEntry(main);
		Ui.menu(edit, R.string.chooseAudio);
		// gone.mp3 never exists, so the copy fails and the test expects the failAdd toast and an
		// empty grid.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(picked.getParent(), "gone.mp3"))));
		Ui.idle();
		assertEquals(main.getString(R.string.failAdd), ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid(edit).getCount());
	}

	@Test
	public void takenVideoIsCopiedAndItsTemporarySourceRemoved() throws Exception {
		NewEditActivity edit = newEntry();
		// Registers an activity with a default-category filter for video capture, so the capture
		// intent resolves to an activity.
		ComponentName camera = new ComponentName("camera.app", "Camera");
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, filter);
		File clip = source("clip.mp4", new byte[] { 9, 9 });
		Ui.menu(edit, R.string.takeVideo);
		Intent capture = shadowOf(edit).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		// The reply points at a cache file, as a camera app's returned clip would.
		shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		Ui.idle();

		String name = Ui.saveAndReturn(edit, main).mediaFileNames.get(0);
		assertTrue(name.endsWith(".mp4"));
		assertTrue(new File(Shared.metaData, name).exists());
		// A captured clip is a temporary copy, so its source file must be deleted once copied.
		assertFalse(clip.exists());
	}

	@Test
	public void recordedAudioIsAddedAndShownAsAudio() {
		NewEditActivity edit = newEntry();
		Ui.menu(edit, R.string.takeAudio);
		View record = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Starting and then cancelling a recording must add nothing to the grid.
		record.findViewById(R.id.recordStart).performClick();
		record.findViewById(R.id.recordCancel).performClick();
		assertEquals(0, grid(edit).getCount());

		Ui.menu(edit, R.string.takeAudio);
		record = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Save stays disabled before any recording has been made.
		assertFalse(record.findViewById(R.id.recordSave).isEnabled());
		record.findViewById(R.id.recordStart).performClick();
		record.findViewById(R.id.recordStop).performClick();
		record.findViewById(R.id.recordSave).performClick();
		assertEquals(1, grid(edit).getCount());
		View cell = grid(edit).getAdapter().getView(0, null, grid(edit));
		// A cell built for an audio item shows the play button.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.playButton).getVisibility());

		EntryElement entry = Ui.saveAndReturn(edit, main);
		// The saved recording carries the .3gp extension.
		assertTrue(entry.mediaFileNames.get(0).endsWith(".3gp"));
		ListView list = (ListView) main.findViewById(R.id.entryList);
		ImageView thumb = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.thumbNail);
		// In the entry list, an entry whose media is audio shows the audio drawable as its
		// thumbnail.
		assertEquals(R.drawable.audio, shadowOf(thumb.getDrawable()).getCreatedFromResId());
	}

	/** A recorder whose prepare() fails, as on a device that can't open the output file. */
	@Implements(MediaRecorder.class)
	public static class UnpreparedRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void prepare() {
			// prepare declares no checked exception here, so raise rethrows the IOException
			// unchecked; the caller sees the same exception MediaRecorder.prepare can throw.
			UnpreparedRecorder.<RuntimeException>raise(new IOException("cannot open output"));
		}

		@Implementation
		protected void start() {
			// Throws if start is reached, so a recording that starts anyway fails the test.
			throw new IllegalStateException("not prepared");
		}

		@SuppressWarnings("unchecked")
		private static <T extends Throwable> void raise(Throwable e) throws T {
			// The unchecked cast to T erases at runtime, so any Throwable passes through without
			// being declared.
			throw (T) e;
		}
	}

	@Test
	@Config(shadows = UnpreparedRecorder.class)
	public void failedRecorderPreparationStartsNoRecording() {
		NewEditActivity edit = newEntry();
		Ui.menu(edit, R.string.takeAudio);
		RecordAudioActivity dialog = (RecordAudioActivity) ShadowDialog.getLatestDialog();
		View record = dialog.getWindow().getDecorView();
		record.findViewById(R.id.recordStart).performClick();
		// After a failed prepare, no recorder is kept and the buttons stay as before: start
		// enabled, stop disabled.
		assertNull(dialog.mRecorder);
		assertTrue(record.findViewById(R.id.recordStart).isEnabled());
		assertFalse(record.findViewById(R.id.recordStop).isEnabled());
	}

	@Test
	public void cellsRecycledForAudioDropTheirPendingImageLoad() throws Exception {
		// A second entry with time 0 and only c.mp3. It is older than storedEntry's entry at 1000,
		// so it becomes list row 1.
		new SQLiteHelper(RuntimeEnvironment.getApplication()).UpdateOrAddEntry(new EntryElement(-1, 0,
				EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "", "", "c.mp3"));
		NewEditActivity edit = storedEntry("a.jpg", "c.mp3");
		ListView list = (ListView) main.findViewById(R.id.entryList);
		// Views made for position 0: the a.jpg grid cell and the list row of the entry holding
		// a.jpg.
		View[] cells = { grid(edit).getAdapter().getView(0, null, grid(edit)), list.getAdapter().getView(0, null, list) };
		// Each view is then reused for position 1, an audio item, the way a recycling list passes
		// an old view back.
		grid(edit).getAdapter().getView(1, cells[0], grid(edit));
		list.getAdapter().getView(1, cells[1], list);
		for (ImageView image : new ImageView[] { cells[0].findViewById(R.id.imageContent),
				cells[1].findViewById(R.id.thumbNail) }) {
			// No image load may still target the reused view, or a late image could replace the
			// audio drawable.
			assertNull(ImageLoader.getInstance().getLoadingUriForView(image));
			assertEquals(R.drawable.audio, shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void gridPagesNineAndStepsBackWhenLastPageEmpties() throws Exception {
		// Ten names, one more than a page of nine.
		String[] names = new String[10];
		for (int i = 0; i < names.length; i++) {
			names[i] = i + ".jpg";
		}
		NewEditActivity edit = storedEntry(names);
		View next = edit.findViewById(R.id.buttonNext);
		View back = edit.findViewById(R.id.buttonBack);
		assertEquals(9, grid(edit).getCount());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, back.getVisibility());

		next.performClick();
		// The second page holds the single tenth name, and only the back button shows.
		assertEquals(1, grid(edit).getCount());
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.VISIBLE, back.getVisibility());

		Ui.longPressAndPick(grid(edit), 0, 2);
		Ui.answer(DialogInterface.BUTTON_NEGATIVE);
		// Refusing the delete must leave 9.jpg on disk.
		assertTrue(new File(Shared.metaData, "9.jpg").exists());
		Ui.longPressAndPick(grid(edit), 0, 2);
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(Shared.metaData, "9.jpg").exists());
		// Deleting the only item on the last page steps back to page one. With nine names left,
		// everything fits one page and neither button shows.
		assertEquals(9, grid(edit).getCount());
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.GONE, back.getVisibility());
	}

	@Test
	public void tapViewsEachKindAndShareSendsOneItem() throws Exception {
		NewEditActivity edit = storedEntry("a.jpg", "b.mp4", "c.mp3");

		Ui.tap(grid(edit), 0);
		Intent viewer = shadowOf(edit).getNextStartedActivity();
		// An image opens the full-screen viewer, which gets the file's URI string as the "uri"
		// extra.
		assertEquals(FullScreenImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Shared.GetUriStringForFileName("a.jpg"), viewer.getStringExtra("uri"));
		Ui.tap(grid(edit), 1);
		assertEquals("video/*", shadowOf(edit).getNextStartedActivity().getType());
		Ui.tap(grid(edit), 2);
		Intent audio = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, audio.getAction());
		// c.mp3 opens as an audio view intent.
		assertEquals("audio/*", audio.getType());

		// Long-press item 1 on the audio cell shares only that file, not the whole entry.
		Ui.longPressAndPick(grid(edit), 2, 1);
		Intent send = Ui.chosen(edit);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		// The stream extra is the single media URI, not a list.
		assertEquals(Uri.parse(Shared.GetUriStringForFileName("c.mp3")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void kindsFollowTheMimeType() {
		Context main = RuntimeEnvironment.getApplication();
		// Each case is a name, its expected audio flag and its expected video flag. .3gp counts as
		// both because IsAudioUri accepts video/3gpp. A name with no extension has no MIME type,
		// so it is neither.
		String[][] cases = { { "a.jpg", "false", "false" }, { "a.mp4", "false", "true" },
				{ "a.mp3", "true", "false" }, { "a.3gp", "true", "true" }, { "a", "false", "false" } };
		for (String[] c : cases) {
			String uri = Shared.GetUriStringForFileName(c[0]);
			// The file name is the assertion message, so a failure shows which case broke.
			assertEquals(c[0], Boolean.parseBoolean(c[1]), Shared.IsAudioUri(main, uri));
			assertEquals(c[0], Boolean.parseBoolean(c[2]), Shared.IsVideoUri(main, uri));
		}
	}
}
