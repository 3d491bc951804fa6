/*
 * Lists the user's running books and handles opening, adding and deleting them. onResume
 * re-initialises the slide menu, reloads the ad and, when online, fetches the list with
 * ApiRunningBook, so the list is refreshed on every return to the screen. The handler sets the
 * adapter for a non-empty list (arg1 1), removes a row after a successful delete (arg1 9, index in
 * arg2) and shows toasts for the other outcomes. Rows leave arrItem either through a confirmed
 * long-click delete or when RunningBookDetails returns RESULT_OK with a Position extra; both paths
 * then notify the adapter.
 */
package com.garlano.workpool.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.garlano.workpool.R;
import com.garlano.workpool.adapter.RunningBookAdapter;
import com.garlano.workpool.api.ApiDelete;
import com.garlano.workpool.api.ApiRunningBook;
import com.garlano.workpool.bean.RunningBookBean;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.util.ArrayList;

public class RunningBook extends BaseActivity{

	/**
	 * Matches the RunningBookDetails result in onActivityResult.
	 */
	private static final int REQUEST_CODE = 100;
	private Header header;
	private ListView lv_running_book;
	private TextView txt_no_list_found;
	/**
	 * Stays null until the handler receives a list; both click listeners check it before indexing.
	 */
	private ArrayList<RunningBookBean> arrItem=null;
	private RunningBookAdapter adapter;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		activity=this;

		try
		{
			setContentView(R.layout.running_book);	
			header = (Header)findViewById(R.id.header_running_book);
			setHeader();

			txt_no_list_found = (TextView)findViewById(R.id.txt_no_list_found);
			lv_running_book=(ListView)findViewById(R.id.lv_running_book);
			// The empty view shows txt_no_list_found whenever the list has no adapter or the
			// adapter is empty.
			lv_running_book.setEmptyView(txt_no_list_found);
			
			//Admob Implementation
			adView = (AdView)findViewById(R.id.adView);
			if(adView != null)
			{
				adView.loadAd(new AdRequest());
			}

			//Set fonts
			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);

			lv_running_book.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
				{
					try
					{
						Log.print("single click ::"+position);
						// Keeps taps from indexing into a list that has not loaded yet.
						if(arrItem != null && arrItem.size()>0)
						{
							Intent intent = new Intent(activity, RunningBookDetails.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// Passes the book id and the row index. The screen is started for a
							// result so that onActivityResult can remove that row.
							intent.putExtra("BOOK_ID", arrItem.get(position).bookid);
							intent.putExtra("POSITION", position);
							startActivityForResult(intent, REQUEST_CODE);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Log.error(getClass().getSimpleName(), e);
						Log.debug(getClass().getSimpleName(), ""+e);
					}
				}
			});

			lv_running_book.setLongClickable(true);			
			lv_running_book.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					try
					{
						Log.print("Long click ::"+position);
						if(arrItem != null && arrItem.size()>0)
						{
							alertDelete(position);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Log.error(getClass().getSimpleName(), e);
						Log.debug(getClass().getSimpleName(), ""+e);
					}
					// Returning true consumes the long press, so the item click listener does not
					// also fire for it.
					return true;
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), ""+e);
		}
	}

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if(msg.what==0)
			{
				if(msg.arg1==1)
				{					
					// arrItem is replaced by the received list, but the adapter is rebuilt only
					// when the list has items.
					arrItem = (ArrayList<RunningBookBean>)msg.obj;
					if(arrItem != null && arrItem.size() > 0)
					{
						adapter = new RunningBookAdapter(activity, arrItem);
						lv_running_book.setAdapter(adapter);
					}
				}
				else if(msg.arg1==2)
				{
					Toast.makeText(activity, getString(R.string.no_data_available), Toast.LENGTH_SHORT).show();
				}
				else if (msg.arg1 == 9)
				{
					// arg2 is read as the row index; alertDelete passes that same position to
					// ApiDelete.
					int pos = msg.arg2;
					arrItem.remove(pos);
					adapter.notifyDataSetChanged();
					Toast.makeText(activity, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				}
				else if(msg.arg1 == 10)
				{
					Toast.makeText(activity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
				}
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.print(getClass().getSimpleName(), "requestCode = "+requestCode+" : resultCode ="+resultCode);
		// Handles only results from the details screen started with REQUEST_CODE that finished
		// with RESULT_OK.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE)
		{
			if(data.hasExtra("Position")) 
			{
				Bundle bundle = data.getExtras();
				if(bundle !=null)
				{
					// Removes the row at the "Position" extra, so a value of 2 removes the third
					// row, and then refreshes the adapter on the same list.
					int position = bundle.getInt("Position");
					Log.print("position :"+position);
					arrItem.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				Log.print("onActivityResult", "Else");
			}
		}
	}

	@Override
	protected void onResume() 
	{
		// The slide menu is initialised here, before super.onResume, so it is set up again on
		// every resume rather than once.
		slidemenu = (SlideMenu)findViewById(R.id.slideMenu);
		slidemenu.init(this, R.menu.slider, this, 333);
		super.onResume();
		activity=this;
		
		if(adView != null)
		{
			adView.loadAd(new AdRequest());
		}

		// Fetching here reloads the list each time the screen returns to the foreground, including
		// after AddBook or the details screen.
		if(WebInterface.isOnline(activity))
		{
			new ApiRunningBook(activity, handler).execute();
		}
		else
		{
			Utils.showAlert(activity, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));
		}
	}

	/**
	 * Set the Header view
	 */

	private void setHeader()
	{
		header.txtTitle.setText(R.string.title_activity_running_book);
		header.btnAdd.setVisibility(View.VISIBLE);
		header.btnAdd.setOnClickListener(new View.OnClickListener()
		{					
			@Override
			public void onClick(View v)
			{				
				Intent intent = new Intent(activity, AddBook.class);
				// Opens AddBook with MODE 0. CLEAR_TOP closes any activities above an existing
				// AddBook in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("MODE", 0);
				startActivity(intent);
			}
		});
		
		header.btn_left_menu.setVisibility(View.VISIBLE);
		// Opens the slide menu that onResume initialises.
		header.btn_left_menu.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				slidemenu.show();
			}
		});
	}

	/**Asks for confirmation, then deletes the book at the given position*/
	private void alertDelete(final int position)
	{
		try
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			alert.setTitle(getString(R.string.app_name));
			alert.setMessage(getString(R.string.are_you_sure_delete));
			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					if(WebInterface.isOnline(activity))
					{
						// Reads the book id when OK is pressed and passes the position along; the
						// handler's arg1 9 branch later removes the row at that index.
						new ApiDelete(activity, handler, arrItem.get(position).bookid, position, 0).execute();
					}
					else
					{
						Utils.showAlert(activity, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));
					}
				}
			});
			alert.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					// Cancel only closes the dialog; no request is sent.
					dialog.dismiss();
				}
			});
			alert.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), ""+e);
		}
	}
}
