/*
 * Holds a category title; the inner ImageUrl pairs an int image value with a list of ints.
 */
package com.garlano.workpool.bean;

import java.util.ArrayList;

public class BookCategoryBean
{
    public String title;

    public class ImageUrl
    {
        public int img;

        public ArrayList<Integer> imgUrl;

        public ImageUrl(int img)
        {
            this.img = img;
        }
    }
}
