/*
 * Gets the package's launch intent, loads the activity class it names and builds it through setup
 * with that intent. It checks that this is MainActivity on panel 0 with the four tab labels. It
 * also checks that a new RevMob session was started and that the options menu offers the settings
 * item.
 */
package com.torvinix.android.remmenaruto;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.revmob.RevMob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** Starts the app: the manifest's launcher activity, launched as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensTheHomePanel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Taken before launch, so assertNotSame can show that starting the activity began a new
		// session.
		RevMob before = RevMob.session();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(launcher, launch).setup().get();

		assertTrue(main instanceof MainActivity);
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.viewFlipper1)).getDisplayedChild());
		int[] tabs = {R.id.btn_home, R.id.btn_chapter, R.id.btn_freeplay, R.id.btn_credit};
		int[] names = {R.string.home, R.string.chapters, R.string.free_play, R.string.credit};
		for (int i = 0; i < tabs.length; ++i) {
			assertEquals(main.getString(names[i]), ((Button) main.findViewById(tabs[i])).getText().toString());
		}
		assertNotNull(RevMob.session());
		assertNotSame(before, RevMob.session());
		// RoboMenu gives onCreateOptionsMenu a menu to fill, so its items can be looked up by id.
		Menu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals(main.getString(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle().toString());
	}
}
