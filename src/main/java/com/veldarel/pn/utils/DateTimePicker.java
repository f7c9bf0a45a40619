/*
 * Builds a dialog with a date picker stacked above a time picker, both set from one Calendar that
 * starts at the given epoch milliseconds. On OK, that same Calendar is overwritten with the picked
 * fields, and its millisecond value goes to the callback.
 */
package com.veldarel.pn.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateTimePicker {

	private Context mContext;

	public DateTimePicker(Context context) {
		mContext = context;
	}

	/**
	 * Shows a date and a time picker set to time; OK hands the chosen moment, in epoch
	 * milliseconds, to the callback, and Cancel hands back nothing.
	 */
	public void CreateDialog(long time, final OnLongResultInterface callback) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		final DatePicker datePicker = new DatePicker(mContext);
		datePicker.setCalendarViewShown(false);
		// Calendar.MONTH is zero-based, like DatePicker's month, so it passes through unchanged in
		// both directions.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(mContext);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);

		new AlertDialog.Builder(mContext)
				.setView(layout)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Seconds are reset to 0, but milliseconds keep whatever the
								// starting time had. For example, a start of 12:00:07.250
								// confirmed unchanged yields 12:00:00.250.
								calendar.set(datePicker.getYear(),
										datePicker.getMonth(),
										datePicker.getDayOfMonth(),
										timePicker.getCurrentHour(),
										timePicker.getCurrentMinute(), 0);
								callback.callBackFun(calendar.getTimeInMillis());
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
