/*
 * Builds a title-less dialog in code, with a spinner and a text view side by side; the text starts
 * empty and is filled only through setMessage, which works before or after show.
 */
package com.obsatro.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog: a spinner and a message beside it.
 */
public class CustomProgressDialog extends Dialog {

	private TextView message;

	public CustomProgressDialog(Context context) {
		super(context);
		// This must come before setContentView, since a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Converts 16dp to pixels: at density 1.5, pad is 24.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setPadding(pad, 0, 0, 0);
		layout.addView(message);
		setContentView(layout);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}
}
