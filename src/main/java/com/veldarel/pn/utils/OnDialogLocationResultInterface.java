package com.veldarel.pn.utils;

/**
 * Coordinates come as stored values, degrees times EntryElement.LatLongFactor.
 */
public interface OnDialogLocationResultInterface {
	/**
	 * lat or lng is EntryElement.InvalidLatLong_LONG when LocationPicker got an empty or
	 * non-numeric coordinate.
	 */
	void callBackFun(long lat, long lng, String desc);
}
