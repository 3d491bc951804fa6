/*
 * Shows one book's details and chapter list and lets the user publish the book. onCreate binds the
 * views, header and slide menu. onResume fetches the book named by the BOOK_ID intent extra
 * through ApiBookDetail, passing it the shared handler. The handler acts on messages with what 0
 * by their arg1 code: 1 fills the views from the first BookDetailBean, 2 and 4 show toasts, and 3
 * hands the position back to the caller with RESULT_OK and closes. The publish button opens a
 * confirmation dialog that starts ApiPublish with the same handler, and both requests go out only
 * when WebInterface.isOnline is true.
 */
package com.garlano.workpool.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.adapter.RunningBookDetailsAdapter;
import com.garlano.workpool.api.ApiBookDetail;
import com.garlano.workpool.api.ApiPublish;
import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class RunningBookDetails extends BaseActivity {

	private ImageView img_run_book;
	private TextView txt_run_book_title, txt_run_book_category,
			txt_run_author, txt_run_total_chapters, txt_run_book_desc,
			txt_description;

	private Header header;
	private ListView lv_book_detail;
	private RunningBookDetailsAdapter adapter;
	private ProgressBar spinner;
	/**
	 * Read from the POSITION extra in onCreate, defaulting to 0, and returned under the Position
	 * key after a successful publish.
	 */
	private int position;
	/**
	 * Only the element at index 0 is ever read; it holds the book fields and its chapter list.
	 */
	private ArrayList<BookDetailBean> arrItem = null;
	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, the main
	 * thread, so the view updates below run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Code 1 carries the result list in msg.obj; a null or empty list leaves every
				// view unchanged.
				if (msg.arg1 == 1) {
					arrItem = (ArrayList<BookDetailBean>) msg.obj;
					if (arrItem != null) {
						if (arrItem.size() > 0) {
							txt_run_book_title.setText(arrItem.get(0).book_name);

							if (arrItem.get(0).category != null) {
								// A category holding the literal text "null" is shown as empty
								// text rather than that word.
								if (!arrItem.get(0).category.equals("null")) {
									txt_run_book_category
											.setText(arrItem.get(0).category);
								}
								else{
									txt_run_book_category
									.setText("");
								}
							}

							txt_run_author.setText(arrItem.get(0).author_name);
							// String.valueOf is needed because setText with an int would look it
							// up as a string resource id.
							txt_run_total_chapters.setText(String.valueOf(arrItem.get(0).NoOfBooks));

							// The description holds HTML markup, which Html.fromHtml turns into
							// styled text.
							txt_run_book_desc.setText(Html.fromHtml(arrItem
									.get(0).description));
							imageLoaderClass(arrItem.get(0).image,
									img_run_book);
							// A new adapter is built on every detail message, because onResume
							// reloads the book each time the screen comes back.
							adapter = new RunningBookDetailsAdapter(activity,
									arrItem.get(0).arrChapter);
							lv_book_detail.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				} else if (msg.arg1 == 2) {
					Toast.makeText(activity,
							getString(R.string.no_data_available),
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 3) {
					Toast.makeText(activity,
							getString(R.string.book_published_successfully),
							Toast.LENGTH_LONG).show();
					// This intent only carries the position back through setResult; finish then
					// returns to the caller.
					Intent intent = new Intent(activity, RunningBook.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("Position", position);
					setResult(RESULT_OK, intent);
					finish();
				} else if (msg.arg1 == 4) {
					Toast.makeText(
							activity,
							getString(R.string.finish_all_chapter_before_publish),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any setup, since the handler, dialogs and toasts all use activity as their
		// context.
		activity = this;
		// Any failure during setup is logged and swallowed, so the screen can be left partly
		// bound.
		try {
			setContentView(R.layout.running_book_details);
			header = (Header) findViewById(R.id.header_running_book_detail);
			lowestLayout = (RelativeLayout) findViewById(R.id.running_book_lowestLayout); 
			activitySwipeDetector = new ActivitySwipeDetector(this); 
			lowestLayout.setOnTouchListener(activitySwipeDetector);
			slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
			slidemenu.init(this, R.menu.slider, RunningBookDetails.this, 333);
			setHeader();
			txt_run_book_title = (TextView) findViewById(R.id.txt_run_book_title);
			txt_run_book_category = (TextView) findViewById(R.id.txt_run_book_category);
			txt_run_author = (TextView) findViewById(R.id.txt_run_author);
			txt_run_total_chapters = (TextView) findViewById(R.id.txt_run_total_chapters);
			txt_run_book_desc = (TextView) findViewById(R.id.txt_run_book_desc);
			txt_description = (TextView) findViewById(R.id.txt_description);
			img_run_book = (ImageView) findViewById(R.id.img_run_book);
			spinner = (ProgressBar) findViewById(R.id.loading);
			lv_book_detail = (ListView) findViewById(R.id.lv_book_detail);
			// Lets a long description scroll inside its own TextView.
			txt_run_book_desc.setMovementMethod(new ScrollingMovementMethod());

			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);
			Utils.fontAssets(activity, txt_run_book_title, Typeface.BOLD);
			Utils.fontAssets(activity, txt_description, Typeface.NORMAL);
			position = getIntent().getIntExtra("POSITION", 0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}
	}

	private void setHeader() {
		header.txtTitle.setText(R.string.title_activity_running_book_details);
		header.btnBack.setVisibility(View.VISIBLE);

		header.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header.btn_publish_book.setVisibility(View.VISIBLE);
		header.btn_publish_book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmPublishDialog();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		activity = this;
		// Runs on every resume, so the book is refetched each time the screen returns; the intent
		// must carry extras or getExtras() returns null here.
		String book_id = getIntent().getExtras().getString("BOOK_ID");
		if (WebInterface.isOnline(activity)) {
			new ApiBookDetail(activity, handler, book_id, 0, 1).execute();
		} else {
			Utils.showAlert(activity, getString(R.string.title_internet),
					getString(R.string.Check_Internet_connection),
					getString(R.string.ok));
		}
	}

	/**
	 * On OK, BOOK_ID is read again and ApiPublish is started with the shared handler; Cancel only
	 * dismisses the dialog.
	 */
	private void confirmPublishDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(
				activity);
		alert.setTitle(getString(R.string.app_name));
		alert.setMessage(getString(R.string.are_you_sure_publish));
		alert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String book_id = getIntent().getExtras().getString(
								"BOOK_ID");
						if (WebInterface.isOnline(activity)) {
							new ApiPublish(activity, handler, book_id)
									.execute();
						} else {
							Utils.showAlert(
									activity,
									getString(R.string.title_internet),
									getString(R.string.Check_Internet_connection),
									getString(R.string.ok));
						}
					}
				});
		alert.setNegativeButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alert.show();
	}

	/**
	 * Loads the image URL into the view through the shared WPApplication loader, showing the
	 * spinner while loading and hiding it on completion or failure.
	 */
	private void imageLoaderClass(String image, ImageView imageView) {
		try {
			WPApplication.imageLoader.displayImage(image, imageView,
					WPApplication.options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Maps the failure type to a log text; a type not listed leaves
							// message null.
							String message = null;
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
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
		}
	}
}
