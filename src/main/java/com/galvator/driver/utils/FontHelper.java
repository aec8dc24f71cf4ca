package com.galvator.driver.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets one font from the assets on every TextView (buttons and edit texts included) under a
 * root view.
 */
public class FontHelper {

	public static void applyFont(Context context, View root, String fontFile) {
		// A font file missing from the assets makes createFromAsset throw a RuntimeException.
		applyFont(root, Typeface.createFromAsset(context.getAssets(), fontFile));
	}

	private static void applyFont(View view, Typeface tf) {
		// Buttons and edit texts are TextView subclasses, so the second branch covers them.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				applyFont(group.getChildAt(i), tf);
		} else if (view instanceof TextView) {
			((TextView) view).setTypeface(tf);
		}
	}
}
