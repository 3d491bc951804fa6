/*
 * Plain holder for user account fields, with separate old and new password fields and counts of
 * books, chapters and friends stored as strings.
 */
package com.garlano.workpool.bean;

public class UserBean
{
    public String userid;
    public String firstname;
    public String lastname;
    public String username;
    public String password;
    public String newpassword;
    public String oldpassword;
    public String emailid;
    public String imagename;
    public String imagecontent;
    public String image;

    public String NoOfBooks;
    public String NoOfChapter;
    public String NoOfFriend;
}
