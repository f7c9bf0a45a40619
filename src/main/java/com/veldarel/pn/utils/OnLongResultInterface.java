/*
 * Receives one long, such as epoch milliseconds or a copied byte count.
 */
package com.veldarel.pn.utils;

public interface OnLongResultInterface {
	void callBackFun(long result);
}
