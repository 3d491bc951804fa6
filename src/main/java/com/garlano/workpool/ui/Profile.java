/*
 * Shows the signed-in user's profile. onCreate builds the screen, wires the slide menu, the header
 * and two tiles, and then, when a connection is present, starts ApiViewProfile with the stored
 * user id and the handler field. The handler fills the name, email and count fields when it gets a
 * message with what 0 and arg1 1 carrying a UserBean. It also passes any usable image address to
 * imageLoaderClass, which shows the spinner while the picture loads. The views are looked up
 * before the request starts, so they exist by the time the handler writes to them.
 */
package com.garlano.workpool.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.api.ApiViewProfile;
import com.garlano.workpool.bean.UserBean;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

public class Profile extends BaseActivity{

	private SlideMenu slidemenu;
	private Header header;
	private RelativeLayout rl_book, rl_total_chap ;
	private TextView txt_profile_uname,txt_profile_sname, txt_profile_email;
	private TextView txt_total_friends, txt_total_books, txt_total_chapters;
	private ProgressBar spinner;
	private ImageView img_user_profile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity is set first because the font helper, the click listeners, the online check and
		// the API call all use it as their Context.
		activity=this;

		try
		{
			setContentView(R.layout.profile);
			overridePendingTransition(0, 0);

			slidemenu = (SlideMenu)findViewById(R.id.slideMenu);
			// The slide menu must be initialised before setHeader, whose menu button calls
			// slidemenu.show().
			slidemenu.init(this, R.menu.slider, this, 333);

			header=(Header)findViewById(R.id.header_profile);
			// setHeader dereferences header, so it has to run after this lookup.
			setHeader();

			txt_profile_uname = (TextView)findViewById(R.id.txt_profile_uname);
			txt_profile_sname = (TextView)findViewById(R.id.txt_profile_sname);
			txt_profile_email = (TextView)findViewById(R.id.txt_profile_email);

			txt_total_friends = (TextView)findViewById(R.id.txt_total_friends);
			txt_total_books = (TextView)findViewById(R.id.txt_total_books);
			txt_total_chapters = (TextView)findViewById(R.id.txt_total_chapters);

			spinner = (ProgressBar) findViewById(R.id.loading);

			rl_book = (RelativeLayout)findViewById(R.id.rl_book);
			rl_total_chap = (RelativeLayout)findViewById(R.id.rl_total_chap);
			img_user_profile = (ImageView) findViewById(R.id.img_user_profile);

			//Set fonts
			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);
			Utils.fontAssets(activity, txt_profile_uname, Typeface.ITALIC);
			Utils.fontAssets(activity, txt_profile_sname, Typeface.ITALIC);
			Utils.fontAssets(activity, txt_profile_email, Typeface.NORMAL);
			Utils.fontAssets(activity, (TextView)findViewById(R.id.txt_friends), Typeface.NORMAL);
			Utils.fontAssets(activity, (TextView)findViewById(R.id.txt_books), Typeface.NORMAL);
			Utils.fontAssets(activity, (TextView)findViewById(R.id.txt_chapters), Typeface.NORMAL);

			// Sets the shared static Const.COMEFROM to 1 and opens BookList. With CLEAR_TOP plus
			// SINGLE_TOP, an existing BookList in the task is reused for this intent and the
			// activities above it are closed, instead of a second copy being stacked.
			rl_total_chap.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Const.COMEFROM = 1;				
					Intent intent = new Intent(activity, BookList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);				
					startActivity(intent);
				}
			});

			// Does exactly what the chapters tile does.
			rl_book.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Const.COMEFROM = 1;				
					Intent intent = new Intent(activity, BookList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);				
					startActivity(intent);
				}
			});

			//Get your login profile
			if(WebInterface.isOnline(activity))
			{
				// The user id comes from preferences, with "0" as the fallback when none is
				// stored. The handler field is passed in so the results can update the views.
				new ApiViewProfile(activity, handler, Pref.getValue(activity, Const.USER_ID, "0")).execute();
			}
			else
			{
				// When offline only an alert is shown and no request is made, so the fields keep
				// their layout defaults.
				Utils.showAlert(activity, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), ""+e);
		}
	}
	
	/**
	 * Created as a field initialiser on the main thread, so handleMessage runs there and may touch
	 * views. Only what 0 with arg1 1 is handled; every other message is ignored.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if(msg.what==0)
			{
				if(msg.arg1==1)
				{
					UserBean bean = (UserBean)msg.obj;
					// A null bean leaves every field untouched.
					if(bean != null)
					{
						txt_profile_uname.setText(bean.username);
						// The full name is first and last name joined by one space; "Ann" and
						// "Lee" give "Ann Lee".
						txt_profile_sname.setText(bean.firstname + " " + bean.lastname);
						txt_profile_email.setText(bean.emailid);
						txt_total_friends.setText(bean.NoOfFriend);
						txt_total_books.setText(bean.NoOfBooks);
						txt_total_chapters.setText(bean.NoOfChapter);
						Log.print(getClass().getSimpleName()+"::image : " + bean.image);
						//Load the image
						if(bean.image.equals(""))
						{
							img_user_profile.setImageResource(R.drawable.img_no_friend);
						}
						else
						{
							if(!bean.image.equals("null"))
							{
								imageLoaderClass(bean.image, img_user_profile);
							}
							else
							{
								img_user_profile.setImageResource(R.drawable.img_no_friend);
							}							
						}
					}
				}
			}
		};
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		// Points activity at this instance again on each resume, so later uses of activity refer
		// to this screen.
		activity=this;
	}

	/**
	 * Set the Header view
	 */
	
	private void setHeader()
	{
		// Shows the left menu button and makes it open the slide menu. slidemenu must already be
		// initialised when the button is pressed.
		header.btn_left_menu.setVisibility(View.VISIBLE);
		header.txtTitle.setText(R.string.title_activity_user_profile);
		header.btn_left_menu.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				slidemenu.show();
			}
		});
	}

	//---------------->> For image loader <<-----------------------------
	
	private void imageLoaderClass(String imageurl, ImageView imgview) 
	{
		try 
		{
			// Displays through the application-wide loader using the option_round130 display
			// options. The listener shows the spinner when loading starts and hides it on failure
			// or completion.
			WPApplication.imageLoader.displayImage(imageurl, imgview, WPApplication.option_round130, new SimpleImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view) 
				{
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
				{
					// Each FailReason type maps to readable text that is used only for the log. A
					// type not listed leaves message null.
					String message = null;       
					switch (failReason.getType()) 
					{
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
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
				{
					spinner.setVisibility(View.GONE);
				}
			});
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
		}
	}
}
