/*
 * Stand-in for the ad service's banner view, which can't be had here: a plain, empty view that
 * takes the ad requests and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing, unlike the ad library, which fetches an ad and shows it.
	 */
	public void loadAd(AdRequest request) {
	}
}
