/*
 * Signs a user in, either with a username or email and a password, or through Facebook. The
 * sign-in button checks both fields, stores the remember-me choice in Pref and, when online,
 * starts ApiLogin. The Facebook button authorizes first if Const.IS_FB_LOGIN is false, then
 * fetches the Graph profile. The handler gets that profile as a FacebookBean, downloads its
 * picture on a worker thread, encodes it as Base64 and calls ApiFacebookLogin, which reports back
 * through the same handler. The facebookbean field is set by reply 3 and read by reply 6, so
 * SignUp gets the profile only after reply 3 has arrived.
 */
package com.garlano.workpool.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garlano.workpool.R;
import com.garlano.workpool.api.ApiFacebookLogin;
import com.garlano.workpool.api.ApiLogin;
import com.garlano.workpool.api.GetFacebookDetails;
import com.garlano.workpool.bean.FacebookBean;
import com.garlano.workpool.facebook.DialogError;
import com.garlano.workpool.facebook.Facebook;
import com.garlano.workpool.facebook.FacebookError;
import com.garlano.workpool.slidingmenu.SlideMenu;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Log;
import com.garlano.workpool.util.Pref;
import com.garlano.workpool.util.Utils;
import com.garlano.workpool.util.WebInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Login extends BaseActivity
{
	/**
	 * Used to close the keyboard before the fields are checked, so a Toast is not hidden behind
	 * it.
	 */
	private InputMethodManager			objInputMethodManager;
	private EditText					txt_user_name_email;
	private EditText					txt_password;
	private Button						btnSignIn;
	private Button						btn_login_via_fb;
	private CheckBox					cb_remeberMe;

	private TextView					txt_create_new_account	= null;
	private TextView					txt_forgot_password		= null;
	/**
	 * Null until a reply with arg1 3 arrives, and overwritten by each later one.
	 */
	private FacebookBean				facebookbean			= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			activity = this;
			setContentView(R.layout.login);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
			{
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
			slidemenu.init(this, R.menu.slider, this, 333);
			objInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Keeps the keyboard closed when the screen opens, even though an EditText may have
			// focus.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rlMainLogin);
			Utils.setAppFont(viewGroup, activity);

			txt_user_name_email = (EditText) findViewById(R.id.edit_user_name_email);
			txt_password = (EditText) findViewById(R.id.edit_password);
			cb_remeberMe = (CheckBox) findViewById(R.id.cb_remeberMe);

			txt_create_new_account = (TextView) findViewById(R.id.tv_create_new_account);
			txt_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);

			btnSignIn = (Button) findViewById(R.id.btn_SignIn);
			btn_login_via_fb = (Button) findViewById(R.id.btn_login_via_fb);

			// Static state shared through Const, reset on entry and again before BookList opens.
			Const.COMEFROM = 0;

			txt_forgot_password.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Login.this, ForgotPassword.class);
					// CLEAR_TOP reuses a ForgotPassword already in the task rather than stacking a
					// second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				}

			});

			txt_create_new_account.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Login.this, SignUp.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
				}

			});

			btnSignIn.setOnClickListener(new View.OnClickListener()
			{
				@SuppressWarnings("deprecation")
				public void onClick(View v)
				{

					objInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Input made only of spaces counts as empty, but the untrimmed text is what
					// goes to ApiLogin.
					if (txt_user_name_email.getText().toString().trim().equals(""))
					{

						Toast.makeText(activity, getString(R.string.enter_username_email), Toast.LENGTH_LONG).show();

					}
					else if (txt_password.getText().toString().trim().equals(""))
					{

						Toast.makeText(activity, getString(R.string.enter_password), Toast.LENGTH_LONG).show();

					}
					else
					{
						// The choice is saved before the connectivity check, so it is stored even
						// when the device is offline and no request is sent.
						if (cb_remeberMe.isChecked())
						{
							Log.print(":::: is checked remember :::");
							Pref.setValue(activity, Const.PREF_REMEMBER, "1");
						}
						else
						{
							Pref.setValue(activity, Const.PREF_REMEMBER, "0");
							Log.print(":::: is not checked remember :::");
						}
						if (WebInterface.isOnline(activity))
						{

							// The handler receives the reply, and the value 1 is passed along with
							// the entered credentials.
							new ApiLogin(activity, handler, 1, txt_user_name_email.getText().toString(), txt_password.getText().toString()).execute();
						}
						else
						{
							Utils.showAlert(activity, getString(R.string.title_internet), getString(R.string.Check_Internet_connection), getString(R.string.ok));
						}
					}
				}
			});

			btn_login_via_fb.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					// Const.IS_FB_LOGIN is static, so a successful authorization earlier in the
					// process skips the dialog and reuses the stored token.
					if (!Const.IS_FB_LOGIN)
						LoginFacebook();
					else
					{
						if (cb_remeberMe.isChecked())
						{
							Log.print(":::: is checked remember :::");
							Pref.setValue(activity, Const.PREF_REMEMBER, "1");
						}
						else
						{
							// As with the sign-in button, an unchecked box clears any earlier
							// remember value.
							Pref.setValue(activity, Const.PREF_REMEMBER, "0");
							Log.print(":::: is not checked remember :::");
						}
						// The token is appended as-is, so the request depends on Const.facebook
						// already holding one.
						String fqlQuery = "https://graph.facebook.com/me?fields=id,name,first_name,last_name,email,picture&access_token=" + Const.facebook.getAccessToken();
						if (WebInterface.isOnline(activity))
							new GetFacebookDetails(activity, handler, fqlQuery).execute();
						else
							Utils.showAlert(activity, "Check Connection", getString(R.string.Check_Internet_connection), "OK");
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.error(getClass().getSimpleName(), e);
			Log.debug(getClass().getSimpleName(), "" + e);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		activity = this;
	}

	/**
	 * Reply codes in arg1 when what is 0: 1 and 5 open BookList, 2 and 9 are sign-in failures, 6
	 * means the Facebook email has no account (SignUp opens with the profile), 3 carries the
	 * Facebook profile, and 4 means the profile has no email.
	 */
	Handler	handler	= new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							if (msg.what == 0)
							{
								if (msg.arg1 == 1)
								{
									Log.print("Login to next Page Handler");
									// Reset before leaving, because the static value outlives this
									// activity.
									Const.COMEFROM = 0;
									Intent intent = new Intent(activity, BookList.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
									startActivity(intent);
									// Finishing removes Login from the stack, so Back from
									// BookList does not return to it.
									finish();
								}
								else if (msg.arg1 == 2)
								{
									Toast.makeText(activity, getString(R.string.invalid_username_password), Toast.LENGTH_LONG).show();
									// Only the password is cleared, so the user can retry without
									// typing the username again.
									txt_password.setText("");
								}
								else if (msg.arg1 == 9)
								{
									Toast.makeText(activity, getString(R.string.invalid_emailid_password), Toast.LENGTH_LONG).show();
									txt_password.setText("");
								}
								else if (msg.arg1 == 5)
								{
									Const.COMEFROM = 0;
									Intent intent = new Intent(activity, BookList.class);
									// Same as reply 1 except that BROUGHT_TO_FRONT is not set.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
								else if (msg.arg1 == 6)
								{
									// Login is not finished here, so Back from SignUp returns to
									// this screen.
									startActivity(new Intent(activity, SignUp.class).putExtra("data", facebookbean));
								}
								else if (msg.arg1 == 3)
								{
									facebookbean = (FacebookBean) msg.obj;
									Log.print("" + getClass().getSimpleName() + "====facebook username===" + facebookbean.username);
									Log.print("" + getClass().getSimpleName() + "====facebook first_name===" + facebookbean.firstname);
									Log.print("" + getClass().getSimpleName() + "====facebook last_name===" + facebookbean.lastname);
									Log.print("" + getClass().getSimpleName() + "====facebook email===" + facebookbean.emailid);
									Log.print("" + getClass().getSimpleName() + "====facebook url_image===" + facebookbean.image);
									String new_url = facebookbean.image.replace("https://", "");
									Log.print("" + getClass().getSimpleName() + "====facebook new url_image===" + new_url);
									// download the profile picture so it can be sent as Base64: on a thread of
									// its own, so the screen does not wait for it, and the sign-in request then
									// starts back on the main thread
									new Thread()
									{
										public void run()
										{
											byte[] imageAsBytes = null;
											HttpURLConnection urlConn = null;
											try
											{
												// The download uses the full image URL, while
												// new_url serves only for logging.
												URL url = new URL(facebookbean.image);
												urlConn = (HttpURLConnection) url.openConnection();

												InputStream in = new BufferedInputStream(urlConn.getInputStream());
												ByteArrayOutputStream out = new ByteArrayOutputStream();
												int c;
												// read returns a single byte from 0 to 255, or -1 at
												// the end of the stream, which ends the copy.
												while ((c = in.read()) != -1)
												{
													out.write(c);
												}
												out.flush();
												// A 300-byte picture, for example, becomes 400
												// Base64 characters plus the line breaks that
												// DEFAULT adds.
												imageAsBytes = out.toByteArray();
												in.close();
												out.close();
											} catch (IOException e)
											{
												e.printStackTrace();
											} finally
											{
												// Closes the connection and its stream, also after a failed read.
												if (urlConn != null)
													urlConn.disconnect();
											}
											// DEFAULT breaks lines every 76 output characters. Every 3 input
											// bytes become 4 characters. A failed download sends no picture.
											final String base64 = imageAsBytes == null ? "" : Base64.encodeToString(imageAsBytes, Base64.DEFAULT);
											runOnUiThread(new Runnable()
											{
												public void run()
												{
													apiFacebookLogin(facebookbean.firstname, facebookbean.lastname, facebookbean.username, facebookbean.emailid, facebookbean.image, base64);
												}
											});
										}
									}.start();
								}
								else if (msg.arg1 == 4)
								{
									// emailid null
									Toast.makeText(activity, "Facebook email id not found", Toast.LENGTH_LONG).show();
								}
							}
						}
					};

	private void apiFacebookLogin(String first_name, String last_name, String username, String emailId, String image, String imagecontent)
	{
		// Connectivity is checked again because the picture download may have taken some time
		// since the last check.
		if (WebInterface.isOnline(activity))
			new ApiFacebookLogin(activity, handler, first_name, last_name, username, emailId, image, imagecontent).execute();
		else
			Utils.showAlert(activity, "Check Connection", getString(R.string.Check_Internet_connection), "OK");
	}

	void LoginFacebook()
	{
		// not logged in to facebook, start authorize
		try
		{
			// The listener callbacks are the only place that set Const.IS_FB_LOGIN, which controls
			// what the Facebook button does next.
			Const.facebook.authorize(activity, Const.PERMISSIONS, -1, new Facebook.DialogListener()
			{
				public void onFacebookError(FacebookError facebookError)
				{
					Const.IS_FB_LOGIN = false;
				}

				public void onError(DialogError e)
				{
					Const.IS_FB_LOGIN = false;
				}

				public void onComplete(Bundle values)
				{
					// The token and its expiry are saved before the profile request, so onCancel
					// in a later attempt can restore them.
					saveCredentials(Const.facebook, getApplicationContext());
					Const.IS_FB_LOGIN = true;

					String fqlQuery = "https://graph.facebook.com/me?fields=id,name,first_name,last_name,email,picture&access_token=" + Const.facebook.getAccessToken();
					if (WebInterface.isOnline(activity))
						new GetFacebookDetails(activity, handler, fqlQuery).execute();
					else
						Utils.showAlert(activity, "Check Connection", getString(R.string.Check_Internet_connection), "OK");
				}

				public void onCancel()
				{
					// restore session
					restoreCredentials(Const.facebook, getApplicationContext());
					// The flag stays false, so the next button press opens the authorization
					// dialog again.
					Const.IS_FB_LOGIN = false;
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.error("" + getClass(), e);
		}
	}

	public static boolean saveCredentials(Facebook facebook, Context context)
	{
		// The private preference file named by Const.KEY holds both the token and its expiry.
		SharedPreferences.Editor editor = context.getSharedPreferences(Const.KEY, Context.MODE_PRIVATE).edit();
		editor.putString(Const.TOKEN, Const.facebook.getAccessToken());
		editor.putLong(Const.EXPIRES, Const.facebook.getAccessExpires());
		// commit writes to disk at once and returns false if the write fails.
		return editor.commit();
	}

	public static boolean restoreCredentials(Facebook facebook, Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(Const.KEY, Context.MODE_PRIVATE);
		// If nothing was saved, the token becomes null and the expiry 0.
		facebook.setAccessToken(sharedPreferences.getString(Const.TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(Const.EXPIRES, 0));
		// The return value is what isSessionValid reports once both values are set.
		return facebook.isSessionValid();
	}
}
