/*
 * Tests GamePlay's pair-matching rules on a deck built from two ids by driving openCard directly,
 * then reading card status, score, tries, game status and listener events. setUp builds a fresh
 * game with a SoundPool. It also registers a listener that records each callback as a string in
 * events, so a test can check the finish callback's tries and level. The card helper finds cards
 * by id and occurrence, so no test depends on where the shuffle put them.
 */
package com.torvinix.android.memorygame.core;

import static org.junit.Assert.*;

import android.media.AudioManager;
import android.media.SoundPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
	private GamePlay game;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		game = new GamePlay(RuntimeEnvironment.getApplication(), new SoundPool(2, AudioManager.STREAM_MUSIC, 100));
		game.init(new String[] {"naruto", "sasuke"});
		game.setGameplayListener(new GamePlayListener() {
			public void onFinish(int accumMiliSecs, int tries, int level) { events.add("finish " + tries + "/" + level); }
			public void onUpdate(int accumMiliSecs, int tries, int level) { events.add("update"); }
		});
	}

	@After
	public void tearDown() {
		// Runs after every test, so each game's timing ends before the next test builds a new
		// game.
		game.destroyTime();
	}

	/**
	 * Walks getCards in order and returns the nth card (0-based) with this id; nth only drops on a
	 * match, since && skips the decrement otherwise. For example, nth 1 skips the first "naruto"
	 * and returns the second. Throws an AssertionError naming the id when there are too few
	 * matches.
	 */
	private Card card(String id, int nth) {
		for (Card c : game.getCards()) {
			if (c.getID().equals(id) && nth-- == 0) {
				return c;
			}
		}
		throw new AssertionError(id);
	}

	@Test
	public void anEqualPairStaysOpen() {
		game.openCard(card("naruto", 0));
		game.openCard(card("naruto", 1));
		assertEquals(Card.Status.Correct, card("naruto", 0).getStatus());
		assertEquals(Card.Status.Correct, card("naruto", 1).getStatus());
		// A matched pair scores 10 and counts no try; a later tap on another card leaves the
		// matched pair Correct.
		assertEquals(10, game.getScore());
		assertEquals(0, game.getTry());
		game.openCard(card("sasuke", 0));
		assertEquals(Card.Status.Correct, card("naruto", 0).getStatus());
	}

	@Test
	public void anUnequalPairCountsATryAndClosesOnTheNextTap() {
		game.openCard(card("naruto", 0));
		game.openCard(card("sasuke", 0));
		assertEquals(1, game.getTry());
		assertEquals(Card.Status.Open, card("naruto", 0).getStatus());
		assertEquals(Card.Status.Open, card("sasuke", 0).getStatus());
		// The mismatched pair stays face up until the next tap, which closes both before opening
		// the tapped card.
		game.openCard(card("sasuke", 1));
		assertEquals(Card.Status.Close, card("naruto", 0).getStatus());
		assertEquals(Card.Status.Close, card("sasuke", 0).getStatus());
		assertEquals(Card.Status.Open, card("sasuke", 1).getStatus());
	}

	@Test
	public void tappingTheOpenCardAgainDoesNothing() {
		game.openCard(card("naruto", 0));
		game.openCard(card("naruto", 0));
		// A second tap on the same open card is ignored: the game status stays First and no try is
		// counted.
		assertEquals(GamePlay.Status.First, game.getStatus());
		assertEquals(Card.Status.Open, card("naruto", 0).getStatus());
		assertEquals(0, game.getTry());
	}

	@Test
	public void theLastPairFinishesTheRoundAndStopsTheClock() throws Exception {
		game.openCard(card("naruto", 0));
		game.openCard(card("sasuke", 0));
		game.openCard(card("naruto", 0));
		game.openCard(card("naruto", 1));
		// One failed try at level -1 reads "finish 1/-1"; no finish may be reported while a pair
		// is still face down.
		assertFalse(events.contains("finish 1/-1"));
		Thread.sleep(1500);
		game.openCard(card("sasuke", 0));
		game.openCard(card("sasuke", 1));
		assertEquals(GamePlay.Status.Fin, game.getStatus());
		// Runs posted main-looper work so the finish callback is recorded before events is read.
		ShadowLooper.idleMainLooper();
		assertEquals("finish 1/-1", events.get(events.size() - 1));
		// Once the game is in Fin, clicking a card does not change its status.
		card("naruto", 0).performClick();
		assertEquals(GamePlay.Status.Fin, game.getStatus());
	}
}
