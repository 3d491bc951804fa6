/*
 * Profile fields. GetFacebookDetails.parse sets id, the names, emailid and image, and leaves
 * password, imagename and imagecontent null.
 */
package com.garlano.workpool.bean;

import java.io.Serializable;

public class FacebookBean implements Serializable
{

    public String id;
    public String firstname;
    public String lastname;
    public String username;
    public String password;
    public String imagename;
    public String imagecontent;
    public String emailid;
    public String image;

}
