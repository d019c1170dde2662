/*
 * Callbacks GamePlay sends on ticks, after each pair, and at finish.
 */
package com.torvinix.android.memorygame.core;

public interface GamePlayListener
{
	void onFinish(int accumMiliSecs, int tries, int level);
	void onUpdate(int accumMiliSecs, int tries, int level);
}
