package com.garlano.workpool;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * The application: sets up Universal Image Loader and holds the display options the screens use.
 */
public class WPApplication extends Application {

	public static ImageLoader imageLoader;
	/** Plain pictures (book covers). */
	public static DisplayImageOptions options;
	/** Pictures with rounded corners, by corner radius in pixels. */
	public static DisplayImageOptions option_round, option_round70, option_round130;

	@Override
	public void onCreate() {
		super.onCreate();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
		options = builder().build();
		option_round = builder().displayer(new RoundedBitmapDisplayer(10)).build();
		option_round70 = builder().displayer(new RoundedBitmapDisplayer(70)).build();
		option_round130 = builder().displayer(new RoundedBitmapDisplayer(130)).build();
	}

	private static DisplayImageOptions.Builder builder() {
		return new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc();
	}
}
