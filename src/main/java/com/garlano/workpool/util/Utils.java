package com.garlano.workpool.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Alerts, fonts and input checks the screens share.
 */
public class Utils {

	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");

	/** A plain alert with one button that closes it. */
	public static void showAlert(Context context, String title, String message, String button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/** Applies the given style (Typeface.NORMAL, BOLD, ...) to the view's typeface. */
	public static void fontAssets(Context context, TextView view, int style) {
		if (view != null)
			view.setTypeface(view.getTypeface(), style);
	}

	/** Applies fontAssets, keeping each text's own style, to every text view under the group. */
	public static void setAppFont(ViewGroup group, Context context) {
		if (group == null)
			return;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup)
				setAppFont((ViewGroup) child, context);
			else if (child instanceof TextView) {
				Typeface typeface = ((TextView) child).getTypeface();
				fontAssets(context, (TextView) child, typeface == null ? Typeface.NORMAL : typeface.getStyle());
			}
		}
	}

	public static boolean checkEmail(String email) {
		return EMAIL.matcher(email).matches();
	}
}
