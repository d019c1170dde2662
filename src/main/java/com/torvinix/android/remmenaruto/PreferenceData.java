/*
 * Holds player progress, the cleared chapters with their best results and the unlocked character
 * names, and stores the whole object with Java serialization in a private app file. load copies
 * the lists from that file into this instance, and the add methods merge new results without
 * duplicates.
 */
package com.torvinix.android.remmenaruto;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class PreferenceData implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String FILENAME = "remme_naruto.pref";
	
	/**
	 * Serialized with the object, so every Chapter in it must be Serializable too.
	 */
	ArrayList<Chapter> mLstChapterCleared = new ArrayList<Chapter>();
	ArrayList<String> mLstCharacterUnlocked = new ArrayList<String>();
	
	public ArrayList<Chapter> getChapterClearedList() {
		return mLstChapterCleared;
	}
	
	public ArrayList<String> getCharacterUnlockedList() {
		return mLstCharacterUnlocked;
	}
	
	public void setChapterClearedList(ArrayList<Chapter> lst) {
		mLstChapterCleared = lst;
	}
	
	public void setCharacterUnlockedList(ArrayList<String> lst) {
		mLstCharacterUnlocked = lst;
	}
	
	/**
	 * Overwrites the file each time; the finally block closes the file stream even when writing
	 * throws, and the IOException still reaches the caller.
	 */
	public void save(Context context) throws IOException {
		FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
		try {
		    ObjectOutputStream oos = new ObjectOutputStream(fos);
		    oos.writeObject(this);
		    oos.close();
		} finally {
			fos.close();
		}
	}
	
	/**
	 * Returns false and leaves the current lists unchanged when the file is missing or cannot be
	 * read back as this class.
	 */
	public boolean load(Context context) {
		boolean loaded = false;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(FILENAME);
			ObjectInputStream ois = new ObjectInputStream(fis);
			PreferenceData objRead = (PreferenceData) ois.readObject();
			ois.close();
			
			// A list that did not exist when the file was written reads as null; the current one stays.
			if(objRead.getChapterClearedList() != null)
				mLstChapterCleared = objRead.getChapterClearedList();
			if(objRead.getCharacterUnlockedList() != null)
				mLstCharacterUnlocked = objRead.getCharacterUnlockedList();
			loaded = true;
		} catch(ClassNotFoundException notFound) {
			//DO NOTHING
		} catch(IOException notFoundIO) {
			// DO NOTHING
		} finally {
			if(fis != null) {
				try { fis.close(); } catch(IOException e) { }
			}
		}
		return loaded;
	}
	
	public void addCharacterUnLocked(String chars) {
		if(!mLstCharacterUnlocked.contains(chars)) {
			mLstCharacterUnlocked.add(chars);
		}
	}
	
	public void addChapterCleard(Chapter news) {
		// A new chapter is appended; a repeat keeps the lower tries and the earlier-sorting time,
		// and the merged entry moves to the end of the list.
		if(getIndex(news.getId()) == -1) {
			mLstChapterCleared.add(news);
		} else {
			Chapter olds = mLstChapterCleared.remove(getIndex(news.getId()));
			// Keep the best tries count and time
			int iNewTry = Integer.parseInt(news.getSubTitle());
			int iOldTry = Integer.parseInt(olds.getSubTitle());
			if(iNewTry < iOldTry) {
				olds.setSubTitle(news.getSubTitle());
			}
			// Times are compared as strings, so "01:20" replaces "01:45".
			if(news.getTitle().compareTo(olds.getTitle()) < 0) {
				olds.setTitle(news.getTitle());
			}
			mLstChapterCleared.add(olds);
		}
	}
	
	/**
	 * Position of the first entry with this id, or -1 when none matches.
	 */
	public int getIndex(long id) {
		int res = -1, n = mLstChapterCleared.size();
		for(int i=0; i<n; ++i) {
			Chapter ch = mLstChapterCleared.get(i);
			if(ch.getId() == id) {
				res = i;
				break;
			}
		}
		return res;
	}
	
	public Chapter getChapter(long id) {
		Chapter res = null;
		int n = mLstChapterCleared.size();
		for(int i=0; i<n; ++i) {
			Chapter ch = mLstChapterCleared.get(i);
			if(ch.getId() == id) {
				res = ch;
				break;
			}
		}
		return res;
	}
}
