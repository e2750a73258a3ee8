/*
 * Main screen of a flashlight app, built on the static state it shares with FlashlightUtil. On
 * create it writes a default key:value config to private storage if none exists, parses it into
 * FlashlightUtil's flags, and then wires up the torch button, a brightness slider, an ad banner
 * and an offer-wall trigger. The torch is driven through FlashlightUtil from the button, from
 * surfaceChanged when autoLight is set, and from the lifecycle: onStart opens the camera, onPause
 * turns the torch off unless settings was opened, and onRestart turns it back on if isOpen. The
 * static surfaceHolder is set in surfaceChanged and read by openFlashLight, which sets isOpen to
 * true when it succeeds.
 */
package com.gardedor.soundFlashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.domob.android.ads.DomobAdEventListener;
import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobAdView;
import cn.domob.offer.wall.data.DomobOfferWallErrorInfo;
import cn.domob.offer.wall.data.DomobOfferWallManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback {

	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

	private static final String PUBLISHID = "YOUR_OFFERWALL_PUBLISHER_ID";

	private boolean isExit = false;

	private DomobOfferWallManager mDomobOfferWallManager;
	private RelativeLayout mAdContainer;

	/**
	 * Cleared when the settings screen is launched, so the following onPause leaves the torch on.
	 * onRestart sets it back to true.
	 */
	public boolean isToClose = true;
	public static ImageView lightButton, lightBeam, settingButton;
	public static VerticalSeekBar seekBar;
	public static SurfaceHolder surfaceHolder;
	public static Thread runner;

	/**
	 * Set to true only inside FlashlightUtil.openFlashLight, and set to false by the torch button.
	 * onRestart uses it to decide whether to relight the torch.
	 */
	public static boolean isOpen = false;
	public static int brightness = 0;
	/**
	 * Set to false on every pause and whenever settings is opened, then restored from
	 * FlashlightUtil.autoSound in onRestart.
	 */
	public static boolean isAutoSound = true;

	final Handler mHandler = new Handler();
	String showDB = "";
	double limitDB = 3;

	Context mContext;

	DomobAdView mAdviewFlexibleAdView;// 从服务器取到广告的页面

	String fileName = "config.txt";

	double currentDB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The order matters: the default config must exist before initProperties parses it, and
		// both run before any view reads FlashlightUtil.color or FlashlightUtil.brightness.
		createConfigFile();
		initProperties();
		mContext = this;

		findViewById(R.id.editText1).setOnClickListener(this);
		mDomobOfferWallManager = new DomobOfferWallManager(mContext, PUBLISHID);

		mAdContainer = findViewById(R.id.adcontainer);

		mAdviewFlexibleAdView = new DomobAdView(this,
				"YOUR_AD_PUBLISHER_ID",
				"YOUR_AD_PLACEMENT_ID",
				"FLEXIBLE_BANNER");

		mAdviewFlexibleAdView.setAdEventListener(new DomobAdEventListener() {

			@Override
			public void onDomobLeaveApplication(DomobAdView arg0) {

			}

			@Override
			public void onDomobAdReturned(DomobAdView arg0) {
				/**
				 * 这里是收到广告的回调，在这里，我们可以进行延迟显示或者其他处理。
				 */
			}

			@Override
			public void onDomobAdOverlayPresented(DomobAdView arg0) {
			}

			@Override
			public void onDomobAdOverlayDismissed(DomobAdView arg0) {
			}

			@Override
			public void onDomobAdFailed(DomobAdView arg0,
					DomobAdManager.ErrorCode arg1) {
				/**
				 * 这里是请求错误的回调，可能是无网络、无广告、请求太过频繁等原因。
				 */
			}

			@Override
			public void onDomobAdClicked(DomobAdView arg0) {
				/**
				 * 这里是点击广告的回调。
				 */
			}

			@Override
			public Context onDomobAdRequiresCurrentContext() {
				return MainActivity.this;
			}
		});

		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layout.addRule(RelativeLayout.CENTER_HORIZONTAL);

		mAdviewFlexibleAdView.setLayoutParams(layout);

		mAdContainer.addView(mAdviewFlexibleAdView);

		SurfaceView surfaceView = findViewById(R.id.surfaceview);
		// This local holder hides the static field of the same name. The static field is set only
		// later, in surfaceChanged.
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		lightButton = findViewById(R.id.imageView2);
		lightBeam = findViewById(R.id.imageView1);
		settingButton = findViewById(R.id.imageView4);
		seekBar = findViewById(R.id.sb);
		// soundHandler is handed to the thread. Any message it posts makes the torch images follow
		// the current color again.
		new RecordThread().start(soundHandler);
		lightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When off, the colored images are set first, then the torch is lit. isOpen is not
				// set here, because openFlashLight sets it only when it succeeds.
				if (!isOpen) {
					setFlashlightColor(FlashlightUtil.color);
					FlashlightUtil.openFlashLight();
				} else {
					lightButton.setImageDrawable(MainActivity.this.getResources()
							.getDrawable(R.drawable.normal));
					lightBeam.setImageDrawable(null);
					FlashlightUtil.closeFlashLight();
					isOpen = false;
				}
			}
		});
		settingButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					settingButton.setImageDrawable(MainActivity.this.getResources()
							.getDrawable(R.drawable.settingdown));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					settingButton.setImageDrawable(MainActivity.this.getResources()
							.getDrawable(R.drawable.setting));
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, MenuActivity.class);
					MainActivity.this.startActivity(intent);
					// Clearing the flag keeps onPause from switching the torch off while settings
					// is shown.
					MainActivity.this.isToClose = false;
					isAutoSound = false;
				} else {
					settingButton.setImageDrawable(MainActivity.this.getResources()
							.getDrawable(R.drawable.settingdown));
				}
				return true;
			}
		});

		// 获取系统当前亮度
		brightness = Settings.System.getInt(
				getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		seekBar.setMax(255);
		seekBar.setProgress(brightness);
		seekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(VerticalSeekBar v) {

			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar v) {

			}

			@Override
			public void onProgressChanged(VerticalSeekBar v, int progress,
					boolean fromUser) {
				// Progress is clamped to 22..233 before it becomes a window brightness fraction.
				// For example, 10 gives 22/255 ≈ 0.086 and the bar snaps to 22, 240 gives 233/255
				// ≈ 0.914, and 128 gives 128/255 ≈ 0.502.
				if (seekBar.getProgress() < 22) {
					setScreenBrightness(22f / 255f);
					seekBar.setProgress(22);
				} else if (seekBar.getProgress() > 233) {
					setScreenBrightness(233f / 255f);
					seekBar.setProgress(233);
				} else
					setScreenBrightness(seekBar.getProgress() / 255f);
				brightness = seekBar.getProgress();
			}
		});

		// The slider is shown only when the config's brightness flag is true.
		if (FlashlightUtil.brightness)
			seekBar.setVisibility(View.VISIBLE);
		else
			seekBar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		stopRecording();
		super.onDestroy();
	}

	/**
	 * Drops the runner reference and releases the shared camera without first setting the flash
	 * mode to off. The camera reference is nulled so that onStart or openFlashLight can open a new
	 * one.
	 */
	private void stopRecording() {
		runner = null;
		if (FlashlightUtil.camera != null) {
			FlashlightUtil.camera.stopPreview();
			FlashlightUtil.camera.release();
			FlashlightUtil.camera = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intent = new Intent();
			intent.setClass(this, MenuActivity.class);
			startActivity(intent);
			isAutoSound = false;
			isToClose = false;
			break;
		}
		return true;
	}

	/**
	 * 设置屏幕亮度
	 * 
	 * @param brightness
	 */
	private void setScreenBrightness(float brightness) {

		// The value is a 0..1 fraction for this window only, so the system brightness setting is
		// not changed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	/*
	 * 配置文件不存在或为空时写入默认配置
	 */
	public void createConfigFile() {
		FileOutputStream fout = null;
		String str = readConfig();
		try {
			// The default is written only when readConfig yields an empty string, which happens
			// when the file is missing, unreadable or empty. An existing config is never
			// overwritten.
			if (str == null || "".equals(str)) {
				File file = new File(fileName);
				file.mkdir();
				fout = this.openFileOutput(fileName, Context.MODE_PRIVATE);
				// The format is entries separated by ';', each one key:value. initProperties
				// parses exactly this format.
				String config = "autoLight:false;autoSound:false;color:white;brightness:false";

				byte[] bytes = config.getBytes();
				fout.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fout != null)
					fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void initProperties() {
		try {
			String str = readConfig();
			// For the default config this gives four entries, such as "autoLight:false" splitting
			// into key "autoLight" and value "false". An entry with no ':' throws on [1], and the
			// catch then stops parsing, leaving the later keys at their current values. An empty
			// config fails the same way on its first entry.
			String[] strs = str.split(";");
			for (int i = 0; i < strs.length; i++) {
				String value = strs[i].split(":")[1];
				if ("autoLight".equals(strs[i].split(":")[0])) {
					// Only the exact string "true" turns a flag on, so any other value turns it
					// off.
					if ("true".equals(value)) {
						FlashlightUtil.autoLight = true;
					} else
						FlashlightUtil.autoLight = false;
				} else if ("autoSound".equals(strs[i].split(":")[0])) {
					if ("true".equals(value))
						FlashlightUtil.autoSound = true;
					else
						FlashlightUtil.autoSound = false;
				} else if ("color".equals(strs[i].split(":")[0])) {
					// An unknown color is stored as is; setFlashlightColor then changes no images.
					FlashlightUtil.color = value;
				} else if ("brightness".equals(strs[i].split(":")[0])) {
					if ("true".equals(value))
						FlashlightUtil.brightness = true;
					else
						FlashlightUtil.brightness = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String readConfig() {
		String res = "";
		try {
			FileInputStream fin = this.openFileInput(fileName);
			// available() is taken as the whole file size, and a single read fills the buffer. Any
			// exception leaves res as the empty string.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {

		}
		return res;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			// The holder is stored here so openFlashLight can attach the camera preview to it.
			// With autoLight, the torch turns on as soon as the surface is ready.
			surfaceHolder = holder;
			if (FlashlightUtil.autoLight) {
				setFlashlightColor(FlashlightUtil.color);
				FlashlightUtil.openFlashLight();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Handler soundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, whatever its content, redraws the torch images in the configured
			// color.
			setFlashlightColor(FlashlightUtil.color);
		}
	};

	public void setFlashlightColor(String str) {
		// Each known color swaps both the button image and the beam image. A null or unknown
		// string matches no branch and leaves both images unchanged.
		if ("white".equals(str)) {
			lightButton.setImageDrawable(this.getResources()
					.getDrawable(R.drawable.downw));
			lightBeam.setImageDrawable(this.getResources().getDrawable(
					R.drawable.linew));
		} else if ("green".equals(str)) {
			lightButton.setImageDrawable(this.getResources()
					.getDrawable(R.drawable.downg));
			lightBeam.setImageDrawable(this.getResources().getDrawable(
					R.drawable.lineg));
		} else if ("blue".equals(str)) {
			lightButton.setImageDrawable(this.getResources()
					.getDrawable(R.drawable.downb));
			lightBeam.setImageDrawable(this.getResources().getDrawable(
					R.drawable.lineb));
		} else if ("red".equals(str)) {
			lightButton.setImageDrawable(this.getResources()
					.getDrawable(R.drawable.downr));
			lightBeam.setImageDrawable(this.getResources().getDrawable(
					R.drawable.liner));
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editText1:
			// The address is used only as a connectivity check: with no non-loopback address, a
			// toast is shown and the offer wall is not loaded.
			String ip = this.getLocalIpAddress();
			if (ip == null || "".equals(ip)) {
				showToast("请检查网络是否连接");
			} else {
				mDomobOfferWallManager
						.setAddWallListener(new DomobOfferWallManager.AddWallListener() {
							@Override
							public void onAddWallSucess() {
								showToast("load Sucess");
							}

							@Override
							public void onAddWallFailed(
									DomobOfferWallErrorInfo errorInfo) {
								showToast(errorInfo.toString());
							}

							@Override
							public void onAddWallClose() {
								showToast("close the OfferWall");
							}
						});

				mDomobOfferWallManager.loadOfferWall();// 加载积分墙

				break;
			}
		default:
			break;
		}
	}

	/**
	 * Posts to the UI thread through mContext, so it can be called from any thread once onCreate
	 * has set mContext.
	 */
	public void showToast(final String content) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home finishes the activity, back goes through the double-press exit, and every other key
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取本地IP地址
	 * 
	 * @return
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Returns the first non-loopback address on the first interface that has one,
					// which may be IPv4 or IPv6. It returns null if there is none or if listing
					// interfaces throws SocketException.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}

	/**
	 * The first back press arms exit for 2000 ms, after which mExitHandler clears the flag. A second
	 * press within that time goes to the home screen and ends the process.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// The delayed empty message reaches mExitHandler, which clears isExit and closes the
			// two-second window.
			mExitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}

	Handler mExitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onPause() {
		// closeFlashLight releases the camera and leaves the parameters with flash mode off, so
		// the next openFlashLight reapplies torch mode.
		if (isToClose) {
			FlashlightUtil.closeFlashLight();
		}
		isAutoSound = false;
		super.onPause();
	}

	@Override
	protected void onRestart() {

		// Relights the torch that was on before the activity was stopped, then re-arms isToClose
		// for the next pause.
		if (isOpen) {
			setFlashlightColor(FlashlightUtil.color);
			FlashlightUtil.openFlashLight();
		}
		isToClose = true;
		isAutoSound = FlashlightUtil.autoSound;
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens and previews the shared camera only when no instance is held, for example after
		// closeFlashLight or stopRecording released it. openFlashLight then reuses this instance.
		if (FlashlightUtil.camera == null) {
			FlashlightUtil.camera = Camera.open();
			FlashlightUtil.camera.startPreview();
		}
	}

}
