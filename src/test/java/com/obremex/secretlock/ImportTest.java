/*
 * Drives the hide-media flow end to end under Robolectric. It uses a fake media-store provider and
 * real files under the app's external files dir. Each activity (calculator, vault, import chooser,
 * album grid, picker) is built from the intent the previous one started. AsyncTasks run inline
 * unless a test swaps the executor, and the main looper is idled for 300 ms after each start so
 * posted work finishes. returnFrom passes each screen's result down the chain in the order Android
 * would. The static state in AppUtils.currentDir and MainActivity.fileList is reset before every
 * test.
 */
package com.obremex.secretlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obremex.secretlock.calculatorvault.photovideo.hider.AppUtils;
import com.obremex.secretlock.calculatorvault.photovideo.hider.Calculator_Activity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.ImportActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.MainActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.NewImageAlbumActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.NewImagePhotoActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.NewVidePhotoActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.NewVideoAlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Hiding photos and videos, from the vault's "+" through the album and picker screens. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	/** The device's media store: one table per media type, the file path not at column 1 (as on a phone). */
	public static class MediaProvider extends ContentProvider {
		/**
		 * An in-memory database, new for each provider instance, so rows never carry over between
		 * tests.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// Both tables share one schema, with columns in the order _id, bucket_display_name,
			// _data, datetaken.
			for (String table : new String[] {"images", "video"}) {
				db.execSQL("CREATE TABLE " + table
						+ " (_id INTEGER PRIMARY KEY, bucket_display_name TEXT, _data TEXT, datetaken INTEGER)");
			}
			return true;
		}

		// content://media/external/images/media -> images
		private static String table(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// There is no URI matching: every query goes straight to the table named by the URI,
			// with the caller's projection, filter and order.
			return db.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete(table(uri), selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates are not supported; the method reports that no rows changed.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	private Context app;
	private MainActivity vault;
	private ImportActivity chooser;
	private Activity albums;
	/**
	 * These request intents are captured on the way in because returnFrom needs each one to route
	 * a result back to the screen that asked for it.
	 */
	private Intent importIntent, albumIntent, pickIntent;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the activities built next already see these values;
		// mpass is the stored passcode.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isFirstTime", false)
				.putBoolean("showHinttNew", false).putString("mpass", "1234").commit();
		// Static fields outlive a single test in the same JVM, so they are cleared here before
		// each test.
		AppUtils.currentDir = null;
		MainActivity.fileList.clear();
		// AsyncTasks run on the calling thread; the last test replaces this executor with one that
		// only queues tasks.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Registers the fake provider under the MediaStore authority, so content URIs for images
		// and video resolve to it.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** A real file in a gallery folder, registered in the media store. */
	private File addMedia(Uri store, String album, String name, long taken) throws Exception {
		// One folder per album under the app's external files dir.
		File file = new File(app.getExternalFilesDir(null), album + "/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(name.getBytes("UTF-8"));
		}
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		values.put("bucket_display_name", album);
		values.put("datetaken", taken);
		// The row's _data points at the real file, so tests can check both the file and the row
		// after an import.
		app.getContentResolver().insert(store, values);
		return file;
	}

	private int mediaCount(Uri store) {
		try (Cursor cursor = app.getContentResolver().query(store, null, null, null, null)) {
			return cursor.getCount();
		}
	}

	private static void idle() {
		// Runs main-looper tasks that fall due within the next 300 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails early if the intent names a different activity than the one about to be built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Calculator + passcode, the vault's "+", then the chooser's button. */
	private GridView openAlbums(int kindButton) {
		Calculator_Activity calculator = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
		// Clicks the four keys char1 to char4; the vault is then expected to be the next activity
		// started.
		for (int id : new int[] {R.id.char1, R.id.char2, R.id.char3, R.id.char4}) {
			calculator.findViewById(id).performClick();
		}
		vault = start(MainActivity.class, shadowOf(calculator).getNextStartedActivity());
		vault.findViewById(R.id.add_btn).performClick();
		// The vault starts the chooser for a result, so that request intent is kept for
		// returnFrom.
		importIntent = shadowOf(vault).getNextStartedActivityForResult().intent;
		chooser = start(ImportActivity.class, importIntent);
		chooser.findViewById(kindButton).performClick();
		albumIntent = shadowOf(chooser).getNextStartedActivity();
		// Any button other than btnPhotos is treated as the videos choice.
		Class<? extends Activity> albumType = kindButton == R.id.btnPhotos
				? NewImageAlbumActivity.class : NewVideoAlbumActivity.class;
		albums = start(albumType, albumIntent);
		return (GridView) albums.findViewById(R.id.gridview);
	}

	/** The albums screen, then the first album. */
	private <T extends Activity> T openPicker(int kindButton, Class<T> pickerType) {
		GridView albumGrid = openAlbums(kindButton);
		// Clicks position 0 of the album grid, which is the first album.
		albumGrid.performItemClick(albumGrid.getChildAt(0), 0, 0);
		pickIntent = shadowOf(albums).getNextStartedActivity();
		return start(pickerType, pickIntent);
	}

	/** Hands the picker's answer back down the chain, as Android does when each screen finishes. */
	private void returnFrom(Activity picker) {
		// The picker must already be finishing before its result is handed down.
		assertTrue(picker.isFinishing());
		// Only the picker's result carries an intent; albums and the chooser pass on just their
		// result codes, with null data.
		shadowOf(albums).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		// albums is expected to finish as a reaction to the picker's result.
		assertTrue(albums.isFinishing());
		shadowOf(chooser).receiveResult(albumIntent, shadowOf(albums).getResultCode(), null);
		assertTrue(chooser.isFinishing());
		// The vault receives the chooser's result code, then idles so the work it posts in
		// response runs before the assertions.
		shadowOf(vault).receiveResult(importIntent, shadowOf(chooser).getResultCode(), null);
		idle();
	}

	/** The picture an album row asks Glide for (the request's text names its model). */
	private static String cover(GridView albumGrid, int position) {
		// Reads Glide's custom-view target tag; its text includes "[model=" followed by the path,
		// or null when no model was given.
		return String.valueOf(albumGrid.getChildAt(position).findViewById(R.id.imageButton1)
				.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
	}

	private String vaultItem(int position) {
		return MainActivity.fileList.get(position).path;
	}

	@Test
	public void importPhotos() throws Exception {
		Uri store = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The taken times 1000 and 2000 make IMG_2 the newer of the two files.
		File older = addMedia(store, "Camera", "IMG_1.jpg", 1000);
		File newer = addMedia(store, "Camera", "IMG_2.jpg", 2000);
		NewImagePhotoActivity picker = openPicker(R.id.btnPhotos, NewImagePhotoActivity.class);
		assertEquals("Camera", pickIntent.getStringExtra("albumName"));
		assertEquals("2 Picture(s)", text(picker, R.id.tv_count));

		// The newest image comes first; tick it alone.
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		grid.getChildAt(0).findViewById(R.id.toggleButton1).performClick();
		assertEquals("1 items(s) selected", text(picker, R.id.tv_selected_count));
		picker.findViewById(R.id.rlGetSelected).performClick();
		returnFrom(picker);

		// The hidden copy keeps the file's name inside AppUtils.currentDir.
		File hidden = new File(AppUtils.currentDir, "IMG_2.jpg");
		assertTrue(hidden.exists());
		// Only the ticked file leaves the gallery: its source is gone, the other file stays, and
		// the store drops from 2 rows to 1.
		assertFalse(newer.exists());
		assertTrue(older.exists());
		assertEquals(1, mediaCount(store));
		assertEquals(1, MainActivity.fileList.size());
		assertEquals(hidden.getPath(), vaultItem(0));
	}

	@Test
	public void importVideos() throws Exception {
		Uri store = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		File first = addMedia(store, "Movies", "clip1.mp4", 1000);
		File second = addMedia(store, "Movies", "clip2.mp4", 2000);
		NewVidePhotoActivity picker = openPicker(R.id.btnVideos, NewVidePhotoActivity.class);
		assertEquals("2 Video(s)", text(picker, R.id.tv_count));

		picker.findViewById(R.id.rlSelectAll).performClick();
		assertEquals("2 items(s) selected", text(picker, R.id.tv_selected_count));
		picker.findViewById(R.id.rlGetSelected).performClick();
		returnFrom(picker);

		assertFalse(first.exists());
		assertFalse(second.exists());
		assertTrue(new File(AppUtils.currentDir, "clip1.mp4").exists());
		assertTrue(new File(AppUtils.currentDir, "clip2.mp4").exists());
		// Both rows are removed from the video store, so the count falls from 2 to 0.
		assertEquals(0, mediaCount(store));
		assertEquals(2, MainActivity.fileList.size());
	}

	@Test
	public void emptySelectionHidesNothing() throws Exception {
		File photo = addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Camera", "IMG_1.jpg", 1000);
		NewImagePhotoActivity picker = openPicker(R.id.btnPhotos, NewImagePhotoActivity.class);

		// Tapping get-selected with nothing ticked.
		picker.findViewById(R.id.rlGetSelected).performClick();

		assertEquals("must select atleast One Image", ShadowToast.getTextOfLatestToast());
		// The picker stays open with no result, so nothing further down the chain runs.
		assertFalse(picker.isFinishing());
		assertNull(shadowOf(picker).getResultIntent());
		assertTrue(photo.exists());
		assertEquals(1, mediaCount(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
	}

	@Test
	public void albumShowsItsNewestItemAndOneEmptiedMeanwhileShowsNoOtherAlbums() throws Exception {
		Uri[] stores = {MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
		int[] kinds = {R.id.btnPhotos, R.id.btnVideos};
		// One pass for images (k=0) and one for videos (k=1), with the same albums and the same
		// times in each.
		for (int k = 0; k < 2; k++) {
			addMedia(stores[k], "Camera", "old" + k, 1000);
			File newest = addMedia(stores[k], "Camera", "new" + k, 3000);
			// Camera holds the newest item (3000, against 2000 in Trips); the grid is expected to
			// show Camera at position 0 and Trips at position 1.
			addMedia(stores[k], "Trips", "trip" + k, 2000);
			GridView albumGrid = openAlbums(kinds[k]);
			// The tag text is also the failure message, so a failed run shows what was actually
			// requested.
			assertTrue(cover(albumGrid, 0), cover(albumGrid, 0).contains("[model=" + newest.getPath() + ","));
			// Trips loses its only item while the screen is open, then the grid redraws
			app.getContentResolver().delete(stores[k], "bucket_display_name = ?", new String[] {"Trips"});
			((BaseAdapter) albumGrid.getAdapter()).notifyDataSetChanged();
			idle();
			// Trips's row must now ask for a null model instead of showing another album's
			// picture.
			assertTrue(cover(albumGrid, 1), cover(albumGrid, 1).contains("[model=null,"));
		}
	}

	@Test
	public void pickerButtonsTappedBeforeTheAlbumHasLoadedPickNothing() throws Exception {
		addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Camera", "IMG_1.jpg", 1000);
		addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies", "clip1.mp4", 1000);
		// Runs the same check once in the photo picker and once in the video picker.
		for (Class<? extends Activity> type : Arrays.asList(NewImagePhotoActivity.class, NewVidePhotoActivity.class)) {
			// the album's query is still running
			List<Runnable> running = new ArrayList<>();
			// AsyncTasks are only queued, so the picker opens while its album query has not yet
			// run.
			ShadowPausedAsyncTask.overrideExecutor(running::add);
			Activity picker = openPicker(type == NewImagePhotoActivity.class ? R.id.btnPhotos : R.id.btnVideos, type);
			// Select all, deselect all and get selected are all tapped while the list is still
			// empty.
			picker.findViewById(R.id.rlSelectAll).performClick();
			picker.findViewById(R.id.rlDeselectAll).performClick();
			picker.findViewById(R.id.rlGetSelected).performClick();
			// Matching only the prefix accepts the toast wording of both pickers.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("must select atleast One"));
			assertFalse(picker.isFinishing());
			// Running the queued tasks lets the query finish, after which the count shows the one
			// item in the album.
			running.forEach(Runnable::run);
			idle();
			assertTrue(text(picker, R.id.tv_count).startsWith("1 "));
		}
	}
}
