/*
 * Tests how PreferenceData merges repeated results for one chapter and how load treats saved
 * storage. A chapter's title holds its clear time and its subtitle its try count, as result builds
 * them.
 */
package com.torvinix.android.remmenaruto;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceDataTest {
	/**
	 * A chapter-1 result with the time as title and the tries as subtitle.
	 */
	private static Chapter result(String time, String tries) {
		return Play.chapter(R.array.chapter1, time, tries);
	}

	@Test
	public void aReplayKeepsTheBestTriesAndTheBestTime() {
		PreferenceData data = new PreferenceData();
		// 01:30 with 5 then 01:10 with 7 keeps the faster 01:10 and the fewer 5; 02:00 with 3 then
		// lowers only the tries. Each field keeps its own best in a single entry.
		data.addChapterCleard(result("01:30", "5"));
		data.addChapterCleard(result("01:10", "7"));
		assertEquals("01:10", data.getChapter(R.array.chapter1).getTitle());
		assertEquals("5", data.getChapter(R.array.chapter1).getSubTitle());
		data.addChapterCleard(result("02:00", "3"));
		assertEquals("01:10", data.getChapter(R.array.chapter1).getTitle());
		assertEquals("3", data.getChapter(R.array.chapter1).getSubTitle());
		assertEquals(1, data.getChapterClearedList().size());
	}

	@Test
	public void loadKeepsWhatTheFileLacks() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceData data = new PreferenceData();
		data.addCharacterUnLocked("naruto");
		// With nothing saved, load returns false and leaves the in-memory data as it was.
		assertFalse(data.load(context));
		assertEquals(1, data.getCharacterUnlockedList().size());
		assertTrue(data.getChapterClearedList().isEmpty());

		// A file written before the unlocked list existed reads that list as null.
		PreferenceData older = new PreferenceData();
		older.addChapterCleard(result("01:30", "5"));
		older.setCharacterUnlockedList(null);
		older.save(context);
		// The count of 2 after adding sasuke shows that naruto, unlocked before load, was kept
		// while the chapter list came from storage.
		assertTrue(data.load(context));
		assertEquals(1, data.getChapterClearedList().size());
		data.addCharacterUnLocked("sasuke");
		assertEquals(2, data.getCharacterUnlockedList().size());
	}
}
