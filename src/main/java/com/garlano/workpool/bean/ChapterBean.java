/*
 * String fields for one chapter; implementing Serializable lets instances be passed through Java
 * serialization.
 */
package com.garlano.workpool.bean;

import java.io.Serializable;

public class ChapterBean implements Serializable {
    public String chapterid;
    public String chapter_title;
    public String complition;
    public String content;
    public String duretion;
    public String assigned;
    public String friendname;
}
