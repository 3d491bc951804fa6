/*
 * Lists running books, one row per RunningBookBean, with title, category in parentheses and a
 * cover loaded through the shared image loader. Each row's edit icon opens EditBook and passes the
 * book's id, title, category, category id, image, description and chapter list as intent extras.
 * All row binding sits in one try block, so an exception is logged and the view is returned as far
 * as it was bound.
 */
package com.garlano.workpool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.bean.RunningBookBean;
import com.garlano.workpool.ui.EditBook;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;

import java.util.ArrayList;

public class RunningBookAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; getCount then reports zero rows, while getItem and getView assume a list is
	 * present.
	 */
	private ArrayList<RunningBookBean> arrItem = null;
	private LayoutInflater inflater = null;

	public RunningBookAdapter(Context context, ArrayList<RunningBookBean> arrItem) {
		this.context = context;
		this.arrItem = arrItem;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return arrItem != null ? arrItem.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arrItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids don't distinguish rows.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		try {
			if (convertView == null) {
				view = inflater.inflate(R.layout.running_book_list_row, null);
			} else {
				view = convertView;
			}

			TextView txt_running_book = (TextView) view
					.findViewById(R.id.txt_running_book_title);
			TextView txt_running_book_cat = (TextView) view
					.findViewById(R.id.txt_running_book_cat);
			ImageView img_running_book = (ImageView) view.findViewById(R.id.img_running_book);
			final ProgressBar spinner = (ProgressBar) view.findViewById(R.id.loading);
			ImageView img_edit_book = (ImageView) view.findViewById(R.id.img_edit_book);
			Utils.fontAssets((Activity) context, txt_running_book, Typeface.BOLD);
			Utils.fontAssets((Activity) context, txt_running_book_cat, Typeface.ITALIC);
			// The listener reads arrItem at click time, so it sends whatever sits at this position
			// when tapped, which can differ from what was bound if the list changed without a
			// refresh.
			img_edit_book.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, EditBook.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					intent.putExtra("BOOK_ID", arrItem.get(position).bookid);
					intent.putExtra("TITLE", arrItem.get(position).booktitle);
					intent.putExtra("Category", arrItem.get(position).category);
					intent.putExtra("CAT_ID", arrItem.get(position).CategoryId);
					intent.putExtra("IMAGE", arrItem.get(position).image);
					intent.putExtra("DESC", arrItem.get(position).description);
					// The chapter list goes in as a Serializable under "ARRAYLIST", so its
					// ChapterBean elements must themselves be serializable for the intent to be
					// delivered.
					Bundle bundle = new Bundle();
					ArrayList<ChapterBean> arr=arrItem.get(position).arrChapter;
					bundle.putSerializable("ARRAYLIST", arr);
					intent.putExtras(bundle);
					context.startActivity(intent);

				}
			});

			RunningBookBean bean = arrItem.get(position);

			// The text "null" and a Java null are shown as empty, so a recycled view keeps no other
			// book's text.
			if (bean.booktitle != null) {
				if (!bean.booktitle.equals("null")) {
					txt_running_book.setText("" + bean.booktitle);
				} else {
					txt_running_book.setText("");
				}
			} else txt_running_book.setText("");

			if (bean.category != null) {
				if (!bean.category.equals("null")) {
					// A category of "Fiction" is shown as "(Fiction)".
					txt_running_book_cat.setText("(" + bean.category + ")");
				} else {
					txt_running_book_cat.setText("");
				}
			} else txt_running_book_cat.setText("");

			// A null URL cancels the row's pending load and shows the no_book drawable. Any other
			// value, including an empty one, is handed to the loader.
			if (bean.image != null) {
				// WPApplication.options supplies the shared display settings; the spinner is shown
				// when loading starts and hidden when it completes or fails.
				WPApplication.imageLoader.displayImage(bean.image, img_running_book,
						WPApplication.options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								String message = null;
								// The failure type becomes a readable message for the log only;
								// failure types not listed leave message null, and nothing is
								// shown to the user here.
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

								Log.error(getClass().getSimpleName(), message);

								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {

								spinner.setVisibility(View.GONE);
							}
						});
			} else {
				WPApplication.imageLoader.cancelDisplayTask(img_running_book);
				img_running_book.setImageResource(R.drawable.no_book);
			}

		} catch (Exception e) {
			// Exceptions from any binding step end up here; the row is returned partly bound, and
			// the caller gets null if inflation itself threw.
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e + "");
		}
		return view;
	}

}
