/*
 * Drives a writer's screens in Robolectric, AddBook, RunningBook, EditBook, RunningBookDetails and
 * WriteBook, and checks both what they show and what the server holds afterwards through api()
 * calls. Tests set up books with book(), which creates an unpublished book with a JPEG cover
 * directly, then act as the user would through clicks, picker dialogs and confirmation dialogs,
 * waiting with waitFor() for asynchronous loads. Pictures reach the screens either as camera
 * results carrying a Bitmap or through the Gallery content provider, which serves a temporary
 * JPEG's path. The screens share static fields in Const and AddBook, so resetShared() clears them
 * before every test and editBook() uses Const.bmpAddBook as the sign that a cover has loaded.
 */
package com.garlano.workpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlano.workpool.ui.AddBook;
import com.garlano.workpool.ui.EditBook;
import com.garlano.workpool.ui.ReadBook;
import com.garlano.workpool.ui.RunningBook;
import com.garlano.workpool.ui.RunningBookDetails;
import com.garlano.workpool.ui.WriteBook;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.uc.WriterEditText;
import com.garlano.workpool.util.Const;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

/** A writer's jobs, from adding a book to completing a chapter, against the stand-in. */
public class WritingTest extends AppTestCase {

	@Before
	public void resetShared() {
		// These statics carry the picked cover, image name, chapter list and category between
		// activity instances; left over they would let one test's picks pass another test's
		// checks.
		Const.bmpAddBook = null;
		Const.IMAGE_NAME = null;
		Const.arrChapterOld = null;
		AddBook.arrItem = null;
		AddBook.categorName = null;
		AddBook.categoryId = null;
	}

	@Test
	public void addBookWithCoverCategoryAndChapters() throws Exception {
		String me = signIn("wrAdd");
		// MODE 1 opens AddBook for a new book.
		ActivityController<AddBook> c = Robolectric.buildActivity(AddBook.class, new Intent().putExtra("MODE", 1)).setup();
		AddBook a = c.get();
		type(a, R.id.et_book_title, "Night Train");
		// Picker position 2 is Mystery.
		pickCategory(a, R.id.et_category, 2);
		assertEquals("Mystery", text(a, R.id.select_category));
		type(a, R.id.et_book_desc, "A long ride.");
		addChapter(a, "Opening");
		addChapter(a, "Midle");
		// Renaming the second row corrects "Midle" before submitting.
		rename(row(a, R.id.lv_added_chapter, 1), "The Middle");
		a.findViewById(R.id.img_add_book).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // take a photo
		Intent camera = shadowOf(a).getNextStartedActivity(); // taken off the stack that next() reads
		// The camera's result carries its picture as a Bitmap in the "data" extra, 30 by 40 here.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
		// pause/resume lets the screen show the picked cover, after which txt_add_photo is gone.
		c.pause().resume();
		assertEquals(View.GONE, a.findViewById(R.id.txt_add_photo).getVisibility());
		a.findViewById(R.id.btn_submit_add_book).performClick();

		// A successful add moves on to RunningBook.
		next(RunningBook.class);
		assertTrue(toasted(R.string.book_added_successfully));
		c.pause().resume(); // back from Running Books: an empty form
		// An empty title and zero chapters show the form was cleared after the add.
		assertEquals("|0", text(a, R.id.et_book_title) + "|" + ((ListView) a.findViewById(R.id.lv_added_chapter)).getCount());
		JSONObject book = running(me);
		assertEquals("Night Train|A long ride.|Mystery", book.getString("title") + "|" + book.getString("description") + "|" + book.getString("Category"));
		assertEquals("[Opening, The Middle]", titles(book.getJSONArray("chapter"), "chp_title"));
		// The uploaded cover is stored under a .jpg name.
		assertTrue(book.getString("image").endsWith(".jpg"));
	}

	@Test
	public void runningBooksShowAndLongPressDeletes() throws Exception {
		String me = signIn("wrRun");
		// book() uses category 1, so the row shows "(Fiction)".
		book(me, "Beta", "b1");
		RunningBook r = Robolectric.buildActivity(RunningBook.class).setup().get();
		ListView list = (ListView) r.findViewById(R.id.lv_running_book);
		waitFor(() -> list.getCount() == 1);
		View row = row(r, R.id.lv_running_book, 0);
		assertEquals("Beta", ((TextView) row.findViewById(R.id.txt_running_book_title)).getText().toString());
		assertEquals("(Fiction)", ((TextView) row.findViewById(R.id.txt_running_book_cat)).getText().toString());
		// 30 pixels wide is the uploaded cover rather than the placeholder; it loads
		// asynchronously.
		waitFor(() -> coverWidth(row.findViewById(R.id.img_running_book)) == 30);

		// The long-press listener is called directly for row 0 and asks for confirmation before
		// deleting.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		confirm(R.string.are_you_sure_delete);
		waitFor(() -> list.getCount() == 0);
		assertTrue(toasted(R.string.delete_success));
		// With no books left txt_no_list_found shows, and the server has none either.
		assertTrue(r.findViewById(R.id.txt_no_list_found).isShown());
		assertEquals(0, api("runningbook", "userid", me).getJSONArray("result").length());
	}

	@Test
	public void editBookFieldsCoverAndChapters() throws Exception {
		String me = signIn("wrEdit");
		String id = book(me, "Draft", "One", "Two");
		// The old image name is kept to show the edit stores a new cover.
		String oldCover = running(me).getString("image");
		ActivityController<EditBook> c = editBook();
		EditBook e = c.get();
		// EditBook opens with the stored title, category and description, which book() made "About
		// " + title.
		assertEquals("Draft|Fiction|About Draft", text(e, R.id.et_edit_book_title) + "|" + text(e, R.id.txt_select_category) + "|" + text(e, R.id.et_edit_book_desc));
		assertEquals("Two", ((TextView) row(e, R.id.lv_edited_chapter, 1).findViewById(R.id.txt_add_chapter)).getText().toString());

		type(e, R.id.et_edit_book_title, "Final");
		// Position 4 is Poetry; on EditBook the picker opens from rl_category.
		pickCategory(e, R.id.rl_category, 4);
		type(e, R.id.et_edit_book_desc, "Done at last.");
		rename(row(e, R.id.lv_edited_chapter, 1), "Second");
		// Typing into et_edit_add_chap and pressing btn_edit_chapter appends a chapter.
		type(e, R.id.et_edit_add_chap, "Three");
		e.findViewById(R.id.btn_edit_chapter).performClick();
		e.findViewById(R.id.img_editBook).performClick();
		// The content URI from galleryPicture() is answered as the picked image.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the library
		Intent gallery = shadowOf(e).getNextStartedActivity();
		shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(galleryPicture(50, 20)));
		c.pause().resume();
		// 50 pixels wide shows the gallery JPEG replaced the 30-wide cover.
		assertEquals(50, coverWidth(e.findViewById(R.id.img_editBook)));
		e.findViewById(R.id.btn_submit_edit_book).performClick();

		RunningBook back = next(RunningBook.class);
		assertTrue(toasted(R.string.book_updated_successfully));
		waitFor(() -> ((ListView) back.findViewById(R.id.lv_running_book)).getCount() == 1);
		assertEquals("Final", ((TextView) row(back, R.id.lv_running_book, 0).findViewById(R.id.txt_running_book_title)).getText().toString());
		JSONObject book = running(me);
		// The same id keeps its edits: new title, category and description, the renamed chapter in
		// place and the new one last.
		assertEquals(id + "|Final|Poetry|Done at last.", book.getString("id") + "|" + book.getString("title") + "|" + book.getString("Category") + "|" + book.getString("description"));
		assertEquals("[One, Second, Three]", titles(book.getJSONArray("chapter"), "chp_title"));
		assertFalse(book.getString("image").equals(oldCover));
	}

	@Test
	public void bookDetailsShowChapterStatesAndPublish() throws Exception {
		String me = signIn("wrPub");
		// A second book, so one row must remain after publishing.
		book(me, "Keep", "k1");
		String id = book(me, "Ready", "First", "Second", "Third");
		JSONArray chs = chapters(id);
		// Only the third chapter is complete at first.
		complete(chs.getJSONObject(2).getString("chapter_id"));
		RunningBook r = Robolectric.buildActivity(RunningBook.class).setup().get();
		ListView list = (ListView) r.findViewById(R.id.lv_running_book);
		waitFor(() -> list.getCount() == 2);
		// Row 1 is Ready, the book made second; Keep stays at row 0.
		list.performItemClick(row(r, R.id.lv_running_book, 1), 1, 0);
		// peek leaves the intent queued for next() while the test keeps it to hand RunningBook its
		// result later.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		RunningBookDetails d = next(RunningBookDetails.class);
		waitFor(() -> ((ListView) d.findViewById(R.id.lv_book_detail)).getCount() == 3);
		assertEquals("Ready|Fiction|wrPub|3", text(d, R.id.txt_run_book_title) + "|" + text(d, R.id.txt_run_book_category) + "|"
				+ text(d, R.id.txt_run_author) + "|" + text(d, R.id.txt_run_total_chapters));
		// Row states by chapter: 0 shows only self, 1 shows assign and self, and the completed 2
		// shows only read.
		assertEquals("self", shown(row(d, R.id.lv_book_detail, 0)));
		assertEquals("assign self", shown(row(d, R.id.lv_book_detail, 1)));
		assertEquals("read", shown(row(d, R.id.lv_book_detail, 2)));

		((Header) d.findViewById(R.id.header_running_book_detail)).btn_publish_book.performClick();
		// With chapters 0 and 1 incomplete, publishing is refused with
		// finish_all_chapter_before_publish.
		confirm(R.string.are_you_sure_publish);
		waitFor(() -> toasted(R.string.finish_all_chapter_before_publish));
		complete(chs.getJSONObject(0).getString("chapter_id"));
		complete(chs.getJSONObject(1).getString("chapter_id"));
		((Header) d.findViewById(R.id.header_running_book_detail)).btn_publish_book.performClick();
		confirm(R.string.are_you_sure_publish);
		// Once all three are complete, publishing finishes the details screen.
		waitFor(d::isFinishing);
		assertTrue(toasted(R.string.book_published_successfully));
		// Delivers the details screen's result to RunningBook with the intent that opened it, as
		// the system would; RunningBook then drops the published book.
		shadowOf(r).receiveResult(opened, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertEquals(1, list.getCount());
		assertEquals("Keep", ((TextView) row(r, R.id.lv_running_book, 0).findViewById(R.id.txt_running_book_title)).getText().toString());
		// The published book is now found by a lowercase search of the book list.
		assertTrue(api("booklist", "search", "ready", "rowid", "50", "pageno", "0").toString().contains("\"id\":\"" + id + "\""));
	}

	@Test
	public void swipeLeftOnChapterDeletesIt() throws Exception {
		String id = book(signIn("wrSwipe"), "Cut", "Keep", "Drop");
		RunningBookDetails d = Robolectric.buildActivity(RunningBookDetails.class, new Intent().putExtra("BOOK_ID", id)).setup().get();
		ListView list = (ListView) d.findViewById(R.id.lv_book_detail);
		waitFor(() -> list.getCount() == 2);
		View row = row(d, R.id.lv_book_detail, 1);
		// A leftward swipe from x 300 to 60 hides rl_container; the delete button is then clicked.
		swipe(row, 300, 60);
		assertEquals(View.GONE, row.findViewById(R.id.rl_container).getVisibility());
		row.findViewById(R.id.btn_running_chap_delete).performClick();
		confirm(R.string.are_you_sure_delete_this_chapter);
		waitFor(() -> list.getCount() == 1);
		// Only Keep remains on the server.
		assertEquals("[Keep]", titles(chapters(id), "chapter_title"));

		// Deleted through the server, so EditBook opens on a book with no chapters.
		api("deleterunningchapter", "id", chapters(id).getJSONObject(0).getString("chapter_id")); // none left
		EditBook e = editBook().get();
		type(e, R.id.et_edit_add_chap, "Anew");
		e.findViewById(R.id.btn_edit_chapter).performClick();
		// A book without chapters still takes a new one in EditBook, and saving sends it.
		assertEquals(1, ((ListView) e.findViewById(R.id.lv_edited_chapter)).getCount());
		e.findViewById(R.id.btn_submit_edit_book).performClick();
		next(RunningBook.class);
		assertEquals("[Anew]", titles(chapters(id), "chapter_title"));
	}

	@Test
	public void writeOwnChapterStyleSubmitAndComplete() throws Exception {
		String id = book(signIn("wrWrite"), "Diary", "Monday");
		String chapter = chapters(id).getJSONObject(0).getString("chapter_id");
		// 1000 words of saved text, enough to complete later.
		api("editchapter", "id", chapter, "chp_title", "", "content", "<p>" + words(1000) + "</p>");
		ActivityController<RunningBookDetails> dc = Robolectric.buildActivity(RunningBookDetails.class, new Intent().putExtra("BOOK_ID", id)).setup();
		RunningBookDetails d = dc.get();
		waitFor(() -> ((ListView) d.findViewById(R.id.lv_book_detail)).getCount() == 1);
		// btn_self on the row opens WriteBook for the user's own chapter.
		row(d, R.id.lv_book_detail, 0).findViewById(R.id.btn_self).performClick();
		WriteBook w = next(WriteBook.class);
		WriterEditText editor = (WriterEditText) w.findViewById(R.id.et_write_book);
		// Once loaded the editor shows the stored text without the <p> tags.
		waitFor(() -> editor.getText().toString().startsWith("word word"));
		assertEquals("Monday", text(w, R.id.txt_write_book_name));
		// Selections 0-4, 5-9 and 10-14 are the first three "word"s, made bold, italic and
		// underlined in turn.
		for (int[] pick : new int[][] {{0, R.id.BoldButton}, {5, R.id.ItalicsButton}, {10, R.id.UnderlineButton}}) {
			editor.setSelection(pick[0], pick[0] + 4);
			w.findViewById(pick[1]).performClick();
		}
		editor.setSelection(editor.length());
		// With the cursor at the end, CoolButton inserts a smiley, saved as an img tag.
		w.findViewById(R.id.CoolButton).performClick();
		w.findViewById(R.id.btn_write_submit).performClick();
		waitFor(w::isFinishing);
		assertTrue(toasted(R.string.chapter_updated_successfully));
		String html = api("readchapter", "id", chapter).getJSONArray("result").getJSONObject(0).getString("content");
		// The saved HTML keeps each style on its own word and the smiley image.
		assertTrue(html.matches("(?s).*<b>word</b> <i>word</i> <u>word</u> word .*<img src=\"smiley_cool.gif\">.*"));

		row(d, R.id.lv_book_detail, 0).findViewById(R.id.btn_self).performClick();
		WriteBook again = next(WriteBook.class);
		waitFor(() -> ((WriterEditText) again.findViewById(R.id.et_write_book)).length() > 0);
		// Completing asks first, then finishes WriteBook and sets complition to "1".
		again.findViewById(R.id.btn_complete_chap).performClick();
		confirm(R.string.are_you_sure_complete);
		waitFor(again::isFinishing);
		assertTrue(toasted(R.string.chapter_completed_successfully));
		assertEquals("1", chapters(id).getJSONObject(0).getString("complition"));

		// pause/resume reloads the details, after which the completed chapter offers only read.
		dc.pause().resume();
		waitFor(() -> "read".equals(shown(row(d, R.id.lv_book_detail, 0))));
		row(d, R.id.lv_book_detail, 0).findViewById(R.id.txt_read).performClick();
		Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReadBook.class.getName(), read.getComponent().getClassName());
		// ReadBook gets the chapter id, its title and COMEFROM 6.
		assertEquals(chapter + "|Monday|6", read.getStringExtra("CHAPTER") + "|" + read.getStringExtra("CHAPTER_TITLE") + "|" + read.getIntExtra("COMEFROM", 0));
	}

	@Test
	public void addBookChecksEachPartInOrder() throws Exception {
		book(signIn("wrChecks"), "Taken", "t1");
		ActivityController<AddBook> c = Robolectric.buildActivity(AddBook.class, new Intent().putExtra("MODE", 1)).setup();
		AddBook a = c.get();
		// Submit checks in a fixed order, and each step supplies just the part the last message
		// asked for: title, category, description, chapter, cover, and last the name against
		// existing books.
		submitShows(a, R.string.please_enter_book_title);
		// TAKEN differs from the existing Taken only by case.
		type(a, R.id.et_book_title, "TAKEN");
		submitShows(a, R.string.please_select_category);
		pickCategory(a, R.id.et_category, 0);
		submitShows(a, R.string.please_enter_description);
		type(a, R.id.et_book_desc, "Again.");
		submitShows(a, R.string.please_enter_chapter_name);
		addChapter(a, "c1");
		submitShows(a, R.string.please_add_book_image);
		a.findViewById(R.id.img_add_book).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the library
		// getNextStartedActivityForResult gives the gallery intent to answer with the picture.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(galleryPicture(50, 20)));
		assertEquals(50, coverWidth(a.findViewById(R.id.img_add_book)));
		// With every part given, the title is refused because Taken already exists, case ignored.
		submitShows(a, R.string.book_already_exists);

		a.findViewById(R.id.btn_left_menu).performClick(); // clears the picked category, the cover and the chapters
		addChapter(a, "c1");
		// Sets the cover directly, without the picker.
		Const.bmpAddBook = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		a.findViewById(R.id.btn_submit_add_book).performClick();
		// The title survived the reset, so the check now stops at the category.
		assertEquals(string(R.string.please_select_category), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chapterNamesMustBeNewAndNotBlank() throws Exception {
		AddBook a = Robolectric.buildActivity(AddBook.class, new Intent().putExtra("MODE", 1)).setup().get();
		// A name that is blank once trimmed counts as empty.
		addChapter(a, "   ");
		assertEquals(string(R.string.please_enter_chapter_name), ShadowToast.getTextOfLatestToast());
		addChapter(a, "Intro");
		// " intro " matches "Intro" once trimmed and with case ignored.
		addChapter(a, " intro ");
		assertEquals(string(R.string.chapter_name_already_exist), ShadowToast.getTextOfLatestToast());
		addChapter(a, "Outro");
		// Renaming Outro to another row's name, in any case, is refused.
		rename(row(a, R.id.lv_added_chapter, 1), "INTRO");
		assertEquals(string(R.string.chapter_name_already_exist), ShadowToast.getTextOfLatestToast());
		// An empty rename is refused too.
		rename(row(a, R.id.lv_added_chapter, 1), "");
		assertEquals(string(R.string.please_enter_chapter_name), ShadowToast.getTextOfLatestToast());
		// A row may take its own name in another case.
		rename(row(a, R.id.lv_added_chapter, 0), "INTRO");
		// The refused renames left Outro unchanged.
		assertEquals("INTRO|Outro", AddBook.arrItem.get(0).chapter_title + "|" + AddBook.arrItem.get(1).chapter_title);

		book(signIn("wrNames"), "Named", "One");
		EditBook e = editBook().get();
		// EditBook applies the same rule to new chapters: " one " matches One and nothing is
		// added.
		type(e, R.id.et_edit_add_chap, " one ");
		e.findViewById(R.id.btn_edit_chapter).performClick();
		assertEquals(string(R.string.chapter_name_already_exist), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) e.findViewById(R.id.lv_edited_chapter)).getCount());
	}

	@Test
	public void chapterJsonCarriesEveryTitleAsTyped() throws Exception {
		String me = signIn("wrJson");
		ActivityController<AddBook> c = Robolectric.buildActivity(AddBook.class, new Intent().putExtra("MODE", 1)).setup();
		AddBook a = c.get();
		type(a, R.id.et_book_title, "Quotes");
		pickCategory(a, R.id.et_category, 0);
		type(a, R.id.et_book_desc, "Odd titles.");
		// Titles with quotes and backslashes must survive the trip through the chapter JSON
		// unchanged.
		for (String name : new String[] {"Say \"hi\"", "C:\\dir\\", "Plain"})
			addChapter(a, name);
		Const.bmpAddBook = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888); // as the camera leaves it
		a.findViewById(R.id.btn_submit_add_book).performClick();
		next(RunningBook.class);
		assertEquals("[Say \"hi\", C:\\dir\\, Plain]", titles(running(me).getJSONArray("chapter"), "chp_title"));

		EditBook e = editBook().get();
		rename(row(e, R.id.lv_edited_chapter, 0), "Say \"bye\"");
		rename(row(e, R.id.lv_edited_chapter, 1), "D:\\");
		rename(row(e, R.id.lv_edited_chapter, 2), "Plainer");
		// New titles with the same characters are added after the renamed ones.
		for (String name : new String[] {"New \"1\"", "New\\2", "New 3"}) {
			type(e, R.id.et_edit_add_chap, name);
			e.findViewById(R.id.btn_edit_chapter).performClick();
		}
		e.findViewById(R.id.btn_submit_edit_book).performClick();
		next(RunningBook.class);
		// All six titles come back exactly, in list order.
		assertEquals("[Say \"bye\", D:\\, Plainer, New \"1\", New\\2, New 3]", titles(running(me).getJSONArray("chapter"), "chp_title"));
	}

	@Test
	public void completingNeedsSavedTextOf1000To2500Words() throws Exception {
		String id = book(signIn("wrWords"), "Counts", "Only");
		String chapter = chapters(id).getJSONObject(0).getString("chapter_id");
		WriteBook w = write(chapter);
		// Nothing typed: submit asks for text.
		w.findViewById(R.id.btn_write_submit).performClick();
		assertEquals(string(R.string.please_write_desc), ShadowToast.getTextOfLatestToast());
		// Nothing saved yet: completing is refused with chapter_complete_first.
		completeShows(w, R.string.chapter_complete_first);
		type(w, R.id.et_write_book, words(5));
		// Unsaved text: completing asks to submit first.
		completeShows(w, R.string.please_submit_before_completion);
		type(w, R.id.et_write_book, words(2501));
		w.findViewById(R.id.btn_write_submit).performClick();
		// 2501 words is over the limit, so the submit is refused and the server still holds the
		// empty content book() left.
		waitFor(() -> toasted(R.string.chapter_2500_words));
		assertEquals("", api("readchapter", "id", chapter).getJSONArray("result").getJSONObject(0).getString("content"));
		// 999 words is accepted on submit, which closes WriteBook.
		type(w, R.id.et_write_book, words(999));
		w.findViewById(R.id.btn_write_submit).performClick();
		waitFor(w::isFinishing);

		WriteBook again = write(chapter);
		waitFor(() -> ((EditText) again.findViewById(R.id.et_write_book)).length() > 0);
		// Reopened with 999 saved words, completing is refused for being under 1000, and the
		// chapter stays incomplete.
		completeShows(again, R.string.chapter_1000_words);
		assertEquals("0", chapters(id).getJSONObject(0).getString("complition"));
	}

	/** WriteBook on one's own chapter, as the book details' self button opens it. */
	private static WriteBook write(String chapter) {
		// MODE 2 with the chapter id and a title opens it for writing; the title is fixed at
		// "Only" for the one test that uses it.
		return Robolectric.buildActivity(WriteBook.class, new Intent().putExtra("MODE", 2).putExtra("CHAP_ID", chapter).putExtra("CHAP_TITLE", "Only")).setup().get();
	}

	private static void submitShows(AddBook a, int message) throws Exception {
		a.findViewById(R.id.btn_submit_add_book).performClick();
		// Waits rather than checking at once, so a message shown later still counts.
		waitFor(() -> toasted(message));
	}

	private static void completeShows(WriteBook w, int message) throws Exception {
		w.findViewById(R.id.btn_complete_chap).performClick();
		// Completion always asks first; confirm answers OK to that question.
		confirm(R.string.are_you_sure_complete);
		waitFor(() -> toasted(message));
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Whether the screens have shown this message since the test began. */
	private static boolean toasted(int message) {
		// Compares by text, so any toast with the same string counts.
		return ShadowToast.showedToast(string(message));
	}

	/** Which of a chapter row's buttons show: "assign", "self", "read". */
	private static String shown(View row) {
		// Builds a space-separated list from the resource names of the visible buttons: the greedy
		// ".*_" leaves the part after the last underscore, so btn_assign becomes assign and
		// txt_read becomes read.
		String s = "";
		for (int id : new int[] {R.id.btn_assign, R.id.btn_self, R.id.txt_read})
			if (row.findViewById(id).getVisibility() == View.VISIBLE)
				s += " " + row.getResources().getResourceEntryName(id).replaceAll(".*_", "");
		return s.trim();
	}

	/** A finger moving quickly across the view from x = from to x = to. */
	private static void swipe(View v, float from, float to) {
		// DOWN, MOVE at the midpoint and UP, 20 ms apart at y = 20; a swipe from 300 to 60 passes
		// 180.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 20, 0));
	}

	/** The user's first running book on the stand-in. */
	private static JSONObject running(String user) throws Exception {
		// Every test that calls it has given the user exactly one running book.
		return api("runningbook", "userid", user).getJSONArray("result").getJSONObject(0);
	}

	private static JSONArray chapters(String book) throws Exception {
		// bookdetail gives each chapter's chapter_id, chapter_title and complition.
		return api("bookdetail", "bookid", book).getJSONArray("result");
	}

	/** Saves 1000 words in the chapter and completes it as its owner. */
	private static void complete(String chapter) throws Exception {
		// 1000 words is the least completion accepts; code 0 confirms it.
		api("editchapter", "id", chapter, "chp_title", "", "content", words(1000));
		assertEquals(0, api("completechapter", "id", chapter, "complition", "1").getInt("code"));
	}

	private static String words(int n) {
		// n words joined by single spaces; trim drops the trailing space, and n = 0 gives an empty
		// string.
		return "word ".repeat(n).trim();
	}

	/**
	 * The Base64 cover JPEG, built on first use and reused by every later book() call.
	 */
	private static String COVER;

	/** A running book made on the stand-in with a 30x40 JPEG cover, category Fiction; returns its id. */
	private static String book(String user, String title, String... chapters) throws Exception {
		if (COVER == null) {
			File f = File.createTempFile("cover", ".jpg");
			// A 30 by 40 image, so screens showing this cover can be recognised by a width of 30.
			ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", f);
			COVER = Base64.getEncoder().encodeToString(java.nio.file.Files.readAllBytes(f.toPath()));
		}
		JSONArray chs = new JSONArray();
		for (String c : chapters)
			chs.put(new JSONObject().put("chp_title", c));
		// Category 1 and description "About " + title; the book stays unpublished, so it is listed
		// as running.
		return api("createbook", "userid", user, "booktitle", title, "category", "1", "description", "About " + title,
				"imagename", "c.jpg", "imagecontent", COVER, "chapterjson", chs.toString()).getString("bookid");
	}

	/** The signed-in user's only running book opened from its row's edit button, its cover loaded. */
	private static ActivityController<EditBook> editBook() throws Exception {
		// Expects exactly one running book for the signed-in user.
		RunningBook r = Robolectric.buildActivity(RunningBook.class).setup().get();
		waitFor(() -> ((ListView) r.findViewById(R.id.lv_running_book)).getCount() == 1);
		row(r, R.id.lv_running_book, 0).findViewById(R.id.img_edit_book).performClick();
		// getNextStartedActivity takes the edit intent off the queue and builds EditBook from it.
		ActivityController<EditBook> c = Robolectric.buildActivity(EditBook.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// resetShared() nulls bmpAddBook beforehand; if a test has already set it, this wait
		// passes at once.
		waitFor(() -> Const.bmpAddBook != null); // the book's cover has loaded
		return c;
	}

	/** A content: URI for a JPEG of that size on disk, as the gallery hands it back. */
	private static Uri galleryPicture(int width, int height) throws Exception {
		File f = File.createTempFile("gallery", ".jpg");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// Gallery reads the path from this static field, so one picture is served at a time.
		Gallery.path = f.getPath();
		// Registers the provider under the wr.gallery authority that the returned URI names.
		Robolectric.setupContentProvider(Gallery.class, "wr.gallery");
		return Uri.parse("content://wr.gallery/images/1");
	}

	/** The media store as the screens query it: the picture's file in the DATA column. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with the path in the single requested column; MatrixCursor.addRow throws if
			// the projection asks for another number of columns, and the URI and selection are
			// ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports a JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The width of the picture an image view shows (the placeholders are 48 wide). */
	private static int coverWidth(View image) {
		// Throws if the view shows something other than a bitmap.
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
	}

	/**
	 * Opens the category dialog from the given field, waits for its list and clicks a position;
	 * positions run one below the category ids used by book() and publish(): 0 Fiction (1), 2
	 * Mystery (3), 4 Poetry (5).
	 */
	private static void pickCategory(Activity a, int field, int position) throws Exception {
		a.findViewById(field).performClick();
		// A one-element array lets the lambda hand the found list out.
		ListView[] categories = new ListView[1];
		waitFor(() -> (categories[0] = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView)) != null);
		categories[0].performItemClick(null, position, position);
	}

	private static void rename(View row, String name) {
		// The pencil on the row opens a dialog whose Done applies the new title, under the same
		// name checks as adding.
		row.findViewById(R.id.img_edit_chap_name).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_chap_title)).setText(name);
		edit.findViewById(R.id.txt_btn_done).performClick();
	}

	/** Answers OK to the dialog just shown, which must ask this question. */
	private static void confirm(int question) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails if the dialog asks something else, then presses the positive button.
		assertEquals(string(question), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static View row(Activity a, int list, int i) {
		ListView lv = (ListView) a.findViewById(list);
		// populateItems lays out the rows so getChildAt returns them; i is a child index, equal to
		// the position while the list starts at the top.
		shadowOf(lv).populateItems();
		return lv.getChildAt(i);
	}

	private static String titles(JSONArray arr, String key) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < arr.length(); i++)
			b.append(i == 0 ? "" : ", ").append(arr.getJSONObject(i).getString(key));
		// Gives "[a, b]" to compare against a list's printed form.
		return "[" + b + "]";
	}

	private static void addChapter(Activity a, String name) {
		// The add button takes the name typed into et_add_chap.
		type(a, R.id.et_add_chap, name);
		a.findViewById(R.id.btn_add_chapter).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
