/*
 * Maps a wanted duration onto the two toast lengths Android offers; the resource overload looks up
 * the string first.
 */
package com.zaldenix.voa.activity.widget.cdialog;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast shown for about the given time: under two seconds short, else long.
 */
public class CustomToast {

	public static void showToast(Context context, String text, int ms) {
		// Example: 1999 gives short, 2000 gives long.
		Toast.makeText(context, text, ms < 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, int resId, int ms) {
		showToast(context, context.getString(resId), ms);
	}
}
