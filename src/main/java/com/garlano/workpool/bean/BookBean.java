/*
 * Plain holder for one book's summary fields, all kept as strings.
 */
package com.garlano.workpool.bean;

public class BookBean
{
    public String bookid;
    public String book_name;
    public String image;
    public String visit;
    public String author_name;
    public String ratting;
}
