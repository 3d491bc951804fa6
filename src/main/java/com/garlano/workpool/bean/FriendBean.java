/*
 * Plain holder for a friend's profile, status and days fields, all stored as strings.
 */
package com.garlano.workpool.bean;

public class FriendBean
{
    public String friendid;
    public String username;
    public String first_name;
    public String last_name;
    public String status;
    public String image;
    public String daysId;
    public String days;
    public String email;

}
