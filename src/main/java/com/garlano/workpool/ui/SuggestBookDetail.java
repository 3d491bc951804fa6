/*
 * Shows one suggested book's details and its chapter list. onCreate reads bookID and POSITION from
 * the launching intent and, when online, starts ApiSuggestedBookDetail with this screen's handler;
 * the fetch happens once, not on resume. The handler acts on what == 0: arg1 1 fills the text
 * fields and image from the first list element and builds the chapter adapter, 2 shows a no-data
 * message, 9 reports a successful delete and returns to SuggestBook, and 10 reports a failed
 * delete. The book image goes through the application-wide image loader, whose listener toggles
 * the loading spinner.
 */
package com.garlano.workpool.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.adapter.SuggestionBookDetailAdapter;
import com.garlano.workpool.api.ApiSuggestedBookDetail;
import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class SuggestBookDetail extends BaseActivity {

	private SuggestionBookDetailAdapter adapter;
	private Header header;
	private ImageView img_sugg_book;
	private TextView txt_sugg_book_title;
	private TextView txt_sugg_book_category;
	private TextView txt_sugg_total_chapters;
	private TextView txt_sugg_book_desc;
	private TextView txt_sugg_author;
	private ListView lv_chap_detail;  
	private ProgressBar spinner;
	/**
	 * Holds the fetched result; only element 0 is ever read, for both the book fields and its
	 * chapter list.
	 */
	private ArrayList<BookDetailBean> arrItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		try
		{
			setContentView(R.layout.suggest_book_detail);
			activity.overridePendingTransition(0,0);

			header = (Header) findViewById(R.id.header_sugg_book_detail);
			setHeader();

			txt_sugg_book_title = (TextView)findViewById(R.id.txt_sugg_book_title);
			txt_sugg_book_category = (TextView)findViewById(R.id.txt_sugg_book_category);
			txt_sugg_author = (TextView)findViewById(R.id.txt_sugg_author);
			txt_sugg_total_chapters = (TextView)findViewById(R.id.txt_sugg_total_chapters);
			txt_sugg_book_desc = (TextView)findViewById(R.id.txt_sugg_book_desc);
			img_sugg_book = (ImageView)findViewById(R.id.img_sugg_book);

			spinner = (ProgressBar) findViewById(R.id.loading);
			lv_chap_detail = (ListView)findViewById(R.id.lv_chap_detail);


			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);
			Utils.fontAssets(activity, txt_sugg_book_title, Typeface.BOLD);
			Utils.fontAssets(activity, (TextView)findViewById(R.id.txt_desc_lbl), Typeface.NORMAL);
			Utils.fontAssets(activity, (TextView)findViewById(R.id.txt_suggest_chap), Typeface.NORMAL);
			
			// A ScrollingMovementMethod lets the description TextView scroll its own text when it
			// is longer than the view.
			txt_sugg_book_desc.setMovementMethod(new ScrollingMovementMethod());

			String book_id = getIntent().getStringExtra("bookID");
			// getIntExtra returns 0 when the launching intent carries no POSITION.
			int book_posi = getIntent().getIntExtra("POSITION", 0);


			if(WebInterface.isOnline(activity)) {
				new ApiSuggestedBookDetail(activity, handler ,book_id,book_posi).execute();
			}
			else
			{
				//No Internet
				Utils.showAlert(activity, 
						getString(R.string.title_internet), 
						getString(R.string.Check_Internet_connection), 
						getString(R.string.ok));
			}



		}
		catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), ""+e);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		activity = this;
	}

	private void setHeader() {
		header.btnBack.setVisibility(View.VISIBLE);
		header.btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header.txtTitle.setText(R.string.title_activity_suggest_book_detail);
		// TextView.setTextSize(float) takes scaled pixels (sp), so this title follows the user's
		// font-size setting.
		header.txtTitle.setTextSize(18);
	}

	//handler
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {

				if (msg.arg1 == 1) {
					//Details
					arrItem = (ArrayList<BookDetailBean>)msg.obj;

					if(arrItem != null && arrItem.size() > 0)
					{
						// Each text field is set only for a non-null value; the literal string
						// "null" gets a fixed fallback, e.g. book_name "null" shows "Lorium
						// Ipsum", while a real null leaves the layout's text.
						if (arrItem.get(0).book_name != null)
							{
							if (!arrItem.get(0).book_name.equals("null"))
								txt_sugg_book_title.setText (arrItem.get(0).book_name);
							else
								txt_sugg_book_title.setText ("Lorium Ipsum");
							}
						if (arrItem.get(0).category != null)
							{
							if (!arrItem.get(0).category.equals("null"))
								txt_sugg_book_category.setText(arrItem.get(0).category);
							else
								txt_sugg_book_category.setText("Novel");
							}
						if (arrItem.get(0).author_name != null)
							{
							if (!arrItem.get(0).author_name.equals("null"))
								txt_sugg_author.setText(arrItem.get(0).author_name);
							else
								txt_sugg_author.setText("Ipsun Dummy");
							}
						// String.valueOf turns the count into digits; passing the number straight
						// to setText would be taken as a resource id.
						txt_sugg_total_chapters.setText(String.valueOf(arrItem.get(0).NoOfBooks));
						if (arrItem.get(0).description != null)
							{
							if (!arrItem.get(0).description.equals("null"))
							    txt_sugg_book_desc.setText(Html.fromHtml(arrItem.get(0).description));
							else
								txt_sugg_book_desc.setText("No descreption found.");
								
							}
						imageLoaderClass(arrItem.get(0).image, img_sugg_book);

						// Inside the anonymous Handler, this is the handler itself, so the adapter
						// gets the same handler that processes these messages.
						adapter = new SuggestionBookDetailAdapter(activity, arrItem.get(0).arrChapter,this);
						lv_chap_detail.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}

				else if (msg.arg1 == 2) {
					Toast.makeText(activity, getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
				}

				else if(msg.arg1 == 9)// delete suggestion
				{
					adapter.notifyDataSetChanged();

					Toast.makeText(activity, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(activity,SuggestBook.class);
					// CLEAR_TOP returns to an existing SuggestBook in the task and removes this
					// screen from above it; SuggestBook's onResume then fetches the list again
					// without the deleted book.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
					finish();
				}

				else if(msg.arg1 == 10)// delete suggestion Error
				{
					Toast.makeText(activity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Loads the book image into the given view, showing the spinner while loading.
	 */
	private void imageLoaderClass(String image_link, ImageView imageview) {

		try {
			// The shared options from WPApplication control caching and display, and the listener
			// only shows and hides the spinner around the load.
			WPApplication.imageLoader.displayImage(image_link,imageview,WPApplication.options,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// message stays null for any failure type not matched below, and that null is
					// what gets logged.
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
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
		}
	}

}
