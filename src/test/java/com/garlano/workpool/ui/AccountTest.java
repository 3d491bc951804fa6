/*
 * Drives the account screens of the app under Robolectric, in the way a user would, and checks
 * both the visible outcome and the state the server reports back. The inherited api, newUser,
 * signIn, waitFor and next helpers reach the server and wait for asynchronous work, while the
 * helpers at the end type into fields, read toasts and alerts, and pick slide-menu rows. Results
 * that arrive off the main thread are always awaited with waitFor rather than asserted at once.
 * Static fields in Const carry state between screens, so each test starts by clearing them.
 */
package com.garlano.workpool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlano.workpool.AppTestCase;
import com.garlano.workpool.R;
import com.garlano.workpool.Splash;
import com.garlano.workpool.bean.FacebookBean;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

/** The account jobs through Login, SignUp, ForgotPassword, ChangePassword, Profile and the slide menu. */
public class AccountTest extends AppTestCase {

	/**
	 * Application context, used to resolve string resources and read shared preferences for the
	 * assertions.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Const keeps IS_FB_LOGIN, bmpProfile and COMEFROM in static fields that the screens read and
	 * write, so clearing them before each test stops one test's values from steering the next.
	 */
	@Before
	public void resetShared() {
		Const.IS_FB_LOGIN = false;
		Const.bmpProfile = null;
		Const.COMEFROM = 0;
	}

	@Test
	public void signUpWithACameraPhotoCreatesTheAccountAndReturnsToLogin() throws Exception {
		// Clicking "create new account" only records an intent, so the SignUp screen is built from
		// that started intent, which also checks that Login asked for SignUp.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.tv_create_new_account).performClick();
		ActivityController<SignUp> screen = Robolectric.buildActivity(SignUp.class, started(SignUp.class)).setup();
		SignUp signUp = screen.get();
		fill(signUp, "acSign", "acsign@example.com", "pw1", "pw1");
		signUp.findViewById(R.id.img_profile).performClick();
		// Item 0 of the picture chooser is the camera, as the next assertion confirms through the
		// ACTION_IMAGE_CAPTURE intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(signUp).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Hands back a 48x32 thumbnail in the "data" extra, the way a camera app returns a capture
		// without an output file.
		shadowOf(signUp).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888)));
		// Pauses and resumes the screen as returning from the camera does on a device, before the
		// form is submitted.
		screen.pause().resume();
		signUp.findViewById(R.id.btn_sign_up).performClick();

		AlertDialog created = alert(app.getString(R.string.account_created_successfully));
		created.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(signUp::isFinishing);
		assertFalse(login.isFinishing());
		// A width of 48 on the stored full_image shows that the uploaded picture is the camera
		// bitmap at its own size.
		String image = api("login", "username", "acSign", "password", "pw1").getString("full_image");
		assertEquals(48, BitmapFactory.decodeStream(new URL(image).openStream()).getWidth());
	}

	@Test
	public void signUpChecksItsFieldsInOrderAndRefusesATakenUserNameOrEmail() throws Exception {
		newUser("acTaken");
		SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		int[] messages = {R.string.enter_firstname, R.string.enter_lastname, R.string.enter_username, R.string.enter_email,
				R.string.valid_email, R.string.enter_password, R.string.conf_password, R.string.pass_no_match};
		int[] fields = {R.id.et_first_name, R.id.et_last_name, R.id.et_user_name, R.id.et_email, R.id.et_email,
				R.id.et_password, R.id.et_conf_password, R.id.et_conf_password};
		String[] values = {"Ann", "Lee", "acTaken", "ann@mail", "acfree@example.com", "pw1", "pw2", "pw1"};
		// Each click shows the toast for the first field that still fails, and the value typed
		// afterwards clears that failure for the next round. For example, "ann@mail" fixes
		// enter_email but then raises valid_email, and "pw2" followed by "pw1" steps through
		// conf_password and pass_no_match.
		for (int i = 0; i < messages.length; i++) {
			signUp.findViewById(R.id.btn_sign_up).performClick();
			toast(messages[i]);
			type(signUp, fields[i], values[i]);
		}
		// The last value was typed after the last click, so no request was sent and no progress
		// dialog ever appeared.
		assertNull(ShadowDialog.getLatestDialog());

		// The first pair reuses the taken user name and the second reuses the taken email. Either
		// one alone is enough for a refusal.
		for (String[] taken : new String[][] {{"acTaken", "acfree@example.com"}, {"acFree", "actaken@example.com"}}) {
			fill(signUp, taken[0], taken[1], "pw1", "pw1");
			signUp.findViewById(R.id.btn_sign_up).performClick();
			// Both password fields being emptied marks that the server's answer has been handled.
			waitFor(() -> text(signUp, R.id.et_password).isEmpty() && text(signUp, R.id.et_conf_password).isEmpty());
			toast(R.string.username_email_already_exist);
		}
		// A code of -1 for acFree shows that neither refused attempt created the account. In these
		// tests, 0 marks a sign-in that succeeds.
		assertEquals(-1, api("login", "username", "acFree", "password", "pw1").getInt("code"));
	}

	@Test
	public void signInWithAUserNameOpensBookList() throws Exception {
		String id = newUser("acIn");
		Login login = loginWith("acIn", "secret1", false);
		started(BookList.class);
		assertTrue(login.isFinishing());
		assertEquals(id, Pref.getValue(app, Const.USER_ID, ""));
	}

	@Test
	public void signInRefusesEmptyFieldsAndAWrongPasswordByUserNameOrEmail() throws Exception {
		newUser("acWrong");
		// With both fields empty, the user name check fires first. Filling only the name then
		// moves the refusal on to the password.
		Login login = loginWith("", "", false);
		toast(R.string.enter_username_email);
		type(login, R.id.edit_user_name_email, "acWrong");
		login.findViewById(R.id.btn_SignIn).performClick();
		toast(R.string.enter_password);

		// The refusal message depends on whether a user name or an email was typed. Only the
		// password field is cleared, and the name stays as typed.
		Object[][] tries = {{"acWrong", R.string.invalid_username_password}, {"acwrong@example.com", R.string.invalid_emailid_password}};
		for (Object[] attempt : tries) {
			type(login, R.id.edit_user_name_email, (String) attempt[0]);
			type(login, R.id.edit_password, "nope");
			login.findViewById(R.id.btn_SignIn).performClick();
			waitFor(() -> text(login, R.id.edit_password).isEmpty());
			toast((int) attempt[1]);
			assertEquals(attempt[0], text(login, R.id.edit_user_name_email));
		}
		// No screen was started by any of the refused attempts.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rememberMeSignsInFromSplashOnTheNextLaunchAndUntickedLeadsToLogin() throws Exception {
		String id = newUser("acRemember");
		// Signs in by email with remember ticked. The preferences must not hold the password in
		// plain text.
		loginWith("acremember@example.com", "secret1", true);
		started(BookList.class);
		assertFalse(app.getSharedPreferences("workpool_pref", Context.MODE_PRIVATE).getAll().toString().contains("secret1"));
		// The next launch's Splash goes straight to BookList and passes along the stored USER_ID.
		Robolectric.buildActivity(Splash.class).setup();
		assertEquals(id, started(BookList.class).getStringExtra("USER_ID"));

		// A later sign-in with remember unticked makes Splash send the user to Login instead.
		loginWith("acRemember", "secret1", false);
		started(BookList.class);
		Robolectric.buildActivity(Splash.class).setup();
		started(Login.class);
	}

	@Test
	public void forgotPasswordMailsANewPasswordToAKnownEmail() throws Exception {
		newUser("acForgot");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.tv_forgot_password).performClick();
		ForgotPassword forgot = next(ForgotPassword.class);
		// The address differs in case from the one the account was created with, and it is still
		// accepted.
		type(forgot, R.id.edit_forgot_email, "acForgot@example.com");
		forgot.findViewById(R.id.btn_forgot_submit).performClick();
		waitFor(forgot::isFinishing);
		toast(R.string.forgot_password_msg);
		assertTrue(backend.log.stream().anyMatch(mail -> mail.startsWith("Mail to acForgot@example.com")));
		// The old password stops working once the new one has been mailed.
		assertEquals(-1, api("login", "username", "acForgot", "password", "secret1").getInt("code"));
	}

	@Test
	public void forgotPasswordRefusesEmptyOrMalformedEmailsUnsentAndUnknownOnesByTheServer() throws Exception {
		ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
		// An empty address and one with nothing after "@" are refused before anything is sent,
		// which the null dialog check below confirms.
		Object[][] tries = {{"", R.string.enter_email}, {"acnobody@", R.string.valid_email}};
		for (Object[] attempt : tries) {
			type(forgot, R.id.edit_forgot_email, (String) attempt[0]);
			forgot.findViewById(R.id.btn_forgot_submit).performClick();
			toast((int) attempt[1]);
		}
		assertNull(ShadowDialog.getLatestDialog());
		type(forgot, R.id.edit_forgot_email, "acnobody@example.com");
		forgot.findViewById(R.id.btn_forgot_submit).performClick();
		// The unknown address is refused only after the server answers, so the test waits for the
		// toast and the screen stays open.
		waitFor(() -> app.getString(R.string.enter_correct_email).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(forgot.isFinishing());
	}

	@Test
	public void changePasswordFromTheMenuTakesTheNewPassword() throws Exception {
		signIn("acChange");
		Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
		menu(profile, R.id.change_password);
		ChangePassword change = next(ChangePassword.class);
		passwords(change, "secret1", "fresh2", "fresh2");
		waitFor(() -> text(change, R.id.et_current_pass).isEmpty());
		toast(R.string.password_change_success);
		// Concatenating the two fields shows that both were cleared after success.
		assertEquals("", text(change, R.id.et_new_pass) + text(change, R.id.et_conf_pass));
		assertEquals(0, api("login", "username", "acChange", "password", "fresh2").getInt("code"));
		// With remember switched on, Splash must still reach BookList after the password has
		// changed.
		Pref.setValue(app, Const.PREF_REMEMBER, "1");
		Robolectric.buildActivity(Splash.class).setup(); // the next launch signs in by itself
		started(BookList.class);
	}

	@Test
	public void changePasswordRefusesEmptyOrMismatchedFieldsUnsentAndAWrongCurrentPassword() throws Exception {
		signIn("acChangeNot");
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		// Each row gives current, new and confirm values, plus the toast expected for them. A
		// single space as the new password counts as empty.
		Object[][] tries = {{"", "a", "a", R.string.enter_current_password}, {"secret1", " ", "a", R.string.enter_new_pass},
				{"secret1", "a", "", R.string.conf_password}, {"secret1", "a", "b", R.string.new_pass_no_match}};
		for (Object[] attempt : tries) {
			passwords(change, (String) attempt[0], (String) attempt[1], (String) attempt[2]);
			toast((int) attempt[3]);
		}
		assertNull(ShadowDialog.getLatestDialog());
		passwords(change, "wrong", "fresh2", "fresh2");
		waitFor(() -> text(change, R.id.et_current_pass).isEmpty());
		toast(R.string.old_wrong_password);
		// A wrong current password leaves the old one still working.
		assertEquals(0, api("login", "username", "acChangeNot", "password", "secret1").getInt("code"));
	}

	@Test
	public void profileFromTheMenuShowsTheAccountAndItsRowsOpenMyBooks() throws Exception {
		JSONObject me = userWithPicture("acProfile");
		String id = me.getString("id");
		Pref.setValue(app, Const.USER_ID, id);
		// Gives the account one friend request and one book with one chapter, which feed the
		// profile's counts.
		api("friendrequestsend", "Userid", id, "Friendid", newUser("acProfileFriend"));
		api("createbook", "userid", id, "booktitle", "acBook", "category", "1", "description", "A book", "imagename", "",
				"imagecontent", "", "chapterjson", "[{\"chp_title\":\"One\"}]");
		// Starts from ChangePassword to show that the menu's profile entry opens Profile from
		// another screen.
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		change.findViewById(R.id.menu_view_profile).performClick();
		Profile profile = next(Profile.class);
		ImageView picture = profile.findViewById(R.id.img_user_profile);
		// The picture loads asynchronously, so the test waits until a bitmap is set.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		// Expected values in order: user name, full name, email, friend count 1, book count 1,
		// chapter count 0.
		assertEquals("acProfile|FacProfile LacProfile|acProfile@example.com|1|1|0", text(profile, R.id.txt_profile_uname)
				+ "|" + text(profile, R.id.txt_profile_sname) + "|" + text(profile, R.id.txt_profile_email) + "|"
				+ text(profile, R.id.txt_total_friends) + "|" + text(profile, R.id.txt_total_books) + "|"
				+ text(profile, R.id.txt_total_chapters));

		// Both the book row and the chapter row open BookList and set COMEFROM to 1. Resetting
		// COMEFROM before each click proves that each row sets it.
		for (int row : new int[] {R.id.rl_book, R.id.rl_total_chap}) {
			Const.COMEFROM = 0;
			profile.findViewById(row).performClick();
			started(BookList.class);
			assertEquals(1, Const.COMEFROM);
		}
	}

	@Test
	public void signOutFromTheMenuLeavesForLoginWithRememberOff() throws Exception {
		signIn("acOut");
		Pref.setValue(app, Const.PREF_REMEMBER, "1");
		Const.IS_FB_LOGIN = true;
		ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
		// Gives the shadow ActivityManager one running task before the sign-out path runs.
		shadowOf((ActivityManager) change.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(List.of(new ActivityManager.RunningTaskInfo()));
		menu(change, R.id.mn_sign_out);
		// Cancelling the confirmation leaves remember on.
		alert(app.getString(R.string.are_you_sure_sign_out)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("1", Pref.getValue(app, Const.PREF_REMEMBER, ""));
		menu(change, R.id.mn_sign_out);
		alert(app.getString(R.string.are_you_sure_sign_out)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Confirming starts BookList with the "finish" extra and CLEAR_TOP, closes this screen,
		// turns remember off and clears the Facebook flag.
		Intent out = started(BookList.class);
		assertTrue(out.getBooleanExtra("finish", false));
		assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(change.isFinishing());
		assertEquals("0", Pref.getValue(app, Const.PREF_REMEMBER, ""));
		assertFalse(Const.IS_FB_LOGIN);
	}

	@Test
	public void facebookButtonAuthorizesThenEndsInTheConnectionAlertWithoutTheGraph() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btn_login_via_fb).performClick();
		// The button stores the Facebook access token and sets IS_FB_LOGIN. Login stays open with
		// a connection alert instead of signing in.
		alert(app.getString(R.string.connection_problem));
		assertTrue(Const.IS_FB_LOGIN);
		assertEquals(Const.facebook.getAccessToken(),
				app.getSharedPreferences(Const.KEY, Context.MODE_PRIVATE).getString(Const.TOKEN, null));
		assertFalse(login.isFinishing());
	}

	@Test
	public void aNewFacebookUserSignsUpPrefilledFromLoginThenSignsIn() throws Exception {
		FacebookBean fb = new FacebookBean();
		fb.firstname = "Fay";
		fb.lastname = "Book";
		// The trailing space is dropped before the user name reaches the sign-up form.
		fb.username = "acFace ";
		fb.emailid = "acface@example.com";
		// Points the Facebook picture at a real image the server holds, so the download succeeds.
		fb.image = userWithPicture("acFacePicture").getString("full_image");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Posts the profile straight to Login's handler with arg1 3, bypassing the Graph request.
		Message.obtain(login.handler, 0, 3, 0, fb).sendToTarget();
		// Calls System.gc every 30 ms until interrupted, so the picture download must survive
		// collections while it runs.
		Thread gc = new Thread(() -> { // the collector runs during the picture's load, as it may on a phone
			try {
				while (true) {
					System.gc();
					Thread.sleep(30);
				}
			} catch (InterruptedException e) {
			}
		});
		gc.start();
		SignUp signUp = next(SignUp.class);
		assertEquals("Fay|Book|acFace|acface@example.com", text(signUp, R.id.et_first_name) + "|" + text(signUp, R.id.et_last_name)
				+ "|" + text(signUp, R.id.et_user_name) + "|" + text(signUp, R.id.et_email));
		// The downloaded picture ends up in Const.bmpProfile, which SignUp submits with the form.
		waitFor(() -> Const.bmpProfile != null);
		gc.interrupt();
		type(signUp, R.id.et_password, "pw1");
		type(signUp, R.id.et_conf_password, "pw1");
		signUp.findViewById(R.id.btn_sign_up).performClick();
		alert(app.getString(R.string.account_created_successfully)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(signUp::isFinishing);
		// Signing in with the typed password returns -1 for this account. The account itself is
		// still reachable through Facebook, as the second message shows.
		assertEquals(-1, api("login", "username", "acFace", "password", "pw1").getInt("code"));

		// Posting the same profile again now finds the account and signs in, storing the user
		// name.
		Message.obtain(login.handler, 0, 3, 0, fb).sendToTarget();
		started(BookList.class);
		assertEquals("acFace", Pref.getValue(app, Const.USER_NAME, ""));
	}

	@Test
	public void aFacebookPictureThatCannotBeFetchedNeitherHoldsLoginNorStopsTheSignUp() throws Exception {
		// Port 0 lets the system choose a free port for a server that accepts connections but
		// never sends a reply.
		try (ServerSocket picture = new ServerSocket(0)) {
			new Thread(() -> { // takes each request, answers nothing and hangs up after half a second
				try {
					while (true)
						try (Socket request = picture.accept()) {
							Thread.sleep(500);
						}
				} catch (Exception e) {
				}
			}).start();
			FacebookBean fb = new FacebookBean();
			fb.firstname = "No";
			fb.lastname = "Picture";
			fb.username = "acFaceless";
			fb.emailid = "acfaceless@example.com";
			fb.image = "http://localhost:" + picture.getLocalPort() + "/me.jpg";
			Login login = Robolectric.buildActivity(Login.class).setup().get();
			long start = System.currentTimeMillis();
			// handleMessage runs on the test thread. The server holds each connection for 500 ms,
			// so returning sooner proves the picture fetch does not block Login.
			login.handler.handleMessage(Message.obtain(login.handler, 0, 3, 0, fb));
			assertTrue(System.currentTimeMillis() - start < 500);
			assertEquals("acfaceless@example.com", text(next(SignUp.class), R.id.et_email));
		}
	}

	// ---- helpers

	/** A new account (password "secret1") whose picture the stand-in stores; its sign-in answer. */
	private static JSONObject userWithPicture(String name) throws Exception {
		// Reads a PNG from the app's own resources and sends it Base64-encoded as the account's
		// picture. The sign-in answer returned afterwards carries the "id" and "full_image" that
		// the tests use.
		String png = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("src/main/res/drawable/img_no_friend.png")));
		api("signup", "firstname", "F" + name, "lastname", "L" + name, "username", name, "emailid", name + "@example.com",
				"password", "secret1", "imagename", "me.png", "imagecontent", png);
		return api("login", "username", name, "password", "secret1");
	}

	/** A fresh Login screen after typing and pressing Sign In. */
	private static Login loginWith(String name, String password, boolean remember) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.edit_user_name_email, name);
		type(login, R.id.edit_password, password);
		((CheckBox) login.findViewById(R.id.cb_remeberMe)).setChecked(remember);
		login.findViewById(R.id.btn_SignIn).performClick();
		return login;
	}

	/**
	 * First and last names are fixed as "Ann" and "Lee". Only the fields that the tests vary are
	 * parameters.
	 */
	private static void fill(SignUp signUp, String userName, String email, String password, String confirm) {
		type(signUp, R.id.et_first_name, "Ann");
		type(signUp, R.id.et_last_name, "Lee");
		type(signUp, R.id.et_user_name, userName);
		type(signUp, R.id.et_email, email);
		type(signUp, R.id.et_password, password);
		type(signUp, R.id.et_conf_password, confirm);
	}

	private static void passwords(ChangePassword change, String current, String fresh, String confirm) {
		type(change, R.id.et_current_pass, current);
		type(change, R.id.et_new_pass, fresh);
		type(change, R.id.et_conf_pass, confirm);
		// Submits right after typing, so each call is one attempt.
		change.findViewById(R.id.btn_reset_pass).performClick();
	}

	private void toast(int message) {
		// Compares against the most recent toast only, so it must be called before another toast
		// can appear.
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Picks the item of the screen's slide menu, as a tap on its row does. */
	private static void menu(Activity activity, int itemId) {
		// The menu list is nested inside the slideMenu view, so it is looked up through that view.
		ListView list = activity.findViewById(R.id.slideMenu).findViewById(R.id.menu_listview);
		// Matches rows by item id rather than position. If no row matches, nothing is clicked and
		// no error is raised.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemIdAtPosition(i) == itemId)
				list.performItemClick(list.getAdapter().getView(i, null, list), i, itemId);
	}

	/** The intent of the activity the app started last, which must be of the given class (not built). */
	private static Intent started(Class<? extends Activity> type) throws Exception {
		// A one-element array lets the lambda store the intent it finds.
		final Intent[] intent = new Intent[1];
		// Each call takes one started intent off the record, so later calls see later starts.
		waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	/** The alert showing the message, once it shows. */
	private static AlertDialog alert(String message) throws Exception {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so the busy spinner shown during
			// requests is skipped until the real alert appears.
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}
}
