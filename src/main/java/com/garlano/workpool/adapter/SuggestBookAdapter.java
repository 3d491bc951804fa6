/*
 * Fills list rows with a book's name, author and category in italic fonts, plus a cover image that
 * loads in the background through the shared application image loader. getView reuses a recycled
 * row when the list offers one and finds its child views. It then reads the bean at that position
 * and sets each text field, leaving it blank for a Java null or the literal text "null". When the
 * bean has an image URL it starts the load and shows a spinner. Otherwise it cancels any pending
 * load for that ImageView and shows a placeholder. The context passed in must be an Activity,
 * because getView casts it for font setup.
 */
package com.garlano.workpool.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;

import java.util.ArrayList;

public class SuggestBookAdapter extends BaseAdapter {

	/**
	 * Holds the bean of the row being bound; each getView call overwrites it, so it is only
	 * meaningful within that call.
	 */
	private BookDetailBean bean;
	private ArrayList<BookDetailBean> arrItem = null;
	private LayoutInflater inflater = null;
	private Context context;

	public SuggestBookAdapter(Context c, ArrayList<BookDetailBean> arr) {
		context = c;
		arrItem = arr;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list is reported as zero rows, so the list never asks for a position.
		return arrItem != null ? arrItem.size() : 0;
	}

	public Object getItem(int position) {
		return arrItem.get(position);
	}

	public long getItemId(int position) {
		// Every row reports the same id, so ids cannot tell rows apart.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.suggest_chapter_list_row, null);
		}

		TextView txt_suggest_book_name = (TextView) vi

		.findViewById(R.id.txt_suggest_book_name);

		TextView txt_suggest_book_author = (TextView) vi

		.findViewById(R.id.txt_suggest_book_author);

		TextView txt_suggest_book_cat = (TextView) vi

		.findViewById(R.id.txt_suggest_book_cat);

		// The cast throws ClassCastException if the adapter was built with a Context that is not
		// an Activity; fonts are set again on every bind, recycled rows included.
		Utils.fontAssets((Activity) context, txt_suggest_book_name, Typeface.ITALIC);
		Utils.fontAssets((Activity) context, txt_suggest_book_author, Typeface.ITALIC);
		Utils.fontAssets((Activity) context, txt_suggest_book_cat, Typeface.ITALIC);

		final ImageView img_suggest_book = (ImageView) vi

		.findViewById(R.id.img_suggest_book);

		final ProgressBar spinner = (ProgressBar) vi.findViewById(R.id.loading);

		bean = arrItem.get(position);

		if (bean.book_name != null) {
			// The literal text "null" and a Java null count as missing and show blank.
			if (!bean.book_name.equals("null"))
				txt_suggest_book_name
						.setText("" + bean.book_name);
			else
				txt_suggest_book_name.setText("");
		} else txt_suggest_book_name.setText("");

		// Author and category follow the same rule as the name: null or the text "null" shows
		// blank.
		if (bean.author_name != null) {
			if (!bean.author_name.equals("null"))
				txt_suggest_book_author.setText(bean.author_name);
			else
				txt_suggest_book_author.setText("");
		} else txt_suggest_book_author.setText("");

		if (bean.category != null) {
			if (!bean.category.equals("null"))
				txt_suggest_book_cat.setText(bean.category);
			else
				txt_suggest_book_cat.setText("");
		} else txt_suggest_book_cat.setText("");

		// The spinner is shown when loading starts and hidden on both failure and completion, so
		// it does not stay visible after a failed load.
		if (bean.image != null) {
			WPApplication.imageLoader.displayImage(bean.image,
					img_suggest_book, WPApplication.option_round,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							String message = null;
							// Each failure type is turned into a short message for the log; a type
							// not listed here leaves the message null.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Image not available";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							// Here `this` is the anonymous listener, not the adapter, so the tag
							// comes from the listener's class.
							Log.error(
									"" + this.getClass().getSimpleName(),
									message);
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
		} else {
			// Cancelling stops an earlier request for a recycled row from finishing later and
			// replacing the placeholder.
			WPApplication.imageLoader.cancelDisplayTask(img_suggest_book);
			img_suggest_book.setImageResource(R.drawable.no_book);
		}
		return vi;
	}
}
