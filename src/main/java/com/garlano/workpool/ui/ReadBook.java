/*
 * Shows one chapter and lets the reader step through a chapter list. onCreate reads the POSITION,
 * ARRAYLIST, COMEFROM, CHAPTER and CHAPTER_TITLE extras, sets the previous and next arrows from
 * position, and fetches the chapter with ApiReadChapter. onClick moves position by one, updates
 * the arrows, takes the chapter id at the new index of arrChap and fetches again. The handler
 * receives each fetch's result and replaces the title and the content. position is the cursor
 * shared by onCreate and onClick.
 */
package com.garlano.workpool.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.garlano.workpool.R;
import com.garlano.workpool.api.ApiReadChapter;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class ReadBook extends BaseActivity implements View.OnClickListener{

	private TextView txt_chap_title, txt_chap_content;
	private TextView txt_btn_previous, txt_btn_next;
	private Header header;
	private ArrayList<ChapterBean> arrChap;
	private ChapterBean bean;
	private String chapter_id;
	private int position;	
	private int comeFrom;
	private String chapter_title;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			arrChap = null;			
			setContentView(R.layout.read_chapter);
			overridePendingTransition(0, 0);
			activity=this;

			header = (Header)findViewById(R.id.header_read_chap);
			setHeader();
			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);
			
			txt_chap_title = (TextView)findViewById(R.id.txt_chap_title);
			txt_chap_content = (TextView)findViewById(R.id.txt_chap_content);
			txt_btn_previous = (TextView)findViewById(R.id.txt_btn_previous);
			txt_btn_next = (TextView)findViewById(R.id.txt_btn_next);

			txt_btn_previous.setOnClickListener(this);
			txt_btn_next.setOnClickListener(this);
			
			// Lets the content TextView scroll its own text when dragged.
			txt_chap_content.setMovementMethod(new ScrollingMovementMethod());
			
			//Admob Implementation
			adView = (AdView)findViewById(R.id.adView);
			// The ad view may be absent from the layout, so a request is made only when it exists;
			// one is made again on each resume.
			if(adView != null)
			{
				adView.loadAd(new AdRequest());
			}
			
			position = getIntent().getIntExtra("POSITION", 0);
			
			arrChap = new ArrayList<ChapterBean>();
			// The list sent by the caller replaces the empty list created just above.
			arrChap = (ArrayList<ChapterBean>) getIntent().getSerializableExtra("ARRAYLIST");
			
			Intent intent = getIntent();

			comeFrom = intent.getIntExtra("COMEFROM", 0);
			chapter_id = intent.getStringExtra("CHAPTER");
			chapter_title = intent.getStringExtra("CHAPTER_TITLE");
			
			Log.print("ComFrom",""+comeFrom);
						
			// The passed title is shown straight away and is overwritten by the fetched
			// chapter_title once the handler receives the chapter.
			txt_chap_title.setText(chapter_title);
			
			// Navigation is hidden when comeFrom is 3
			if(comeFrom == 3)
			{
				txt_btn_next.setVisibility(View.INVISIBLE);
				txt_btn_previous.setVisibility(View.INVISIBLE);
			}
			else
			{
				// For any other comeFrom the arrows follow position. With 5 chapters, position 0
				// hides previous and position 4 hides next; a single chapter hides both.
				if(position==0)
				{					
					txt_btn_previous.setVisibility(View.INVISIBLE);
				}
				if(position == (arrChap.size()-1))
				{
					txt_btn_next.setVisibility(View.INVISIBLE);
				}				
			}
			Log.print("COMEFROM =====>>",""+comeFrom);
			if(WebInterface.isOnline(activity))
			{
				// Sends comeFrom from the intent, a fixed 1 and the chapter id, with handler as
				// the receiver of the result.
				new ApiReadChapter(activity, handler, comeFrom, 1, chapter_id).execute();
			}
			else
			{
				Utils.showAlert(activity, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();			
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e.toString());
		}
	}
	
	/**
	 * arg1 3 carries the ChapterBean to display, which is also kept in the bean field. arg1 4
	 * shows a retry toast, and any other message is ignored.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if(msg.what==0)
			{
				if(msg.arg1==3)
				{
					bean = (ChapterBean)msg.obj;
					if(bean != null)
					{						
						txt_chap_title.setText(bean.chapter_title);		
						// The content is HTML and is rendered as styled text through
						// Html.fromHtml.
						txt_chap_content.setText(Html.fromHtml(bean.content));
					}
				}
				else if(msg.arg1==4)
				{
					Toast.makeText(activity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		try
		{
			switch(v.getId())
			{
			case R.id.txt_btn_previous:				
				// Steps back one chapter and re-checks the arrows: reaching 0 hides previous and
				// shows next; otherwise both arrows are shown.
				position--;
				if(position==0)
				{				
					txt_btn_previous.setVisibility(View.INVISIBLE);
					txt_btn_next.setVisibility(View.VISIBLE);
				}
				else if (position == arrChap.size()-1) 
				{
					txt_btn_next.setVisibility(View.INVISIBLE);
				}
				else
				{					
					txt_btn_next.setVisibility(View.VISIBLE);
					txt_btn_previous.setVisibility(View.VISIBLE);
				}

				// comeFrom is read from the launching intent again, so every request uses the
				// value the screen was opened with.
				comeFrom = getIntent().getIntExtra("COMEFROM", 0);				
				// The chapter to load is looked up in the passed list at the updated position.
				chapter_id = arrChap.get(position).chapterid;

				if(WebInterface.isOnline(activity))
				{
					new ApiReadChapter(activity, handler, comeFrom, 1, chapter_id).execute();
				}
				else
				{
					Utils.showAlert(activity, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));
				}
				break;

			case R.id.txt_btn_next:
				// With 5 chapters, position 2 becomes 3 and both arrows show. Going from 3 to 4
				// matches size-1, so next is hidden and previous is shown.
				position++;
				if(position == arrChap.size()-1)
				{
					txt_btn_next.setVisibility(View.INVISIBLE);
					txt_btn_previous.setVisibility(View.VISIBLE);
				}
				else if(position == 0)
				{
					txt_btn_previous.setVisibility(View.INVISIBLE);
				}
				else
				{
					txt_btn_previous.setVisibility(View.VISIBLE);
					txt_btn_next.setVisibility(View.VISIBLE);
				}

				comeFrom = getIntent().getIntExtra("COMEFROM", 0);				

				chapter_id = arrChap.get(position).chapterid;

				if(WebInterface.isOnline(activity))
				{
					new ApiReadChapter(activity, handler, comeFrom, 1, chapter_id).execute();
				}
				else
				{
					Utils.showAlert(activity, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));
				}
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e.toString());
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		activity=this;
		if(adView != null)
		{
			adView.loadAd(new AdRequest());
		}
	}

	/**
	 * Set the Header view
	 */
	private void setHeader()
	{
		header.btnBack.setVisibility(View.VISIBLE);
		header.btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Back finishes this activity and returns to the screen that opened it.
				finish();
			}
		});
		header.txtTitle.setText(getString(R.string.title_activity_read_chapter));
	}	
}
