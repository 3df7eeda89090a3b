/*
 * Shows a four-digit PIN lock screen over a locked app, or over the Wi-Fi or Bluetooth switch, and
 * unlocks it by PIN or, when enabled, by fingerprint. Intent extras choose the target: with
 * wifiLock or btLock the radio is turned back on at unlock, otherwise the current package is
 * removed from the locked set of MyAppLockService or, with fromAccess, of
 * WindowChangeDetectingService before the activity finishes. Key presses build enteredPin,
 * updateDots mirrors its length in four toggles and checkPin compares it once four digits exist. A
 * wrong PIN shakes the dots, blocks input until the shake ends and counts a failed try; on the
 * configured count a camera is opened, auto-focused and its photo saved by a background task as an
 * intruder record. Preferences also control sound, vibration, background image or colour, ads and
 * an optional fake crash cover that hides the keypad until it is swiped away.
 */
package com.obremex.secretlock.calculator.applock;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.PatternLock.FingerprintHelper;
import com.obremex.secretlock.calculatorvault.photovideo.hider.ResetActivity;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Marks the class for API 23, where FingerprintManager and KeyGenParameterSpec exist; the
 * annotation only affects lint checks and does not stop the code from running on older devices.
 */
@TargetApi(Build.VERSION_CODES.M)
public class AppLockActivity extends Activity {

	/**
	 * Set from intent extras in onCreate; when either is true the screen guards that radio rather
	 * than an app, so unlocking turns the radio back on and leaves the services' locked-package
	 * sets untouched.
	 */
	boolean wifiLock, btLock;
	/**
	 * Chooses which service's currentPackage and lockedPackages describe the guarded app:
	 * WindowChangeDetectingService when true, MyAppLockService otherwise.
	 */
	boolean fromAccess;
	RelativeLayout rootLayout;
	Animation shakeAnimation;
	String selfieDirectory;
	/**
	 * Counts wrong four-digit entries during this activity instance; maybeCaptureSelfie compares
	 * it with maxTryCount.
	 */
	private int tryCounter;
	/**
	 * Read from the "tryCount" preference with default 1, so by default the first wrong PIN
	 * triggers the photo.
	 */
	int maxTryCount;
	CameraPreview cameraPreview;
	/**
	 * Degrees computed when the camera opens; SavePhotoTask rotates the saved photo by this angle.
	 */
	int cameraRotation;
	/**
	 * From the "isMute" preference with default true; only when it is false is the system stream
	 * muted before the photo and unmuted after saving.
	 */
	boolean isMuted;
	SharedPreferences prefs;
	private AdView adView;
	int clickSoundId;
	SoundPool soundPool;
	/**
	 * Ratio of current to maximum music volume, used as both left and right volume for the click
	 * sound; for example 6 of 15 gives 0.4.
	 */
	float volumeLevel;
	Vibrator vibrator;
	Bitmap backgroundBitmap;

	/**
	 * Digits typed so far; it drives updateDots and checkPin and is reset to empty after a wrong
	 * entry.
	 */
	String enteredPin = "";
	/**
	 * Holds the same digits one per element, kept in step with enteredPin on every digit key and
	 * delete.
	 */
	ArrayList<String> enteredPinList = new ArrayList<>();
	LinearLayout dotsLayout;
	ToggleButton dot1, dot2, dot3, dot4;
	/**
	 * From the "password" preference; checkPin compares the full four-digit entry with it using
	 * equals.
	 */
	String correctPin;
	SharedPreferences.Editor prefsEditor;
	boolean soundEnabled, vibrateOnKey;
	/**
	 * Stream of the last keypad click, stopped in onDestroy before the pool is released.
	 */
	int clickStreamId;
	private FingerprintManager fingerprintManager;
	private KeyguardManager keyguardManager;
	private KeyStore keyStore;
	private KeyGenerator keyGenerator;
	private Cipher cipher;
	private FingerprintManager.CryptoObject cryptoObject;
	FingerprintHelper fingerprintHelper;
	private int screenWidth;
	private int screenHeight;
	/**
	 * True from a wrong entry until the shake animation ends, so taps during the shake add no
	 * digits.
	 */
	private boolean inputBlocked;
	/**
	 * Minimum rightward travel in pixels that dismisses the fake cover; set after layout by
	 * FakeCoverSizer and raised to 200 by the touch listener when below 50.
	 */
	private int swipeThreshold;
	/**
	 * Shared by SwipeDismissTouchListener between the press and release events of one gesture.
	 */
	protected int touchDownX;
	protected int touchUpX;
	Camera camera;
	/**
	 * Set by SoundLoadListener; both click listeners play the click only once it is true.
	 */
	boolean soundLoaded;

	/**
	 * Plays a circular reveal that shrinks to radius 0 around the bottom centre of the view,
	 * starting at the larger of its width and height so the circle first covers the whole view.
	 * The view is hidden before the animation starts; both the end and the cancel callbacks finish
	 * the activity with no transition.
	 */
	private void revealHide(final View view) {
		Animator anim = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight(), Math.max(view.getWidth(), view.getHeight()), 0);
		anim.setInterpolator(new OvershootInterpolator());
		anim.setDuration(500);
		view.setVisibility(View.GONE);
		anim.start();

		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				rootLayout.setVisibility(View.GONE);
				// Only app locks touch a locked-package set here; radio locks just finish.
				if (!wifiLock && !btLock) {
					if (!fromAccess) {
						if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
							MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
						}
					} else {
						WindowChangeDetectingService.lockedPackages.remove(WindowChangeDetectingService.currentPackage);
					}
				}
				finish();
				overridePendingTransition(0, 0);

			}

			@Override
			public void onAnimationCancel(Animator animator) {
				rootLayout.setVisibility(View.VISIBLE);
				if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
					if (!wifiLock && !btLock) {
						MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
					}

				}
				finish();
				overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});
	}

	/**
	 * Called after every key press and delete, after updateDots. Any entry that is not exactly
	 * four characters returns early, so shorter entries and deletes only give the optional 40 ms
	 * vibration; with four digits the entry either unlocks or is cleared and counted as a failed
	 * try.
	 */
	private void checkPin() {
		if (vibrateOnKey) {
			vibrator.vibrate(40);
		}

		if (enteredPin.length() != 4) {
			return;
		}

		// A match re-enables the locked radio if there is one, committing the cleared disabled
		// flag first; if enabling throws, only a toast is shown and the unlock still goes on.
		if (enteredPin.equals(correctPin)) {
			try {
				if (wifiLock) {
					prefsEditor.putBoolean("wifiDisabled", false);
					prefsEditor.commit();
					WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					wifi.setWifiEnabled(true);
				} else if (btLock) {
					prefsEditor.putBoolean("btDisabled", false);
					prefsEditor.commit();
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					adapter.enable();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "not able to start " + (wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
			}
			// Radio locks just finish; app locks first remove the current package from the locked
			// set of the service chosen by fromAccess, then finish with the fade-out animation.
			if (wifiLock || btLock) {
				finish();
				overridePendingTransition(0, R.anim.lock_fade_out);
			} else if (fromAccess) {
				WindowChangeDetectingService.lockedPackages.remove(WindowChangeDetectingService.currentPackage);
				finish();
				overridePendingTransition(0, R.anim.lock_fade_out);
			} else if (MyAppLockService.currentPackage != null && MyAppLockService.lockedPackages != null) {
				MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
				finish();
				overridePendingTransition(0, R.anim.lock_fade_out);
			}
		} else {
			// The entry is cleared here, but the dots keep showing four until
			// ShakeAnimationListener calls updateDots when the shake ends, and inputBlocked stops
			// new digits until then.
			enteredPin = "";
			inputBlocked = true;
			enteredPinList.clear();
			dotsLayout.startAnimation(shakeAnimation);
			vibrator.vibrate(300);
			maybeCaptureSelfie();
		}
	}

	/**
	 * Fingerprint unlock path: re-enables the locked radio as checkPin does, then hides the screen
	 * with revealHide. The call is posted to rootLayout so it runs later on the UI thread; if the
	 * reveal throws, the fallback releases the app and finishes with the fade-out instead.
	 */
	private void unlockAndFinish() {
		try {
			if (wifiLock) {
				prefsEditor.putBoolean("wifiDisabled", false);
				prefsEditor.commit();
				WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				wifi.setWifiEnabled(true);
			} else if (btLock) {
				prefsEditor.putBoolean("btDisabled", false);
				prefsEditor.commit();
				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				adapter.enable();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "not able to start " + (wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_SHORT).show();
		}
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				try {
					revealHide(rootLayout);
				}catch (Exception e){
					if (!wifiLock && !btLock) {
						if(fromAccess){
							WindowChangeDetectingService.lockedPackages.remove(WindowChangeDetectingService.currentPackage);
						}else if(MyAppLockService.currentPackage!=null && MyAppLockService.lockedPackages!=null){
							MyAppLockService.lockedPackages.remove(MyAppLockService.currentPackage);
						}
					}
					finish();
					overridePendingTransition(0, R.anim.lock_fade_out);
				}
			}
		});
	}

	/**
	 * Returns a new filtered bitmap of the source drawn through a rotation matrix; for 90 or 270
	 * degrees width and height swap, so 1600x1200 becomes 1200x1600.
	 */
	public static Bitmap rotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Created at field initialisation; keypadListener is one instance shared by all ten digit keys
	 * and the delete key.
	 */
	View.OnClickListener keypadListener = new KeypadClickListener();
	View.OnClickListener forgetListener = new ForgotPinListener();
	Camera.AutoFocusCallback autoFocusCallback = new AutoFocusListener();
	Camera.ShutterCallback shutterCallback = new ShutterSoundCallback();

	/**
	 * Lights the first n of the four dots for an entry of length n. Lengths 0 to 3 break out of
	 * the switch and reach the last line that clears dot4; length 4 returns after lighting all
	 * four, and any longer length returns leaving the dots as they were.
	 */
	void updateDots() {
		switch (enteredPin.length()) {
			case 0: {
				dot1.setChecked(false);
				dot2.setChecked(false);
				dot3.setChecked(false);
				break;
			}
			case 1:
				dot1.setChecked(true);
				dot2.setChecked(false);
				dot3.setChecked(false);
				break;
			case 2:
				dot1.setChecked(true);
				dot2.setChecked(true);
				dot3.setChecked(false);
				break;
			case 3:
				dot1.setChecked(true);
				dot2.setChecked(true);
				dot3.setChecked(true);
				break;
			case 4:
				dot4.setChecked(true);
				dot1.setChecked(true);
				dot2.setChecked(true);
				dot3.setChecked(true);
				return;
			default:
				return;
		}

		dot4.setChecked(false);
	}

	Camera.PictureCallback pictureCallback = new PhotoCaptureCallback();

	/**
	 * Counts a failed try and acts only on the try whose count equals maxTryCount, so later
	 * failures in the same activity do not reach it again. With the "isSelfie" preference, default
	 * true, it inflates the camera stub, adds a CameraPreview to flMain and opens a camera if none
	 * is held yet; any setup error is swallowed and the delayed step still runs.
	 */
	public void maybeCaptureSelfie() {
		tryCounter++;
		if (tryCounter == maxTryCount) {
			boolean isSelfie = prefs.getBoolean("isSelfie", true);
			if (isSelfie) {
				try {
					FrameLayout frame = (FrameLayout) findViewById(R.id.flMain);
					View cameraLayout = ((ViewStub) findViewById(R.id.viewStub1)).inflate();
					cameraPreview = new CameraPreview(this, (SurfaceView) cameraLayout.findViewById(R.id.KutCameraFragment));
					frame.addView(cameraPreview);
					cameraPreview.setKeepScreenOn(true);
					int cameraId = 0;
					if (camera == null) {
						// Uses camera index 1 when the device reports at least two cameras,
						// otherwise index 0; CameraErrorListener keeps this index to reopen the
						// same camera.
						cameraId = Camera.getNumberOfCameras() < 2 ? 0 : 1;
						camera = Camera.open(cameraId);
						Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
						Camera.getCameraInfo(cameraId, cameraInfo);
						// Combines the sensor's mounting angle with the display's rotation in degrees.
						// Adding 360 before the modulo keeps the result in 0..359. For example,
						// 270 - 90 + 360 gives 540, and 540 % 360 = 180.
						int rotation = (cameraInfo.orientation - getWindowManager().getDefaultDisplay().getRotation() * 90 + 360) % 360;
						cameraRotation = rotation;
						camera.startPreview();
						camera.setErrorCallback(new CameraErrorListener(cameraId));
					}
					if (camera != null) {
						cameraPreview.setCamera(camera);
					}


				} catch (Exception e) {
				}

				Handler handler = new Handler();
				// After one second the system stream is muted unless isMuted is true, then
				// autofocus starts; AutoFocusListener takes the picture once focus reports and
				// SavePhotoTask unmutes after saving. If camera is still null, autoFocusCamera
				// throws and the catch ends the attempt.
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							if (!isMuted) {
								AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
								audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
							}
						} catch (Exception e) {
						}
						try{
							autoFocusCamera();
						}catch (Exception e){}
					}
				}, 1000);
			}

		}
	}

	/**
	 * Builds an AES/CBC/PKCS7 cipher and initialises it for encryption with the key createKey
	 * stored under the same alias. A missing algorithm or padding becomes a RuntimeException,
	 * while any failure loading the store or initialising the cipher shows a toast and returns
	 * false, which leaves fingerprint unlock off for this screen.
	 */
	public boolean initCipher() {
		try {
			cipher = Cipher.getInstance(
					KeyProperties.KEY_ALGORITHM_AES + "/"
							+ KeyProperties.BLOCK_MODE_CBC + "/"
							+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
		} catch (NoSuchAlgorithmException |
				NoSuchPaddingException e) {
			throw new RuntimeException("Failed to get Cipher", e);
		}

		try {
			// The store has to be loaded before getKey can read the alias; the AndroidKeyStore is
			// loaded with no parameters.
			keyStore.load(null);
			SecretKey key = (SecretKey) keyStore.getKey("wpcustomize_key",
					null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return true;
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Failed to init Cipher", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Builder-based pool for API 21 and above, allowing up to six simultaneous streams.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void initSoundPool() {
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();

		soundPool = new SoundPool.Builder()
				.setAudioAttributes(attributes)
				.setMaxStreams(6)
				.build();
	}

	/**
	 * Pool for devices below API 21 through the older constructor: up to ten streams on the music
	 * stream with quality argument 0.
	 */
	protected void initLegacySoundPool() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Request 999 is the background picker started from the theme icon; on OK the image is reread
	 * from lock_bg.jpg in the app files directory. If the read fails, backgroundBitmap keeps its
	 * earlier value and that is shown again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 999 && resultCode == RESULT_OK) {
			File file = new File(this.getFilesDir() + "/lock_bg.jpg");
			ImageView backgroundView = (ImageView) findViewById(R.id.imageView5);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try {
				FileInputStream in = new FileInputStream(file);
				backgroundBitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			backgroundView.setImageBitmap(backgroundBitmap);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back sends the user to the home screen with a new-task intent instead of returning to the
	 * guarded app, then the default handling finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		Intent showMain = new Intent(Intent.ACTION_MAIN);
		showMain.addCategory(Intent.CATEGORY_HOME);
		showMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(showMain);

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		isMuted = prefs.getBoolean("isMute", true);

		// Ads load only when "hideAd" is false; the ad container becomes visible only after
		// AdLoadListener reports a loaded ad.
		boolean hideAd = prefs.getBoolean("hideAd", true);
		if (!hideAd) {
			this.adView = (AdView) findViewById(R.id.adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest);
			adView.setAdListener(new AdLoadListener());
		}
		// The typeface is stored in a static field of AppLockUtils, so it stays set for any other
		// code that reads that field.
		AppLockUtils.typeface = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
		wifiLock = getIntent().getBooleanExtra("wifiLock", false);
		btLock = getIntent().getBooleanExtra("btLock", false);
		fromAccess = getIntent().getBooleanExtra("fromAccess", false);
		selfieDirectory = this.getFilesDir() + "/selfieVault/";

		maxTryCount = prefs.getInt("tryCount", 1);
		rootLayout = (RelativeLayout) findViewById(R.id.rll_main);
		// The icon task reads wifiLock, btLock and fromAccess, so those extras have to be read
		// before it starts.
		new AppIconLoader().execute();

		((TextView) findViewById(R.id.textView1)).setTypeface(AppLockUtils.typeface);
		((TextView) findViewById(R.id.textView2)).setTypeface(AppLockUtils.typeface);
		((TextView) findViewById(R.id.textView3)).setTypeface(AppLockUtils.typeface);
		((TextView) findViewById(R.id.textView4)).setTypeface(AppLockUtils.typeface);
		((TextView) findViewById(R.id.textView5)).setTypeface(AppLockUtils.typeface);
		((TextView) findViewById(R.id.textView6)).setTypeface(AppLockUtils.typeface);
		((TextView) findViewById(R.id.textView7)).setTypeface(AppLockUtils.typeface);
		((TextView) findViewById(R.id.textView8)).setTypeface(AppLockUtils.typeface);
		((TextView) findViewById(R.id.textView9)).setTypeface(AppLockUtils.typeface);
		((TextView) findViewById(R.id.textView0)).setTypeface(AppLockUtils.typeface);
		dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);

		// If lock_bg.jpg is missing the exception is only printed and the view gets whatever
		// backgroundBitmap holds, null on a first creation.
		String bgPath = getFilesDir() + "/lock_bg.jpg";
		ImageView backgroundView = (ImageView) findViewById(R.id.imageView5);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {
			FileInputStream in = new FileInputStream(bgPath);
			backgroundBitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		backgroundView.setImageBitmap(backgroundBitmap);
		SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Boolean useColor = defaultPrefs.getBoolean("clr1", false);
		int color = defaultPrefs.getInt("clr", 0x000000);
		// With "clr1" set, the chosen colour replaces the image; the default colour value 0x000000
		// has an alpha of 0.
		if (useColor) {
			ImageView colorBackgroundView = (ImageView) findViewById(R.id.imageView5);
			colorBackgroundView.setImageBitmap(null);
			colorBackgroundView.setBackgroundColor(color);
		}

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			initLegacySoundPool();
		} else {
			initSoundPool();
		}
		// The listener is set before load so the completion for the click sound is seen; until
		// then soundLoaded stays false and keys are silent.
		soundPool.setOnLoadCompleteListener(new SoundLoadListener());
		clickSoundId = soundPool.load(this, R.raw.click, 1);


		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumeLevel = actualVolume / maxVolume;

		correctPin = prefs.getString("password", "176");
		soundEnabled = prefs.getBoolean("sound_flag_app", true);
		vibrateOnKey = prefs.getBoolean("vib_flag_app", false);

		// One editor is shared by every later write in this activity and its inner classes, each
		// followed by commit.
		prefsEditor = prefs.edit();
		findViewById(R.id.rForget).setOnClickListener(forgetListener);
		findViewById(R.id.rDelete).setOnClickListener(keypadListener);
		findViewById(R.id.r0).setOnClickListener(keypadListener);
		findViewById(R.id.r1).setOnClickListener(keypadListener);
		findViewById(R.id.r2).setOnClickListener(keypadListener);
		findViewById(R.id.r3).setOnClickListener(keypadListener);
		findViewById(R.id.r4).setOnClickListener(keypadListener);
		findViewById(R.id.r5).setOnClickListener(keypadListener);
		findViewById(R.id.r6).setOnClickListener(keypadListener);
		findViewById(R.id.r7).setOnClickListener(keypadListener);
		findViewById(R.id.r8).setOnClickListener(keypadListener);
		findViewById(R.id.r9).setOnClickListener(keypadListener);
		// Each key gets its own FadeTouchListener instance, in addition to the shared click
		// listener.
		findViewById(R.id.r0).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.r1).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.r2).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.r3).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.r4).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.r5).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.r6).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.r7).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.r8).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.r9).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.rForget).setOnTouchListener(new FadeTouchListener(getApplicationContext()));
		findViewById(R.id.rDelete).setOnTouchListener(new FadeTouchListener(getApplicationContext()));

		dot1 = (ToggleButton) findViewById(R.id.imageView1);
		dot2 = (ToggleButton) findViewById(R.id.imageView2);
		dot3 = (ToggleButton) findViewById(R.id.imageView3);
		dot4 = (ToggleButton) findViewById(R.id.imageView4);

		shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
		// When the shake ends, ShakeAnimationListener clears the dots and lifts inputBlocked.
		shakeAnimation.setAnimationListener(new ShakeAnimationListener());

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Screen size is kept for SavePhotoTask, which passes the width and the height less 100
		// pixels to AppLockUtils.calculateInSampleSize.
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		boolean isFinger = prefs.getBoolean("isFinger", false);
		// Fingerprint unlock needs hardware, a secure keyguard and an enrolled finger; missing
		// hardware only shows a toast and setup goes on without fingerprint.
		if (isFinger) {
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
			if (!fingerprintManager.isHardwareDetected()) {
				Toast toast = Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG);
				toast.show();
			} else {
				// Without a secure keyguard or an enrolled fingerprint the user is told so. That return
				// also skips the fake-cover setup and the theme button listener below.
				if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
					Toast.makeText(this,
							"Register at least one fingerprint in Settings",
							Toast.LENGTH_LONG).show();
					return;
				}
				// A key is generated under the alias on each creation of this screen, then the
				// cipher is bound to it; the helper starts listening only if that succeeds.
				createKey();
				boolean supported = initCipher();
				if (supported) {
					cryptoObject = new FingerprintManager.CryptoObject(cipher);
					fingerprintHelper = new FingerprintHelper(this);
					fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintResultListener());
					// The scanner hint is shown once, on the first fingerprint-enabled lock
					// screen, and the flag is committed right away.
					boolean isFirstTimeFinger = prefs.getBoolean("isFirstTimeFinger", true);
					if (isFirstTimeFinger) {
						prefsEditor.putBoolean("isFirstTimeFinger", false);
						prefsEditor.commit();
						Toast toast = Toast.makeText(getApplicationContext(), "Touch the fingerprint scanner to unlock", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}

		}
		boolean isFakeCover = prefs.getBoolean("isFakeCover", false);
		// The fake cover shows a crash-style message naming the radio, the guarded app's label, or
		// "App" if the package is not found.
		if (isFakeCover) {
			String appname;
			View fakeCover = ((ViewStub) findViewById(R.id.stub1)).inflate();
			if (wifiLock) {
				appname = "Wifi";
			} else if (btLock) {
				appname = "Bluetooth";
			} else {
				appname = "App";
				try {
					ApplicationInfo applicationInformation = getPackageManager().
							getApplicationInfo(fromAccess ? WindowChangeDetectingService.currentPackage :
									MyAppLockService.currentPackage, 0);

					appname = applicationInformation.loadLabel(getPackageManager()) + "";
				} catch (PackageManager.NameNotFoundException e) {

				}

			}
			((TextView) fakeCover.findViewById(R.id.textView1)).
					setText("Unfortunately, " + appname + " has stopped");

			FrameLayout fakeCoverHolder = (FrameLayout) fakeCover.findViewById(R.id.fra);
			// Posted so FakeCoverSizer reads the holder width after layout has measured it.
			fakeCoverHolder.post(new FakeCoverSizer(fakeCoverHolder));
			fakeCoverHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first tap shows a hint about swiping and clears the "isFirstFake" flag;
					// each later tap goes home through onBackPressed.
					boolean isFirstTimeFake = prefs.getBoolean("isFirstFake", true);
					if (isFirstTimeFake) {
						Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_SHORT).show();
						prefsEditor.putBoolean("isFirstFake", false);
						prefsEditor.commit();
					} else {
						onBackPressed();
					}
				}
			});
			// SwipeDismissTouchListener consumes long enough rightward swipes, so those do not
			// also reach the click listener as taps.
			fakeCoverHolder.setOnTouchListener(new SwipeDismissTouchListener(fakeCover));
		}
		findViewById(R.id.rlThemeIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), BackGroundsActivity.class);
				i.putExtra("fromLock", true);
				// Request code 999 is matched in onActivityResult to reload the new background.
				startActivityForResult(i, 999);
			}
		});

	}

	/**
	 * Frees the sound pool, ad and camera; camera is set to null after release so nothing later
	 * reuses the released object.
	 */
	@Override
	protected void onDestroy() {
		if (soundPool != null) {
			soundPool.autoPause();
			soundPool.stop(clickStreamId);
			soundPool.release();
		}
		if (adView != null) {
			adView.destroy();
		}
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			System.gc();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops fingerprint listening while the screen is not in front, only when the helper holds
		// a cancellation signal.
		if (fingerprintHelper != null)
			if (fingerprintHelper.cancellationSignal != null) {
				fingerprintHelper.stopListening();
			}
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Restarts fingerprint listening with the same crypto object after a pause; the listener does
	 * what FingerprintResultListener does, unlocking on success and vibrating 200 ms on failure.
	 */
	@Override
	protected void onResume() {
		overridePendingTransition(0, 0);
		if (fingerprintHelper != null) {
			if (fingerprintHelper.cancellationSignal != null) {
				fingerprintHelper.reset();
				fingerprintHelper.startListening(fingerprintManager, cryptoObject, new FingerprintHelper.FingerprintListener() {
					@Override
					public void onSuccess() {
						unlockAndFinish();
					}

					@Override
					public void onFailure() {
						vibrator.vibrate(200);
					}
				});
			}
		}
		super.onResume();
	}



	/**
	 * Generates an AES key in the AndroidKeyStore under the alias initCipher reads, for CBC with
	 * PKCS7 padding and with user authentication required before use. A failure getting the store
	 * is only printed, leaving keyStore null; algorithm, provider or parameter failures are
	 * rethrown as RuntimeException.
	 */
	protected void createKey() {
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			keyGenerator = KeyGenerator.getInstance(
					KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			try {
				try {
					keyStore.load(null);
				} catch (CertificateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				keyGenerator.init(new KeyGenParameterSpec.Builder(
						"wpcustomize_key",
						KeyProperties.PURPOSE_ENCRYPT |
								KeyProperties.PURPOSE_DECRYPT)
						.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
						.setUserAuthenticationRequired(true)
						.setEncryptionPaddings(
								KeyProperties.ENCRYPTION_PADDING_PKCS7)
						.build());
				keyGenerator.generateKey();
			} catch (InvalidAlgorithmParameterException exception) {
				throw new RuntimeException(exception);
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(
					"Failed to get KeyGenerator instance", e);
		} catch (NoSuchProviderException e) {
			throw new RuntimeException(
					"Failed to get KeyGenerator instance", e);
		}
	}

	/**
	 * Needs the camera opened by maybeCaptureSelfie; AutoFocusListener takes the picture whether
	 * or not focus succeeded.
	 */
	public void autoFocusCamera() {
		this.camera.autoFocus(autoFocusCallback);
	}

	/**
	 * Plays the click if it is loaded and enabled, then opens ResetActivity with isFromReset set;
	 * this activity is not finished and stays underneath.
	 */
	class ForgotPinListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (soundLoaded) {
				if (soundEnabled)
					try {
						soundPool.play(clickSoundId, volumeLevel, volumeLevel, 1, 0, 1f);
					} catch (Exception e) {
					}
			}
			Intent intent = new Intent(getApplicationContext(),ResetActivity.class);
			intent.putExtra("isFromReset",true);
			startActivity(intent);
		}
	}

	/**
	 * Each digit key appends its digit to both enteredPin and enteredPinList and delete removes
	 * the last of each; taps are ignored while inputBlocked. After any accepted tap the click
	 * plays if loaded and enabled, the dots update and checkPin runs, in that order.
	 */
	class KeypadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!inputBlocked) {
				switch (v.getId()) {


					case R.id.r0: {
						enteredPin += "0";
						enteredPinList.add("0");
						break;
					}
					case R.id.r1:
						enteredPinList.add("1");
						enteredPin += "1";
						break;
					case R.id.r2:
						enteredPinList.add("2");
						enteredPin += "2";
						break;
					case R.id.r3:
						enteredPinList.add("3");
						enteredPin += "3";
						break;
					case R.id.r4:
						enteredPinList.add("4");
						enteredPin += "4";
						break;
					case R.id.r5:
						enteredPinList.add("5");
						enteredPin += "5";
						break;
					case R.id.r6:
						enteredPinList.add("6");
						enteredPin += "6";
						break;
					case R.id.r7:
						enteredPinList.add("7");
						enteredPin += "7";
						break;
					case R.id.r8:
						enteredPinList.add("8");
						enteredPin += "8";
						break;
					case R.id.r9:
						enteredPinList.add("9");
						enteredPin += "9";
						break;
					case R.id.rDelete:
						// The pattern .$ matches only the last character, so 123 becomes 12 and an
						// empty entry stays empty.
						enteredPin = enteredPin.replaceFirst(".$", "");
						if (!enteredPinList.isEmpty()) {
							enteredPinList.remove(enteredPinList.size() - 1);
						}

						break;
				}
				if (soundLoaded) {
					if (soundEnabled)
						try {
							clickStreamId = soundPool.play(clickSoundId, volumeLevel, volumeLevel, 1, 0, 1f);
						} catch (Exception e) {
						}
				}
				updateDots();
				checkPin();
			}
		}
	}

	class ShutterSoundCallback implements Camera.ShutterCallback {

		@Override
		public void onShutter() {
		}
	}

	/**
	 * The pool loads only the click sound, so any completion marks it ready; the status argument
	 * is not checked.
	 */
	class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			soundLoaded = true;
		}
	}

	/**
	 * The picture is taken whether focus succeeded or not, and errors from takePicture are
	 * ignored.
	 */
	class AutoFocusListener implements Camera.AutoFocusCallback {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			try {
				camera.takePicture(shutterCallback, null, pictureCallback);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Receives the captured JPEG bytes and hands them to SavePhotoTask so file and bitmap work
	 * runs off the UI thread.
	 */
	class PhotoCaptureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			new SavePhotoTask(data).execute();
		}

		/**
		 * Saves one intruder photo under selfieDirectory named by capture time, adds an
		 * IntruderRecordLoader record for it with the guarded item's name and sets the "isNew"
		 * preference. The raw bytes are written first and then replaced by a downscaled, rotated
		 * JPEG at quality 90; the catch branches attempt the same re-encode when the first write
		 * fails.
		 */
		class SavePhotoTask extends AsyncTask<Void, Void, Void> {
			final private byte[] photoData;

			SavePhotoTask(byte[] photoData) {
				this.photoData = photoData;
			}

			@Override
			protected Void doInBackground(Void... voids) {
				// Name passed to saveRecord when no branch below replaces it.
				String appname = "Bluetooth";
				File folder = new File(selfieDirectory);
				// Creates the folder and any missing parents on the first photo.
				if (!folder.exists()) {
					folder.mkdirs();
				}
				// Underscores in the time keep colons out of the file name.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
				Calendar calendar = Calendar.getInstance();
				String timestamp = dateFormat.format(calendar.getTime());
				String photoPath = selfieDirectory + timestamp + ".jpg";
				Bitmap bitmap=null;
				IntruderRecordLoader recordLoader;
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(photoPath);
					try {
						fos.write(photoData);
						fos.close();
						fos.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						Bitmap bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
						options.inSampleSize = AppLockUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
						options.inJustDecodeBounds = false;
						options.inPurgeable = true;
						options.inInputShareable = true;
						bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);

						bitmap = rotateBitmap(bmp, cameraRotation);

						fos = new FileOutputStream(photoPath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.close();
						fos.flush();
						recordLoader = new IntruderRecordLoader(getApplicationContext());
						String appName;
						if (wifiLock) {
							appName = "Wifi";
						} else if (!btLock) {
							appName = "Bluetooth";
						} else {
							appName = "app lock";
							try {
								ApplicationInfo applicationInformation = getPackageManager().
										getApplicationInfo(fromAccess ? MyAppLockService.currentPackage :
												WindowChangeDetectingService.currentPackage, 0);
								appName = applicationInformation.loadLabel(getPackageManager()) + "";
							} catch (PackageManager.NameNotFoundException e2) {
							}
						}
						recordLoader.saveRecord(photoPath, timestamp, appName);
						prefsEditor.putBoolean("isNew", true);
						prefsEditor.commit();
						bitmap.recycle();
						return null;
					} catch (IOException e) {
						e.printStackTrace();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						Bitmap bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
						options.inSampleSize = AppLockUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
						options.inJustDecodeBounds = false;
						options.inPurgeable = true;
						options.inInputShareable = true;
						bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);

						bitmap = rotateBitmap(bmp, cameraRotation);

						fos = new FileOutputStream(photoPath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
						fos.close();
						fos.flush();
						recordLoader = new IntruderRecordLoader(getApplicationContext());
						String appName;
						if (wifiLock) {
							appName = "Wifi";
						} else if (btLock) {
							appName = "Bluetooth";
						} else {
							try {
								ApplicationInfo applicationInformation = getPackageManager().
										getApplicationInfo(fromAccess ? WindowChangeDetectingService.currentPackage :
												MyAppLockService.currentPackage, 0);
								appName = applicationInformation.loadLabel(getPackageManager()) + "";
							} catch (PackageManager.NameNotFoundException e2) {
								e2.printStackTrace();
								appName = null;
							}
						}
						recordLoader.saveRecord(photoPath, timestamp, appName);
						prefsEditor.putBoolean("isNew", true);
						prefsEditor.commit();
						bitmap.recycle();
						return null;
					}

					// The raw capture was written; re-encode it downscaled and rotated.
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode only fills in the image dimensions; the second decodes with
					// the sample size derived from them and the screen size.
					options.inJustDecodeBounds = true;
					Bitmap bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
					options.inSampleSize = AppLockUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);

					// If rotation throws, the unrotated bitmap is saved instead.
					try{
					bitmap = rotateBitmap(bmp, cameraRotation);}
					catch (Exception e1){
						bitmap=bmp;
					}


					FileOutputStream fos1 = null;
					try {
						// Overwrites the raw file at the same path with the re-encoded JPEG.
						fos1 = new FileOutputStream(photoPath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos1);
						fos1.close();
						fos1.flush();
						recordLoader = new IntruderRecordLoader(getApplicationContext());
						if (wifiLock) {
							appname = "Wifi";
						} else if (!btLock) {
							try {
								ApplicationInfo applicationInformation = getPackageManager().
										getApplicationInfo(fromAccess ? WindowChangeDetectingService.currentPackage :
												MyAppLockService.currentPackage, 0);
								appname = applicationInformation.loadLabel(getPackageManager()) + "";
							} catch (PackageManager.NameNotFoundException e2) {
								e2.printStackTrace();
								appname = null;
							}
						}
						recordLoader.saveRecord(photoPath, timestamp, appname);
						prefsEditor.putBoolean("isNew", true);
						prefsEditor.commit();
						bitmap.recycle();
						return null;
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						return null;
					} catch (Exception e2) {
						e2.printStackTrace();
						return null;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					Bitmap bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
					options.inSampleSize = AppLockUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);

					bitmap = rotateBitmap(bmp, cameraRotation);


					try {
						fos = new FileOutputStream(photoPath);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						fos.flush();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					recordLoader = new IntruderRecordLoader(getApplicationContext());
					if (wifiLock) {
						appname = "Wifi";
					} else if (btLock) {
						try {
							ApplicationInfo applicationInformation = getPackageManager().
									getApplicationInfo(fromAccess ? MyAppLockService.currentPackage :
											WindowChangeDetectingService.currentPackage, 0);
							appname = applicationInformation.loadLabel(getPackageManager()) + "";
						} catch (PackageManager.NameNotFoundException e2) {
							e2.printStackTrace();
							appname = null;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					Bitmap bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
					options.inSampleSize = AppLockUtils.calculateInSampleSize(options, screenWidth, screenHeight - 100);
					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					bmp = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);

					bitmap = rotateBitmap(bmp, cameraRotation);


					try {
						fos = new FileOutputStream(photoPath);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					try {
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					try {
						fos.flush();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					recordLoader = new IntruderRecordLoader(getApplicationContext());
					if (wifiLock) {
						appname = "Wifi";
					} else if (!btLock) {
						try {
							ApplicationInfo applicationInformation = getPackageManager().
									getApplicationInfo(fromAccess ? WindowChangeDetectingService.currentPackage :
											MyAppLockService.currentPackage, 0);
							appname = applicationInformation.loadLabel(getPackageManager()) + "";
						} catch (PackageManager.NameNotFoundException e2) {
							e2.printStackTrace();
							appname = null;
						}
					}
				}
				// Shared end of both outer catch branches: records the photo and flags new
				// intruder data.
				recordLoader.saveRecord(photoPath, timestamp, appname);
				prefsEditor.putBoolean("isNew", true);
				prefsEditor.commit();
				bitmap.recycle();
				return null;
			}

			/**
			 * Undoes the mute applied before autofocus, under the same isMuted condition.
			 */
			@Override
			protected void onPostExecute(Void aVoid) {
				if (!isMuted) {
					try {
						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Picks the icon off the UI thread: a bundled drawable for radio locks, otherwise the guarded
	 * package's icon, with its label posted to the UI thread through LabelUpdater. An unknown
	 * package yields null and leaves the icon and label as they are.
	 */
	private class AppIconLoader extends AsyncTask<Void, Void, Drawable> {
		protected Drawable doInBackground(Void... params) {
			if (wifiLock) {
				return getResources().getDrawable(R.drawable.wifi);
			} else if (btLock) {
				return getResources().getDrawable(R.drawable.bluetooth);
			} else {
				try {
					ApplicationInfo applicationInformation = getPackageManager().
							getApplicationInfo(fromAccess ? WindowChangeDetectingService.currentPackage :
									MyAppLockService.currentPackage, 0);
					runOnUiThread(new LabelUpdater(applicationInformation));
					return applicationInformation.loadIcon(getPackageManager());
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}
		}

		/**
		 * Posted with runOnUiThread because only the UI thread may change the label view.
		 */
		class LabelUpdater implements Runnable {
			private final ApplicationInfo appInfo;

			LabelUpdater(ApplicationInfo appInfo) {
				this.appInfo = appInfo;
			}

			@Override
			public void run() {
				String labelText;
				if (wifiLock) {
					labelText = "Wifi";
				} else if (btLock) {
					labelText = "Bluetooth";
				} else {
					labelText = (String) this.appInfo.
							loadLabel(AppLockActivity.this.getPackageManager());
				}

				((TextView) findViewById(R.id.lock_textView1)).setText(labelText);
			}
		}

		/**
		 * Sets the icon as the view background when one was found; radio locks set their label
		 * here because LabelUpdater is not posted for them.
		 */
		protected void onPostExecute(Drawable result) {
			if (result != null) {
				((ImageView) findViewById(R.id.iv_appicon)).setBackgroundDrawable(result);
			}
			if (wifiLock) {
				((TextView) findViewById(R.id.lock_textView1)).setText("Wifi");
			} else if (btLock) {
				((TextView) findViewById(R.id.lock_textView1)).setText("Bluetooth");
			}

			super.onPostExecute(result);
		}
	}

	class ShakeAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			updateDots();
			inputBlocked = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Sets the swipe threshold to 45 percent of the holder width in integer pixels, so a width of
	 * 1080 gives 486.
	 */
	class FakeCoverSizer implements Runnable {
		private final FrameLayout fakeCoverHolder;

		FakeCoverSizer(FrameLayout fakeCoverHolder) {
			this.fakeCoverHolder = fakeCoverHolder;
		}

		@Override
		public void run() {
			swipeThreshold = fakeCoverHolder.getWidth() * 45 / 100;
		}
	}

	/**
	 * Measures horizontal travel between press and release on the fake cover holder to decide
	 * between a swipe and a tap.
	 */
	class SwipeDismissTouchListener implements View.OnTouchListener {
		private final View cover;

		SwipeDismissTouchListener(View cover) {
			this.cover = cover;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					touchDownX = (int) motionEvent.getX();
					// A threshold under 50, such as 0 before FakeCoverSizer has run, is replaced
					// by 200 pixels; returning false lets the holder still see the press for its
					// click handling.
					if (swipeThreshold < 50) {
						swipeThreshold = 200;
					}
					return false;
				}
				case MotionEvent.ACTION_UP: {
					touchUpX = (int) motionEvent.getX();
					// A rightward move of at least the threshold hides the whole cover and
					// consumes the release; with threshold 486, a 300 pixel move is consumed but
					// leaves the cover, and anything under 50 or leftward returns false so the tap
					// reaches the click listener.
					if (touchUpX - touchDownX >= swipeThreshold) {
						cover.setVisibility(View.GONE);
						return true;
					}
					if (touchUpX - touchDownX >= 50) {
						return true;
					}
					return false;
				}
			}
			return false;
		}
	}

	/**
	 * After a camera error the held camera is released and the same index is reopened into the
	 * activity's camera field.
	 */
	class CameraErrorListener implements Camera.ErrorCallback {

		private final int cameraId;

		CameraErrorListener(int cameraId) {
			this.cameraId = cameraId;
		}

		@Override
		public void onError(int error, Camera camera) {
			AppLockActivity.this.camera.release();
			AppLockActivity.this.camera = Camera.open(cameraId);
		}
	}

	/**
	 * Fingerprint callbacks from onCreate: success takes the reveal unlock path, failure vibrates
	 * 200 ms and leaves the screen open.
	 */
	class FingerprintResultListener implements FingerprintHelper.FingerprintListener {

		@Override
		public void onSuccess() {
			unlockAndFinish();
		}

		@Override
		public void onFailure() {
			vibrator.vibrate(200);
		}
	}

	/**
	 * Shows the ad container only once an ad has loaded.
	 */
	class AdLoadListener extends AdListener {
		@Override
		public void onAdLoaded() {
			findViewById(R.id.rl_ad).setVisibility(View.VISIBLE);
			super.onAdLoaded();
		}
	}
}
