/*
 * Receives each Location fix; LocationManagerUtils calls it on the main thread.
 */
package com.veldarel.pn.utils;

import android.location.Location;

public interface OnLocationChangedInterface {
	void callBackFun(Location location);
}
