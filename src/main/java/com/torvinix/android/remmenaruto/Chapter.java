/*
 * Serializable value holder for a chapter: an id, a title, a subtitle and two story ids, each set
 * and read through plain accessors.
 */
package com.torvinix.android.remmenaruto;

import java.io.Serializable;

public class Chapter implements Serializable {
	
	/**
	 * A fixed version id keeps serialized chapters readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private long mId;
	private String mStrTitle;
	private String mStrSubTitle;
	/**
	 * Both story ids are -1 until a setter assigns them.
	 */
	private int mIOpenStoryId = -1;
	private int mICloseStoryId = -1;
	
	public long getId()	{ return mId; }
	public String getTitle() { return mStrTitle; }
	public String getSubTitle() { return mStrSubTitle; }
	public int getOpenStoryId() { return mIOpenStoryId; }
	public int getCloseStoryId() { return mICloseStoryId; }
	
	public void setId(long id) { mId = id; }
	public void setTitle(String strTitle) { mStrTitle = strTitle; }
	public void setSubTitle(String strSubTitle) { mStrSubTitle = strSubTitle; }
	public void setOpenStoryId(int openStory) { mIOpenStoryId = openStory; }
	public void setCloseStoryId(int closeStory) { mICloseStoryId = closeStory; }

}
