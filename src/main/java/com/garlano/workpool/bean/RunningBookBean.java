/*
 * Holds book data, with ids kept both as strings (bookid, CategoryId) and as ints (book_id,
 * user_id, category_id). Chapters appear both as JSON strings and as a ChapterBean list.
 */
package com.garlano.workpool.bean;

import java.util.ArrayList;

public class RunningBookBean
{
    public String booktitle;
    public String author;
    public String userid;
    public String chapterjson;
    public String editchapterjson;
    public String image;
    public String description;
    public String category;
    public String CategoryId;
    public String bookid;
    public String chapter;
    public String imagecontent;
    public String imagename;

    public int book_id;
    public int user_id;
    public int category_id;

    public ArrayList<ChapterBean> arrChapter;
}
