/*
 * Runs a sign-up screen that collects name, username, email and password, lets the user pick a
 * profile picture from the camera or gallery, and passes a filled UserBean with a Base64 JPEG of
 * that picture to ApiSignUp. The picture travels through the static Const.bmpProfile. The Facebook
 * image load, both picker results and the submit click write it; onResume reads it; back
 * navigation or a successful sign-up clears it. When the intent carries a FacebookBean under
 * "data", the fields are prefilled and mode becomes 1, which is forwarded to ApiSignUp. The
 * handler field then reacts to messages whose what is 0: arg1 1 shows the success dialog, and arg1
 * 2 shows the duplicate-account toast.
 */
package com.garlano.workpool.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.garlano.workpool.R;
import com.garlano.workpool.WPApplication;
import com.garlano.workpool.api.ApiSignUp;
import com.garlano.workpool.bean.FacebookBean;
import com.garlano.workpool.bean.UserBean;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.ImageFactory;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SignUp extends Activity{
	
	
	private InputMethodManager manager;
	private EditText et_first_name,et_last_name,et_email,et_user_name,et_password,et_conf_password;
	private Activity activity;	
	private Header header;
	/**
	 * Facebook profile read from the launching intent; null for a plain sign-up, which keeps mode
	 * at 0.
	 */
	private FacebookBean data=null;
	private Button btn_sign_up;
	private ImageView img_profile;
	/**
	 * File path that getPath resolved for the last gallery pick; null when the provider returns no
	 * cursor.
	 */
	private String selectedImagePath;
	private int mode=0;//0 Sign Up ,1 FB Sign Up
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The keyboard stays hidden when the screen opens, and manager is kept to hide it again on
	    // the back and sign-up clicks.
	    manager=((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE));
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		 
			activity = this;
		    // Any exception while inflating or binding the views is logged and swallowed rather
		    // than closing the screen.
		    try{	    
		    	setContentView(R.layout.sign_up);
		    	//============Header Initialization================//
		    	header = (Header)findViewById(R.id.header_sign_up);
		    	data=(FacebookBean) getIntent().getSerializableExtra("data");
				img_profile=(ImageView)findViewById(R.id.img_profile);
		    	btn_sign_up=(Button)findViewById(R.id.btn_sign_up);
		    	et_first_name=(EditText)findViewById(R.id.et_first_name);
		    	et_last_name=(EditText)findViewById(R.id.et_last_name);
		    	et_user_name=(EditText)findViewById(R.id.et_user_name);
		    	et_email=(EditText)findViewById(R.id.et_email);
		    	et_password=(EditText)findViewById(R.id.et_password);
		    	et_conf_password=(EditText)findViewById(R.id.et_conf_password);
		    	ViewGroup viewGroup=(ViewGroup)findViewById(R.id.rlMainsignup);
		    	Utils.setAppFont(viewGroup, activity);
		    	img_profile.setOnClickListener(new CameraListener());
		    	btn_sign_up.setOnClickListener(new CreateProfileListener());
		    	setHeader();
		    	
		    	if(data!=null)
		    	{
		    		// Mode 1 is read again on submit to choose the last argument given to
		    		// ApiSignUp.
		    		mode=1;
		    		// Concatenating with an empty string turns a null field into the text "null"
		    		// instead of passing null to setText.
		    		et_first_name.setText(""+data.firstname);
		    		et_last_name.setText(""+data.lastname);
		    		et_user_name.setText(""+data.username.trim());
		    		et_email.setText(""+data.emailid);
		    		// The listener rides on the shown view, which this screen holds: a load for a view
		    		// of the loader's own can be dropped once that view is garbage collected.
		    		WPApplication.imageLoader.displayImage(data.image, img_profile, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
							
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							
							
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The downloaded Facebook picture becomes the shared profile bitmap,
							// so onResume and the submit step pick it up.
							Const.bmpProfile=loadedImage;
							
						}
						
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
							
						}
					});
		    	}
		    	
		    }
			catch (Exception e) {       			
				e.printStackTrace();
				Log.error(getClass().getSimpleName(), e);
				Log.debug(getClass().getSimpleName(), e + "");				
			}
	}
		
		
	@Override
	public void onBackPressed() {
		// After the default back handling, the shared picture and its name are cleared, so the
		// next visit starts with the placeholder.
		super.onBackPressed();
		finish();
		Const.bmpProfile=null;
		Const.IMAGE_NAME=null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try
		{
		  
		   
		   // Runs on first start and after each picker returns; onActivityResult runs before
		   // onResume, so a fresh camera shot first appears on the view here.
		   if(Const.bmpProfile!=null){
				img_profile.setScaleType(ScaleType.FIT_XY);
				img_profile.setImageBitmap(Const.bmpProfile);						
			}
			else
			{
				img_profile.setImageResource(R.drawable.img_capture);
			}
		   		     
		 
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), e + "");
		}		
	}
	
	
	//---------------Set Header Click Listeners---------------//
		private void setHeader() {
			
			header.btnBack.setVisibility(View.VISIBLE);			
			header.btnBack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Hides the keyboard using the clicked view's window token, then clears the
					// shared picture state the same way the system back key does.
					manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					Const.bmpProfile=null;
					Const.IMAGE_NAME=null;
		             finish();		             
				}
			});			
			header.txtTitle.setText(getString(R.string.title_activity_sign_up));
		}
	
//     -----------Converting Source Bitmap into String---------------  
 	public String getImageString()
 	{
 		// Compresses Const.bmpProfile to JPEG at quality 85, then Base64-encodes it;
 		// Base64.DEFAULT breaks the output into lines of 76 characters. When no bitmap is set, the
 		// compress call throws, the exception is printed, and the empty string is returned.
 		String imageContent="";
 		try {
 			Bitmap bitmapOrg = Const.bmpProfile;
 			
 			ByteArrayOutputStream bao = new ByteArrayOutputStream();
 			bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 85, bao);
 			byte [] ba = bao.toByteArray();
 			imageContent= Base64.encodeToString(ba, Base64.DEFAULT);
 		} catch (Exception e) {
 			e.printStackTrace();
 		}

 		return imageContent;
 	}
	
	//---------------- Camera image
		private void alertPhoto() {
			// Items are matched by their localized text rather than by position, so each branch
			// compares against the same getString call used to build the array.
			final CharSequence[] items = { getString(R.string.capture_image),getString(R.string.choose_from_library), getString(R.string.btn_cancel) };

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(getString(R.string.select_photo));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (items[item].equals(getString(R.string.capture_image))) {
						// The name is the current millisecond count plus .jpg; a count of 12345,
						// for example, gives 12345.jpg. The submit click later replaces it with a
						// new one.
						Const.IMAGE_NAME=System.currentTimeMillis()+".jpg";
						Log.print("Camera Image name :"+Const.IMAGE_NAME);
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Request code 1000 marks the camera result in onActivityResult, and 1100
						// marks the gallery result.
						startActivityForResult(cameraIntent, 1000);
					} else if (items[item].equals(getString(R.string.choose_from_library))) {
						Const.IMAGE_NAME=System.currentTimeMillis()+".jpg";
						Log.print("Gallery Image name :"+Const.IMAGE_NAME);
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)), 1100);
					} else if (items[item].equals(getString(R.string.btn_cancel))) {
						dialog.dismiss();
					}
				}
			});
			builder.show();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			
			if (requestCode == 1000) 
			{
				if (resultCode == RESULT_OK) {
					Const.Is_Capture=true;
					 // With no EXTRA_OUTPUT on the intent, the camera returns a small bitmap in
					 // the "data" extra. It is stored here but not put on the view; onResume does
					 // that.
					 Bitmap photo = (Bitmap) data.getExtras().get("data");
					Const.bmpProfile=null;
					try{
						Const.bmpProfile=photo;
					}catch(java.lang.OutOfMemoryError om)
					{
						Const.bmpProfile=photo;
					}catch(Exception ex)
					{
						ex.printStackTrace();
						Log.error(getClass().getSimpleName()+":: CAMERA_REQUEST=======>", ex);
					}
						 Log.print("::::: Camera picture  ::::"+data.getExtras().get("data").toString());
				} else {
					// Any camera result other than RESULT_OK, cancel included, gets the not-taken
					// toast.
					Const.Is_Capture=false;
					Toast.makeText(this,getString(R.string.picture_not_taken),Toast.LENGTH_SHORT).show();
				}

			}


			// The gallery branch runs for a picked picture; a cancelled pick shows the not-taken
			// message below.
			if (requestCode == 1100 && resultCode == RESULT_OK) {
				try{
				// Resolves the content Uri to a file path, reads the EXIF orientation from that
				// file, decodes a reduced bitmap, and rotates it upright before showing it.
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri);
				Log.print("::::: Gallery picture  path ::::"+selectedImagePath);
				int orientation=0;
				InputStream stream=null;
				// When no path comes back, nothing is decoded, and the view below shows whatever
				// Const.bmpProfile already held.
				if(selectedImagePath!=null)
				{
					ExifInterface exif=new ExifInterface(selectedImagePath);
		            // When the orientation tag is absent ORIENTATION_NORMAL is used, which matches
		            // none of the rotation cases, so the photo is kept as decoded.
		            orientation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);		         		         
		            Log.print("::::: Gallery picture  orientation ::::"+orientation);
		            Log.print("::::: Gallery picture  orientation 90 ::::"+ExifInterface.ORIENTATION_ROTATE_90);
		            Log.print("::::: Gallery picture  orientation 180 ::::"+ExifInterface.ORIENTATION_ROTATE_180);
		            Log.print("::::: Gallery picture  orientation 270 ::::"+ExifInterface.ORIENTATION_ROTATE_270);
		            
				    try
		    		{
				    	Bitmap photo=null;
				    	try
			    		{
				    		photo=ImageFactory.decodeBitmapSmall(selectedImagePath);
				    		if(photo!=null)
				    		{
				    			try
			    				{
				    				// A tag of ROTATE_90 rotates the photo by 90, ROTATE_180 by
				    				// 180, and ROTATE_270 by 270. If rotating runs out of memory
				    				// or throws, the unrotated photo is used instead.
				    				if(orientation==ExifInterface.ORIENTATION_ROTATE_180)
						    		{ 
				    					Const.bmpProfile=ImageFactory.rotateImage(photo, 180);
						    		}
						    		else if(orientation==ExifInterface.ORIENTATION_ROTATE_90)
						    		{
						    			Const.bmpProfile=ImageFactory.rotateImage(photo, 90);
						    		}
						    		else if(orientation==ExifInterface.ORIENTATION_ROTATE_270)
						    		{
						    			Const.bmpProfile=ImageFactory.rotateImage(photo, 270);
						    		}
				    				else
						    		{
						    			Const.bmpProfile=photo;
						    		}
			    				}catch(java.lang.OutOfMemoryError om)
			    				{
			    					Const.bmpProfile=photo;
			    				}
			    				catch(Exception ex)
			    				{
			    					ex.printStackTrace();
			    					Const.bmpProfile=photo;
			    				}
				    		}
				    		else
				    		{
				    			Log.print(getClass()+":::: Gallery Request - Bitmap not decoded ::::");
				    		}
			    		}
				    	catch(java.lang.OutOfMemoryError om)
			    		{
			    			Const.bmpProfile=photo;
			    		}
				    }
					finally
					{
						if(stream!=null)
						{
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
							Log.error(getClass().getSimpleName()+"=======>", e);
						}
						}
					}
					
				}								
				// Unlike the camera path, the gallery path puts the picture on the view right
				// away.
				super.onActivityResult(requestCode, resultCode, data);
				img_profile.setScaleType(ScaleType.FIT_XY);
				img_profile.setImageBitmap(Const.bmpProfile);
				}catch(Exception ex)
				{
					ex.printStackTrace();
					Log.error(getClass().getSimpleName()+":: GALLARY_REQUEST =======>", ex);
				}
				}
			else if(requestCode == 1100 && resultCode==RESULT_CANCELED){
				Const.Is_Capture=false;
				Toast.makeText(this,getString(R.string.picture_not_taken),Toast.LENGTH_SHORT).show();
			}
		}
		
		public String getPath(Uri uri) 
		{
			// Asks the provider for the single DATA column, which holds the image's file path.
			String[] projection = { MediaStore.Images.Media.DATA };
			// The device and OS details are only logged and play no part in the result.
			String dubugInfos = "Debug-infos:";
			dubugInfos += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
			dubugInfos += "\n OS API Level: " + android.os.Build.VERSION.SDK;
			dubugInfos += "\n Device: " + android.os.Build.DEVICE;
			dubugInfos += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
			Log.print("=====android===="+dubugInfos);
			int apiVersrion = android.os.Build.VERSION.SDK_INT;
			Log.print("=====apiVersrion===="+apiVersrion);

			// On API 11 and up, loadInBackground is called directly, so the query runs on the
			// calling thread. Both branches read only the first row and close the cursor, also when
			// reading it throws.
			if (apiVersrion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				CursorLoader cursorLoader = 	new CursorLoader(
					activity, uri, projection, null, null, null);
					Cursor cursor = cursorLoader.loadInBackground();
					if (cursor == null) return null;
					try {
						// A provider without a DATA column makes this throw; the gallery branch's
						// catch then logs it, and the view is left as it was.
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						return cursor.getString(column_index);
					} finally {
						cursor.close();
					}
				}
			else {
				Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
				if (cursor == null) return null;
				try {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					return cursor.getString(column_index);
				} finally {
					cursor.close();
				}
				}

}
		private void alertActivationMail()
		{
			// Shown when the handler reports success; pressing OK dismisses the dialog and
			// finishes this screen.
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(getString(R.string.account_created_successfully));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{
					arg0.dismiss();
					finish();
				}
			}).show();
		}
//     --------------------click Listener---------------
		private class CreateProfileListener implements android.view.View.OnClickListener{
			@Override
			public void onClick(View v) {
				try
				{
					manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					Log.print("Registration before  ::");
					// Checks run in order and stop at the first failure, each showing a single
					// message: first name, last name, username, blank email, email format,
					// password, confirmation, match, then network. The blank checks trim the text,
					// but the match compares untrimmed text, so "ab " and "ab" differ.
					if(et_first_name.getText().toString().trim().equals(""))
						Toast.makeText(activity, getString(R.string.enter_firstname),Toast.LENGTH_SHORT).show();
					else if(et_last_name.getText().toString().trim().equals(""))
						Toast.makeText(activity, getString(R.string.enter_lastname),Toast.LENGTH_SHORT).show();
					else if(et_user_name.getText().toString().trim().equals(""))
						Toast.makeText(activity, getString(R.string.enter_username),Toast.LENGTH_SHORT).show();
					else if(et_email.getText().toString().trim().equals(""))
						Toast.makeText(activity, getString(R.string.enter_email),Toast.LENGTH_SHORT).show();
					else if(!Utils.checkEmail(et_email.getText().toString()))
						Toast.makeText(activity, getString(R.string.valid_email),Toast.LENGTH_SHORT).show();
					else if(et_password.getText().toString().trim().equals(""))
						Toast.makeText(activity, getString(R.string.enter_password),Toast.LENGTH_SHORT).show();
					else if(et_conf_password.getText().toString().trim().equals(""))
						Toast.makeText(activity, getString(R.string.conf_password),Toast.LENGTH_SHORT).show();
					else if(!et_conf_password.getText().toString().equals(et_password.getText().toString()))
						Toast.makeText(activity, getString(R.string.pass_no_match),Toast.LENGTH_SHORT).show();
					else if(!WebInterface.isOnline(activity))
						Utils.showAlert(activity, getString(R.string.app_name), getString(R.string.Check_Internet_connection), getString(R.string.ok));
					else
					{
						Log.print("email :::"+et_email.getText().toString());
						// A fresh timestamp name replaces any name set by the picker.
						Const.IMAGE_NAME=System.currentTimeMillis()+".jpg";
						// Whatever bitmap the view currently shows becomes the shared picture, and
						// getImageString encodes that bitmap.
						BitmapDrawable drawable = (BitmapDrawable) img_profile.getDrawable();						
						Const.bmpProfile=drawable.getBitmap();
						
						UserBean bean=new UserBean();
						bean.firstname=et_first_name.getText().toString();
						bean.lastname=et_last_name.getText().toString();
						bean.username=et_user_name.getText().toString();
						bean.emailid=et_email.getText().toString();
						bean.password=et_password.getText().toString();
						bean.imagename=Const.IMAGE_NAME;						
						bean.imagecontent=getImageString();
						
						// The two branches differ only in the last argument, which equals mode: 1
						// for a Facebook sign-up, 0 otherwise. The handler field is passed along
						// with the bean.
						if(mode==1)
						{
							new ApiSignUp(activity, handler, bean, 1).execute();
						}
						else
						{
							new ApiSignUp(activity, handler, bean, 0).execute();
						}
					}
			}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.error(getClass().getSimpleName(), e);
					Log.debug(getClass().getSimpleName(), e + "");
				}
			}		
		}
		
		public class CameraListener implements OnClickListener 
		{
			@Override
			public void onClick(View v) {
				
				// Opens the dialog that offers the camera, the gallery or cancel.
				alertPhoto();				
			}			
		}
		
		
//		--------------------- Handler ---------------------	
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only what 0 is handled, and any arg1 other than 1 or 2 is ignored.
				if(msg.what==0)
				{
					if(msg.arg1!=0)
					{
						if(msg.arg1==1)
						{
							// On success, the shared picture is cleared before the dialog, so a
							// later sign-up starts from the placeholder.
							Const.bmpProfile=null;
							Const.IMAGE_NAME=null;
							Log.print(" Registration successfully");
							alertActivationMail();
						}
						else if(msg.arg1==2)
						{
							Toast.makeText(activity, getString(R.string.username_email_already_exist), Toast.LENGTH_SHORT).show();
							// On a username or email clash, both password fields are emptied, and
							// the other fields keep their text for correction.
							et_password.setText("");
							et_conf_password.setText("");							
						}
					}
				}
			}
		};
}
