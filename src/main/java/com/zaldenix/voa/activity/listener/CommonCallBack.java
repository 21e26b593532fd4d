/*
 * Two outcomes, onPositive and onNegative, each passing one untyped object.
 */
package com.zaldenix.voa.activity.listener;

public interface CommonCallBack {
	void onPositive(Object object);

	void onNegative(Object object);
}
