/*
 * Robolectric tests of the settings screen opened from a live MainActivity: each test builds the
 * main screen, opens MenuActivity with the very intent the main screen started, and checks that
 * toggles, colour swatches and back controls update the saved config, the statics and the main
 * screen's images. Because that state is static and shared by both screens, it reuses
 * MainActivityTest's reset and record-thread shutdown, calling them on a throwaway instance.
 */
package com.gardedor.soundFlashlight;

import static com.gardedor.soundFlashlight.MainActivityTest.TORCH;
import static com.gardedor.soundFlashlight.MainActivityTest.beams;
import static com.gardedor.soundFlashlight.MainActivityTest.buttons;
import static com.gardedor.soundFlashlight.MainActivityTest.colours;
import static com.gardedor.soundFlashlight.MainActivityTest.assertShows;
import static com.gardedor.soundFlashlight.MainActivityTest.assertTorch;
import static com.gardedor.soundFlashlight.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	ActivityController<MainActivity> main;

	@Before
	public void startMainScreen() {
		// A new instance is made only to reach the other class's @Before method, which JUnit does
		// not run for this class.
		new MainActivityTest().resetStatics();
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void stopRecordThread() throws InterruptedException {
		new MainActivityTest().stopRecordThread();
	}

	/** Opens the settings screen the way the user does: the settings button, touched and released. */
	ActivityController<MenuActivity> openSettings() {
		touch(MainActivity.settingButton, MotionEvent.ACTION_DOWN);
		touch(MainActivity.settingButton, MotionEvent.ACTION_UP);
		// The main screen is paused and stopped as Android would when settings cover it; on this
		// path the torch stays lit.
		main.pause().stop();
		// getNextStartedActivity takes the intent off Robolectric's queue, so every call of
		// openSettings needs a fresh button press.
		return Robolectric.buildActivity(MenuActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
	}

	ImageView view(ActivityController<MenuActivity> menu, int id) {
		return (ImageView) menu.get().findViewById(id);
	}

	@Test
	public void togglesFlipAndSave() {
		ActivityController<MenuActivity> menu = openSettings();
		// These hold autoLight, autoSound and brightness, in the config string's order; each
		// starts off, and one click turns it on and saves at once.
		int[] toggles = { R.id.imageView2, R.id.imageView4, R.id.imageView8 };
		for (int id : toggles) {
			assertShows(R.drawable.turnoff, view(menu, id));
			view(menu, id).performClick();
			assertShows(R.drawable.turnon, view(menu, id));
		}
		assertEquals("autoLight:true;autoSound:true;color:white;brightness:true",
				main.get().readConfig());
		// The brightness toggle acts on the main screen directly, showing or hiding its static
		// slider while the settings screen is up.
		assertEquals(View.VISIBLE, MainActivity.seekBar.getVisibility());

		view(menu, R.id.imageView8).performClick();
		assertShows(R.drawable.turnoff, view(menu, R.id.imageView8));
		assertEquals(View.GONE, MainActivity.seekBar.getVisibility());
		assertEquals("autoLight:true;autoSound:true;color:white;brightness:false",
				main.get().readConfig());
	}

	@Test
	public void colourChoiceMarksSwatchSavesAndRecoloursLitScreen() {
		MainActivity.lightButton.performClick();
		ActivityController<MenuActivity> menu = openSettings();
		assertShows(R.drawable.touchw, view(menu, R.id.imageView6));
		int[] swatches = { R.id.imageView6, R.id.imageView9, R.id.imageView10, R.id.imageView11 };
		int[] plain = { R.drawable.white, R.drawable.green, R.drawable.blue, R.drawable.red };
		int[] chosen = { R.drawable.touchw, R.drawable.touchg, R.drawable.touchb, R.drawable.touchr };
		// Goes from red to white so each click changes the choice; only the clicked swatch shows
		// its touched image.
		for (int i = 3; i >= 0; i--) {
			view(menu, swatches[i]).performClick();
			for (int j = 0; j < 4; j++) {
				assertShows(i == j ? chosen[j] : plain[j], view(menu, swatches[j]));
			}
			assertEquals("autoLight:false;autoSound:false;color:" + colours[i] + ";brightness:false",
					main.get().readConfig());
			// With the torch lit, a colour choice redraws the main screen's static button and beam
			// at once.
			assertShows(buttons[i], MainActivity.lightButton);
			assertShows(beams[i], MainActivity.lightBeam);
		}

		// With the torch off the main screen keeps its images.
		MainActivity.isOpen = false;
		// imageView9 is green; the button keeps white, the last colour applied while lit.
		view(menu, R.id.imageView9).performClick();
		assertShows(R.drawable.downw, MainActivity.lightButton);
	}

	@Test
	public void backIconAndBackKeyReturnWithTorchOn() {
		MainActivity.lightButton.performClick();
		ActivityController<MenuActivity> menu = openSettings();
		ImageView back = view(menu, R.id.imageView12);
		touch(back, MotionEvent.ACTION_DOWN);
		assertShows(R.drawable.backdown, back);
		// The pressed image shows while the icon is held, and release restores it and finishes the
		// screen.
		touch(back, MotionEvent.ACTION_UP);
		assertShows(R.drawable.back, back);
		assertTrue(menu.get().isFinishing());
		// finish only asks for the screen to close, so the test runs its teardown and the main
		// screen's return itself, and the torch must still be lit.
		menu.pause().stop().destroy();
		main.restart().start().resume();
		assertTorch(TORCH);

		menu = openSettings();
		menu.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.get().isFinishing());
		menu.pause().stop().destroy();
		main.restart().start().resume();
		assertTorch(TORCH);
		assertShows(R.drawable.downw, MainActivity.lightButton);
	}

	@Test
	public void savedSettingsReachNewMainScreen() {
		ActivityController<MenuActivity> menu = openSettings();
		view(menu, R.id.imageView4).performClick();
		view(menu, R.id.imageView11).performClick();
		// The main screen is destroyed and the statics cleared, so the new main screen can only
		// get these settings from config.txt.
		main.destroy();

		new MainActivityTest().resetStatics();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(FlashlightUtil.autoSound);
		assertFalse(FlashlightUtil.autoLight);
		assertEquals("red", FlashlightUtil.color);
		// The new settings screen must show the saved choices too: autoSound on and red marked.
		menu = openSettings();
		assertShows(R.drawable.turnon, view(menu, R.id.imageView4));
		assertShows(R.drawable.touchr, view(menu, R.id.imageView11));
	}
}
