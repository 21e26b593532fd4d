/*
 * Builds a new title-less dialog with a spinner and a waiting text, but does not show it; the
 * caller shows and dismisses it.
 */
package com.zaldenix.voa.activity.widget.cdialog;

import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldenix.resource.R;

/**
 * The "please wait" dialog: a spinner and a line of text.
 */
public class WaittingDialog {

	public CustomDialog wettingDialog(Context context) {
		CustomDialog dialog = new CustomDialog(context);
		// This must come before setContentView, or the window refuses the feature.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(30, 30, 30, 30);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.waiting);
		text.setPadding(20, 0, 0, 0);
		layout.addView(text);
		dialog.setContentView(layout);
		// A back press closes the dialog.
		dialog.setCancelable(true);
		return dialog;
	}
}
