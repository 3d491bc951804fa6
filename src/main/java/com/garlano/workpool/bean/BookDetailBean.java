/*
 * Holds a book's details together with related lists. Values such as visit and ratting are
 * strings. arrBook starts as an empty list, while header_book_category and arrChapter stay null
 * until assigned.
 */
package com.garlano.workpool.bean;

import java.util.ArrayList;

public class BookDetailBean
{
    public String bookid;
    public String book_name;
    public String image;
    public String category_id;
    public String category;
    public String description;
    public String visit;
    public String ratting;
    public String author_name;

    public String header_title;
    public String chapter;
    public String chapter_no;

    public int NoOfBooks = 0;
    public int imageUrl;

    public ArrayList<String> header_book_category;
    public ArrayList<BookBean> arrBook = new ArrayList<BookBean>();
    public ArrayList<ChapterBean> arrChapter;
}
