/*
 * Tests the friend list and the people search against the backend. befriend and pictured set up
 * accounts and friendships through api, screens are built directly or reached with next, and rows
 * reads a list back as strings in screen order. swipe feeds a synthetic touch sequence to uncover
 * a row's delete button. type appends one character at a time so each keystroke's filtering runs.
 * Waits mostly match the text of the latest toast, so each one targets the message expected last.
 */
package com.garlano.workpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlano.workpool.ui.FriendList;
import com.garlano.workpool.ui.SearchFriend;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The friend list (FriendList) and finding people (SearchFriend), on the backend stand-in. */
public class FriendsTest extends AppTestCase {

	/**
	 * Sent as imagecontent by pictured, so flBob alone has a picture for the list to load.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@Test
	public void slideMenuOpensTheFriendsSortedByUserNameWhateverTheCase() throws Exception {
		String me = signIn("flMe");
		FriendList empty = Robolectric.buildActivity(FriendList.class).setup().get();
		// With no friends yet, the screen shows the no-records toast and label.
		waitFor(() -> text(R.string.no_records_found).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(empty.findViewById(R.id.txt_no_list_found).isShown());
		assertEquals(text(R.string.no_records_found), ((TextView) empty.findViewById(R.id.txt_no_list_found)).getText().toString());

		// The names differ in case: the expected order alice, Bob, Carl ignores case, while a
		// plain string sort would put "fla…" after "flB…" and "flC…".
		befriend(me, newUser("flCarl"));
		befriend(me, newUser("flalice"));
		befriend(me, pictured("flBob"));
		empty.findViewById(R.id.btn_left_menu).performClick();
		ListView menu = (ListView) empty.findViewById(R.id.menu_listview);
		// The menu item is found by its item id, not its position.
		for (int i = 0; i < menu.getCount(); i++)
			if (menu.getItemIdAtPosition(i) == R.id.friend_list)
				menu.performItemClick(null, i, R.id.friend_list);
		ListView lv = (ListView) next(FriendList.class).findViewById(R.id.lv_friend);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(List.of("flalice (Firstflalice Lastflalice)", "flBob (Bob Pictured)", "flCarl (FirstflCarl LastflCarl)"), rows(lv));
		// Bob's picture loads asynchronously, so it is waited for; alice has none, and her image
		// stays empty.
		ImageView bob = (ImageView) lv.getChildAt(1).findViewById(R.id.img_friend);
		waitFor(() -> bob.getDrawable() != null);
		assertNull(((ImageView) lv.getChildAt(0).findViewById(R.id.img_friend)).getDrawable());
	}

	@Test
	public void swipeLeftShowsDeleteAndOkRemovesTheFriend() throws Exception {
		String me = signIn("fdMe");
		String bob = newUser("fdBob");
		befriend(me, newUser("fdAnn"));
		befriend(me, bob);
		ActivityController<FriendList> screen = Robolectric.buildActivity(FriendList.class).setup();
		ListView lv = (ListView) screen.get().findViewById(R.id.lv_friend);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, rows(lv).size());
		View delete = lv.getChildAt(0).findViewById(R.id.btn_friend_delete);
		assertFalse(delete.isShown());
		// A swipe from x 300 to x 40 (right to left) uncovers the delete button, and the reverse
		// swipe hides it.
		swipe(lv, 0, 300, 40);
		assertTrue(delete.isShown());
		swipe(lv, 0, 40, 300);
		assertFalse(delete.isShown());

		swipe(lv, 0, 300, 40);
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(lv).equals(List.of("fdBob (FirstfdBob LastfdBob)")));
		JSONArray left = api("viewfriends", "id", me).getJSONArray("result");
		assertEquals(1, left.length());
		assertEquals("fdBob", left.getJSONObject(0).getString("username"));

		// Bob removes the friendship from his own side; the reload then finds no friends and drops
		// the adapter.
		api("deletefriend", "Userid", bob, "Friendid", me); // Bob unfriends the user from his own app
		screen.pause().resume();
		waitFor(() -> lv.getAdapter() == null);
		assertTrue(screen.get().findViewById(R.id.txt_no_list_found).isShown());
	}

	@Test
	public void deletingTwoFriendsBeforeEitherReplyRemovesJustThoseTwo() throws Exception {
		String me = signIn("fxMe");
		for (String name : new String[] {"fxAnn", "fxBob", "fxCat"})
			befriend(me, newUser(name));
		ListView lv = (ListView) Robolectric.buildActivity(FriendList.class).setup().get().findViewById(R.id.lv_friend);
		waitFor(() -> lv.getAdapter() != null);
		// Both deletes are confirmed before either reply arrives, so rows 0 and 1 are still Ann
		// and Bob when pressed, and only Cat must remain.
		for (int row : new int[] {0, 1}) { // fxAnn, then fxBob, with no reply between
			swipe(lv, row, 300, 40);
			lv.getChildAt(row).findViewById(R.id.btn_friend_delete).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		waitFor(() -> rows(lv).equals(List.of("fxCat (FirstfxCat LastfxCat)")));
		assertEquals(1, api("viewfriends", "id", me).getJSONArray("result").length());
	}

	@Test
	public void findPeopleFiltersByTheStartOfTheUserNameAtEachKeystroke() throws Exception {
		String me = signIn("fq7Me");
		newUser("fq7Ann");
		newUser("fq7ANNA");
		newUser("xfq7ann");
		befriend(me, newUser("fq7Bob"));
		SearchFriend search = search();
		ListView lv = (ListView) search.findViewById(R.id.lv_friendSearch);
		EditText et = (EditText) search.findViewById(R.id.et_search);
		// The full count is kept to check that clearing the search restores every row.
		int all = lv.getAdapter().getCount();

		// fq7Me (the user) and xfq7ann (the text not at the start) never show; fq7Ann is too short for "fq7anna"
		type(et, "FQ7");
		// " +" marks an add button; fq7Bob is already a friend, so his row has none.
		assertEquals(List.of("fq7Ann +", "fq7ANNA +", "fq7Bob"), rows(lv));
		type(et, "a");
		assertEquals(List.of("fq7Ann +", "fq7ANNA +"), rows(lv));
		// The text is now "FQ7aNNa", which only fq7ANNA starts with, ignoring case.
		type(et, "NNa");
		assertEquals(List.of("fq7ANNA +"), rows(lv));
		type(et, "x");
		assertEquals(List.of(), rows(lv));
		// No match leaves the list empty and shows the no-records toast.
		assertEquals(text(R.string.no_records_found), ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.img_search_clear).performClick();
		assertEquals("", et.getText().toString());
		assertEquals(all, lv.getAdapter().getCount());
	}

	@Test
	public void addButtonMakesAFriend() throws Exception {
		signIn("faMe");
		newUser("faAnn");
		ActivityController<FriendList> friends = Robolectric.buildActivity(FriendList.class).setup();
		waitFor(() -> text(R.string.no_records_found).equals(ShadowToast.getTextOfLatestToast()));
		friends.get().findViewById(R.id.btnSearch).performClick();
		// Pausing and stopping lets restart().resume() later bring the list back as on returning
		// from search, which reloads it.
		friends.pause().stop();
		SearchFriend search = next(SearchFriend.class);
		ListView lv = (ListView) search.findViewById(R.id.lv_friendSearch);
		waitFor(() -> lv.getAdapter() != null);
		type((EditText) search.findViewById(R.id.et_search), "faAnn");
		assertEquals(List.of("faAnn +"), rows(lv));

		lv.getChildAt(0).findViewById(R.id.txt_add_friend).performClick();
		waitFor(() -> text(R.string.request_sent_successfully).equals(ShadowToast.getTextOfLatestToast()));
		// After the request succeeds, the row loses its add button.
		assertEquals(List.of("faAnn"), rows(lv));
		search.findViewById(R.id.btnBack).performClick();
		assertTrue(search.isFinishing());
		friends.restart().resume();
		ListView mine = (ListView) friends.get().findViewById(R.id.lv_friend);
		waitFor(() -> mine.getAdapter() != null);
		assertEquals(List.of("faAnn (FirstfaAnn LastfaAnn)"), rows(mine));
	}

	@Test
	public void addingSomeoneWhoIsAFriendAlreadyShowsAddedAlready() throws Exception {
		String me = signIn("fkMe"), ann = newUser("fkAnn");
		SearchFriend search = search();
		ListView lv = (ListView) search.findViewById(R.id.lv_friendSearch);
		type((EditText) search.findViewById(R.id.et_search), "fkAnn");
		assertEquals(List.of("fkAnn +"), rows(lv));
		// Ann befriends the user after the search has loaded, so the row still shows "+" and the
		// backend answers added_already.
		befriend(ann, me);
		lv.getChildAt(0).findViewById(R.id.txt_add_friend).performClick();
		waitFor(() -> text(R.string.added_already).equals(ShadowToast.getTextOfLatestToast()));
		// The refused add leaves a single friendship.
		assertEquals(1, api("viewfriends", "id", me).getJSONArray("result").length());
	}

	private static void befriend(String user, String friend) throws Exception {
		// Sends a request with user as Userid and friend as Friendid, and asserts code 0.
		assertEquals(0, api("friendrequestsend", "Userid", user, "Friendid", friend).getInt("code"));
	}

	/** A new user with an uploaded picture, named Bob Pictured; returns the id. */
	private static String pictured(String username) throws Exception {
		api("signup", "firstname", "Bob", "lastname", "Pictured", "username", username, "emailid", username + "@example.com",
				"password", "secret1", "imagename", "me.png", "imagecontent", PNG);
		return api("login", "username", username, "password", "secret1").getString("id");
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Find people, opened from the friend list's header, with its list loaded. */
	private static SearchFriend search() throws Exception {
		Robolectric.buildActivity(FriendList.class).setup().get().findViewById(R.id.btnSearch).performClick();
		SearchFriend search = next(SearchFriend.class);
		// The search screen counts as loaded once its list has an adapter.
		waitFor(() -> ((ListView) search.findViewById(R.id.lv_friendSearch)).getAdapter() != null);
		return search;
	}

	/** One keystroke at a time. */
	private static void type(EditText et, String keys) {
		for (char key : keys.toCharArray())
			et.append("" + key);
	}

	/** A finger moving across a row of the list, along its middle. */
	private static void swipe(ListView lv, int index, float fromX, float toX) {
		View row = lv.getChildAt(index);
		// Events go to the list at the row's vertical middle, starting from the current uptime.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Five events 10 ms apart: down, three moves, up, with x stepping a quarter of the way
		// each time, so 300 to 40 gives 300, 235, 170, 105, 40.
		for (int i = 0; i <= 4; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
	}

	/** The rows the list shows, laid out as on screen: the user name, then the full name, or " +" for an add button. */
	private static List<String> rows(ListView lv) {
		// Idling 50 ms of looper time applies pending layout and filtering before the rows are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i), name = row.findViewById(R.id.txt_friend_uname);
			// Friend-list rows hold txt_friend_uname; search rows hold txt_friendName and an add
			// button instead, so the layout decides how a row is rendered.
			if (name != null)
				rows.add(((TextView) name).getText() + " " + ((TextView) row.findViewById(R.id.txt_friend_full_name)).getText());
			else
				rows.add(((TextView) row.findViewById(R.id.txt_friendName)).getText()
						+ (row.findViewById(R.id.txt_add_friend).isShown() ? " +" : ""));
		}
		return rows;
	}
}
