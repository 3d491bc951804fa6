/*
 * Tests chapter assignment from an owner's running-book detail screen and the assignee's side
 * through the suggestion screens. Each test creates its own users and books on the backend through
 * api before it opens a screen. Screen state is read back as strings: state renders an owner's
 * chapter row, suggested renders the assignee's rows, and texts and shown render labels and
 * visible buttons, so each assertion compares a whole line. Dialogs are driven through
 * ShadowDialog and ShadowAlertDialog, and replies are awaited with waitFor on a toast or a change
 * in a list.
 */
package com.garlano.workpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlano.workpool.ui.ReadBook;
import com.garlano.workpool.ui.RunningBook;
import com.garlano.workpool.ui.RunningBookDetails;
import com.garlano.workpool.ui.SuggestBook;
import com.garlano.workpool.ui.SuggestBookDetail;
import com.garlano.workpool.ui.WriteBook;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.util.Pref;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** An owner assigns chapters of a running book; the friend writes them from their suggestions. */
public class AssigningTest extends AppTestCase {

	@Test
	public void assignToAFriendShowsTheirNameAndDays() throws Exception {
		String friend = newUser("asFriend"), me = signIn("asOwner");
		// The request is sent with the owner as Userid, which is what puts asFriend in the owner's
		// friends dialog.
		api("friendrequestsend", "Userid", me, "Friendid", friend);
		String book = book(me, "Shared", "One", "Two");
		ActivityController<RunningBookDetails> c = details(book);
		RunningBookDetails d = c.get();
		// Row and chapter indices are zero-based, so row 1 is the second row of the list.
		assign(d, 1, R.id.assign_friends);
		ListView friends = nextList();
		assertEquals("[asFriend (FirstasFriend LastasFriend)]", texts(friends));
		friends.performItemClick(null, 0, 0);
		ListView days = nextList();
		// Position 0 of the days list picks "3 Day", which the row below shows as "for 3days".
		assertEquals("[3 Day, 5 Day, 7 Day]", texts(days));
		days.performItemClick(null, 0, 0);
		waitFor(() -> toasted(R.string.chapter_assign));
		// "self Cancel: …" means btn_self alone is shown, labelled Cancel, with the assignment
		// panel visible.
		assertEquals("self Cancel: Assigned to asFriend for 3days", state(row(d, 1)));

		ListView list = (ListView) d.findViewById(R.id.lv_book_detail);
		// The old adapter is kept so the wait can tell the reload from the first load. The
		// repeated check then shows the assignment came back from the backend rather than living
		// only in the row.
		Object shown = list.getAdapter();
		c.pause().resume(); // the screen loads the details again from the stand-in
		waitFor(() -> list.getAdapter() != shown);
		assertEquals("self Cancel: Assigned to asFriend for 3days", state(row(d, 1)));
	}

	@Test
	public void assignRandomlyGoesToAnotherUser() throws Exception {
		newUser("arOther");
		String me = signIn("arOwner"), book = book(me, "Lottery", "One", "Two");
		RunningBookDetails d = details(book).get();
		assign(d, 1, R.id.assign_randomly);
		// Random assignment skips the friends dialog and goes straight to the days.
		ListView days = nextList(); // no friend list first
		assertEquals("[3 Day, 5 Day, 7 Day]", texts(days));
		// Position 2 is "7 Day", hence "for 7days" below.
		days.performItemClick(null, 2, 2);
		waitFor(() -> toasted(R.string.chapter_assign));
		assertEquals("self Cancel: Assigned to random for 7days", state(row(d, 1)));
		JSONObject ch = chapters(book).getJSONObject(1);
		assertEquals("assigned", ch.getString("assigned"));
		// arOther exists so there is someone besides the owner for the random pick to land on.
		assertNotEquals("arOwner", ch.getString("friendname"));
	}

	@Test
	public void cancelFreesTheChapterOfItsRow() throws Exception {
		String friend = newUser("acFriend"), me = signIn("acOwner");
		String book = book(me, "Undo", "One", "Two", "Three");
		// Assigned through api before the screen opens, so the rows show both assignments when
		// they load.
		assign(book, 1, friend);
		assign(book, 2, friend);
		RunningBookDetails d = details(book).get();
		assertEquals("self Cancel: Assigned to acFriend for 3days", state(row(d, 2)));
		row(d, 2).findViewById(R.id.btn_self).performClick();
		waitFor(() -> toasted(R.string.assign_cancel_success));
		assertEquals("assign self Self", state(row(d, 2)));
		JSONArray chs = chapters(book);
		// "assigned|" is chapter 1's flag, a bar, then chapter 2's empty flag, which shows the
		// cancel freed only its own row.
		assertEquals("assigned|", chs.getJSONObject(1).getString("assigned") + "|" + chs.getJSONObject(2).getString("assigned"));
	}

	@Test
	public void noFriendsAndStaleRowsAreRefused() throws Exception {
		String friend = newUser("rfFriend"), me = signIn("rfOwner");
		String book = book(me, "Stale", "One", "Two", "Three");
		assign(book, 2, friend);
		RunningBookDetails d = details(book).get();
		// rfOwner has no friends, so the friends choice ends in no_data_available instead of a
		// list.
		assign(d, 1, R.id.assign_friends);
		waitFor(() -> toasted(R.string.no_data_available));

		// Assigned after the rows loaded, so row 1 still offers assign although the backend now
		// holds the chapter.
		assign(book, 1, friend); // meanwhile, on another device
		assign(d, 1, R.id.assign_randomly);
		nextList().performItemClick(null, 0, 0);
		waitFor(() -> toasted(R.string.chapter_already_assigned));
		// The refused assignment leaves the row unchanged.
		assertEquals("assign self Self", state(row(d, 1)));

		// The chapter is freed behind the screen, so row 2 still shows Cancel, and pressing it
		// gets please_try_again.
		api("deleteassignchapter", "id", chapter(book, 2), "type", "1"); // the friend gave it back
		row(d, 2).findViewById(R.id.btn_self).performClick();
		waitFor(() -> toasted(R.string.please_try_again));
	}

	@Test
	public void suggestionsListTheBooksAndLongPressRemovesOne() throws Exception {
		// The books are created before sgFriend signs in and reach that user only as suggestions,
		// through the assignments below.
		String owner = newUser("sgOwner"), a = book(owner, "Alpha", "a1", "a2"), b = book(owner, "Beta", "b1", "b2");
		String me = signIn("sgFriend");
		assign(a, 1, me);
		assign(b, 1, me);
		Robolectric.buildActivity(RunningBook.class).setup().get().onSlideMenuItemClick(R.id.suggest_book);
		SuggestBook s = next(SuggestBook.class);
		ListView list = (ListView) s.findViewById(R.id.lv_suggest_chapter);
		waitFor(() -> list.getCount() == 2);
		View first = row(s, R.id.lv_suggest_chapter, 0);
		// Category "1", sent by book, shows as Fiction.
		assertEquals("Alpha sgOwner Fiction", texts(first, R.id.txt_suggest_book_name, R.id.txt_suggest_book_author, R.id.txt_suggest_book_cat));

		// The long-click listener is invoked directly, as a long press on the first row would.
		list.getOnItemLongClickListener().onItemLongClick(list, first, 0, 0);
		confirm(R.string.are_you_sure_delete);
		waitFor(() -> list.getCount() == 1);
		assertTrue(toasted(R.string.delete_success));
		assertEquals("Beta", texts(row(s, R.id.lv_suggest_chapter, 0), R.id.txt_suggest_book_name));
		// Removing the suggestion also empties the chapter's assigned flag on the backend.
		assertEquals("", chapters(a).getJSONObject(1).getString("assigned"));
	}

	@Test
	public void suggestionDetailWritesAndHandsTheChapterBack() throws Exception {
		String owner = newUser("swOwner"), book = book(owner, "Gamma", "g1", "g2", "g3");
		String me = signIn("swFriend");
		assign(book, 1, me);
		SuggestBookDetail d = suggestion(0);
		assertEquals("Gamma Fiction swOwner 1", texts(d.findViewById(android.R.id.content), R.id.txt_sugg_book_title,
				R.id.txt_sugg_book_category, R.id.txt_sugg_author, R.id.txt_sugg_total_chapters));
		// Only g2, the chapter assigned to this user, is listed, with both write and cancel shown.
		assertEquals("[g2: write cancel]", suggested(d));

		row(d, R.id.lv_chap_detail, 0).findViewById(R.id.btn_write).performClick();
		WriteBook w = next(WriteBook.class);
		assertEquals("1 " + chapter(book, 1) + " g2", w.getIntent().getIntExtra("MODE", 0) + " " + w.getIntent().getStringExtra("CHAPTER") + " "
				+ texts(w.findViewById(android.R.id.content), R.id.txt_write_book_name));
		// Waiting for the load dialog to close keeps the loaded (empty) chapter text from
		// overwriting the text set next.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the chapter's (empty) text has loaded
		((EditText) w.findViewById(R.id.et_write_book)).setText(words(1000));
		complete(w);
		// Completing before any submit is refused.
		waitFor(() -> toasted(R.string.please_submit_before_completion));
		w.findViewById(R.id.btn_write_submit).performClick();
		// Submitting saves the text and closes the writer.
		waitFor(w::isFinishing);

		row(d, R.id.lv_chap_detail, 0).findViewById(R.id.btn_write).performClick();
		WriteBook again = next(WriteBook.class);
		// Reopening waits until the saved text has loaded, so complete sends the written chapter.
		waitFor(() -> ((EditText) again.findViewById(R.id.et_write_book)).length() > 0);
		complete(again);
		next(SuggestBook.class);
		assertTrue(toasted(R.string.chapter_completed_successfully));
		JSONObject ch = chapters(book).getJSONObject(1);
		// complition becomes "2" and assigned empties, read together as "2|".
		assertEquals("2|", ch.getString("complition") + "|" + ch.getString("assigned"));
	}

	@Test
	public void suggestionDetailCancelGivesTheChapterBackAtOnce() throws Exception {
		String owner = newUser("scOwner"), book = book(owner, "Delta", "d1", "d2", "d3");
		String me = signIn("scFriend");
		assign(book, 1, me);
		assign(book, 2, me);
		// d2 is handed in first, so its row shows no buttons, rendered as "d2: ".
		handIn(chapter(book, 1));
		SuggestBookDetail d = suggestion(0);
		assertEquals("[d2: , d3: write cancel]", suggested(d));
		row(d, R.id.lv_chap_detail, 1).findViewById(R.id.btn_write_cancel).performClick();
		// Checked without waiting: the row goes from the list at once, before any reply.
		assertEquals("[d2: ]", suggested(d));
		next(SuggestBook.class);
		assertTrue(toasted(R.string.delete_success));
		assertEquals("", chapters(book).getJSONObject(2).getString("assigned"));
		// Only the handed-in chapter remains among this user's suggested chapters.
		assertEquals(1, api("suggestedbookdetail", "bookid", book, "userid", me).getJSONArray("result").length());
	}

	@Test
	public void ownerCompletesTheFriendsChapterWhichTheFriendThenReads() throws Exception {
		String friend = newUser("rcFriend"), me = signIn("rcOwner"), book = book(me, "Epsilon", "e1", "e2");
		assign(book, 1, friend);
		handIn(chapter(book, 1));
		ActivityController<RunningBookDetails> c = details(book);
		RunningBookDetails d = c.get();
		// A handed-in chapter shows as free to the owner: assign and self shown, self labelled
		// Self.
		assertEquals("assign self Self", state(row(d, 1)));
		row(d, 1).findViewById(R.id.btn_self).performClick();
		WriteBook w = next(WriteBook.class);
		// Pressing Self on a handed-in chapter opens the writer with the friend's text already in
		// it.
		waitFor(() -> ((EditText) w.findViewById(R.id.et_write_book)).getText().toString().startsWith("by the friend"));
		complete(w);
		waitFor(w::isFinishing);
		c.pause().resume();
		// After the owner completes it and the rows reload, the row offers only read.
		waitFor(() -> "read".equals(state(row(d, 1))));

		// Switching USER_ID alone makes the next screen act as the friend, since the screens take
		// the user from the preferences.
		Pref.setValue(RuntimeEnvironment.getApplication(), Const.USER_ID, friend);
		SuggestBookDetail s = Robolectric.buildActivity(SuggestBookDetail.class, new Intent().putExtra("bookID", book)).setup().get();
		waitFor(() -> ((ListView) s.findViewById(R.id.lv_chap_detail)).getCount() == 1);
		assertEquals("[e2: read]", suggested(s));
		row(s, R.id.lv_chap_detail, 0).findViewById(R.id.txt_read).performClick();
		ReadBook r = next(ReadBook.class);
		waitFor(() -> texts(r.findViewById(android.R.id.content), R.id.txt_chap_content).startsWith("by the friend"));
		// A single-chapter book leaves the reader with no previous or next button.
		assertEquals(View.INVISIBLE, r.findViewById(R.id.txt_btn_previous).getVisibility());
		assertEquals(View.INVISIBLE, r.findViewById(R.id.txt_btn_next).getVisibility());
	}

	/** A running book on the stand-in, category Fiction, no cover; returns its id. */
	private static String book(String user, String title, String... chapters) throws Exception {
		// Each chapter goes to createbook as an object holding only chp_title, in the given order.
		JSONArray chs = new JSONArray();
		for (String c : chapters)
			chs.put(new JSONObject().put("chp_title", c));
		return api("createbook", "userid", user, "booktitle", title, "category", "1", "description", "About " + title,
				"imagename", "", "imagecontent", "", "chapterjson", chs.toString()).getString("bookid");
	}

	private static JSONArray chapters(String book) throws Exception {
		return api("bookdetail", "bookid", book).getJSONArray("result");
	}

	private static String chapter(String book, int i) throws Exception {
		// Index i counts from 0 in the order bookdetail returns the chapters.
		return chapters(book).getJSONObject(i).getString("chapter_id");
	}

	/** Assigns the book's chapter i to the user for 3 days, as another screen would. */
	private static void assign(String book, int i, String to) throws Exception {
		// Code 0 is asserted here, so a refused setup fails the test at once rather than at a
		// later screen check.
		assertEquals(0, api("assignchapter", "chpt_id", chapter(book, i), "assignid", "1", "friendid", to, "duretion", "3").getInt("code"));
	}

	/** The assignee writes 1000 words in the chapter and completes it, which hands it back. */
	private static void handIn(String chapter) throws Exception {
		// "by the friend" is three words, plus 997 more makes 1000; the tests recognise this text
		// by its start.
		api("editchapter", "id", chapter, "chp_title", "", "content", "<p>by the friend " + words(997) + "</p>");
		assertEquals(0, api("completechapter", "id", chapter, "complition", "2").getInt("code"));
	}

	private static String words(int n) {
		// repeat leaves a trailing space that trim removes: words(2) is "word word".
		return "word ".repeat(n).trim();
	}

	/** The owner's details of the book, its chapter rows loaded. */
	private static ActivityController<RunningBookDetails> details(String book) throws Exception {
		// The controller is returned, not the activity, so tests can pause and resume the screen
		// to make it load again.
		ActivityController<RunningBookDetails> c = Robolectric.buildActivity(RunningBookDetails.class, new Intent().putExtra("BOOK_ID", book)).setup();
		waitFor(() -> ((ListView) c.get().findViewById(R.id.lv_book_detail)).getCount() > 0);
		return c;
	}

	/** Presses a chapter row's assign button, then one choice of the dialog it shows. */
	private static void assign(RunningBookDetails d, int row, int choice) {
		row(d, row).findViewById(R.id.btn_assign).performClick();
		// The choice is a view id inside the dialog the assign button just opened.
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
	}

	/** The list of the next friends or days dialog, once it shows. */
	private static ListView nextList() throws Exception {
		Dialog[] d = new Dialog[1];
		// The friends and days dialogs both hold lv_select_friend; the wait skips any other dialog
		// and holds the match in a one-slot array for the return.
		waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()).isShowing() && d[0].findViewById(R.id.lv_select_friend) != null);
		return (ListView) d[0].findViewById(R.id.lv_select_friend);
	}

	/** The signed-in user's suggestion list opened, and its row i tapped. */
	private static SuggestBookDetail suggestion(int i) throws Exception {
		SuggestBook s = Robolectric.buildActivity(SuggestBook.class).setup().get();
		ListView list = (ListView) s.findViewById(R.id.lv_suggest_chapter);
		// The wait needs the row tapped to exist, so it waits until the list is longer than i.
		waitFor(() -> list.getCount() > i);
		list.performItemClick(row(s, R.id.lv_suggest_chapter, i), i, 0);
		SuggestBookDetail d = next(SuggestBookDetail.class);
		// The detail's chapter list counts as loaded once it has an adapter.
		waitFor(() -> ((ListView) d.findViewById(R.id.lv_chap_detail)).getAdapter() != null);
		return d;
	}

	private static void complete(WriteBook w) {
		w.findViewById(R.id.btn_complete_chap).performClick();
		confirm(R.string.are_you_sure_complete);
	}

	/** A chapter row as its owner sees it: the buttons shown, the self button's label, and who has it. */
	private static String state(View row) {
		// For example, "assign self Self" means assign and self are shown, self is labelled Self
		// and the assignment panel is hidden.
		String s = shown(row, R.id.btn_assign, R.id.btn_self, R.id.txt_read);
		if (row.findViewById(R.id.btn_self).getVisibility() == View.VISIBLE)
			s += " " + texts(row, R.id.btn_self);
		if (row.findViewById(R.id.rl_assign).getVisibility() == View.VISIBLE)
			s += ": " + texts(row, R.id.txt_lbl_assign, R.id.txt_assign_name, R.id.txt_assign_days);
		return s;
	}

	/** The suggestion detail's chapter rows: title and the buttons shown. */
	private static String suggested(Activity a) {
		List<String> rows = new ArrayList<>();
		// The count is read again on each pass; row lays out the list before every read.
		for (int i = 0; i < ((ListView) a.findViewById(R.id.lv_chap_detail)).getCount(); i++) {
			View row = row(a, R.id.lv_chap_detail, i);
			rows.add(texts(row, R.id.txt_suggest_book_detail_title) + ": " + shown(row, R.id.btn_write, R.id.btn_write_cancel, R.id.txt_read));
		}
		return rows.toString();
	}

	/** Which of these views show, by the last word of their ids. */
	private static String shown(View row, int... ids) {
		String s = "";
		for (int id : ids)
			if (row.findViewById(id).getVisibility() == View.VISIBLE)
				s += " " + row.getResources().getResourceEntryName(id).replaceAll(".*_", "");
		return s.trim();
	}

	/** The friends or days rows of a dialog's list. */
	private static String texts(ListView list) {
		List<String> rows = new ArrayList<>();
		// populateItems lays out the rows so getChildCount and getChildAt see them without a real
		// screen.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(texts(list.getChildAt(i), R.id.txt_friend_uname, R.id.txt_friend_full_name));
		return rows.toString();
	}

	private static String texts(View v, int... ids) {
		String s = "";
		for (int id : ids)
			s += " " + ((TextView) v.findViewById(id)).getText();
		return s.trim();
	}

	private static View row(Activity a, int list, int i) {
		ListView lv = (ListView) a.findViewById(list);
		// Nothing scrolls in these tests, so child i is list position i.
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	private static View row(RunningBookDetails d, int i) {
		return row(d, R.id.lv_book_detail, i);
	}

	/** Answers OK to the dialog just shown, which must ask this question. */
	private static void confirm(int question) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The question is checked before OK is pressed, so a different dialog on top fails the
		// test instead of being accepted.
		assertEquals(RuntimeEnvironment.getApplication().getString(question), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Whether the screens have shown this message since the test began. */
	private static boolean toasted(int message) {
		// showedToast looks at every toast shown, not only the latest, so a later toast does not
		// hide an earlier one.
		return ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(message));
	}
}
