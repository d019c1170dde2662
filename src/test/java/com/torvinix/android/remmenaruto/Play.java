package com.torvinix.android.remmenaruto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.torvinix.android.memorygame.core.Card;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the two screens the way a player and Android do. */
class Play {
	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Chapter chapter(int id, String title, String subTitle) {
		Chapter ch = new Chapter();
		ch.setId(id);
		ch.setTitle(title);
		ch.setSubTitle(subTitle);
		return ch;
	}

	static void idle(int seconds) {
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Taps a tab. Robolectric's ViewAnimator shadow switches the child without animating, so the
	 * in-animation is started on the shown panel as Android's ViewAnimator does.
	 */
	static void flipTo(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		ViewFlipper flipper = main.findViewById(R.id.viewFlipper1);
		flipper.getCurrentView().startAnimation(flipper.getInAnimation());
		idle(1);
	}

	/** Taps the first chapter and returns what MainActivity asked Android to start. */
	static IntentForResult tapFirstChapter(MainActivity main) {
		shadowOf((ListView) main.findViewById(R.id.lv_chapters)).performItemClick(0);
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Leaves the opening story, waits for ready and go, finds every pair and waits for clear. */
	static void playChapter(RemmeActivity game) {
		idle(2);
		game.findViewById(R.id.imv_story).performClick();
		idle(3);
		findAllPairs(cards(game));
		idle(2);
	}

	/** Starts the activity MainActivity asked for, as Android does. */
	static RemmeActivity startGame(IntentForResult request) {
		return Robolectric.buildActivity(RemmeActivity.class, request.intent).setup().get();
	}

	/** Hands the game's result back to MainActivity. */
	static void handBack(MainActivity main, IntentForResult request, Activity game) {
		shadowOf(main).receiveResult(request.intent, shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
	}

	static <T extends View> List<T> children(ViewGroup rows, Class<T> type) {
		List<T> res = new ArrayList<T>();
		for (int i = 0; i < rows.getChildCount(); ++i) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); ++j) {
				res.add(type.cast(row.getChildAt(j)));
			}
		}
		return res;
	}

	/** Rows of 70dp cards: as many as the width takes, and never more. */
	static void assertRowsFit(LinearLayout rows) {
		int cards = children(rows, View.class).size();
		int block = (int) (70 * rows.getResources().getDisplayMetrics().density + 0.5f);
		int perRow = rows.getWidth() / block;
		for (int i = 0; i < rows.getChildCount(); ++i, cards -= perRow) {
			assertEquals(Math.max(0, Math.min(perRow, cards)), ((ViewGroup) rows.getChildAt(i)).getChildCount());
		}
	}

	static List<Card> cards(RemmeActivity game) {
		return children((LinearLayout) game.findViewById(R.id.ll_inner), Card.class);
	}

	static Card partner(List<Card> cards, Card card) {
		for (Card c : cards) {
			if (c != card && c.getID().equals(card.getID())) {
				return c;
			}
		}
		throw new AssertionError("no partner for " + card.getID());
	}

	static Card other(List<Card> cards, Card card) {
		for (Card c : cards) {
			if (!c.getID().equals(card.getID()) && c.getStatus() != Card.Status.Correct) {
				return c;
			}
		}
		throw new AssertionError("no other card");
	}

	/** Finds every pair still face down. */
	static void findAllPairs(List<Card> cards) {
		for (Card c : cards) {
			if (c.getStatus() != Card.Status.Correct) {
				c.performClick();
				partner(cards, c).performClick();
			}
		}
	}
}
