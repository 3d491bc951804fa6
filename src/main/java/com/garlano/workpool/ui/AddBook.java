/*
 * Builds and submits a new book: a cover image, a title, a category, a description and a list of
 * chapter titles. The draft lives in static fields (arrItem, categorName and categoryId here, plus
 * Const.bmpAddBook and Const.IMAGE_NAME), so it outlives any one instance. onResume redraws the
 * cover, the category and the chapter list from those fields, and the back key, the header menu
 * button and a successful add reset them. Covers come from the camera (request 1000) or a gallery
 * chooser (request 1100). Categories are fetched by ApiBookCategory and picked in a dialog. Submit
 * validates the form and hands a RunningBookBean to ApiAddBook; outcomes return through handler as
 * arg1 codes.
 */
package com.garlano.workpool.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlano.workpool.R;
import com.garlano.workpool.adapter.AddBookListAdapter;
import com.garlano.workpool.adapter.CategoryListAdapter;
import com.garlano.workpool.api.ApiAddBook;
import com.garlano.workpool.api.ApiBookCategory;
import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.bean.RunningBookBean;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.ImageFactory;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Serves as the click listener for the cover image, the add-chapter button and the submit button,
 * which are told apart by view id in onClick; the category row has its own listener class.
 */
public class AddBook extends BaseActivity implements OnClickListener{
	
	private Header header;
	private SlideMenu slidemenu;
	
	private ImageView img_add_book;
	private TextView txt_add_photo, txt_desc, select_category;
	private EditText et_book_title, et_book_desc, et_add_chap;
	private Button btn_add_chapter, btn_submit_add_book;
	
	private RelativeLayout et_category;
	private AddBookListAdapter adapter;
	private ListView lv_added_chapter;
	
	/**
	 * Static, like categoryId and arrItem, so a picked category and the added chapters survive the
	 * activity being recreated and are shared with any other instance until one of the reset paths
	 * nulls them.
	 */
	public static String categorName;
	public static String categoryId;
	/**
	 * Starts as an empty list but is set to null on every reset; code that adds to it recreates it
	 * on demand, and readers check for null first.
	 */
	public static ArrayList<ChapterBean> arrItem = new ArrayList<ChapterBean>();
	private String selectedImagePath;
	
	private ArrayList<BookDetailBean> arrayList;
	/**
	 * A Handler built without a Looper binds to the thread that creates it, here the main thread
	 * during field initialisation, so UI work in handleMessage is allowed. Only messages with what
	 * == 0 are handled, and arg1 selects the outcome: 1 added, 2 already exists, 3 category list
	 * in obj, 4 no data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what	== 0){
				if(msg.arg1 == 1){
					// Clears the shared draft so the next AddBook starts empty; onResume redraws
					// the cover from it, and the fields and chapter list are cleared below.
					Const.bmpAddBook = null;
					Const.IMAGE_NAME = null;
					arrItem = null;
					categorName = null;
					categoryId = null;
					
					Toast.makeText(activity, getString(R.string.book_added_successfully), Toast.LENGTH_LONG).show();
					Intent i = new Intent(activity, RunningBook.class);
					// CLEAR_TOP with SINGLE_TOP returns to an existing RunningBook in the back
					// stack, removing the activities above it, rather than stacking a new copy.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					
					//Clear Fields
					et_book_title.setText("");
					select_category.setText("");
					et_book_desc.setText("");
					lv_added_chapter.setAdapter(null);
				}else if(msg.arg1 == 2){
					Toast.makeText(activity, getString(R.string.book_already_exists), Toast.LENGTH_LONG).show();
				}else if(msg.arg1 == 3){//store category list
					// The unchecked cast assumes obj carries an ArrayList of BookDetailBean; the
					// picker opens only when that list is non-empty, so a null or empty list shows
					// nothing.
					arrayList = (ArrayList<BookDetailBean>)msg.obj;
					if(arrayList != null && arrayList.size() > 0){
						categoryList(arrayList);
					}
				}else if(msg.arg1 == 4){
					Toast.makeText(activity, getString(R.string.no_data_available), Toast.LENGTH_LONG).show();
				}
			}
		};
	};
	private InputMethodManager manager;
	/**
	 * Read from the MODE intent extra in setHeader; values 0 and 1 both wire the menu button, and
	 * any other value leaves it without a listener.
	 */
	private int mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Keeps the keyboard hidden when the window gains focus, so the form opens without
			// focusing an input.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			activity = this;
			setContentView(R.layout.add_book);
			overridePendingTransition(0, 0);
			
			header = (Header) findViewById(R.id.header_add_book);
			setHeader();
			
			slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
			slidemenu.init(this, R.menu.slider, this, 333);
			
			img_add_book = (ImageView) findViewById(R.id.img_add_book);
			txt_add_photo = (TextView) findViewById(R.id.txt_add_photo);
			txt_desc = (TextView) findViewById(R.id.txt_desc);
			et_book_title = (EditText) findViewById(R.id.et_book_title);
			et_book_desc = (EditText) findViewById(R.id.et_book_desc);
			et_add_chap= (EditText) findViewById(R.id.et_add_chap);
			et_category = (RelativeLayout) findViewById(R.id.et_category);
			select_category = (TextView) findViewById(R.id.select_category);
			btn_add_chapter = (Button) findViewById(R.id.btn_add_chapter);
			btn_submit_add_book = (Button) findViewById(R.id.btn_submit_add_book);
			lv_added_chapter = (ListView) findViewById(R.id.lv_added_chapter);
			
			Utils.fontAssets(activity, header.txtTitle, Typeface.BOLD);
			Utils.fontAssets(activity, txt_desc, Typeface.NORMAL);
			Utils.fontAssets(activity, btn_submit_add_book, Typeface.BOLD);
			
			//Add Listners
			img_add_book.setOnClickListener(this);
			btn_add_chapter.setOnClickListener(this);
			btn_submit_add_book.setOnClickListener(this);
			et_category.setOnClickListener(new CategoryClickListener());
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e + "");
		}
	}
	
	private void setHeader(){
		// Needs the launching intent to carry extras: getExtras() returns null when there are
		// none, and the exception is caught in onCreate, which skips the view lookups after this
		// call. A missing MODE key reads as 0.
		mode = getIntent().getExtras().getInt("MODE");

		header.btn_left_menu.setVisibility(View.VISIBLE);
		header.txtTitle.setText(getString(R.string.write_book));
		
		if(mode == 0){
			header.btn_left_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slidemenu.show();
					
					//Clear shared state
					Const.bmpAddBook = null;
					Const.IMAGE_NAME = null;
					arrItem = null;
					categorName = null;
					categoryId = null;
				}
			});
		}else if(mode == 1){
			header.btn_left_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slidemenu.show();
					
					//Clear shared state
					Const.bmpAddBook = null;
					Const.IMAGE_NAME = null;
					arrItem = null;
					categorName = null;
					categoryId = null;
				}
			});
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The reset runs after finishing, so any later AddBook opens with no cover, category or
		// chapters.
		finish();
		
		//Clear shared state
		Const.bmpAddBook = null;
		Const.IMAGE_NAME = null;
		arrItem = null;
		categorName = null;
		categoryId = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.print("onResume() select_category ===>"+select_category.getText().toString()+"::"+categorName);
		
		try {
			activity = this;
			
			// Also refreshes the cover after the camera result, because onActivityResult stores
			// the bitmap but onResume runs after it and does the drawing.
			if(Const.bmpAddBook != null){
				txt_add_photo.setVisibility(View.GONE);
				img_add_book.setScaleType(ScaleType.FIT_XY);
				img_add_book.setImageBitmap(Const.bmpAddBook);
			}else{
				img_add_book.setImageResource(R.drawable.bg_add_book);
				txt_add_photo.setVisibility(View.VISIBLE);
			}
			
			if(categorName != null){
				select_category.setText(categorName);
			}
			
			// When arrItem is null the list keeps whatever adapter it already had, so a cleared
			// draft relies on the success path setting the adapter to null.
			if(arrItem != null){
				Log.print("onResume() arrItem iff===>"+arrItem.size());
				adapter = new AddBookListAdapter(activity, arrItem);
				lv_added_chapter.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e + "");
		}
	}
	
	private void alertPhoto(){
		final CharSequence[] items = {getString(R.string.capture_image), getString(R.string.choose_from_library), getString(R.string.btn_cancel)};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.select_photo));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	Log.print("alertPhoto select_category ===>"+select_category.getText().toString());
		    	
		    	if (items[item].equals(getString(R.string.capture_image))) {
					// A timestamp name is stored on each choice, and submit replaces it with a
					// fresh one; the name is only the file name sent with the Base64 content.
					Const.IMAGE_NAME = System.currentTimeMillis()+".jpg";
					Log.print("Camera Image name ===>"+Const.IMAGE_NAME);
					Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					// The result arrives in onActivityResult under request code 1000; without an
					// output URI the camera returns a small bitmap in the "data" extra.
					startActivityForResult(cameraIntent, 1000);
					
		    	} else if (items[item].equals(getString(R.string.choose_from_library))) {
		    		Const.IMAGE_NAME = System.currentTimeMillis()+".jpg";
		    		Log.print("Gallery Image name ===>"+Const.IMAGE_NAME);
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// Wrapping the GET_CONTENT intent in a chooser lets the user pick the source
					// app; the content URI comes back under request code 1100.
					startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)), 1100);
					
		    	} else if (items[item].equals(getString(R.string.btn_cancel))) {
		    		dialog.dismiss();
		    	}
		    }
		});
		builder.show();
	}
	
	//CATEGORY LISTENER
	private class CategoryClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Hides the keyboard first so the category dialog is not covered. The list arrives
				// later through the handler's arg1 3 branch, so nothing is shown here.
				manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if(WebInterface.isOnline(activity)){
					new ApiBookCategory(activity,handler).execute();
				}else{
					Utils.showAlert(activity, getString(R.string.app_name),
					getString(R.string.Check_Internet_connection),
					getString(R.string.ok));
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.error(getClass().getSimpleName(), e);
				Log.debug(getClass().getSimpleName(), e + "");
			}
		}
	}
	
	private void categoryList(final ArrayList<BookDetailBean> arrayList){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getString(R.string.select_category));
		
		LayoutInflater inflater = (LayoutInflater)getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.category_list, null);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		final CategoryListAdapter adapter = new CategoryListAdapter(activity, arrayList);
		listView.setAdapter(adapter);
		
		builder.setView(view);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The dialog is dismissed before the lookup, so even if reading the bean
					// throws it does not stay open.
					alertDialog.dismiss();
					BookDetailBean bookDetailBean = arrayList.get(position);
					categorName = bookDetailBean.category;
					categoryId = bookDetailBean.category_id;
					select_category.setText(categorName);
					Log.print("Category name :"+categorName+": id :"+categoryId);
				} catch (Exception e) {
					e.printStackTrace();
					Log.error(getClass().getSimpleName(), e);
					Log.debug(getClass().getSimpleName(), e + "");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
		// Set to 1 when the typed chapter name matches an existing one, which stops the add below.
		int FLAG = 0;
		switch (v.getId()) {
		case R.id.img_add_book:
			alertPhoto();
			break;
		case R.id.btn_add_chapter:
			if(et_add_chap.getText().toString().trim().equals("")){
				Toast.makeText(activity, getString(R.string.please_enter_chapter_name), Toast.LENGTH_SHORT).show();
			}else{
				if(arrItem != null && arrItem.size() > 0){
					for(int i = 0; i < arrItem.size(); i++){
						// Both sides are trimmed and compared ignoring case, so " Intro " entered
						// after "intro" counts as a duplicate.
						if(arrItem.get(i).chapter_title.equalsIgnoreCase(et_add_chap.getText().toString().trim())){
							FLAG = 1;
							Toast.makeText(activity, getString(R.string.chapter_name_already_exist), Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				if(FLAG == 0){
					ChapterBean item = new ChapterBean();
					// Stores the trimmed text, as the duplicate check compared it; the "" + makes it
					// a non-null String.
					item.chapter_title = "" + et_add_chap.getText().toString().trim();
					if(arrItem == null){
						arrItem = new ArrayList<ChapterBean>();
					}
					arrItem.add(item);
				}
				
				// A new adapter is set after each add rather than notifying the old one, so the
				// list shows the current arrItem even when it was just created.
				if(arrItem != null && arrItem.size() > 0){
					adapter = new AddBookListAdapter(activity, arrItem);
					lv_added_chapter.setAdapter(adapter);
				}
			}
			// Runs on every add-chapter press, valid or not, so the field is always empty
			// afterwards.
			et_add_chap.setText("");
			break;
		case R.id.btn_submit_add_book:
			try {
				// Checks run in order: title, category (its text and the id a pick sets), description,
				// at least one chapter, image, connectivity. The first failure shows a toast and stops.
				if (et_book_title.getText().toString().trim().equals("")) {
					Toast.makeText(activity, getString(R.string.please_enter_book_title), Toast.LENGTH_SHORT).show();
				}else if (select_category.getText().toString().trim().equals("") || categoryId == null) {
					Toast.makeText(activity, getString(R.string.please_select_category), Toast.LENGTH_SHORT).show();
				}else if (et_book_desc.getText().toString().trim().equals("")) {
					Toast.makeText(activity, getString(R.string.please_enter_description), Toast.LENGTH_SHORT).show();
				}else{
					if(arrItem != null && arrItem.size() > 0){
						if(Const.bmpAddBook == null){
							Toast.makeText(activity, getString(R.string.please_add_book_image), Toast.LENGTH_SHORT).show();
						}else{
							if (WebInterface.isOnline(activity)) {
								// A fresh timestamp name is made at send time, replacing any name
								// set when the photo was chosen.
								Const.IMAGE_NAME = System.currentTimeMillis() + ".jpg";

								RunningBookBean bean = new RunningBookBean();
								// Reads the stored user id, using "0" when none is saved.
								bean.userid = Pref.getValue(activity, Const.USER_ID, "0"); 
								bean.booktitle = et_book_title.getText().toString();
								bean.category = categoryId;
								Log.print("CategoryId", categoryId);
								bean.description = et_book_desc.getText().toString();
								bean.chapter = et_add_chap.getText().toString();
								bean.imagename = Const.IMAGE_NAME;
								bean.imagecontent = getImageString();
								String string = "";
								// Builds the array by hand: the first item opens with "[", later
								// items add a leading comma, and the last closes with "]". For
								// chapters A, B, C the steps give [{"chp_title":"A"} then
								// ,{"chp_title":"B"} then ,{"chp_title":"C"}], joined as
								// [{"chp_title":"A"},{"chp_title":"B"},{"chp_title":"C"}]; a
								// single chapter A goes straight to [{"chp_title":"A"}].
								if(arrItem != null && arrItem.size() > 0){
									for(int i = 0; i< arrItem.size(); i++){
										if(i == arrItem.size() -1){
											if(i == 0){
												string += "[{"+"\"chp_title\":"+"\"" + escapeJson(arrItem.get(i).chapter_title) + "\"}]";
											}else{
												string += ",{"+"\"chp_title\":"+"\"" + escapeJson(arrItem.get(i).chapter_title) + "\"}]";
											}
										}else{
											if(i == 0){
												string = "[{"+"\"chp_title\":"+"\"" + escapeJson(arrItem.get(i).chapter_title) + "\"}";
											}else{
												string += ",{"+"\"chp_title\":"+"\"" + escapeJson(arrItem.get(i).chapter_title) + 
														"\"}";
											}
										}
									}
								}else{
									string += "[{"+"\"chp_title\":"+"\"" + escapeJson(bean.chapter)+ "\"}]";
									Log.print("JSON String", string+"");
								}
								
								Log.print("JSON String", string+"");
								bean.chapterjson = string;
								// The network call runs asynchronously; success (arg1 1) or a
								// duplicate title (arg1 2) comes back through handler.
								new ApiAddBook(activity, handler, bean, 0).execute();
							} else {
								Utils.showAlert(activity, getString(R.string.app_name),
								getString(R.string.Check_Internet_connection),
								getString(R.string.ok));
							}
						}
					}else{
						Toast.makeText(activity, getString(R.string.please_enter_chapter_name), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.error(getClass().getSimpleName(), e);
				Log.debug(getClass().getSimpleName(), e + "");
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				Const.Is_Capture = true;
				// Only reached with RESULT_OK; the "data" extra holds the returned bitmap, which
				// onResume then draws.
				Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data");
				Const.bmpAddBook = null;
				try {
					Const.bmpAddBook = photo;
				} catch (OutOfMemoryError e) {
					Const.bmpAddBook = photo;
				} catch (Exception e) {
					e.printStackTrace();
					Log.error(getClass().getSimpleName() + ":: CAMERA_REQUEST=======>", e);
				}
				Log.print("::::: Camera picture  ::::"+ imageReturnedIntent.getExtras().get("data").toString());
			} else{
				Const.Is_Capture = false;
				txt_add_photo.setVisibility(View.VISIBLE);
				Toast.makeText(this, getString(R.string.picture_not_taken), Toast.LENGTH_SHORT).show();
			}
		}
		
		if (requestCode == 1100 && resultCode == RESULT_OK) {
			try {
				 // Turns the content URI into a file path, since ExifInterface and
				 // decodeBitmapSmall here take a path; when it is null the stored bitmap is left
				 // unchanged.
				 Uri selectedImageUri = imageReturnedIntent.getData();
				 selectedImagePath = getPath(selectedImageUri);
				 Log.print("::::: Gallery picture  path ::::"+selectedImagePath);
			
				if(selectedImagePath != null){
					InputStream inputStream = null;
					ExifInterface imgExif = new ExifInterface(selectedImagePath);
					// Falls back to ORIENTATION_NORMAL when the tag is absent, which leaves the
					// bitmap unrotated.
					int orientation = imgExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);

					Log.print("::::: Gallery picture  orientation ::::"+orientation);
					Log.print("::::: Gallery picture  orientation 90 ::::"+ ExifInterface.ORIENTATION_ROTATE_90);
					Log.print("::::: Gallery picture  orientation 180 ::::"+ ExifInterface.ORIENTATION_ROTATE_180);
					Log.print("::::: Gallery picture  orientation 270 ::::"+ExifInterface.ORIENTATION_ROTATE_270);
					
					Bitmap imageBitmap = null;
					boolean inputStreamOpened = false;
					try {
						// If rotating fails, either by OutOfMemoryError or another exception, the
						// decoded bitmap is still kept unrotated.
						imageBitmap = ImageFactory.decodeBitmapSmall(selectedImagePath);
						if(imageBitmap != null){
							try{
								// Turning the bitmap by the tagged angle shows it upright.
								if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
									Const.bmpAddBook = ImageFactory.rotateImage(imageBitmap, 180);
								}else if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
									Const.bmpAddBook =  ImageFactory.rotateImage(imageBitmap, 90);
								}else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
									Const.bmpAddBook =  ImageFactory.rotateImage(imageBitmap, 270);
								}else{
									Const.bmpAddBook = imageBitmap;
								}
							}catch (OutOfMemoryError e) {
								Const.bmpAddBook = imageBitmap;
							}catch (Exception e) {
								e.printStackTrace();
								Const.bmpAddBook = imageBitmap;
							}
						}else{
							Log.print(getClass()+":::: Gallery Request - Bitmap not decoded ::::");
						}
					} catch (OutOfMemoryError e) {
						Const.bmpAddBook = imageBitmap;
					}finally{
						if(inputStreamOpened){
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
								Log.error(getClass().getSimpleName() + "=======>", e);
							}
						}
					}
				}

				super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
				img_add_book.setScaleType(ScaleType.FIT_XY);
				// Drawn here as well as in onResume; if no path was found this shows whatever
				// bitmap was stored before.
				img_add_book.setImageBitmap(Const.bmpAddBook);
			} catch (Exception e) {
				e.printStackTrace();
				Log.error(getClass().getSimpleName() + ":: GALLARY_REQUEST =======>", e);
			}

		} else if (requestCode == 1100 && resultCode == RESULT_CANCELED) {
			Const.Is_Capture = false;
			Toast.makeText(this, getString(R.string.picture_not_taken), Toast.LENGTH_SHORT).show();
			txt_add_photo.setVisibility(View.VISIBLE);
		}
	}
	
	public String getImageString() {
		String encodedImage = "";
		try {
			// Submit calls this only after checking that the bitmap is non-null; if it is null
			// anyway, the exception is caught and "" is returned.
			Bitmap bitmapOrg = Const.bmpAddBook;
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// Recompresses to JPEG at quality 90 whatever the source format, so the upload is
			// always JPEG bytes.
			bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 90, bao);
			byte[] ba = bao.toByteArray();

			// Base64.DEFAULT inserts line breaks in the output, so the string spans several lines.
			encodedImage = Base64.encodeToString(ba, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return encodedImage;
	}	
	
	//Escape backslashes and quotes so a title stays a valid JSON string
	private static String escapeJson(String value) {
		if(value == null) return null;
		// Backslashes are doubled before quotes are escaped; in the other order the backslash
		// added before each quote would itself be doubled. For example, say "hi" becomes say
		// \"hi\".
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        //Device Info
        String errorLog = "Debug-infos:";
        // Builds a device description only for the log line below; it does not affect the lookup.
        errorLog = errorLog + "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
        errorLog = errorLog + "\n OS API Level: " + android.os.Build.VERSION.SDK;
        errorLog = errorLog + "\n Device: " + android.os.Build.DEVICE;
        errorLog = errorLog + "\n Model (and Product): " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT + ")";
    
        Log.print("====="+"android"+"====" + errorLog);
        int apiVersrion = android.os.Build.VERSION.SDK_INT;
        Log.print("====="+"apiVersrion"+"====" + apiVersrion);
        
        Cursor cursor = null;
        if(apiVersrion >= android.os.Build.VERSION_CODES.HONEYCOMB){
        	CursorLoader loader = new CursorLoader(activity, uri, projection, null, null, null);
            // The support CursorLoader's loadInBackground runs the query synchronously on the
            // calling thread, here the main thread, and returns the cursor directly.
            cursor = loader.loadInBackground();
        }else{
        	cursor = getContentResolver().query(uri, projection, null, null, null);
        }
        
        // A null cursor, for example a provider that does not answer, gives a null path, and the
        // caller then skips decoding.
        if(cursor == null) return null;
        try {
        	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        	// moveToFirst's result is not checked; an empty cursor makes getString throw, which the
        	// caller's catch absorbs, the cursor closed.
        	cursor.moveToFirst();
        	return cursor.getString(column_index);
        } finally {
        	cursor.close();
        }
	}
}
