/*
 * Single-method callback through which a caller receives one string.
 */
package com.veldarel.pn.utils;

public interface OnDialogStringResultInterface {
	void callBackFun(String str);
}
