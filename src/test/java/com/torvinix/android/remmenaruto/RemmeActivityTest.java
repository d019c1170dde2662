/*
 * Tests RemmeActivity, the game screen, with looper time advanced by Play.idle. It covers a
 * chapter from opening story through play to closing story and result, a chapter with no closing
 * story, the back-button confirmation, sound volume on card flips and the banner in ll_ads. Games
 * start either from the request MainActivity issues for a chapter tap or from a hand-built intent
 * with a "level" extra plus "chapter" or "cards".
 */
package com.torvinix.android.remmenaruto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.revmob.ads.banner.RevMobBanner;
import com.torvinix.android.memorygame.core.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemmeActivityTest {

	private static String text(RemmeActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	@Test
	public void playsAChapterFromStoryToWin() {
		MainActivity main = Play.startMain();
		IntentForResult request = Play.tapFirstChapter(main);
		RemmeActivity game = Play.startGame(request);

		assertEquals("Chapter 1: Prologue", text(game, R.id.tv_bigtitle));
		assertEquals("Meeting of Team 7", text(game, R.id.tv_smalltitle));
		assertEquals(game.getString(R.string.story_open_1), text(game, R.id.tv_story));
		// After 2 s the opening story still shows and no cards are dealt; they come only after the
		// story image is tapped and 3 more seconds pass.
		Play.idle(2);
		assertEquals(View.VISIBLE, game.findViewById(R.id.sv_story).getVisibility());
		assertTrue(Play.cards(game).isEmpty());

		game.findViewById(R.id.imv_story).performClick();
		Play.idle(3);
		assertEquals(View.GONE, game.findViewById(R.id.sv_story).getVisibility());
		List<Card> cards = Play.cards(game);
		// Two cards per chapter-1 character.
		assertEquals(2 * game.getResources().getStringArray(R.array.chapter1).length, cards.size());
		Play.assertRowsFit((LinearLayout) game.findViewById(R.id.ll_inner));

		// 65 s of looper time before the first tap makes the clock read 01:05 when the miss is
		// counted.
		Play.idle(65);
		Card first = cards.get(0);
		first.performClick();
		// other returns an unmatched card with a different id, so this tap is a miss and counts
		// try 1.
		Card wrong = Play.other(cards, first);
		wrong.performClick();
		assertEquals("01:05", text(game, R.id.tv_ch_time));
		assertEquals("1", text(game, R.id.tv_ch_try));
		Card pair = Play.partner(cards, first);
		// This tap closes the mismatched pair first; partner of pair is first itself, which
		// completes the match.
		pair.performClick();
		assertEquals(Card.Status.Close, first.getStatus());
		assertEquals(Card.Status.Close, wrong.getStatus());
		Play.partner(cards, pair).performClick();
		assertEquals(Card.Status.Correct, first.getStatus());

		// findAllPairs skips Correct cards, so it matches only the rest; the closing story appears
		// only after 2 more seconds.
		Play.findAllPairs(cards);
		assertFalse(game.isFinishing());
		Play.idle(2);
		assertEquals(game.getString(R.string.story_close_1), text(game, R.id.tv_story));
		assertEquals(View.VISIBLE, game.findViewById(R.id.sv_story).getVisibility());
		assertFalse(game.isFinishing());
		ImageButton end = game.findViewById(R.id.imv_story);
		// The closing story's button shows end_button. Tapping it finishes with RESULT_WIN and a
		// chapter holding the id, the time as title and the tries as subtitle.
		assertEquals(R.drawable.end_button, shadowOf(end.getDrawable()).getCreatedFromResId());
		end.performClick();

		assertTrue(game.isFinishing());
		assertEquals(MainActivity.RESULT_WIN, shadowOf(game).getResultCode());
		Chapter won = (Chapter) shadowOf(game).getResultIntent().getSerializableExtra("chapter");
		assertEquals(R.array.chapter1, won.getId());
		assertEquals("01:05", won.getTitle());
		assertEquals("1", won.getSubTitle());
	}

	@Test
	public void chapterWithoutClosingStoryEndsAtClear() {
		// Chapter 5 is given an opening story only, so after play the game finishes at clear with
		// no tap.
		Chapter five = Play.chapter(R.array.chapter5, "Chapter 5", "");
		five.setOpenStoryId(R.string.story_open_5);
		Intent intent = new Intent().putExtra("level", 0).putExtra("chapter", five);
		RemmeActivity game = Robolectric.buildActivity(RemmeActivity.class, intent).setup().get();
		Play.playChapter(game);
		assertTrue(game.isFinishing());
		assertEquals(MainActivity.RESULT_WIN, shadowOf(game).getResultCode());
	}

	@Test
	public void backAsksBeforeLeavingAndRecordsNothing() {
		MainActivity main = Play.startMain();
		IntentForResult request = Play.tapFirstChapter(main);
		RemmeActivity game = Play.startGame(request);

		// Back shows a confirmation titled alert_title; its negative button dismisses it and play
		// goes on.
		game.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.alert_title), shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Play.idle(1);
		assertFalse(ask.isShowing());
		assertFalse(game.isFinishing());

		// The positive button finishes the game with RESULT_EXIT.
		game.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.idle(1);
		assertTrue(game.isFinishing());
		assertEquals(MainActivity.RESULT_EXIT, shadowOf(game).getResultCode());

		// An exit result records nothing: the list still has one chapter and load finds nothing
		// saved.
		Play.handBack(main, request, game);
		assertEquals(1, ((ListView) main.findViewById(R.id.lv_chapters)).getAdapter().getCount());
		assertFalse(new PreferenceData().load(main));
	}

	@Test
	public void turningACardUpPlaysTheSoundAtTheCurrentVolume() {
		Play.startMain();
		// Level -1 with a "cards" list starts a free-play game with no story.
		Intent intent = new Intent().putExtra("level", -1)
				.putExtra("cards", new ArrayList<String>(Arrays.asList("naruto", "sasuke")));
		RemmeActivity game = Robolectric.buildActivity(RemmeActivity.class, intent).setup().get();
		Play.idle(3);
		List<Card> cards = Play.cards(game);
		SoundPool pool = cards.get(0).game.getSoundPool();

		cards.get(0).performClick();
		// Marks R.raw.boom as loaded through the shadow before reading its recorded playback.
		shadowOf(pool).notifyResourceLoaded(R.raw.boom, true);
		assertEquals(1.0f, shadowOf(pool).getResourcePlaybacks(R.raw.boom).get(0).leftVolume, 0);

		ImageView volume = game.findViewById(R.id.imv_volumn);
		// The volume button mutes: its icon becomes volumn_off and the next flip plays at volume
		// 0.
		volume.performClick();
		assertEquals(R.drawable.volumn_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
		// Empties recorded playbacks so get(0) below is the flip made while muted.
		shadowOf(pool).clearPlayed();
		Play.other(cards, cards.get(0)).performClick();
		shadowOf(pool).notifyResourceLoaded(R.raw.boom, true);
		assertEquals(0.0f, shadowOf(pool).getResourcePlaybacks(R.raw.boom).get(0).leftVolume, 0);

		volume.performClick();
		assertEquals(R.drawable.volumn_on, shadowOf(volume.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void showsTheBannerOnceTheAdSessionBegan() {
		MainActivity main = Play.startMain();
		RemmeActivity game = Play.startGame(Play.tapFirstChapter(main));
		LinearLayout ads = game.findViewById(R.id.ll_ads);
		// MainActivity is started first so an ad session exists; the game then holds exactly one
		// RevMobBanner in ll_ads.
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof RevMobBanner);
	}
}
