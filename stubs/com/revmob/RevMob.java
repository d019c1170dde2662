/*
 * Stand-in for the RevMob ad SDK, which is not rebuilt here: it keeps one session, hands out plain
 * banner views and shows a plain fullscreen dialog. No ad is fetched or shown.
 */
package com.revmob;

import android.app.Activity;
import android.app.Dialog;

import com.revmob.ads.banner.RevMobBanner;

public class RevMob {
	private static RevMob session;

	public static RevMob start(Activity activity, String appId) {
		session = new RevMob();
		return session;
	}

	public static RevMob session() {
		return session;
	}

	public RevMobBanner createBanner(Activity activity) {
		return new RevMobBanner(activity);
	}

	public void showFullscreen(Activity activity) {
		Dialog fullscreen = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		fullscreen.setContentView(createBanner(activity));
		fullscreen.show();
	}
}
