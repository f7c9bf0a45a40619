/*
 * Checks, under Robolectric, how the entry editor and the list screen handle time and place: a
 * date-then-time dialog, the current GPS fix and its geocoded address, a dialog to type or turn
 * off a place, and sorting by distance. Each test seeds rows through db or feeds fixes through the
 * shadowed LocationManager, starts the app through Ui, drives views and dialogs, then reads the
 * saved entry or the list order. setUp makes background tasks run inline, and fix idles the main
 * looper, so work a fix starts is done before the next assertion.
 */
package com.veldarel.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.veldarel.pn.common.EntryElement;
import com.veldarel.pn.utils.SQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

	/** The device's geocoder, answering with one address of two lines. */
	@Implements(Geocoder.class)
	public static class ShadowTwoLineGeocoder {
		/**
		 * Makes Geocoder.isPresent answer true while this shadow is in use.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the coordinates and maxResults and returns one US address;
		 * newEntryTakesCurrentFixAndAddress expects its two lines joined by a comma with no space.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "1 Main St");
			address.setAddressLine(1, "Springfield");
			return Arrays.asList(address);
		}
	}

	/**
	 * Opened on the test application, so rows added here are the ones Ui.startApp later lists.
	 */
	private final SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
	private LocationManager manager;

	@Before
	public void setUp() {
		// Background tasks then run synchronously on the calling thread, so their results are in
		// place when a test reads views.
		Ui.inlineTasks();
		manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Feeds one GPS fix to location listeners, then idles the main looper so callbacks they posted
	 * run before the caller goes on.
	 */
	private void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf(manager).simulateLocation(location);
		Ui.idle();
	}

	@Test
	public void datePickerOkSetsTimeAndCancelKeepsIt() {
		MainActivity main = Ui.startApp();
		NewEditActivity edit = Ui.newEntry(main);
		TextView date = (TextView) edit.findViewById(R.id.dateText);

		date.performClick();
		// The date and time pickers are both found in the newest dialog; the date is set first,
		// then the time.
		Ui.dialogViews(DatePicker.class).get(0).updateDate(2020, Calendar.JANUARY, 2);
		TimePicker time = Ui.dialogViews(TimePicker.class).get(0);
		time.setCurrentHour(13);
		time.setCurrentMinute(45);
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		String shown = date.getText().toString();
		// Only the date part is checked, since the shown text goes on past it.
		assertTrue(shown, shown.startsWith("Jan 02, 2020"));

		date.performClick();
		Ui.dialogViews(DatePicker.class).get(0).updateDate(2021, Calendar.MAY, 5);
		// Cancel discards the newly picked date, so the earlier text stays.
		Ui.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(shown, date.getText().toString());

		// Built in the default time zone with seconds and milliseconds zeroed; both sides are
		// divided by 1000 so only whole seconds are compared.
		Calendar expected = Calendar.getInstance();
		expected.set(2020, Calendar.JANUARY, 2, 13, 45, 0);
		expected.set(Calendar.MILLISECOND, 0);
		assertEquals(expected.getTimeInMillis() / 1000, Ui.saveAndReturn(edit, main).time / 1000);
	}

	@Test
	@Config(shadows = ShadowTwoLineGeocoder.class)
	public void newEntryTakesCurrentFixAndAddress() {
		MainActivity main = Ui.startApp();
		NewEditActivity edit = Ui.newEntry(main);
		fix(51.50735, -0.1278);
		EntryElement entry = Ui.saveAndReturn(edit, main);
		// Coordinates are stored scaled by 10,000 as whole numbers: 51.50735 gives 515073 with the
		// fraction dropped, and -0.1278 gives -1278.
		assertEquals(515073, entry.location_lat);
		assertEquals(-1278, entry.location_long);
		assertEquals("1 Main St,Springfield", entry.location_text);
	}

	@Test
	public void locationLineWithoutProviderAndForStoredEntries() {
		// The fifth argument is the place name and the sixth the content; scaled coordinates
		// 100000 and 200000 show as 10.0 and 20.0.
		db.UpdateOrAddEntry(new EntryElement(-1, 1000, 100000, 200000, "Stored", "", ""));
		MainActivity main = Ui.startApp();
		Ui.tap((ListView) main.findViewById(R.id.entryList), 0);
		NewEditActivity edit = Ui.openEditor(main);
		// A fresh fix must not replace the place of an entry that already has one.
		fix(1, 1);
		assertEquals("Stored(10.0,20.0)", ((TextView) edit.findViewById(R.id.locationText)).getText().toString());

		// With GPS off, a new entry's location line shows the disabled message instead of waiting
		// for a fix.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		edit = Ui.newEntry(main);
		assertEquals("Location service is disabled.", ((TextView) edit.findViewById(R.id.locationText)).getText().toString());
	}

	@Test
	public void locationPickerEditsOrTurnsOffThePlace() {
		MainActivity main = Ui.startApp();
		NewEditActivity edit = Ui.newEntry(main);
		TextView line = (TextView) edit.findViewById(R.id.locationText);

		line.performClick();
		// The place dialog's fields in layout order are name, latitude and longitude; latitude
		// starts empty because no fix has arrived.
		List<EditText> fields = Ui.dialogViews(EditText.class);
		assertEquals("", fields.get(1).getText().toString());
		fields.get(0).setText("Harbour");
		fields.get(1).setText("12.3456");
		// A longitude that is not a number shows as -1000.0, while the valid latitude is kept.
		fields.get(2).setText("east");
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Harbour(12.3456,-1000.0)", line.getText().toString());

		line.performClick();
		fields = Ui.dialogViews(EditText.class);
		// Reopening fills the fields from the place set before.
		assertEquals("12.3456", fields.get(1).getText().toString());
		fields.get(2).setText("");
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		line.performClick();
		// The neutral button turns the place off: the line and pin hide, and the saved entry
		// reports the place as disabled by the user.
		Ui.answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(View.GONE, line.getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.pin_icon).getVisibility());
		assertTrue(Ui.saveAndReturn(edit, main).IsLocationDisabledByUser());
	}

	@Test
	public void distanceSortWaitsForFixAndPutsUnplacedLastThenTimeSortRestores() {
		// Times ascend as unplaced old, placed, unplaced new, far; placed sits at (1, 1) and far
		// at (-50, -50) in degrees.
		db.UpdateOrAddEntry(new EntryElement(-1, 1700200000000L, EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "", "unplaced new", ""));
		db.UpdateOrAddEntry(new EntryElement(-1, 1700000000000L, EntryElement.InvalidLatLong_LONG, EntryElement.InvalidLatLong_LONG, "", "unplaced old", ""));
		db.UpdateOrAddEntry(new EntryElement(-1, 1700100000000L, 10000, 10000, "", "placed", ""));
		db.UpdateOrAddEntry(new EntryElement(-1, 1700300000000L, -500000, -500000, "", "far", ""));
		MainActivity main = Ui.startApp();

		Ui.menu(main, R.string.sortDistance);
		// Distance sort first shows a progress dialog and waits for a fix.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		fix(0, 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// From (0, 0) placed is nearest; entries with no place come last, older before newer.
		assertEquals(Arrays.asList("placed", "far", "unplaced old", "unplaced new"), contents(main));

		// A later fix beside "far", once the wait is over, changes nothing.
		fix(-50, -50);
		assertEquals("placed", contents(main).get(0));

		Ui.menu(main, R.string.sortTime);
		// Time sort is newest first, whether an entry has a place or not.
		assertEquals(Arrays.asList("far", "unplaced new", "placed", "unplaced old"), contents(main));
	}

	/**
	 * Content of each list row, in shown order.
	 */
	private static List<String> contents(MainActivity main) {
		List<String> order = new ArrayList<String>();
		ListView list = (ListView) main.findViewById(R.id.entryList);
		for (int i = 0; i < list.getCount(); i++) {
			order.add(((EntryElement) list.getItemAtPosition(i)).content);
		}
		return order;
	}

	@Test
	public void distanceSortWithoutProviderToastsNotAvailable() {
		// With the GPS provider off, distance sort has no fix to wait for.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MainActivity main = Ui.startApp();
		Ui.menu(main, R.string.sortDistance);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The user is told through a toast carrying the location-not-available string.
		assertEquals(main.getString(R.string.locationNA), ShadowToast.getTextOfLatestToast());
	}
}
