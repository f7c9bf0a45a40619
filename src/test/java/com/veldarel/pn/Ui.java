package com.veldarel.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;
import com.veldarel.pn.common.EntryElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app's screens as a user does: menus, list rows, dialogs.
 */
final class Ui {

	/** Starts the app as the launcher does: the manifest's launcher activity. */
	static MainActivity startApp() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.veldarel.pn");
		// Fails if the manifest's launcher activity is no longer MainActivity.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Opens the editor that the list screen asked for last, as Android would. */
	static NewEditActivity openEditor(MainActivity main) {
		// Each call takes the next intent from the queue, so call it once per started screen.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(NewEditActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(NewEditActivity.class, started).setup().get();
	}

	/** Starts a new entry from the list screen's menu. */
	static NewEditActivity newEntry(MainActivity main) {
		menu(main, R.string.addEntry);
		return openEditor(main);
	}

	/** Presses back on the editor and returns to the list; gives the list's first entry. */
	static EntryElement saveAndReturn(NewEditActivity edit, MainActivity main) {
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnTo(main, edit);
		// This is the entry just saved only while it sorts first in the list.
		return (EntryElement) ((ListView) main.findViewById(R.id.entryList)).getItemAtPosition(0);
	}

	/** Hands the editor's end back to the list screen, as Android would. */
	static void returnTo(MainActivity main, Activity finished) {
		assertTrue(finished.isFinishing());
		// The result code and data are fixed here, not taken from what the editor set.
		shadowOf(main).receiveResult(finished.getIntent(), Activity.RESULT_CANCELED, null);
	}

	/** Runs background tasks at once on the calling thread. */
	static void inlineTasks() {
		// Runnable::run executes each task at once, on the thread that submits it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Every view of the given kind under root, in layout order. */
	static <T extends View> List<T> views(View root, Class<T> kind) {
		List<T> found = new ArrayList<T>();
		if (kind.isInstance(root)) {
			found.add(kind.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), kind));
			}
		}
		return found;
	}

	/**
	 * A dialog must have been shown; views are searched in the newest one only.
	 */
	static <T extends View> List<T> dialogViews(Class<T> kind) {
		return views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), kind);
	}

	/**
	 * Runs every message queued on the main looper.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects the options-menu item (or sub-menu item) with the given title. */
	static void menu(Activity activity, int titleRes) {
		// A fresh menu each time, filled by the activity as it would fill the options panel.
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// The title must exist in the menu; otherwise null is passed as the selected item.
		MenuItem item = find(menu, activity.getString(titleRes));
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Matches the title text exactly, so the string resource must equal the menu item's
			// title.
			if (title.equals(item.getTitle().toString())) {
				return item;
			}
			if (item.hasSubMenu()) {
				MenuItem inner = find(item.getSubMenu(), title);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	/** Presses the action bar's up button, whose item carries the screen's title. */
	static void up(Activity activity) {
		MenuItem home = new RoboMenuItem(android.R.id.home).setTitle(activity.getTitle());
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home);
		idle();
	}

	/** Long-presses a row of a list, then picks the given row of the option dialog. */
	static void longPressAndPick(AdapterView<?> list, int position, int option) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
		idle();
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.optionListView);
		// The row's position is passed as its id.
		options.performItemClick(null, option, option);
		idle();
	}

	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Presses a button of the newest dialog. */
	static void answer(int whichButton) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(whichButton).performClick();
		idle();
	}

	/** The intent inside the chooser the activity started last. */
	static Intent chosen(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
