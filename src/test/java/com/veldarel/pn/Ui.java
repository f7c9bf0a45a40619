package com.veldarel.pn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app's screens as a user does: menus, list rows, dialogs.
 */
final class Ui {

	static MainActivity startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Selects the options-menu item (or sub-menu item) with the given title. */
	static void menu(Activity activity, int titleRes) {
		Menu menu = new MenuBuilder(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		MenuItem item = find(menu, activity.getString(titleRes));
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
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
