/*
 * Feeds a sticky-header grid of book thumbnails grouped under category headers. The grid asks
 * getNumHeaders and getCountForHeader for the layout, then getHeaderView for each category title
 * and getView for each cell. getView skips list entries without a book id, so cell positions count
 * only real books. Tapping a thumbnail writes the book id, and the category and image of a
 * matching header, into static fields of Const before opening BookDetail, while getHeaderView
 * overwrites Const.CATEGORY_NAME each time a header is drawn.
 */
package com.garlano.workpool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.bean.BookBean;
import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.ui.BookDetail;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.widget.stickyheader.StickyGridHeadersBaseAdapter;

import java.util.List;

public class BookGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {

	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * One entry per category header; its category text and NoOfBooks drive the header rows and
	 * their cell counts.
	 */
	private List<BookDetailBean> gridHeader = null;
	/**
	 * Book cells in order; entries whose bookid is null are skipped by getView when it maps a
	 * position to an entry.
	 */
	private List<BookBean> gridItemImage = null;

	public BookGridAdapter(Context c, List<BookDetailBean> gridHeader,
			List<BookBean> gridItemImage) {
		context = c;
		this.gridHeader = gridHeader;
		this.gridItemImage = gridItemImage;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Both branches yield the list size, so the count includes entries without a book id.
		return (gridItemImage.size() == 0) ? 0 : gridItemImage.size();
	}

	@Override
	public Object getItem(int position) {
		return gridItemImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.book_grid_row, null);
		} else {
			view = convertView;
		}

		int itemIndex;
		final ImageView img_book = (ImageView) view.findViewById(R.id.img_book);
		final ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
		final RatingBar rb_book_list = (RatingBar) view.findViewById(R.id.rb_book_list);
		final TextView txt_book_rating = (TextView) view.findViewById(R.id.txt_book_rating);
		// cnt counts book-id entries seen so far: for bookids [a, null, b] and position 1, cnt
		// reaches 2 at itemIndex 2, so the cell shows b and the null entry never gets a cell.
		int cnt = 0;
		// Find the index of the (position + 1)-th item that has a book id
		for (itemIndex = 0; itemIndex < gridItemImage.size(); itemIndex += 1) {
			if (gridItemImage.get(itemIndex).bookid != null) {
				cnt += 1;
			}
			if (cnt == position + 1) {
				break;
			}
		}

		final BookBean bookBean = gridItemImage.get(itemIndex);

		// ratting is a numeric string parsed as a whole star count; a non-numeric value throws
		// NumberFormatException here.
		rb_book_list.setRating(Integer.parseInt(bookBean.ratting));
		txt_book_rating.setText("(" + bookBean.visit + ")");

		// Download thumb image
		if (!gridItemImage.get(itemIndex).image.toString().equals("")) {
			// The listener shows this cell's spinner while the download runs and hides it on
			// completion, failure or cancellation; a failure also puts up the no_book drawable.
			WPApplication.imageLoader.displayImage(gridItemImage.get(itemIndex).image, img_book, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View loadingView) {
					loading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View loadingView, FailReason failReason) {
					loading.setVisibility(View.GONE);
					img_book.setImageResource(R.drawable.no_book);
				}

				@Override
				public void onLoadingComplete(String imageUri, View loadingView, Bitmap loadedImage) {
					loading.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View loadingView) {
					loading.setVisibility(View.GONE);
				}
			});

		} else {
			img_book.setImageResource(R.drawable.no_book);
		}

		// The click listener reads the book id back from this tag rather than from bookBean.
		img_book.setTag(bookBean.bookid);
		Log.print("Image Url", bookBean.image);
		img_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every header is scanned for a bookid equal to the tapped id; if several match
				// the last one wins, and if none match CATEGORY_NAME and IMG_URL keep their
				// earlier values, such as a position string from getHeaderView.
				if (Const.GRID_HEADER != null && Const.GRID_HEADER.size() > 0) {
					for (int i = 0; i < Const.GRID_HEADER.size(); i++) {
						BookDetailBean bean = Const.GRID_HEADER.get(i);
						if (bean.bookid != null && bean.bookid.equals(v.getTag())
								) {
							Const.CATEGORY_NAME = Const.GRID_HEADER.get(i).category;
							Const.IMG_URL = Const.GRID_HEADER.get(i).image;
						}
					}
				}
				Const.BOOKID = (String) v.getTag();
				Log.print("position ::: CATEGORY_NAME",
						Const.CATEGORY_NAME);
				Intent imageIntent = new Intent(context, BookDetail.class);
				imageIntent.putExtra("bookID", (String) v.getTag());
				imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				context.startActivity(imageIntent);
			}
		});

		return view;
	}

	@Override
	public int getCountForHeader(int header) {
		// The header index also indexes the book list: header 2 reports 0 cells if gridItemImage
		// entry 2 has a null bookid, otherwise gridHeader entry 2's NoOfBooks.
		return (gridItemImage.get(header).bookid == null) ? 0 : gridHeader
				.get(header).NoOfBooks;
	}

	@Override
	public int getNumHeaders() {
		return (gridHeader.size() == 0) ? 0 : gridHeader.size();
	}

	@Override
	public View getHeaderView(final int position, View convertView, ViewGroup parent) {


		View root;
		if (convertView == null) {
			root = inflater.inflate(R.layout.book_grid_header_row, null);
		} else {
			root = convertView;
		}
		Log.print("GetHeader", position + "");
		// Drawing a header sets the shared category name to the position as text, such as "2"; the
		// click handler replaces it with a real category only when a header matches.
		Const.CATEGORY_NAME = position + "";
		final TextView book_category_title = (TextView) root
				.findViewById(R.id.book_category_title);
		BookDetailBean catBean = gridHeader.get(position);
		book_category_title.setText(catBean.category);
		// Utils.fontAssets takes an Activity, so this cast throws ClassCastException if the
		// adapter was built with a non-Activity context.
		Utils.fontAssets((Activity) context, book_category_title, Typeface.NORMAL);

		return root;
	}

}
