/*
 * Shows the user's suggested books as a list fetched from the server, opens a detail screen when a
 * row is tapped and offers deletion when a row is long-pressed. onCreate binds the views and
 * listeners, and onResume sets up the slide menu and starts ApiSuggestionBook each time the screen
 * comes to the front. Fetch and delete results arrive as Messages on the handler, which acts only
 * on what == 0 and branches on arg1: 1 loads the list, 2 clears it, 9 removes a deleted row and 10
 * reports a failed delete. arrItem is shared by the click listeners, the handler and alertDelete,
 * and every position they pass around is an index into it.
 */
package com.garlano.workpool.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.garlano.workpool.R;
import com.garlano.workpool.adapter.SuggestBookAdapter;
import com.garlano.workpool.api.ApiDelete;
import com.garlano.workpool.api.ApiSuggestionBook;
import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class SuggestBook extends BaseActivity{

	private SlideMenu slidemenu;
	private Header header;
	private ListView lv_suggest_chapter;
	private SuggestBookAdapter adapter;
	/**
	 * Stays null until the handler receives a list, so both click listeners check it before
	 * indexing by the clicked position.
	 */
	private ArrayList<BookDetailBean> arrItem = null;
	private AdView adView;
	private TextView txt_no_list_found;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		try
		{
			setContentView(R.layout.suggest_chapter);
			activity.overridePendingTransition(0,0);

			header = (Header) findViewById(R.id.header_suggest_chapter);
			setHeader();

			txt_no_list_found =  (TextView)findViewById(R.id.txt_no_list_found);
			lv_suggest_chapter = (ListView)findViewById(R.id.lv_suggest_chapter);
			// ListView shows this view whenever its adapter is null or empty, which includes the
			// arg1 == 2 branch that sets the adapter to null.
			lv_suggest_chapter.setEmptyView(txt_no_list_found);


			//Advertisement
			adView = (AdView) findViewById(R.id.adView);
			if (adView != null) {
				adView.loadAd(new AdRequest()); 
			}


			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);

			lv_suggest_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					try
					{

						Log.print("single click ::"+arg2);
						if(arrItem != null && arrItem.size() > 0)
						{
							Intent intent = new Intent(activity,SuggestBookDetail.class);
							// With CLEAR_TOP plus SINGLE_TOP, a detail screen already in the task
							// is brought forward with the activities above it cleared, instead of
							// a second copy being stacked.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// SuggestBookDetail reads these two keys in its onCreate, and POSITION
							// falls back to 0 there if it is absent.
							intent.putExtra("bookID", arrItem.get(arg2).bookid);
							intent.putExtra("POSITION", arg2);
							startActivity(intent);
						}
					}catch(Exception e)
					{
						e.printStackTrace();
						Log.error(getClass().getSimpleName(), e);
						Log.debug(getClass().getSimpleName(), ""+e);
					}

				}
			});

			lv_suggest_chapter.setLongClickable(true);
			lv_suggest_chapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try
					{

						Log.print("Long click ::"+arg2);
						if(arrItem != null && arrItem.size() > 0)
						{
							alertDelete(arg2);
						}
					}catch(Exception e)
					{
						e.printStackTrace();
						Log.error(getClass().getSimpleName(), e);
						Log.debug(getClass().getSimpleName(), ""+e);
					}
					// Returning true consumes the long press, so the normal click does not also
					// fire and open the detail screen.
					return true;
				}
			});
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
		// The menu is looked up and initialised on every resume; the header button set in onCreate
		// reads this field only when clicked, so it depends on this step having run.
		slidemenu = (SlideMenu)findViewById(R.id.slideMenu);
		slidemenu.init(this,R.menu.slider, this,333);

		if (adView != null) {
			adView.loadAd(new AdRequest()); 
		}

		if(WebInterface.isOnline(activity)) {
			// Because this runs on every resume, coming back from the detail screen, including
			// after a delete made there, fetches the list again.
			new ApiSuggestionBook(activity, handler).execute();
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

	private void setHeader() {
		header.btn_left_menu.setVisibility(View.VISIBLE);
		header.txtTitle.setText(R.string.title_activity_suggest_chapter);
		header.btn_left_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidemenu.show();
			}
		});
	}

	//handler
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 0) {
				Log.print(getClass().getSimpleName()+" :: Handler :"+msg.arg1);

				if (msg.arg1 == 1) {
					// The cast is unchecked; a null or empty list falls through and leaves the
					// ListView showing whatever it showed before.
					arrItem = (ArrayList<BookDetailBean>)msg.obj;

					if(arrItem != null && arrItem.size() > 0)
					{
						adapter = new SuggestBookAdapter(activity, arrItem);
						lv_suggest_chapter.setAdapter(adapter);

					}
					
				}

				else if (msg.arg1 == 2) {
					Toast.makeText(activity, getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
					if(arrItem != null)
					{
						Log.print("if arritem ");
					}
					else
						Log.print("else arritem ");
					// Dropping the adapter lets the empty view txt_no_list_found take over.
					lv_suggest_chapter.setAdapter(null);
				}

				else if(msg.arg1 == 9)// delete suggestion
				{
					int arg2 = msg.arg2;
					// msg.arg2 is the row index to remove; for example, with five rows and arg2 =
					// 1, rows 2 to 4 become 1 to 3 and the adapter is told to redraw.
					arrItem.remove(arg2);
					adapter.notifyDataSetChanged();

					Toast.makeText(activity, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				}

				else if(msg.arg1 == 10)// delete suggestion Error
				{
					Toast.makeText(activity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private void alertDelete(final int position)
	{

		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);

			alert.setTitle(getString(R.string.app_name));
			alert.setMessage(getString(R.string.are_you_sure_delete));

			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if(WebInterface.isOnline(activity)) {
						// position was captured when the dialog opened, and the book id is read
						// from arrItem only when OK is pressed.
						new ApiDelete(activity, handler,arrItem.get(position).bookid,position,2).execute();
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
			});

			alert.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					dialog.dismiss();
				}

			});


			alert.show();
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), ""+e);
		}
	}

}
