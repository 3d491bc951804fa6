/*
 * Shows one book's details and its chapter list. onCreate wires the views plus BaseActivity's
 * slide menu and swipe detector, then, when online, starts ApiBookDetail with the book ID from the
 * intent; the result returns through handler, which fills the text fields, rating, chapter adapter
 * and cover image. Tapping a chapter opens ReadBook using the list stored by the handler, so taps
 * depend on data having arrived. An ad is requested on create and again on each resume.
 */
package com.garlano.workpool.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.adapter.BookDetailAdapter;
import com.garlano.workpool.api.ApiBookDetail;
import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class BookDetail extends BaseActivity{
	
	private BookDetailAdapter adapter;
	private Header          header;
	/**
	 * Result list from the handler; only its first element is displayed or used.
	 */
	private ArrayList<BookDetailBean> gridHeader;
	private TextView txt_book_desc,txt_title_book,txt_category,txt_author,txt_total_chapters,txt_visit;
	private ImageView img_book_detail;
	private RatingBar rb_book;
	private ListView listview;
	private AdView adView;
	private ProgressBar loading;
	/**
	 * Refilled on every chapter tap from the first book's chapters.
	 */
	private ArrayList<ChapterBean> arrChaptList=null;
	 
	@Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
        super.onCreate(savedInstanceState);
        try 
        {
        	// Set first, because the slide menu init and the API call below use activity as their
        	// context.
        	activity = this;
        	setContentView(R.layout.book_detail);
        	// Passing 0 and 0 turns off the transition animation for this screen.
        	overridePendingTransition(0, 0);
        	header = (Header) findViewById(R.id.header_book_detail);
	        setHeader();
	        
	        lowestLayout = (RelativeLayout) findViewById(R.id.book_Detail_lowestLayout);

	        activitySwipeDetector = new ActivitySwipeDetector(this);
	        lowestLayout.setOnTouchListener(activitySwipeDetector);
	        
	        slidemenu = (SlideMenu) findViewById(R.id.book_detail_slideMenu);
	        // Registers this as the click listener, so menu items reach
	        // BaseActivity.onSlideMenuItemClick.
	        slidemenu.init(activity, R.menu.slider, this, 333);
        	
        	txt_title_book = (TextView) findViewById(R.id.txt_title_book); 
        	txt_category   = (TextView) findViewById(R.id.txt_category);
        	txt_author = (TextView) findViewById(R.id.txt_author);
        	txt_total_chapters = (TextView) findViewById(R.id.txt_total_chapters);
        	txt_visit = (TextView) findViewById(R.id.txt_visit);
        	txt_book_desc = (TextView) findViewById(R.id.txt_book_desc);
        	loading = (ProgressBar) findViewById(R.id.loading);
        	img_book_detail = (ImageView) findViewById(R.id.img_book_detail);
        	rb_book = (RatingBar) findViewById(R.id.rb_book);
        	
        	listview = (ListView) findViewById(R.id.listview);
        	adView = (AdView) findViewById(R.id.adView);
        	
        	// The layout may lack an ad view, so a request is made only when one is found.
        	if(adView!=null)
        	{
        	AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
        	}

        	Utils.fontAssets(activity, header.txtTitle,Typeface.BOLD);
        	Utils.fontAssets(activity, txt_title_book,Typeface.BOLD);
        	
        	Utils.fontAssets(activity, ((TextView)findViewById(R.id.txt_desc_lbl)),Typeface.NORMAL);
        	// Lets a long description scroll inside its own TextView.
        	txt_book_desc.setMovementMethod(new ScrollingMovementMethod());
        	
        	// COME defaults to 0 when absent; both it and bookID, which may be null, go to the API
        	// call.
        	int comeFrom = getIntent().getIntExtra("COME", 0);
        	Log.print("ComeFrom",""+comeFrom);
        	
        	String bookID = getIntent().getStringExtra("bookID");
        	
        	// Offline, only an alert is shown and the handler never fires, so the fields and list
        	// stay empty.
        	if (WebInterface.isOnline(activity))
			new ApiBookDetail(activity,handler,bookID, comeFrom, 0).execute();
			else Utils.showAlert(activity, getString(R.string.title_internet),getString(R.string.Check_Internet_connection), getString(R.string.ok));
        	
        	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent readbook = new Intent(activity, ReadBook.class);
					readbook.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// position indexes the same first-book chapter list that the adapter was built
					// from.
					arrChaptList = gridHeader.get(0).arrChapter;
					readbook.putExtra("CHAPTER", arrChaptList.get(position).chapterid);
					readbook.putExtra("COMEFROM", 1);
					
					Bundle bundleObject = new Bundle();
					// The whole list travels as a Serializable extra, alongside the tapped
					// POSITION.
					bundleObject.putSerializable("ARRAYLIST", arrChaptList);
					readbook.putExtras(bundleObject);
					readbook.putExtra("POSITION", position);
					
					Log.print("Chapter ID",arrChaptList.get(position).chapterid);
					startActivity(readbook);
					
				}
			});
		} catch (Exception e) {
			// Any setup exception is logged and swallowed, leaving the screen open with whatever
			// was initialised.
			e.printStackTrace(); 
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e+"");
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reclaims the static field, since another screen may have set it while this one was
		// hidden.
		activity = this;
		if(adView!=null)
    	{
    	AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
    	}
	}
	
private void setHeader() {
		
		header.btnBack.setVisibility(View.VISIBLE);
		header.txtTitle.setText(R.string.book_detail_title);
		header.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
/**
 * Created on the main thread, so its messages run there and can touch views. what 0 with arg1 1
 * carries the book list; what 0 with any other arg1 shows a no-book toast; other what values are
 * ignored.
 */
Handler handler=new Handler()
{
	@SuppressWarnings("unchecked")
	public void handleMessage(Message message)
	{
		if(message.what==0)
		{
		  if(message.arg1==1)
		  {
			  gridHeader = new ArrayList<BookDetailBean>();
			  // The new list is replaced at once by message.obj, which may be null; the check
			  // below then skips display without any message.
			  gridHeader = (ArrayList<BookDetailBean>) message.obj;
			  
				if (gridHeader != null && gridHeader.size() > 0) 
				{
					txt_title_book.setText(gridHeader.get(0).book_name);
					txt_book_desc.setText(Html.fromHtml(gridHeader.get(0).description));
					txt_author.setText(gridHeader.get(0).author_name);
					txt_total_chapters.setText(String.valueOf(gridHeader.get(0).NoOfBooks));
					txt_category.setText(gridHeader.get(0).category);
					// ratting must be an integer string: "4" gives four stars, while a value such
					// as "4.5" throws NumberFormatException.
					rb_book.setRating(Integer.parseInt(gridHeader.get(0).ratting));
					txt_visit.setText("("+gridHeader.get(0).visit+")");
			
					adapter = new BookDetailAdapter(BookDetail.this,gridHeader.get(0).arrChapter);
					listview.setAdapter(adapter);
				// The spinner shows while the cover loads and is hidden on completion, failure or
				// cancellation.
				WPApplication.imageLoader.displayImage(gridHeader.get(0).image,img_book_detail, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						loading.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loading.setVisibility(View.GONE); 
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loading.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						loading.setVisibility(View.GONE);
					}
				});
					}
		  }
		  else
		  {
			  Toast.makeText(activity, getString(R.string.no_book_found), Toast.LENGTH_SHORT).show();
		  }
		}
		}

};
}
