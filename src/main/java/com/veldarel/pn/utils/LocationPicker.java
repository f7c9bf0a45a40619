/*
 * Edits a place in a dialog with a description field and latitude and longitude fields in degrees.
 * Coordinates convert between stored longs and degrees through EntryElement.LatLongFactor. OK
 * parses the fields back, the neutral button returns a fixed disabled coordinate pair, and Cancel
 * returns nothing.
 */
package com.veldarel.pn.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veldarel.pn.R;
import com.veldarel.pn.common.EntryElement;

public class LocationPicker {

	private Context mContext;

	public LocationPicker(Context context) {
		mContext = context;
	}

	/**
	 * Appends to layout in call order, so the fields appear as description, latitude, longitude.
	 */
	private EditText AddField(LinearLayout layout, int hint, String text, int inputType) {
		EditText field = new EditText(mContext);
		field.setHint(hint);
		field.setText(text);
		field.setInputType(inputType);
		layout.addView(field);
		return field;
	}

	/**
	 * Shows a stored coordinate in degrees, and no position as an empty field.
	 */
	private static String ToDegrees(long value) {
		// The two helpers round-trip the empty case: InvalidLatLong_LONG shows as "", and on OK
		// ToStored("") fails to parse and returns InvalidLatLong_LONG again.
		return value == EntryElement.InvalidLatLong_LONG ? ""
				: String.valueOf(value / EntryElement.LatLongFactor);
	}

	/**
	 * A coordinate that is empty or not a number gives no valid position.
	 */
	private static long ToStored(String degrees) {
		try {
			// Math.round picks the nearest stored unit instead of truncating toward zero.
			return Math.round(Double.parseDouble(degrees) * EntryElement.LatLongFactor);
		} catch (NumberFormatException e) {
			return EntryElement.InvalidLatLong_LONG;
		}
	}

	/**
	 * OK hands back the edited place; "Turn off" hands back the disabled coordinates, so the entry
	 * keeps no place.
	 */
	public void CreateDialog(long lat, long lng, final String desc,
			final OnDialogLocationResultInterface callback) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText descView = AddField(layout, R.string.place, desc,
				InputType.TYPE_CLASS_TEXT);
		// The signed and decimal flags let the keyboard accept a minus sign and a fraction, which
		// southern, western and non-integral coordinates need.
		int numberType = InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED;
		final EditText latView = AddField(layout, R.string.latitude,
				ToDegrees(lat), numberType);
		final EditText lngView = AddField(layout, R.string.longitude,
				ToDegrees(lng), numberType);

		new AlertDialog.Builder(mContext)
				.setTitle(R.string.place)
				.setView(layout)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.callBackFun(
										ToStored(latView.getText().toString()),
										ToStored(lngView.getText().toString()),
										descView.getText().toString());
							}
						})
				.setNeutralButton(R.string.locationOff,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Both coordinates get the same disabled value, scaled like any
								// stored coordinate. desc is the argument passed in, so text typed
								// into the place field is not returned here.
								long off = (long) (EntryElement.DisableLatLong_DOUBLE * EntryElement.LatLongFactor);
								callback.callBackFun(off, off, desc);
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
