package com.garlano.workpool.util;

import android.graphics.Bitmap;

import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.facebook.Facebook;

import java.util.ArrayList;

/**
 * Preference keys, the addresses of the backend and the statics the screens share.
 */
public class Const {

	/** The backend's base URL, given by the system property "workpool.server"; this machine by default. */
	public static final String SERVER_URL = System.getProperty("workpool.server", "http://localhost:8080/");

	public static final String API_LOGIN = SERVER_URL + "login";
	public static final String API_SIGN_UP = SERVER_URL + "signup";
	public static final String API_FB_LOGIN = SERVER_URL + "fblogin";
	public static final String API_FORGOT_PASS = SERVER_URL + "forgotpassword";
	public static final String API_CHANGE_PASS = SERVER_URL + "changepassword";
	public static final String API_VIEW_PROFILE = SERVER_URL + "viewprofile";
	public static final String API_PUSH_NOTIFICATION = SERVER_URL + "pushnotification";
	public static final String API_IN_APP_PURCHASE = SERVER_URL + "inapppurchase";
	public static final String API_CATEGORY = SERVER_URL + "category";
	public static final String API_CREATE_BOOK = SERVER_URL + "createbook";
	public static final String API_EDIT_BOOK = SERVER_URL + "editbook";
	public static final String API_RUNNING_BOOK = SERVER_URL + "runningbook";
	public static final String API_BOOKLIST = SERVER_URL + "booklist";
	public static final String API_BOOKLSIT_VIEW = SERVER_URL + "booklistview";
	public static final String API_BOOKDETAIL = SERVER_URL + "bookdetail";
	public static final String API_BOOKDETAIL_VIEW = SERVER_URL + "bookdetailview";
	public static final String API_PUBLISH = SERVER_URL + "publish";
	public static final String API_DLT_RUNNING_BOOK = SERVER_URL + "deleterunningbook";
	public static final String API_DLT_RUNNING_CHAP = SERVER_URL + "deleterunningchapter";
	public static final String API_READ_CHAPTER = SERVER_URL + "readchapter";
	public static final String API_EDIT_CHAPTER = SERVER_URL + "editchapter";
	public static final String API_COMPLETE_CHAPTER = SERVER_URL + "completechapter";
	public static final String API_ASSIGN_DAYS = SERVER_URL + "assigndays";
	public static final String API_ASSIGN_CHAPTER = SERVER_URL + "assignchapter";
	public static final String API_DLT_ASSIGN_CHAP = SERVER_URL + "deleteassignchapter";
	public static final String API_DLT_ASSIGN_BOOK = SERVER_URL + "deleteassignbook";
	public static final String API_SUGGESTED_LIST = SERVER_URL + "suggestedlist";
	public static final String API_SUGGESTED_BOOK_DETAIL = SERVER_URL + "suggestedbookdetail";
	public static final String API_VIEW_FRIENDS = SERVER_URL + "viewfriends";
	public static final String API_SEARCH_FRIENDS = SERVER_URL + "searchfriends";
	public static final String API_FRIEND_REQUEST_SEND = SERVER_URL + "friendrequestsend";
	public static final String API_DELETE_FRIEND = SERVER_URL + "deletefriend";

	/* Preference keys */
	public static final String PREF_REMEMBER = "remember";
	public static final String USER_ID = "user_id";
	public static final String USER_NAME = "user_name";
	public static final String EMAIL_ID = "email_id";
	public static final String USER_IMAGE = "user_image";
	public static final String PASSWORD = "password";
	public static final String FRIEND_NAME = "friend_name";
	public static final String ARRAY_POS = "array_pos";

	/* Sign-in service: its preferences, the app's session and the permissions asked for */
	public static final String KEY = "facebook-session";
	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";
	public static final String APP_ID = "workpool";
	public static final String[] PERMISSIONS = { "email", "public_profile" };
	public static Facebook facebook = new Facebook(APP_ID);
	public static boolean IS_FB_LOGIN = false;

	/* Shared between the screens */
	public static int COMEFROM = 0;
	public static int Friend_Mode = 0;
	public static int DAY_MODE = 0;
	public static boolean Is_Capture = false;
	public static Bitmap bmpAddBook;
	public static Bitmap bmpProfile;
	public static String IMAGE_NAME;
	public static ArrayList<ChapterBean> arrChapterOld;
	public static ArrayList<BookDetailBean> GRID_HEADER = new ArrayList<BookDetailBean>();
	public static String CATEGORY_NAME;
	public static String IMG_URL;
	public static String BOOKID;
	public static String GCM_RegId = "";
}
