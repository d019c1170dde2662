/*
 * Stand-in for the RevMob ad SDK's banner: a plain grey view where an ad would be.
 */
package com.revmob.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class RevMobBanner extends View {
	public RevMobBanner(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
		float density = context.getResources().getDisplayMetrics().density;
		setMinimumHeight((int) (50 * density + 0.5f));
		setMinimumWidth((int) (320 * density + 0.5f));
	}
}
