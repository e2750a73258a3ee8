/*
 * Robolectric tests that drive MainActivity through its lifecycle and views and then check the
 * static state it leaves behind: the shadow camera's flash mode, the images shown, the config
 * text, the record thread and the window brightness. That state is static and outlives each
 * activity, so every test starts with resetStatics and ends by stopping the current RecordThread,
 * and MenuActivityTest reuses both methods and the helpers below. Settings are seeded by writing
 * config.txt before the activity is built, and microphone input by swapping the ShadowAudioRecord
 * source.
 */
package com.gardedor.soundFlashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.domob.android.ads.DomobAdView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String TORCH = Camera.Parameters.FLASH_MODE_TORCH;
	// The four colours and the light button and beam images that each shows.
	static final String[] colours = { "white", "green", "blue", "red" };
	static final int[] buttons = { R.drawable.downw, R.drawable.downg, R.drawable.downb, R.drawable.downr };
	static final int[] beams = { R.drawable.linew, R.drawable.lineg, R.drawable.lineb, R.drawable.liner };

	@Before
	public void resetStatics() {
		FlashlightUtil.camera = null;
		FlashlightUtil.parameters = null;
		FlashlightUtil.autoLight = false;
		FlashlightUtil.autoSound = false;
		FlashlightUtil.brightness = false;
		FlashlightUtil.color = null;
		MainActivity.isOpen = false;
		MainActivity.isAutoSound = true;
	}

	@After
	public void stopRecordThread() throws InterruptedException {
		Thread runner = MainActivity.runner;
		// Clearing runner is what ends RecordThread's loop; the join waits until it has released
		// its recorder and can no longer change the next test's statics.
		MainActivity.runner = null;
		if (runner != null) {
			runner.join();
		}
	}

	/**
	 * Overwrites config.txt in the app's private files (mode 0 is MODE_PRIVATE); activities set up
	 * afterwards read their settings from it.
	 */
	static void saveConfig(String config) throws Exception {
		FileOutputStream out = RuntimeEnvironment.getApplication()
				.openFileOutput("config.txt", 0);
		out.write(config.getBytes());
		out.close();
	}

	static void assertShows(int drawable, ImageView view) {
		// Compares the resource id Robolectric recorded when the drawable was loaded, since two
		// loads of one image are different objects.
		assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	static void touch(View view, int action) {
		// Zero times and position; only the action differs between calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	static void assertTorch(String mode) {
		// Reads the camera FlashlightUtil holds now, so this throws a NullPointerException once
		// that camera has been cleared.
		assertEquals(mode, FlashlightUtil.camera.getParameters().getFlashMode());
	}

	@Test
	public void startShowsMainScreenWithDefaultConfig() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertEquals("autoLight:false;autoSound:false;color:white;brightness:false",
				activity.readConfig());
		assertFalse(FlashlightUtil.autoLight || FlashlightUtil.autoSound || FlashlightUtil.brightness);
		assertEquals("white", FlashlightUtil.color);
		assertNotNull(FlashlightUtil.camera);
		RelativeLayout adContainer = (RelativeLayout) activity.findViewById(R.id.adcontainer);
		assertTrue(adContainer.getChildAt(0) instanceof DomobAdView);
		assertTrue(MainActivity.runner instanceof RecordThread && MainActivity.runner.isAlive());
		assertShows(R.drawable.normal, MainActivity.lightButton);
	}

	@Test
	public void lightButtonTogglesTorchInEachColour() {
		Robolectric.setupActivity(MainActivity.class);
		for (int i = 0; i < colours.length; i++) {
			FlashlightUtil.color = colours[i];
			MainActivity.lightButton.performClick();
			assertTrue(MainActivity.isOpen);
			assertTorch(TORCH);
			assertShows(buttons[i], MainActivity.lightButton);
			assertShows(beams[i], MainActivity.lightBeam);

			// Kept before closing, so the checks after the click use this object whatever
			// FlashlightUtil.camera then holds.
			Camera camera = FlashlightUtil.camera;
			MainActivity.lightButton.performClick();
			assertFalse(MainActivity.isOpen);
			assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
			assertTrue(shadowOf(camera).isReleased());
			assertShows(R.drawable.normal, MainActivity.lightButton);
			assertNull(MainActivity.lightBeam.getDrawable());
		}
	}

	// A camera whose setParameters throws while failing is set, as a faulty device's can.
	@Implements(Camera.class)
	public static class ShadowFailingCamera extends ShadowCamera {
		/**
		 * Static because Robolectric builds the shadow itself; the test raises it only around one
		 * click and lowers it again for later tests.
		 */
		static boolean failing;

		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			if (failing) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(parameters);
		}
	}

	@Test
	@Config(shadows = ShadowFailingCamera.class)
	public void lightButtonReleasesCameraWhenTorchFails() {
		Robolectric.setupActivity(MainActivity.class);
		Camera camera = FlashlightUtil.camera;
		// Raised after setup, so only the click's setParameters calls fail.
		ShadowFailingCamera.failing = true;
		MainActivity.lightButton.performClick();
		ShadowFailingCamera.failing = false;

		// The failure must not escape performClick: the torch is left closed and the camera
		// released.
		assertFalse(MainActivity.isOpen);
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void settingsButtonAndMenuOpenSettingsWithTorchOn() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		MainActivity.lightButton.performClick();

		touch(MainActivity.settingButton, MotionEvent.ACTION_DOWN);
		assertShows(R.drawable.settingdown, MainActivity.settingButton);
		touch(MainActivity.settingButton, MotionEvent.ACTION_UP);
		assertShows(R.drawable.setting, MainActivity.settingButton);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
		// Leaving for the settings screen stops the activity yet leaves the torch lit, unlike a
		// plain stop (see pauseTurnsTorchOffAndRestartTurnsItBackOn).
		controller.pause().stop();
		assertTorch(TORCH);
		controller.restart().start().resume();

		// RoboMenu takes the place of the options menu, so onCreateOptionsMenu can fill it and the
		// settings item can be found by id.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(R.id.action_settings));
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
		controller.pause().stop();
		assertTorch(TORCH);
	}

	@Test
	public void autoLightTurnsTorchOnOnceSurfaceIsReady() throws Exception {
		saveConfig("autoLight:true;autoSound:false;color:blue;brightness:false");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertFalse(MainActivity.isOpen);

		SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.surfaceview);
		// With autoLight, setup alone leaves the torch off; it lights only once the fake holder
		// reports surfaceChanged (format 0, 1 by 1).
		shadowOf(surfaceView).getFakeSurfaceHolder().emitSurfaceChanged(0, 1, 1);
		assertTrue(MainActivity.isOpen);
		assertTorch(TORCH);
		assertShows(R.drawable.downb, MainActivity.lightButton);
		assertShows(R.drawable.lineb, MainActivity.lightBeam);
	}

	/** The microphone of the host: every read hears samples of the given amplitude. */
	static void hear(final short amplitude) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts,
					boolean isBlocking) {
				for (int i = 0; i < sizeInShorts; i++) {
					// Alternating +a and -a gives every sample the same square, so RecordThread's
					// mean power is a² at any length: 100 gives 40 dB and 20000 about 86 dB,
					// against its 70 dB threshold.
					audioData[offsetInShorts + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
				}
				// Every requested short counts as read, so length equals bufferSize.
				return sizeInShorts;
			}
		});
	}

	@Test
	public void loudSoundTurnsTorchOnOnlyWithAutoSound() throws Exception {
		saveConfig("autoLight:false;autoSound:true;color:green;brightness:false");
		hear((short) 100);
		Robolectric.setupActivity(MainActivity.class);
		// At one read per 100 ms, half a second gives several quiet buffers the chance to open the
		// torch wrongly.
		Thread.sleep(500);
		assertFalse("quiet", MainActivity.isOpen);

		hear((short) 20000);
		// Polls up to 100 × 50 ms, 5 s, for the record thread to set isOpen.
		for (int i = 0; i < 100 && !MainActivity.isOpen; i++) {
			Thread.sleep(50);
		}
		assertTrue("loud", MainActivity.isOpen);
		// Runs the message RecordThread sent to the handler; the images are checked only after it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTorch(TORCH);
		assertShows(R.drawable.downg, MainActivity.lightButton);
		assertShows(R.drawable.lineg, MainActivity.lightBeam);

		// With autoSound cleared, the click closes the torch and the still loud input must not
		// reopen it.
		FlashlightUtil.autoSound = false;
		MainActivity.lightButton.performClick();
		Thread.sleep(500);
		assertFalse("auto-sound off", MainActivity.isOpen);
	}

	@Test
	public void recordThreadEndsOnDestroy() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Thread runner = MainActivity.runner;
		controller.pause().stop().destroy();
		// destroy has to clear or replace MainActivity.runner for the thread to leave its loop
		// within the 2 s join.
		runner.join(2000);
		assertFalse(runner.isAlive());
	}

	@Test
	public void brightnessSliderSetsWindowBrightnessWithin22To233() throws Exception {
		saveConfig("autoLight:false;autoSound:false;color:white;brightness:true");
		// screen_brightness is the system setting, 0 to 255, which the slider takes as its
		// starting progress.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
				"screen_brightness", 200);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		VerticalSeekBar seekBar = MainActivity.seekBar;
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		assertEquals(200, seekBar.getProgress());

		// Each pair is a progress set and the progress expected: within range it is kept, below 22
		// it becomes 22 and above 233 it becomes 233; window brightness is progress over 255, so
		// 22 gives about 0.086.
		int[][] progressAndExpected = { { 100, 100 }, { 10, 22 }, { 250, 233 } };
		for (int[] pair : progressAndExpected) {
			seekBar.setProgress(pair[0]);
			assertEquals(pair[1], seekBar.getProgress());
			assertEquals(pair[1] / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
		}
	}

	@Test
	public void draggingTheSliderUpRaisesProgress() throws Exception {
		saveConfig("autoLight:false;autoSound:false;color:white;brightness:true");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		VerticalSeekBar seekBar = MainActivity.seekBar;
		int height = seekBar.getHeight();
		assertTrue(height > 0);

		// Top is maximum, so a touch three quarters down gives a low progress and dragging to a
		// quarter down a higher one; the exact values depend on the laid-out height.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, height * 0.75f, 0));
		int low = seekBar.getProgress();
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, height * 0.25f, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, height * 0.25f, 0));
		assertTrue(seekBar.getProgress() > low);
		assertEquals(seekBar.getProgress() / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
	}

	@Test
	public void offerWallLoadsWithNetworkAddress() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// A non-null local address is needed before the click on editText1 loads the offer wall;
		// the stub manager reports success at once, which the activity shows as this toast.
		assertNotNull(activity.getLocalIpAddress());
		activity.findViewById(R.id.editText1).performClick();
		assertEquals("load Sucess", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstBackPressWarnsAndRearmsAfterTwoSeconds() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Advances Robolectric's clock and runs what the main looper has due within 2 s, which is
		// what rearms the warning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Exit is disarmed again: a press now warns once more instead of ending the process.
		activity.dispatchKeyEvent(back);
		// A second toast shows that the second press warned again.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void pauseTurnsTorchOffAndRestartTurnsItBackOn() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.lightButton.performClick();
		controller.pause().stop();
		// Stopping without going to the settings screen releases the camera and clears
		// FlashlightUtil.camera.
		assertNull(FlashlightUtil.camera);

		// Cleared so the check below proves that resume redraws the lit button instead of leaving
		// the old image.
		MainActivity.lightButton.setImageDrawable(null);
		controller.restart().start().resume();
		assertTorch(TORCH);
		assertShows(R.drawable.downw, MainActivity.lightButton);
	}

	@Test
	public void configIsReadEntryByEntry() throws Exception {
		// An entry without ':' ends parsing: the keys after it keep their values.
		saveConfig("autoLight:true;autoSound;color:red;brightness:true");
		Robolectric.setupActivity(MainActivity.class);
		assertTrue(FlashlightUtil.autoLight);
		assertFalse(FlashlightUtil.autoSound);
		assertNull(FlashlightUtil.color);
		assertFalse(FlashlightUtil.brightness);

		// An unknown colour lights the torch but changes no images.
		saveConfig("color:purple");
		Robolectric.setupActivity(MainActivity.class);
		MainActivity.lightButton.performClick();
		assertTorch(TORCH);
		assertShows(R.drawable.normal, MainActivity.lightButton);
		assertNull(MainActivity.lightBeam.getDrawable());
	}
}
