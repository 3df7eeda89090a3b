/*
 * Shows the vault's hidden images full screen in a swipeable pager and lets the user rotate,
 * share, export, delete or run a slideshow over them. onCreate copies the image entries from
 * MainActivity.fileList into mediaItems. The pager adapter, the button listeners, the slideshow
 * and the move and delete tasks all index into that list through the shared currentIndex. Export
 * and delete run as AsyncTasks that remove the item, report it to MainActivity and finish the
 * activity. A face-down accelerometer check and a delayed check after onStop can send the user
 * away from the vault screens.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.PhotoView.PhotoView;
import com.obremex.secretlock.calculatorvault.adapter.PathListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewImageActivity extends Activity implements ViewPager.OnPageChangeListener {
	PowerManager powerManager;
	TelephonyManager telephonyManager;

	private SensorEventListener sensorListener = new FaceDownSensorListener();
	SensorManager sensorManager;
	Sensor sensor;
	/**
	 * Read from the "selectedPos" preference and used in FaceDownSensorListener. A value of 0
	 * opens the home screen, 1 launches the app stored under "Package_Name", and 2 opens the URL
	 * stored under "URL_Name".
	 */
	public int faceDownAction;
	/**
	 * Latched on the first face-down reading so the action fires only once. Nothing in this class
	 * sets it back to false, so it stays set for the activity's lifetime.
	 */
	boolean faceDownTriggered;
	SharedPreferences prefs;
	String url;
	/**
	 * Set in onCreate; toggleBars loads its animations through it.
	 */
	public static ViewImageActivity instance;
	/**
	 * Moves a vault file into AppUtils.restoreDir and opens it with an external viewer. It returns
	 * false only when both the rename and the copy fail. It is called from MoveTask on a
	 * background thread.
	 */
	private boolean moveToExternalStorage(File file) {
		if (AppUtils.restoreDir == null) {
			AppUtils.restoreDir = Environment.getExternalStorageDirectory() + "/" + this.getResources().getString(R.string.app_name);
		}
		final File externalFolder = new File(AppUtils.restoreDir);
		if (!externalFolder.exists())
			externalFolder.mkdirs();

		if (AppUtils.internalFolder == null) {
			AppUtils.internalFolder = this.getFilesDir().getAbsolutePath() + "/locker1762";
		}
		// Swapping the internal vault prefix for the restore folder keeps any subfolder below the
		// vault in place. For example, "<files>/locker1762/a.jpg" becomes "<restoreDir>/a.jpg".
		File exportedFile = new File(file.getAbsolutePath().replace(AppUtils.internalFolder, AppUtils.restoreDir));
		// try a fast rename (move) first
		if (!file.renameTo(exportedFile)){
			// rename failed, copy instead
			try {
				// the vault and the restore folder are on different file systems: copy, then
				// remove the source as a rename would
				AppUtils.copyFile(file, exportedFile);
				file.delete();
			}
			catch (IOException e) {
				// copy failed as well: the file stays in the vault
				return false;
			}
		}
		// open in external app
		AppUtils.openFileWith(getApplicationContext(), exportedFile, "image/*");
		return true;
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {
		// While dragging, the pager reports the leftmost visible page, so currentIndex follows the
		// page being scrolled from until the scroll settles. Every button reads currentIndex.
		currentIndex = position;
		try {
			String name = mediaItems.get(position).name;

			// Names over 10 characters are cut to their first 10 plus "..", so "holiday_photo.jpg"
			// shows as "holiday_ph..".
			if (name.length() > 10)
				name = name.substring(0, 10) + "..";

			nameLabel.setText(name);

		} catch (Exception e) {
			// Reached when position lies outside mediaItems, for example when the list is empty.
			nameLabel.setText("");
		}
	}

	boolean shuffle;
	RelativeLayout bottomBar, topBar;
	@Override
	public void onPageScrollStateChanged(int position) {
	}
	/**
	 * The bars are set GONE only when the fade-out ends. They stay on screen while fading and stop
	 * receiving touches afterwards.
	 */
	class HideBarsListener implements Animation.AnimationListener {
		@SuppressLint("WrongConstant")
		@Override
		public void onAnimationEnd(Animation animation) {
			topBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	Window window;

	/**
	 * Fades both bars out or in, choosing by the top bar's current visibility. On API 21 and up it
	 * also sets the status bar to black while the bars are hidden, or to status_bar_color while
	 * they are shown.
	 */
	@SuppressLint("WrongConstant")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void toggleBars() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		Animation animToGone = AnimationUtils.loadAnimation(instance,android.R.anim.fade_out);
		Animation animToVisible = AnimationUtils.loadAnimation(instance,android.R.anim.fade_in);

		// fillAfter keeps the final alpha after the animation, so the bars don't flash back before
		// the end listener changes their visibility.
		animToGone.setFillAfter(true);
		animToVisible.setFillAfter(true);
		animToGone.setAnimationListener(new HideBarsListener());
		animToVisible.setAnimationListener(new AnimationListener() {
			@SuppressLint("WrongConstant")
			@Override
			public void onAnimationEnd(Animation animation) {
				topBar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});


		// Both bars always move together, so the top bar's state stands for both.
		if (topBar.getVisibility() == View.VISIBLE) {
			if(currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
				// update the status bar colour
				window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(android.graphics.Color.BLACK);
			}
			topBar.startAnimation(animToGone);
			bottomBar.startAnimation(animToGone);
		}
		else
		{
			if(currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
				// update the status bar colour
				window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
			}
			topBar.startAnimation(animToVisible);
			bottomBar.startAnimation(animToVisible);
		}

	}

	Random random;
	TimerTask slideshowTask;
	FrameLayout backButton, nextButton, previousButton, pauseButton, deleteButton, shuffleButton, exportButton, shareButton,
	rotateLeftButton, rotateRightButton;
	ImageView currentImageView;

	/**
	 * currentIndex starts at MainActivity.lastClickedPosition and is replaced in onCreate when an
	 * entry named by the "name" extra is found. Because rotationStep is -90, the left button turns
	 * the image 90 degrees counter-clockwise and the right button 90 degrees clockwise.
	 */
	int currentIndex = MainActivity.lastClickedPosition, rotation = 0, rotationStep = -90;
	FrameLayout slideshowButton;
	int imageCount;
	int slideshowInterval;
	/**
	 * A cancelled Timer cannot schedule again, so the slideshow button builds a new one on each
	 * start. The pause button and onDestroy cancel it.
	 */
	Timer slideshowTimer = new Timer();
	/**
	 * Added in milliseconds to the slideshow period: 1 while shuffle is on, otherwise 0. It is
	 * read only when a slideshow starts.
	 */
	int intervalOffset = 0;
	ViewPager pager;
	@Override
	@SuppressLint("WrongConstant")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pager);
		// Keeps the screen on and hides the system status area while viewing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		instance = this;
		random = new Random();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The stored value counts half seconds, so the default of 2 gives 1000 ms between slides.
		slideshowInterval = prefs.getInt("interval", 2) * 500;
		AppUtils.applyNightMode(this.findViewById(R.id.viewNightMode));
		shuffleToggle = (ToggleButton) findViewById(R.id.toggleshuffle);
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The "name" extra selects the starting image by file name.
		final String fileName = getIntent().getStringExtra("name");
		backButton = (FrameLayout) findViewById(R.id.rlBack);
		nextButton = (FrameLayout) findViewById(R.id.btnNext);
		previousButton = (FrameLayout) findViewById(R.id.btnPrevious);
		exportButton = (FrameLayout) findViewById(R.id.rlExport);
		deleteButton = (FrameLayout) findViewById(R.id.rlDelete);
		slideshowButton = (FrameLayout) findViewById(R.id.btn_slideshow);
		pauseButton = (FrameLayout) findViewById(R.id.btn_pause);

		shuffleToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked)
					Toast.makeText(getApplicationContext(),"Shuffle Images ON", 2000).show();
					else
					Toast.makeText(getApplicationContext(), "Shuffle Images OFF", 2000)
					.show();

				shuffleToggle.setChecked(isChecked);
				shuffle = isChecked;
				intervalOffset = isChecked ? 1 : 0;

			}
		});

		mediaItems = new ArrayList<HiderItem>();

		// Only image entries enter mediaItems. The name check runs for every entry and sets
		// currentIndex to the last image added so far; for a matching image, that is the image's
		// own position.
		for (HiderItem item : MainActivity.fileList) {

			if (item.type == AppUtils.TYPE_IMAGE) {

				mediaItems.add(item);
			}
			if (item.name.equals(fileName)) {
				currentIndex = mediaItems.size() - 1;
			}

		}
		scrollOffsets = new ArrayList<Float>();
		for (int i = 0; i <= mediaItems.size(); i++)
			scrollOffsets.add(0f);

		// Taken once here. Deleting or exporting finishes the activity, so the count is never
		// updated.
		imageCount = mediaItems.size();

		pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setOnPageChangeListener(this);
		pager.setPageTransformer(true, pageTransformer);

		adapter = new ImagePagerAdapter(this);

		pager.setAdapter(adapter);
		// Set after the adapter is attached so the pager can open directly on the chosen image.
		pager.setCurrentItem(currentIndex);

		nameLabel = (TextView) findViewById(R.id.tv_imagename);
		topBar = (RelativeLayout) findViewById(R.id.rlTop);
		bottomBar = (RelativeLayout) findViewById(R.id.rlBottom);

		try {
			String name = mediaItems.get(currentIndex).name;

			if (name.length() > 10)
				name = name.substring(0, 10) + "..";

			nameLabel.setText(name);

		} catch (Exception e) {
			nameLabel.setText("");
		}
		try {
			// The listener is registered only when the "faceDown" preference is on. Any failure,
			// such as get(0) throwing when no accelerometer is listed, is swallowed, and the
			// listener stays unregistered here.
			if (prefs.getBoolean("faceDown", false)) {
				faceDownAction = prefs.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(
						Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {

		}

		rotateLeftButton = (FrameLayout) findViewById(R.id.flRLeft);
		rotateRightButton = (FrameLayout) findViewById(R.id.flRRight);
		shareButton = (FrameLayout) findViewById(R.id.flShare);

		shuffleButton = (FrameLayout) findViewById(R.id.flShuffle);

				backButton.setOnClickListener(new OnClickListener() {
			
					@Override
					public void onClick(View v) {
						// Starts MainActivity anew rather than only finishing, so the list screen
						// is shown again.
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
		rotateLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds the current page's view through the "iv" + index tag set in
				// instantiateItem. Starting from 0 degrees, the left button gives -90, then -180.
				ImageView iv = (ImageView) pager.findViewWithTag("iv"
						+ currentIndex);
				// Each rotation continues from the angle this page already has.
				rotation = (int) iv.getRotation() + rotationStep;
				iv.setRotation(rotation);
			}
		});
		rotateRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView iv = (ImageView) pager.findViewWithTag("iv"
						+ currentIndex);
				// Subtracting the negative step adds 90 degrees, so from 0 the right button gives
				// 90, then 180.
				rotation = (int) iv.getRotation() - rotationStep;
				iv.setRotation(rotation);
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sequential bound applies even when shuffling, so on the last image the
				// button does nothing.
				if (currentIndex < imageCount - 1) {
					// nextInt(imageCount) returns 0 to imageCount - 1, so shuffle may pick any
					// image.
					currentIndex = shuffle ? random.nextInt(imageCount) : currentIndex + 1;
					pager.setCurrentItem(currentIndex, true);
				}
			}
		});

		previousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentIndex > 0) {
					currentIndex = shuffle ? random.nextInt(imageCount) : currentIndex - 1;
					pager.setCurrentItem(currentIndex);
				}
			}
		});

		exportButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppUtils.restoreDir == null) {
					AppUtils.restoreDir = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
				}

				ArrayList<String> list = new ArrayList<>();
				ArrayList<String> raw = new ArrayList<>();

				// The label list and the raw path list are parallel: the label at position i names
				// the path at position i. DirectoryClickListener picks from raw by the clicked
				// position.
				list.add("Calculator folder (internal memory)");
				raw.add(AppUtils.restoreDir);

				// Index 0 is the primary storage. Index 1, when present, is a secondary volume
				// such as an SD card.
				File[] result = ContextCompat.getExternalFilesDirs(ViewImageActivity.this.getApplicationContext(), "Calculator");
				if (result != null) {
					if (result.length > 1) {
						File extFilesDir = result[1];
						File rootDir = new File(extFilesDir,"");

						// Strips the app-specific part so the folder sits at the volume root:
						// "<volume>/Android/data/<package>/files/Calculator" becomes
						// "<volume>/Calculator". If the package name is still in the path, the
						// strip did not match and the entry is left out.
						String rootDirPath = rootDir.getAbsolutePath().replace("/Android/data/" + getPackageName() + "/files", "");

						if (!rootDirPath.contains(getPackageName())) {
							list.add("Calculator folder (external sdcard)");
							raw.add(rootDirPath);
						}
					}
				}
				final Dialog dialog = new Dialog(ViewImageActivity.this, R.style.Theme_AppCompat_Dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				LayoutInflater inflater = getLayoutInflater();
				View dialoglayout = inflater.inflate(R.layout.dialog_restore_chooser, null);

				TextView tvFrom = (TextView) dialoglayout
						.findViewById(R.id.textView1);
				tvFrom.setTypeface(AppUtils.typeface);
				ListView lv = (ListView) dialoglayout.findViewById(R.id.lvDirs);
				lv.setAdapter(new PathListAdapter(list, raw, getApplicationContext()));
				// Choosing a folder sets it as the restore folder and starts MoveTask for the
				// current image.
				lv.setOnItemClickListener(new DirectoryClickListener(dialog, raw));
				dialog.setContentView(dialoglayout);
				dialog.show();
			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(ViewImageActivity.this, R.style.Theme_AppCompat_Dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.delete_dialog, null);

				dialog.setContentView(view);

				// Confirm runs DeleteTask on the image at currentIndex; cancel only closes the
				// dialog.
				view.findViewById(R.id.rlConfirm).setOnClickListener(
						new ConfirmClickListener(dialog));
				MainActivity.refreshView();
				view.findViewById(R.id.rlCancel).setOnClickListener(
						new CancelClickListener(dialog));

				dialog.show();
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				{
					// Installs a VM policy built with no checks enabled, replacing any earlier
					// policy.
					StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

					StrictMode.setVmPolicy(builder.build());

					// decodeFile returns null for an unreadable file. The compress call inside the
					// try then fails, and nothing is shared.
					Bitmap bm = BitmapFactory.decodeFile(mediaItems
							.get(currentIndex).path);
					// Every share overwrites the same shareimage.jpg file in the app's private
					// cache; the receiving app reads it through the file provider.
					String share_uri_path = getCacheDir() + "/shareimage.jpg";
					File outFile = new File(share_uri_path);
					FileOutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(outFile);
						bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						outputStream.flush();
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					} finally {
						try {
							if (outputStream != null)
								outputStream.close();
						} catch (IOException e) {
						}
					}

					// FileProvider.getUriForFile needs a provider declared with the authority
					// package name plus ".fileprovider". FLAG_GRANT_READ_URI_PERMISSION lets the
					// chosen app read the cached file through that URI.
					Uri share_uri = FileProvider.getUriForFile(ViewImageActivity.this, getPackageName() + ".fileprovider", outFile);
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					sharingIntent.putExtra(Intent.EXTRA_STREAM, share_uri);
					sharingIntent.setType("image/jpg");
					ViewImageActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
				}
			}
		});
		pauseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// stop the running slideshow
				if (slideshowTask != null)
					slideshowTask.cancel();
				// Timer.cancel ends the timer's thread, which is why the slideshow button creates
				// a fresh Timer for the next run.
				slideshowTimer.cancel();
				// Resyncs with the page actually shown, since in sequential mode the slideshow
				// counter runs one ahead of it.
				currentIndex = pager.getCurrentItem();
				slideshowButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);

			}
		});
		slideshowButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the bars if they are shown. It then schedules the first slide after one
				// interval and repeats every interval plus intervalOffset milliseconds.
				if (topBar.getVisibility() == View.VISIBLE)
					toggleBars();
				pager.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
				slideshowTimer = new Timer();

				slideshowTask = new SlideshowTimerTask();
				slideshowTimer.scheduleAtFixedRate(slideshowTask,
						slideshowInterval, slideshowInterval + intervalOffset);
				slideshowButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.VISIBLE);

			}
		});

	}
	class CancelClickListener implements View.OnClickListener {
		private final Dialog dialog;

		CancelClickListener(final Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(final View v) {
			dialog.dismiss();
		}
	}
	/**
	 * Deletes the file off the UI thread behind a non-cancelable progress dialog. It then removes
	 * the item, reports it to MainActivity.onFileDeleted and finishes the activity.
	 */
	public class DeleteTask extends AsyncTask<Void, Void, Void> {

		HiderItem item;
		ProgressDialog progressDialog;

		public DeleteTask(HiderItem item) {
			this.item = item;
		}

		@Override
		protected Void doInBackground(Void... params) {
			File file = new File(item.path);
			file.delete();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Errors while dismissing are ignored so the list update and finish still happen.
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception e) {
			}

			mediaItems.remove(item);

			MainActivity.instance.onFileDeleted(item);
			finish();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ViewImageActivity.this);
			progressDialog.setTitle("Please wait...");
			progressDialog.setMessage("It takes a while, depending on file size");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			super.onPreExecute();
		}

	}

	ViewPager.PageTransformer pageTransformer = new FadeTransformer();

	@Override
	protected void onDestroy() {
		// Stops the slideshow timer thread so it no longer posts slides to a destroyed activity.
		slideshowTimer.cancel();
		super.onDestroy();
	}

	TextView nameLabel;
	ToggleButton shuffleToggle;
	ImagePagerAdapter adapter;

	

	
	@Override
	protected void onPause() {
		// Sets the exit animation used when the activity leaves the screen.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}
	ArrayList<HiderItem> mediaItems;
	ArrayList<Float> scrollOffsets = new ArrayList<>();
	@Override
    protected void onResume() {
		// Re-registers the face-down listener that onStop unregistered. sensorManager is non-null
		// only when the feature was turned on in onCreate.
		try {
			if (sensorManager != null) {
				sensorManager.registerListener(sensorListener, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e) {
		}
		super.onResume();
	}

	class FaceDownSensorListener implements SensorEventListener {

		@SuppressLint("WrongConstant")
		@Override
		public void onSensorChanged(SensorEvent event) {
			try {
				// values[2] is acceleration along the axis through the screen. It reads about +9.8
				// with the device face up and about -9.8 face down, so only the second range
				// triggers an action.
				float gravity = event.values[2];

				// device lying face down: z-axis gravity between -10 and -9
				if (gravity > 9 && gravity < 10) {

				} else if (gravity > -10 && gravity < -9) {
					if (!faceDownTriggered) {
						faceDownTriggered = true;
						// A faceDownAction other than 0, 1 or 2 runs no action but still latches
						// faceDownTriggered.
						if (faceDownAction == 1) {
							AppUtils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
						}
						if (faceDownAction == 2) {
							url = prefs.getString("URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						if (faceDownAction == 0) {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		// Unregistering here stops face-down actions while the activity is not visible.
		try {
			if (sensorManager != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		} catch (Exception e) {
		}
		// One second after stopping, ExitCheckTask decides whether the vault screens should close.
		if (telephonyManager != null) {
			Timer timer = new Timer();
			timer.schedule(new ExitCheckTask(), 1000);
		}
		super.onStop();
	}
	class ConfirmClickListener implements View.OnClickListener {
		private final Dialog dialog;

		ConfirmClickListener(final Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(final View v) {

			// Deletes the image shown at click time, read from currentIndex.
			new DeleteTask(mediaItems.get(currentIndex)).execute();
			dialog.dismiss();
		}
	}

	class DirectoryClickListener implements AdapterView.OnItemClickListener {
		private final Dialog dialog;
		private final ArrayList<String> paths;

		DirectoryClickListener(final Dialog dialog, final ArrayList<String> paths) {
			this.dialog = dialog;
			this.paths = paths;
		}

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
			dialog.dismiss();
			// A null path falls back to the default restore folder on primary storage, which is
			// then created if missing.
			AppUtils.restoreDir = paths.get(position);

			if (AppUtils.restoreDir == null)
				AppUtils.restoreDir = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

			File folder = new File(AppUtils.restoreDir);
			if (!folder.exists())
				folder.mkdirs();

			try {
				new MoveTask(mediaItems.get(currentIndex)).execute();
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onPageSelected(int position) {
		
	}
	
	class ExitCheckTask extends TimerTask {

		@Override
		public void run() {
			try {
				// During a call, or when another app is in front, both this activity and
				// MainActivity are finished. If the screen is off, the calculator screen is
				// started first so it is what appears next.
				if (AppUtils.isInCall(telephonyManager)
						|| !AppUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {
					
					MainActivity.instance.finish();
					finish();
				}
				if (!AppUtils.isScreenOn(powerManager)) {
					startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
					MainActivity.instance.finish();
					finish();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	private class ImagePagerAdapter extends PagerAdapter {

		public ImagePagerAdapter(Context context) {

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public int getCount() {
			// Counts the live mediaItems list.
			return mediaItems.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {

			final String path = mediaItems.get(position).path;
			// GIFs go into a plain ImageView fitted to the page; other images go into a PhotoView
			// with CENTER_INSIDE. Both load through Glide and are tagged "iv" + position so the
			// rotate buttons can find them.
			if (path.endsWith("gif")) {
				currentImageView = new ImageView(getApplicationContext());
				currentImageView.setLayoutParams(new LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
				currentImageView.setScaleType(ScaleType.FIT_CENTER);
				Glide.with(getApplicationContext()).load(path).into(currentImageView);
				((ViewPager) view).addView(currentImageView);
				currentImageView.setTag("iv" + position);

			} else {
				currentImageView = new PhotoView(ViewImageActivity.this);
				Log.e("ShareUriPath",path);
				currentImageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				currentImageView.setScaleType(ScaleType.CENTER_INSIDE);
				Glide.with(getApplicationContext()).load(path).into(currentImageView);
				((ViewPager) view).addView(currentImageView);
				currentImageView.setTag("iv" + position);
			}
			// The page view itself serves as the key object, which isViewFromObject compares by
			// identity.
			return currentImageView;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, so pages are rebuilt from mediaItems.
			return null;
		}
	}

	class FadeTransformer implements ViewPager.PageTransformer {
		private float minAlpha = 0.3F;

		@Override
		public void transformPage(View view, float position) {
			// Pages left of the centre, or more than one page to the right, are made invisible. In
			// between, alpha runs from 1 at the centre down to 0.3 one page away. At 0.5 it is 0.3
			// + 0.7 × 0.5 = 0.65.
			if (position < 0 || position > 1) {
				view.setAlpha(0);
			} else {
				view.setAlpha(minAlpha + (1 - minAlpha) * (1 - Math.abs(position)));
			}
		}
	}

	/**
	 * Timer callbacks run on the timer's own thread, so run only posts AdvanceRunnable to the UI
	 * thread, where the pager may be changed.
	 */
	class SlideshowTimerTask extends TimerTask {
		class AdvanceRunnable implements Runnable {
			@SuppressLint("WrongConstant")
			@Override
			public void run() {
				// Sequential mode post-increments the counter. With three images starting at 0,
				// the ticks show 0, 1 and 2. The fourth tick finds currentIndex 3, steps back to
				// 2, stops the timer and brings back the bars and the slideshow button. In shuffle
				// mode each tick picks a random index below imageCount.
				if (currentIndex >= imageCount) {
					currentIndex = currentIndex - 1;
					slideshowTask.cancel();
					slideshowTimer.cancel();
					if (topBar.getVisibility() != View.VISIBLE)
						toggleBars();

					slideshowButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.GONE);

				} else {
					if (shuffle) {
						try {
							currentIndex = random.nextInt(imageCount);
							pager.setCurrentItem(currentIndex, true);
						} catch (Exception e) {
						}
					} else {
						pager.setCurrentItem(currentIndex++, true);
					}
				}

			}

		}

		@Override
		public void run() {

			runOnUiThread(new AdvanceRunnable());
		}
	}

	/**
	 * Runs moveToExternalStorage in the background. On false it shows a toast and keeps the
	 * activity open; on true it removes the item, reports it to MainActivity.onFileExported and
	 * finishes.
	 */
	class MoveTask extends AsyncTask<Void, Void, Boolean> {

		HiderItem item;

		public MoveTask(HiderItem item) {
			this.item = item;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return moveToExternalStorage(new File(item.path));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(getApplicationContext(), "Exception,File Export Failed..", Toast.LENGTH_LONG).show();
				return;
			}

			mediaItems.remove(item);

			MainActivity.instance.onFileExported(item);
			finish();
			super.onPostExecute(result);
		}
	}

}
