/*
 * Drives the reader's screens in Robolectric, from sign-in through BookList, BookDetail and
 * ReadBook, and checks what they show for books made by direct api() calls. Tests first create
 * users and use publish() to create a book, fill and complete every chapter and publish it, then
 * build the activity and wait with waitFor() until its asynchronous load has set an adapter or
 * text. cells() flattens the sticky-header grid's adapter into strings so a whole layout can be
 * compared in one assertion, and cell() scrolls a book into view to reach its laid-out child.
 * Const.COMEFROM is static state that BookList reads to choose between all published books and the
 * user's own, which is why it is reset before every test.
 */
package com.garlano.workpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garlano.workpool.adapter.BookGridAdapter;
import com.garlano.workpool.bean.BookBean;
import com.garlano.workpool.bean.BookDetailBean;
import com.garlano.workpool.bean.ChapterBean;
import com.garlano.workpool.uc.Header;
import com.garlano.workpool.uc.Search;
import com.garlano.workpool.ui.BookDetail;
import com.garlano.workpool.ui.BookList;
import com.garlano.workpool.ui.Login;
import com.garlano.workpool.ui.Profile;
import com.garlano.workpool.ui.ReadBook;
import com.garlano.workpool.util.Const;
import com.garlano.workpool.widget.stickyheader.StickyGridHeadersGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A reader's book list, search, own books, book detail and chapters, against the stand-in. */
public class ReadingTest extends AppTestCase {

	/**
	 * Base64 image content that publish() sends as the cover when one is asked for; the first test
	 * waits until the grid cell shows it as a decoded bitmap.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	@Before
	public void reset() {
		// COMEFROM is static and outlives a test, so a test that sets it to 1 for the my-books
		// list would otherwise turn the next test's BookList into that list too.
		Const.COMEFROM = 0;
	}

	@Test
	public void signInOpensThePublishedBooksByCategory() throws Exception {
		String owner = newUser("rdlOwner");
		// Category "1" is the one the grid heads [Fiction]; only this book is given the cover
		// image.
		String covered = publish(owner, "Rdl Covered", "1", true, "", 1);
		publish(owner, "Rdl Plain", "1", false, "", 1);
		// Category "5" lands in the [Poetry] section.
		publish(owner, "Rdl Verse", "5", false, "", 1);
		// Created with a chapter but never completed or published, so it must stay out of the
		// grid.
		api("createbook", "userid", owner, "booktitle", "Rdl Draft", "category", "1", "description", "", "imagename", "", "imagecontent", "", "chapterjson", "[{\"chp_title\":\"a\"}]");
		// One detail request on the covered book before the reader looks; its cell is later
		// expected to read "(1)".
		api("bookdetail", "bookid", covered);
		newUser("rdlReader");

		// Signs in through the form instead of signIn(), so the click itself has to start
		// BookList, which next() then picks up.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((TextView) login.findViewById(R.id.edit_user_name_email)).setText("rdlReader");
		((TextView) login.findViewById(R.id.edit_password)).setText("secret1");
		login.findViewById(R.id.btn_SignIn).performClick();
		BookList list = next(BookList.class);
		GridView gv = loaded(list);

		// Joined cells read like "[Fiction] - - ... Rdl Covered Rdl Plain ...": a header fills a
		// row of three, so it is followed by two "-" fillers.
		String rows = String.join(" ", cells(gv));
		assertEquals("Book List", ((Header) list.findViewById(R.id.header_book_list)).txtTitle.getText().toString());
		// The [^\[]* part forbids another "[" before the titles, so both must sit in the Fiction
		// section, in this order, with any other Fiction titles allowed before them.
		assertTrue(rows, rows.matches(".*\\[Fiction\\] - - [^\\[]*Rdl Covered Rdl Plain\\b.*"));
		assertTrue(rows, rows.matches(".*\\[Poetry\\] - - [^\\[]*Rdl Verse\\b.*"));
		assertFalse(rows.contains("Rdl Draft"));
		View cell = cell(gv, "Rdl Covered");
		ImageView cover = (ImageView) cell.findViewById(R.id.img_book);
		// The cover loads asynchronously, so the test waits for a BitmapDrawable before reading
		// the cell.
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
		// The cell's rating text reads "(1)" after the single detail request above, while the bar
		// stays at 0 stars.
		assertEquals("(1)", ((TextView) cell.findViewById(R.id.txt_book_rating)).getText().toString());
		assertEquals(0f, ((RatingBar) cell.findViewById(R.id.rb_book_list)).getRating(), 0f);
		ImageView plain = (ImageView) cell(gv, "Rdl Plain").findViewById(R.id.img_book);
		// A book published without a cover falls back to the no_book drawable, checked by the
		// resource it was created from.
		assertEquals(R.drawable.no_book, shadowOf(plain.getDrawable()).getCreatedFromResId());

		// Choosing Book List in the slide menu starts BookList again even when it is already open.
		list.onSlideMenuItemClick(R.id.book_list);
		assertEquals(BookList.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchListsTheTitlesHoldingTheWordAndClearListsAll() throws Exception {
		// signIn() returns the user id that publish() needs as owner.
		String owner = signIn("rdsOwner");
		publish(owner, "Rdsmoon Song", "5", false, "", 1);
		publish(owner, "The RDSMOONlight", "1", false, "", 1);
		publish(owner, "Rdssun", "1", false, "", 1);
		BookList list = Robolectric.buildActivity(BookList.class).setup().get();
		GridView gv = loaded(list);
		Search search = (Search) list.findViewById(R.id.search_book_list);

		// Lowercase "rdsmoon" must match "Rdsmoon Song" and "The RDSMOONlight" but not "Rdssun":
		// the match ignores case and may fall inside a word.
		search.et_search.setText("rdsmoon");
		search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Search runs asynchronously and the full list stays until the filtered one replaces it,
		// so the test waits for Rdssun to vanish.
		waitFor(() -> !cells(gv).contains("Rdssun"));
		// Each section is its header row "[Name] - -" and then its one book padded by two empty
		// cells to the row of three.
		assertEquals("[Poetry] - - Rdsmoon Song - - [Fiction] - - The RDSMOONlight - -", String.join(" ", cells(gv)));

		search.et_search.setText("rdsnowhere");
		search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty result hides the grid as INVISIBLE, keeping its space, and toasts
		// no_book_found.
		waitFor(() -> gv.getVisibility() == View.INVISIBLE);
		assertEquals(list.getString(R.string.no_book_found), ShadowToast.getTextOfLatestToast());

		// Clear empties the field and reloads every book, making the grid visible again.
		search.img_search_clear.performClick();
		assertEquals("", search.et_search.getText().toString());
		waitFor(() -> gv.getVisibility() == View.VISIBLE);
		assertTrue(cells(gv).containsAll(List.of("Rdsmoon Song", "The RDSMOONlight", "Rdssun")));
		// A second clear on an already empty field must open no new dialog: the latest dialog
		// stays the same object.
		Dialog last = ShadowDialog.getLatestDialog();
		search.img_search_clear.performClick();
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void myBooksListsOnlyTheUsersOwnPublishedBooks() throws Exception {
		String me = signIn("rdmMe");
		publish(me, "Rdm Mine", "3", false, "", 1);
		publish(newUser("rdmOther"), "Rdm Theirs", "3", false, "", 1);
		// COMEFROM 1 opens BookList as the user's own books; reset() puts it back for the next
		// test.
		Const.COMEFROM = 1;
		BookList list = Robolectric.buildActivity(BookList.class).setup().get();
		GridView gv = loaded(list);

		Header header = (Header) list.findViewById(R.id.header_book_list);
		// In this mode the header shows title_my_book, hides the left menu button, and its back
		// button leads to Profile.
		assertEquals(list.getString(R.string.title_my_book), header.txtTitle.getText().toString());
		assertEquals(View.INVISIBLE, header.btn_left_menu.getVisibility());
		// Category "3" is Mystery; the other user's book in the same category is left out.
		assertEquals("[Mystery] - - Rdm Mine - -", String.join(" ", cells(gv)));
		header.btnBack.performClick();
		assertEquals(Profile.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aVerticalSwipeOnTheBookListIsTakenAsASwipe() throws Exception {
		// The lowest layout's touch listener reads gestures; the test calls it directly instead of
		// dispatching events.
		View layout = Robolectric.buildActivity(BookList.class).setup().get().findViewById(R.id.book_list_lowestLayout);
		View.OnTouchListener swipes = shadowOf(layout).getOnTouchListener();
		// DOWN at (100, 100) then UP at (110, 400) 50 ms later: a 300 pixel drop with a 10 pixel
		// sideways drift, and the listener must report both events as consumed.
		assertTrue(swipes.onTouch(layout, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0)));
		assertTrue(swipes.onTouch(layout, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 110, 400, 0)));
	}

	@Test
	public void searchAndClearInMyBooksKeepToTheUsersOwnBooks() throws Exception {
		String me = signIn("rdfMe");
		publish(me, "Rdf Mine", "2", false, "", 1);
		publish(me, "Rdg Mine", "2", false, "", 1);
		publish(newUser("rdfOther"), "Rdf Theirs", "2", false, "", 1);
		Const.COMEFROM = 1;
		BookList list = Robolectric.buildActivity(BookList.class).setup().get();
		GridView gv = loaded(list);
		Search search = (Search) list.findViewById(R.id.search_book_list);

		// In my-books mode the search still keeps to the user: "rdf" matches the own "Rdf Mine"
		// but not the other user's "Rdf Theirs", and "Rdg Mine" drops out.
		search.et_search.setText("rdf");
		search.et_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> !cells(gv).contains("Rdg Mine"));
		assertEquals("[Romance] - - Rdf Mine - -", String.join(" ", cells(gv)));
		search.img_search_clear.performClick();
		waitFor(() -> cells(gv).contains("Rdg Mine"));
		// After clear both own books share one Romance row, padded by a single "-" to three cells.
		assertEquals("[Romance] - - Rdf Mine Rdg Mine -", String.join(" ", cells(gv)));

		// Only the search key submits: IME_ACTION_DONE opens no dialog, so the latest dialog is
		// unchanged.
		Dialog last = ShadowDialog.getLatestDialog();
		search.et_search.setText("rdf");
		search.et_search.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void tappingACoverOpensTheBookAndCountsTheVisit() throws Exception {
		String author = newUser("rddAuthor");
		// Category "3" (Mystery), an HTML description and two chapters.
		publish(author, "Rdd Detail", "3", false, "<p>A <b>bold</b> tale</p>", 2);
		signIn("rddReader");
		BookList list = Robolectric.buildActivity(BookList.class).setup().get();
		// Tapping the cover image inside the cell starts BookDetail.
		cell(loaded(list), "Rdd Detail").findViewById(R.id.img_book).performClick();

		BookDetail detail = next(BookDetail.class);
		// The detail loads asynchronously; the test waits for the title before reading the other
		// fields.
		waitFor(() -> text(detail, R.id.txt_title_book).equals("Rdd Detail"));
		// Author is the creator's username, the chapter count is 2, the visit text is "(1)", and
		// the HTML description shows as plain text, trimmed.
		assertEquals("rddAuthor Mystery 2 (1) A bold tale", text(detail, R.id.txt_author) + " " + text(detail, R.id.txt_category) + " "
				+ text(detail, R.id.txt_total_chapters) + " " + text(detail, R.id.txt_visit) + " " + text(detail, R.id.txt_book_desc).trim());
		ListView chapters = (ListView) detail.findViewById(R.id.listview);
		// Builds the second chapter's row straight from the adapter, without layout.
		View row = chapters.getAdapter().getView(1, null, chapters);
		assertEquals(2, chapters.getAdapter().getCount());
		// The row's txt_chap_name carries "Chapter 2" while txt_chap_no carries the chapter title.
		assertEquals("Chapter 2 Rdd Detail 2", text(row, R.id.txt_chap_name) + " " + text(row, R.id.txt_chap_no));
		// Opening the detail counted one visit on the server, read back through the booklist
		// search.
		assertEquals("1", book("Rdd Detail").getString("visit"));
	}

	@Test
	public void previousAndNextStepThroughTheChapters() throws Exception {
		String book = publish(newUser("rdrAuthor"), "Rdr Steps", "2", false, "", 2);
		// Opens BookDetail straight from an intent with the bookID extra, skipping the list.
		BookDetail detail = Robolectric.buildActivity(BookDetail.class, new Intent().putExtra("bookID", book)).setup().get();
		ListView chapters = (ListView) detail.findViewById(R.id.listview);
		waitFor(() -> chapters.getAdapter() != null);
		// Clicking position 0 opens the first chapter in ReadBook.
		chapters.performItemClick(null, 0, 0);

		ReadBook read = next(ReadBook.class);
		// On chapter 1 of 2 only Next shows; after Next, chapter 2 shows only Previous; Previous
		// brings chapter 1 back.
		assertEquals("Rdr Steps 1 | no, yes", reading(read, 1));
		read.findViewById(R.id.txt_btn_next).performClick();
		assertEquals("Rdr Steps 2 | yes, no", reading(read, 2));
		read.findViewById(R.id.txt_btn_previous).performClick();
		assertEquals("Rdr Steps 1 | no, yes", reading(read, 1));
	}

	@Test
	public void chapterButtonsHideAtTheFirstAndLastChapterOnly() throws Exception {
		String book = publish(newUser("rdbAuthor"), "Rdb Three", "2", false, "", 3);
		// A chapter list built by hand from the server's chapter ids, passed to ReadBook in the
		// ARRAYLIST extra; only chapterid is filled.
		ArrayList<ChapterBean> all = new ArrayList<ChapterBean>();
		JSONArray result = api("bookdetailview", "bookid", book).getJSONArray("result");
		for (int i = 0; i < result.length(); i++) {
			all.add(new ChapterBean());
			all.get(i).chapterid = result.getJSONObject(i).getString("chapter_id");
		}
		// Position 1 of three chapters shows both buttons.
		assertEquals("Rdb Three 2 | yes, yes", reading(open(all, 1), 2));
		// A one-chapter list is both first and last, so both buttons hide.
		assertEquals("Rdb Three 1 | no, no", reading(open(new ArrayList<ChapterBean>(all.subList(0, 1)), 0), 1));
	}

	@Test
	public void gridPutsEachHeaderOnARowOfItsOwnAboveItsBooks() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<BookDetailBean> headers = new ArrayList<BookDetailBean>();
		List<BookBean> books = new ArrayList<BookBean>();
		// Fiction gets four books a to d and Poetry one, e; each book id also comes back as the
		// tag on the cell's image.
		for (String group : new String[] { "Fiction:a,b,c,d", "Poetry:e" }) {
			BookDetailBean header = new BookDetailBean();
			header.category = group.split(":")[0];
			for (String id : group.split(":")[1].split(",")) {
				BookBean book = new BookBean();
				book.bookid = id;
				book.image = "";
				book.ratting = "0";
				header.arrBook.add(book);
				books.add(book);
			}
			header.NoOfBooks = header.arrBook.size();
			headers.add(header);
		}
		// Three columns laid out at 300 by 2000 pixels, tall enough that every row has its
		// children.
		GridView gv = new StickyGridHeadersGridView(activity, null);
		gv.setNumColumns(3);
		gv.setAdapter(new BookGridAdapter(activity, headers, books));
		gv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		gv.layout(0, 0, 300, 2000);

		StringBuilder rows = new StringBuilder();
		// Each row adds three children, so every third child starts a new row and its top is
		// recorded; headers print their title and width, books the image tag, fillers "-".
		for (int i = 0; i < gv.getChildCount(); i++) {
			View child = gv.getChildAt(i);
			View title = child.findViewById(R.id.book_category_title), img = child.findViewById(R.id.img_book);
			rows.append(i % 3 == 0 ? "|" + child.getTop() + ":" : " ").append(title != null ? ((TextView) title).getText() + "/" + child.getWidth()
					: img != null ? img.getTag() : "-");
		}
		int header = gv.getChildAt(0).getHeight(), book = gv.getChildAt(3).getHeight();
		// Expected rows, with h the header height and b the book height: Fiction alone at 0, a b c
		// at h, d and two fillers at h + b, Poetry at h + 2b, e at 2h + 2b; headers span the full
		// 300 pixels.
		assertEquals("|0:Fiction/300 - -|" + header + ":a b c|" + (header + book) + ":d - -|" + (header + 2 * book) + ":Poetry/300 - -|"
				+ (2 * header + 2 * book) + ":e - -", rows.toString());
		// Position 0, the Fiction header, and position 7, in the child order above the first
		// filler after d, must not be clickable.
		assertFalse(gv.getAdapter().isEnabled(0) || gv.getAdapter().isEnabled(7));
		// Guards the row arithmetic: a header row is shorter than a book row but not empty.
		assertTrue(header > 0 && book > header);
	}

	// ---- helpers

	/** A published book of the owner with the given chapters (titled "TITLE 1", ...), each of 1000 words; its id. */
	private static String publish(String owner, String title, String category, boolean cover, String description, int chapters) throws Exception {
		// Chapter titles are "TITLE 1", "TITLE 2", ...; they are set again below in the server's
		// chapter order.
		JSONArray chapterJson = new JSONArray();
		for (int i = 1; i <= chapters; i++)
			chapterJson.put(new JSONObject().put("chp_title", title + " " + i));
		String id = api("createbook", "userid", owner, "booktitle", title, "category", category, "description", description,
				"imagename", cover ? "cover.png" : "", "imagecontent", cover ? PNG : "", "chapterjson", chapterJson.toString()).getString("bookid");
		// bookdetailview lists the new chapters with their ids in order, so chapter i gets title i
		// + 1.
		JSONArray result = api("bookdetailview", "bookid", id).getJSONArray("result");
		for (int i = 0; i < result.length(); i++) {
			String chapter = result.getJSONObject(i).getString("chapter_id");
			// Content starts with "Chapter N word", which reading() waits for; 1000 words is
			// enough for completechapter to accept the chapter.
			api("editchapter", "id", chapter, "chp_title", title + " " + (i + 1), "content", "<p>Chapter " + (i + 1) + " " + "word ".repeat(1000) + "</p>");
			api("completechapter", "id", chapter, "complition", "1");
		}
		// Publishing needs every chapter complete; code 0 confirms it before the id is returned.
		assertEquals(0, api("publish", "id", id).getInt("code"));
		return id;
	}

	/** The stand-in's book list entry of the published book with this title. */
	private static JSONObject book(String title) throws Exception {
		// Takes the first book of the first result section, so the title must be distinct enough
		// that its own book comes first.
		return api("booklist", "search", title, "rowid", "10", "pageno", "0").getJSONArray("result").getJSONObject(0).getJSONArray("result1").getJSONObject(0);
	}

	private static GridView loaded(BookList list) throws Exception {
		GridView gv = (GridView) list.findViewById(R.id.gv_book_list);
		// The grid's adapter is set only once the asynchronous load finishes.
		waitFor(() -> gv.getAdapter() != null);
		return gv;
	}

	/** The grid's cells in order: "[Category]" for a header, a book's title, "-" for an empty cell. */
	private static List<String> cells(GridView gv) {
		// Position by position: a non-null item is a BookBean and gives its title; a null item is
		// a header, recognised by inflating a fresh view and finding book_category_title, or else
		// a filler shown as "-".
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			Object item = gv.getAdapter().getItem(i);
			View view = item == null ? gv.getAdapter().getView(i, null, gv).findViewById(R.id.book_category_title) : null;
			cells.add(item != null ? ((BookBean) item).book_name : view != null ? "[" + ((TextView) view).getText() + "]" : "-");
		}
		return cells;
	}

	/** The grid's laid-out cell of the book with this title, scrolled into view. */
	private static View cell(GridView gv, String title) throws Exception {
		// The title must be in the grid; its adapter position less the first visible position is
		// its child index, e.g. position 7 with first visible 6 is child 1.
		int position = cells(gv).indexOf(title);
		gv.setSelection(position);
		waitFor(() -> gv.getFirstVisiblePosition() <= position && position <= gv.getLastVisiblePosition());
		return gv.getChildAt(position - gv.getFirstVisiblePosition());
	}

	private static ReadBook open(ArrayList<ChapterBean> chapters, int position) throws Exception {
		// The chapter id, COMEFROM 1, the whole chapter list and the position, from which ReadBook
		// decides whether Previous and Next show, as the tests above check.
		Intent intent = new Intent().putExtra("CHAPTER", chapters.get(position).chapterid).putExtra("COMEFROM", 1)
				.putExtra("ARRAYLIST", chapters).putExtra("POSITION", position);
		return Robolectric.buildActivity(ReadBook.class, intent).setup().get();
	}

	/** Waits for chapter n's content; "TITLE | previous shown?, next shown?". */
	private static String reading(ReadBook read, int n) throws Exception {
		// Waits until the text begins with the "Chapter n word" that publish() stored, so the
		// buttons are read for chapter n and not the one before.
		waitFor(() -> text(read, R.id.txt_chap_content).startsWith("Chapter " + n + " word"));
		return text(read, R.id.txt_chap_title) + " | " + shown(read, R.id.txt_btn_previous) + ", " + shown(read, R.id.txt_btn_next);
	}

	private static String shown(Activity activity, int id) {
		// Only VISIBLE counts as shown; INVISIBLE and GONE both read "no".
		return activity.findViewById(id).getVisibility() == View.VISIBLE ? "yes" : "no";
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
