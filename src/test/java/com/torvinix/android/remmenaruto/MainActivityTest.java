/*
 * Tests MainActivity's main screen under Robolectric. It covers the tab buttons and horizontal
 * drags that move viewFlipper1 between its panels, the chapter list built from saved progress, and
 * picking characters for free play. It also covers a chapter win going through RemmeActivity and
 * back. Progress is saved first and a new MainActivity is started to read it. Play supplies
 * activity start-up, tab taps, game play and result hand-back.
 */
package com.torvinix.android.remmenaruto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torvinix.android.memorygame.core.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Sends a DOWN then an UP event at y=100 with the given x positions straight to onTouchEvent,
	 * so fromX > toX is a leftward drag. The test below flips a panel with a 180px drag but not
	 * with a 20px one.
	 */
	private static void swipe(MainActivity main, float fromX, float toX) {
		main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/**
	 * True only when the tab text is Spanned and has exactly one UnderlineSpan over its length;
	 * plain String text gives false.
	 */
	private static boolean underlined(Button tab) {
		CharSequence text = tab.getText();
		return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), UnderlineSpan.class).length == 1;
	}

	/**
	 * Asks the adapter for the row with no view to reuse, so the row is built from the adapter's
	 * current data.
	 */
	private static View row(MainActivity main, int position) {
		ListView list = main.findViewById(R.id.lv_chapters);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Flattens the rows of ll_inner_freeplay into one list of buttons in row order; Play.children
	 * expects every child of it to be a row ViewGroup.
	 */
	private static List<ImageButton> picks(MainActivity main) {
		return Play.children((LinearLayout) main.findViewById(R.id.ll_inner_freeplay), ImageButton.class);
	}

	/** The free-play button of a character: the buttons follow R.array.chapterfree. */
	private static ImageButton pick(MainActivity main, String name) {
		// A name missing from chapterfree gives index -1, and get then throws
		// IndexOutOfBoundsException.
		return picks(main).get(Arrays.asList(main.getResources().getStringArray(R.array.chapterfree)).indexOf(name));
	}

	/**
	 * Builds the saved data from empty PreferenceData, not from what was loaded: only the given
	 * chapters are cleared and only naruto and sasuke are unlocked. main serves only as the
	 * Context for save, so a new MainActivity must be started to see the data.
	 */
	private static void clear(MainActivity main, Chapter... chapters) throws Exception {
		PreferenceData data = new PreferenceData();
		for (Chapter ch : chapters) {
			data.addChapterCleard(ch);
		}
		data.addCharacterUnLocked("naruto");
		data.addCharacterUnLocked("sasuke");
		data.save(main);
	}

	@Test
	public void tabsAndSwipesFlipThePanels() {
		MainActivity main = Play.startMain();
		ViewFlipper flipper = main.findViewById(R.id.viewFlipper1);
		Button chapters = main.findViewById(R.id.btn_chapter);
		Play.flipTo(main, R.id.btn_chapter);
		// The chapters tab shows panel 1 and underlines only its own label.
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(underlined(chapters));

		Play.flipTo(main, R.id.btn_credit);
		assertEquals(3, flipper.getDisplayedChild());
		assertTrue(underlined((Button) main.findViewById(R.id.btn_credit)));
		assertFalse(underlined(chapters));

		// A leftward drag on the last panel (3) does not wrap round; it stays at 3.
		swipe(main, 200, 20);
		assertEquals(3, flipper.getDisplayedChild());
		swipe(main, 20, 200);
		assertEquals(2, flipper.getDisplayedChild());
		// A 20px drag is too short to flip, while 180px steps back one panel.
		swipe(main, 20, 40);
		assertEquals(2, flipper.getDisplayedChild());
		// From panel 2, two drags reach 0; the third shows the first panel does not wrap back to
		// the last.
		swipe(main, 20, 200);
		swipe(main, 20, 200);
		swipe(main, 20, 200);
		assertEquals(0, flipper.getDisplayedChild());
		swipe(main, 200, 20);
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void chapterListShowsTheClearedChaptersAndTheNext() throws Exception {
		MainActivity main = Play.startMain();
		View first = row(main, 0);
		// With nothing saved, only chapter 1 is listed, sealed and with its clock and try rows
		// gone.
		assertEquals(1, ((ListView) main.findViewById(R.id.lv_chapters)).getAdapter().getCount());
		assertEquals("Chapter 1: Prologue", ((TextView) first.findViewById(R.id.tv_ch_title)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.imv_seal).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.ll_ch_clock).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.ll_ch_try).getVisibility());

		// Play.chapter stores the time as title and the tries as subtitle. Clearing chapter 1 in
		// 00:42 with 3 tries unseals it, shows those values and adds the next chapter sealed: 2
		// rows.
		clear(main, Play.chapter(R.array.chapter1, "00:42", "3"));
		main = Play.startMain();
		assertEquals(2, ((ListView) main.findViewById(R.id.lv_chapters)).getAdapter().getCount());
		first = row(main, 0);
		assertEquals(View.GONE, first.findViewById(R.id.imv_seal).getVisibility());
		assertEquals("00:42", ((TextView) first.findViewById(R.id.tv_ch_time)).getText().toString());
		assertEquals("3", ((TextView) first.findViewById(R.id.tv_ch_try)).getText().toString());
		assertEquals(View.VISIBLE, row(main, 1).findViewById(R.id.imv_seal).getVisibility());

		// With all twelve chapters cleared, the list holds 12 rows and no extra next row.
		int[] all = {R.array.chapter1, R.array.chapter2, R.array.chapter3, R.array.chapter4, R.array.chapter5,
				R.array.chapter6, R.array.chapter7, R.array.chapter8, R.array.chapter9, R.array.chapter10,
				R.array.chapter11, R.array.chapter12};
		List<Chapter> done = new ArrayList<Chapter>();
		for (int id : all) {
			done.add(Play.chapter(id, "00:10", "0"));
		}
		clear(main, done.toArray(new Chapter[0]));
		main = Play.startMain();
		assertEquals(12, ((ListView) main.findViewById(R.id.lv_chapters)).getAdapter().getCount());
	}

	@Test
	public void aWinUnlocksRecordsAndIsSaved() {
		MainActivity main = Play.startMain();
		IntentForResult request = Play.tapFirstChapter(main);
		RemmeActivity game = Play.startGame(request);
		Play.playChapter(game);
		// Taps the closing story's button, which finishes the game with its result before handBack
		// passes it on.
		game.findViewById(R.id.imv_story).performClick();
		Play.handBack(main, request, game);

		// Checks both the screen that received the result and a new one that reads the win back
		// from what was saved.
		for (MainActivity screen : Arrays.asList(main, Play.startMain())) {
			ListView list = screen.findViewById(R.id.lv_chapters);
			assertEquals(2, list.getAdapter().getCount());
			assertEquals(View.GONE, row(screen, 0).findViewById(R.id.imv_seal).getVisibility());
			// playChapter taps each card and then its partner, so no miss is made and the try
			// count is 0.
			assertEquals("0", ((TextView) row(screen, 0).findViewById(R.id.tv_ch_try)).getText().toString());
			Play.flipTo(screen, R.id.btn_freeplay);
			// The win unlocks every chapter-1 character, which shows as an AnimationDrawable
			// background; gaara stays locked.
			for (String name : screen.getResources().getStringArray(R.array.chapter1)) {
				assertTrue(name, pick(screen, name).getBackground() instanceof AnimationDrawable);
			}
			assertFalse(pick(screen, "gaara").getBackground() instanceof AnimationDrawable);
		}
	}

	@Test
	public void freePlayPlaysThePickedUnlockedCharacters() throws Exception {
		// Saves naruto and sasuke as unlocked with no chapter cleared.
		clear(Play.startMain());
		MainActivity main = Play.startMain();
		Play.flipTo(main, R.id.btn_freeplay);
		// There is one button per chapterfree name, and the rows hold as many as the width fits.
		assertEquals(main.getResources().getStringArray(R.array.chapterfree).length, picks(main).size());
		Play.assertRowsFit((LinearLayout) main.findViewById(R.id.ll_inner_freeplay));
		ImageButton naruto = pick(main, "naruto");
		ImageButton sasuke = pick(main, "sasuke");
		ImageButton locked = pick(main, "gaara");
		// An unlocked character shows its own drawable, while a locked one shows the close
		// drawable.
		assertEquals(R.drawable.naruto, shadowOf(naruto.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.close, shadowOf(locked.getBackground()).getCreatedFromResId());

		// Start with nothing picked launches no activity.
		main.findViewById(R.id.imb_startfreeplay).performClick();
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// A tap toggles a pick: sasuke tapped twice is off again, and the running animation marks
		// a picked character. The later cards extra shows gaara's tap added nothing.
		naruto.performClick();
		sasuke.performClick();
		sasuke.performClick();
		locked.performClick();
		assertTrue(((AnimationDrawable) naruto.getBackground()).isRunning());
		assertFalse(((AnimationDrawable) sasuke.getBackground()).isRunning());
		sasuke.performClick();
		main.findViewById(R.id.imb_startfreeplay).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// The start request carries the picked names under the "cards" extra.
		assertEquals(Arrays.asList("naruto", "sasuke"), request.intent.getSerializableExtra("cards"));

		RemmeActivity game = Play.startGame(request);
		// Free play hides the story panel; after 3 s of looper time it deals 4 cards, two per
		// picked name.
		assertEquals(View.GONE, game.findViewById(R.id.sv_story).getVisibility());
		Play.idle(3);
		List<Card> cards = Play.cards(game);
		assertEquals(4, cards.size());
		Play.findAllPairs(cards);
		Play.idle(2);
		// Matching every pair and idling 2 s finishes the free-play game with no closing story to
		// tap.
		assertTrue(game.isFinishing());
		// Clears recorded dialogs so the one checked next comes from handing back this result.
		ShadowDialog.reset();
		Play.handBack(main, request, game);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void creditPanelShowsTheCreditText() {
		MainActivity main = Play.startMain();
		Play.flipTo(main, R.id.btn_credit);
		assertEquals(3, ((ViewFlipper) main.findViewById(R.id.viewFlipper1)).getDisplayedChild());
		TextView credit = main.findViewById(R.id.tv_credit);
		// Compares plain text, since credit_desc is HTML that the view shows as Html.fromHtml
		// formats it.
		assertEquals(Html.fromHtml(main.getString(R.string.credit_desc)).toString(), credit.getText().toString());
		assertTrue(credit.isShown());
	}
}
