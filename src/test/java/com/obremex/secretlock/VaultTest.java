/*
 * Robolectric tests that drive the vault screen end to end. Each test writes files under a private
 * folder, unlocks through the calculator by clicking four keys, then acts on the list or grid. It
 * checks the files on disk, the adapter's items, shared preferences, toasts, dialogs and started
 * intents. The helpers find whichever of the list or grid is visible and read item names from its
 * adapter. They idle the main looper after each action so that posted work runs. setUp resets the
 * static current folder and file list and makes paused AsyncTasks run their background work
 * inline, so jobs started by a click finish before the test checks them.
 */
package com.obremex.secretlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.obremex.secretlock.calculatorvault.photovideo.hider.AppIntruderActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.AppUtils;
import com.obremex.secretlock.calculatorvault.photovideo.hider.Calculator_Activity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.HiderItem;
import com.obremex.secretlock.calculatorvault.photovideo.hider.MainActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.MoveFileActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.VideoViewNEWActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.ViewImageActivity;
import com.obremex.secretlock.calculatorvault.photovideo.hider.ViewNoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The vault (MainActivity), each job started from the calculator with the passcode. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
	/**
	 * The Robolectric application, used for preferences, private and cache folders, and string
	 * resources.
	 */
	private Context app;
	/**
	 * Default shared preferences, the same store the activities read, so tests can seed settings
	 * and check what was saved.
	 */
	private SharedPreferences prefs;
	private File root;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Stores the passcode and marks the first-run and hint flags as done; commit() writes
		// synchronously, so the calculator reads these values when it is built.
		prefs.edit().putBoolean("isFirstTime", false).putBoolean("showHinttNew", false)
				.putString("mpass", "1234").commit();
		// Files written here appear at the vault's top level, as every test's name assertions
		// show.
		root = new File(app.getFilesDir(), "locker1762");
		root.mkdirs();
		// The vault's folder and list are static: start every test at the root.
		AppUtils.currentDir = null;
		MainActivity.fileList.clear();
		// With this executor, doInBackground runs on the calling thread at once, and results
		// posted back to the main looper still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Writes the UTF-8 text to a path relative to root, creating missing parent folders first, so
	 * "Trips/beach.jpg" also makes the Trips folder; returns the file.
	 */
	private File put(String path, String content) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(content.getBytes("UTF-8"));
		}
		return f;
	}

	/** A real JPEG of the given width, dated the given number of minutes after a fixed time. */
	private File photo(String name, int width, int minutes) throws Exception {
		File f = new File(root, name);
		// Height is fixed at 10 and only the width varies, so a decoded width tells which photo
		// was read, as the share test relies on.
		Bitmap bitmap = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Modification time is minutes × 60000 ms after the fixed instant, e.g. minutes 2 gives
		// 1700000120000, which gives the sort tests a known date order.
		f.setLastModified(1700000000000L + minutes * 60000L);
		return f;
	}

	/**
	 * Runs every main-looper task due within the next 300 ms of virtual time; each UI helper calls
	 * it so click handlers' posted callbacks and AsyncTask results land before assertions.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Each call builds a fresh calculator and vault, so calling it again shows what was kept in
	 * preferences and on disk rather than in the first vault's views.
	 */
	private MainActivity openVault() {
		Calculator_Activity calculator = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
		for (int id : new int[] {R.id.char1, R.id.char2, R.id.char3, R.id.char4}) {
			calculator.findViewById(id).performClick();
		}
		// The calculator also asks for permissions: keep only the vault's intent.
		Intent open = null;
		// Drains the whole queue of started intents and keeps the last one aimed at MainActivity;
		// assertNotNull then fails the test if the four clicks never opened the vault.
		for (Intent next; (next = shadowOf(calculator).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
				open = next;
			}
		}
		assertNotNull(open);
		// The vault is built from the calculator's own intent, so it receives whatever extras the
		// calculator put there.
		MainActivity vault = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		idle();
		return vault;
	}

	/**
	 * Pops the next activity started by from, asserts its class, and builds it from that intent;
	 * if nothing was started, next is null and the test fails on the dereference.
	 */
	private <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * The vault holds both a ListView and a GridView; returning the visible one lets every helper
	 * work in either style.
	 */
	private static AbsListView list(MainActivity vault) {
		ListView list = (ListView) vault.findViewById(R.id.listView1);
		return list.getVisibility() == View.VISIBLE ? list : (AbsListView) vault.findViewById(R.id.gridView1);
	}

	/**
	 * Names come from the adapter rather than from child views, so rows that are not laid out on
	 * screen are included, in adapter order.
	 */
	private static List<String> names(MainActivity vault) {
		AbsListView list = list(vault);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((HiderItem) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	/**
	 * getChildAt counts laid-out children, so the view passed matches position only while the list
	 * sits at its top; the position doubles as the row id.
	 */
	private static void tap(MainActivity vault, String name) {
		AbsListView list = list(vault);
		int position = names(vault).indexOf(name);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	private static void longPress(MainActivity vault, String name) {
		AbsListView list = list(vault);
		int position = names(vault).indexOf(name);
		// Calls the long-click listener directly instead of simulating a held touch, so no timing
		// is involved.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		idle();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Presses the row's ll_main view with a down then an up, so the row's own touch handling runs
	 * rather than the list's item click; tests use it to toggle selection in edit mode.
	 */
	private static void touchRow(MainActivity vault, String name) {
		AbsListView list = list(vault);
		View row = list.getChildAt(names(vault).indexOf(name)).findViewById(R.id.ll_main);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	private static HiderItem item(MainActivity vault, String name) {
		return (HiderItem) list(vault).getAdapter().getItem(names(vault).indexOf(name));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** One touch event: the action, then id, x and y of each finger on the screen. */
	private static void touch(View view, int action, float... fingers) {
		// Fingers come in threes, so (0, 100, 100, 1, 200, 200) gives n = 2: pointer id 0 at (100,
		// 100) and pointer id 1 at (200, 200).
		int n = fingers.length / 3;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = (int) fingers[3 * i];
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = fingers[3 * i + 1];
			at[i].y = fingers[3 * i + 2];
		}
		// The pointer count passed must equal the array lengths; for POINTER_DOWN and POINTER_UP
		// the caller puts the changing pointer's index into the action's shifted bits.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Reads the horizontal translation out of the 3×3 image matrix, i.e. how far the drawn photo
	 * is shifted right.
	 */
	private static float shiftX(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void browseGoesIntoAFolderAndBackUp() throws Exception {
		put("Trips/beach.jpg", "b");
		put("a.jpg", "a");
		MainActivity vault = openVault();
		// Under the default order the folder comes before the file, and the empty-vault hint stays
		// hidden.
		assertEquals(Arrays.asList("Trips", "a.jpg"), names(vault));
		assertEquals(View.GONE, vault.findViewById(R.id.textView2).getVisibility());
		tap(vault, "Trips");
		assertEquals(Arrays.asList("beach.jpg"), names(vault));
		assertEquals(View.GONE, vault.findViewById(R.id.btn_applock).getVisibility());
		// Back inside a subfolder returns to its parent, and the final assertion shows it starts
		// no activity.
		vault.onBackPressed();
		idle();
		assertEquals(Arrays.asList("Trips", "a.jpg"), names(vault));
		assertNull(shadowOf(vault).getNextStartedActivity());
	}

	@Test
	public void emptyVaultShowsTheHintAndTheGridChoiceIsKept() {
		MainActivity vault = openVault();
		assertEquals(app.getString(R.string.add_files_string), text(vault, R.id.textView2));
		click(vault, R.id.grid_style);
		// Choosing the grid is saved under isGrid, so the second openVault opens straight in grid
		// style.
		assertTrue(prefs.getBoolean("isGrid", false));
		assertEquals(View.VISIBLE, vault.findViewById(R.id.gridView1).getVisibility());
		assertEquals(View.VISIBLE, openVault().findViewById(R.id.gridView1).getVisibility());
	}

	@Test
	public void typeIsChosenByNameAnywhereInThePath() throws Exception {
		for (String name : new String[] {"holiday.JPG", "clip.mkv", "note.txt", "pngnotes.txt", "data.bin"}) {
			put(name, "x");
		}
		MainActivity vault = openVault();
		assertEquals(AppUtils.TYPE_IMAGE, item(vault, "holiday.JPG").type);
		assertEquals(AppUtils.TYPE_VIDEO, item(vault, "clip.mkv").type);
		assertEquals(AppUtils.TYPE_TEXT, item(vault, "note.txt").type);
		// "pngnotes.txt" is typed as an image despite ending in .txt, and "data.bin", with no
		// listed extension, also falls to image.
		assertEquals(AppUtils.TYPE_IMAGE, item(vault, "pngnotes.txt").type);
		assertEquals(AppUtils.TYPE_IMAGE, item(vault, "data.bin").type);
	}

	/**
	 * Opens the sort popup from rlSort, clicks a radio button inside the popup's own content view,
	 * and asserts that the choice closed the popup.
	 */
	private void sortBy(MainActivity vault, int radioId) {
		click(vault, R.id.rlSort);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(radioId).performClick();
		idle();
		assertFalse(popup.isShowing());
	}

	@Test
	public void sortPopupRegroupsAndOrdersByDateAndIsKept() throws Exception {
		put("Trips/beach.jpg", "b");
		String[] byAge = {"c.jpg", "e.jpg", "a.jpg", "d.jpg", "b.jpg"};
		for (int i = 0; i < byAge.length; i++) {
			// byAge is oldest first: c.jpg at minute 0 up to b.jpg at minute 4.
			photo(byAge[i], 10, i);
		}
		MainActivity vault = openVault();
		// Default order: folders first, then files oldest first, c.jpg to b.jpg.
		assertEquals(Arrays.asList("Trips", "c.jpg", "e.jpg", "a.jpg", "d.jpg", "b.jpg"), names(vault));
		sortBy(vault, R.id.radioFiles);
		// radioFiles moves the folder after the files without changing their date order.
		assertEquals(Arrays.asList("c.jpg", "e.jpg", "a.jpg", "d.jpg", "b.jpg", "Trips"), names(vault));
		sortBy(vault, R.id.radioNew);
		// radioNew reverses the files to newest first, b.jpg (minute 4) down to c.jpg, keeping the
		// folder last.
		assertEquals(Arrays.asList("b.jpg", "d.jpg", "a.jpg", "e.jpg", "c.jpg", "Trips"), names(vault));
		sortBy(vault, R.id.radioOld);
		assertEquals(Arrays.asList("c.jpg", "e.jpg", "a.jpg", "d.jpg", "b.jpg", "Trips"), names(vault));
		sortBy(vault, R.id.radioNew);
		// Folder placement and date direction are saved as separate keys, so the last radioNew
		// keeps the earlier files-first choice.
		assertFalse(prefs.getBoolean("foldersFirst", true));
		assertTrue(prefs.getBoolean("isNewFirst", false));
		assertEquals(names(vault), names(openVault()));
	}

	@Test
	public void backAtTheRootNeedsTwoPressesWithinTwoSeconds() {
		MainActivity vault = openVault();
		vault.onBackPressed();
		// The first press only shows a toast and starts nothing.
		assertEquals("back twice to exit", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(vault).getNextStartedActivity());
		// 2100 ms is past the two-second window, so the next press counts as a first press again
		// and only toasts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		vault.onBackPressed();
		assertNull(shadowOf(vault).getNextStartedActivity());
		// This press comes straight after the previous one, inside the window, so the vault opens
		// the calculator and finishes.
		vault.onBackPressed();
		assertEquals(Calculator_Activity.class.getName(),
				shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
		assertTrue(vault.isFinishing());
	}

	@Test
	public void imageOpensInTheViewerWhichStepsAndExports() throws Exception {
		put("a.jpg", "a");
		put("b.jpg", "b");
		MainActivity vault = openVault();
		List<String> start = names(vault);
		// The test taps whichever name the adapter puts second instead of assuming an order; the
		// viewer opens on that item at pager index 1.
		tap(vault, start.get(1));
		ViewImageActivity viewer = follow(vault, ViewImageActivity.class);
		assertEquals(start.get(1), text(viewer, R.id.tv_imagename));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		click(viewer, R.id.btnPrevious);
		assertEquals(0, pager.getCurrentItem());
		// a restore folder on another file system, where a rename fails as on a phone
		File restore = Files.createTempDirectory(new File("/dev/shm").toPath(), "restore").toFile();
		// The assertion guards the premise: if /dev/shm shared root's file store, the export below
		// would not cover a move between file systems.
		assertNotEquals(Files.getFileStore(root.toPath()), Files.getFileStore(restore.toPath()));
		// restoreDir is static and decides where the export writes.
		AppUtils.restoreDir = restore.getPath();
		click(viewer, R.id.rlExport);
		ListView dirs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
		// Position 0 is the first choice in the export dialog's folder list; performItemClick
		// accepts a null view because it only hands it to the listener.
		dirs.performItemClick(null, 0, 0);
		idle();
		// The exported file is the one now shown at index 0 after stepping back, not the one first
		// tapped.
		assertTrue(new File(AppUtils.restoreDir, start.get(0)).exists());
		assertFalse(new File(root, start.get(0)).exists());
		assertTrue(viewer.isFinishing());
		// The open vault drops the exported item from its list, and a freshly opened vault reads
		// the same state from disk.
		assertEquals(Arrays.asList(start.get(1)), names(vault));
		assertEquals(Arrays.asList(start.get(1)), names(openVault()));
		AppUtils.forceDelete(restore);
	}

	@Test
	public void unhideToAFolderThatCannotBeMadeKeepsThePhotoInTheVault() throws Exception {
		put("a.jpg", "a");
		MainActivity vault = openVault();
		tap(vault, "a.jpg");
		ViewImageActivity viewer = follow(vault, ViewImageActivity.class);
		// A regular file in the cache; no folder can be made beneath it because its parent is not
		// a directory.
		File plainFile = new File(app.getCacheDir(), "plain");
		plainFile.createNewFile();
		AppUtils.restoreDir = new File(plainFile, "restore").getPath();
		click(viewer, R.id.rlExport);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs)).performItemClick(null, 0, 0);
		idle();
		// Reset right after the export and before any assertion can throw, so a failure here does
		// not leave the static path pointing under a file for later tests.
		AppUtils.restoreDir = null;
		assertTrue(new File(root, "a.jpg").exists());
		assertEquals("Exception,File Export Failed..", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(viewer).getNextStartedActivity());
		assertFalse(viewer.isFinishing());
		assertEquals(Arrays.asList("a.jpg"), names(vault));
	}

	/**
	 * Native graphics mode makes Bitmap encoding and decoding real, so the shared JPEG's width can
	 * be measured.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareInTheViewerSendsTheShownPhotoReEncoded() throws Exception {
		for (int i = 0; i < 3; i++) {
			// Widths are 10, 20 and 30 for p0, p1 and p2.
			photo("p" + i + ".jpg", 10 + 10 * i, i);
		}
		MainActivity vault = openVault();
		tap(vault, "p1.jpg");
		ViewImageActivity viewer = follow(vault, ViewImageActivity.class);
		click(viewer, R.id.flShare);
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpg", send.getType());
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// lent from the app's private files, with no copy left in shared storage
		assertEquals("content", shared.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertFalse(new File(app.getExternalFilesDir(""), "shareimage.jpg").exists());
		try (InputStream in = app.getContentResolver().openInputStream(shared)) {
			// 20 is p1's width (10 + 10 × 1), so the stream served through the content URI is the
			// photo on screen and decodes as a JPEG.
			assertEquals(20, BitmapFactory.decodeStream(in).getWidth());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void zoomedPhotoFollowsTheFingerLeftDownAfterTheOtherLifts() throws Exception {
		photo("p.jpg", 100, 0);
		MainActivity vault = openVault();
		tap(vault, "p.jpg");
		ViewImageActivity viewer = follow(vault, ViewImageActivity.class);
		ImageView photo = (ImageView) viewer.findViewById(R.id.viewPager).findViewWithTag("iv0");
		// Waits up to about five seconds of real time for the photo to load, idling between checks
		// so a posted result can reach the view.
		for (int i = 0; i < 500 && photo.getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		// spread two fingers to zoom in, lift the first, then move the second by 5 px
		touch(photo, MotionEvent.ACTION_DOWN, 0, 100, 100);
		// The second finger's index, 1, is shifted into the action's pointer-index bits, marking
		// it as the one going down.
		touch(photo, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 100, 100, 1, 200, 200);
		// Five moves, each spreading both fingers 10 px further along the diagonal, ending at (50,
		// 50) and (250, 250).
		for (int d = 10; d <= 50; d += 10) {
			touch(photo, MotionEvent.ACTION_MOVE, 0, 100 - d, 100 - d, 1, 200 + d, 200 + d);
		}
		float before = shiftX(photo);
		// No index bits means pointer index 0, so finger id 0 lifts and finger id 1 stays.
		touch(photo, MotionEvent.ACTION_POINTER_UP, 0, 50, 50, 1, 250, 250);
		touch(photo, MotionEvent.ACTION_MOVE, 1, 255, 255);
		assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
		// 255 − 250 = 5: the pan follows only the remaining finger's own motion, with no jump when
		// the tracked finger changes.
		assertEquals(5, shiftX(photo) - before, 0.01);
	}

	@Test
	public void deleteAfterPausingTheSlideshowRemovesTheShownPhoto() throws Exception {
		for (int i = 0; i < 4; i++) {
			photo("p" + i + ".jpg", 10, i);
		}
		MainActivity vault = openVault();
		tap(vault, "p0.jpg");
		ViewImageActivity viewer = follow(vault, ViewImageActivity.class);
		click(viewer, R.id.btn_slideshow);
		// the slideshow's first tick, one interval later, keeps p0.jpg on screen
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
		idle();
		click(viewer, R.id.btn_pause);
		assertEquals(0, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());
		click(viewer, R.id.rlDelete);
		ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
		idle();
		// Only the shown photo is deleted; its neighbour p1.jpg stays.
		assertFalse(new File(root, "p0.jpg").exists());
		assertTrue(new File(root, "p1.jpg").exists());
	}

	@Test
	public void videoOpensInThePlayer() throws Exception {
		File clip = put("clip.mp4", "v");
		MainActivity vault = openVault();
		tap(vault, "clip.mp4");
		VideoViewNEWActivity player = follow(vault, VideoViewNEWActivity.class);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
		// The player receives the file's absolute path and is told to start.
		assertEquals(clip.getAbsolutePath(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void noteOpensAndASavedEditReloadsTheVault() throws Exception {
		File note = put("note.txt", "milk");
		MainActivity vault = openVault();
		tap(vault, "note.txt");
		// The note opens for a result with request code 423; the editor is built from that
		// request's intent.
		ShadowActivity.IntentForResult request = shadowOf(vault).getNextStartedActivityForResult();
		assertEquals(423, request.requestCode);
		ViewNoteActivity editor = Robolectric.buildActivity(ViewNoteActivity.class, request.intent).setup().get();
		EditText text = (EditText) editor.findViewById(R.id.etNote);
		assertEquals("milk", text.getText().toString());
		text.setText("milk, eggs");
		click(editor, R.id.btnSave);
		assertEquals("milk, eggs", new String(Files.readAllBytes(note.toPath()), "UTF-8"));
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		// Written after the vault opened, so it shows only if delivering the result reloads the
		// folder.
		put("new.txt", "n");
		shadowOf(vault).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(names(vault).contains("new.txt"));
	}

	@Test
	public void longPressSelectsTapTogglesAndCancelLeaves() throws Exception {
		put("a.jpg", "a");
		put("b.jpg", "b");
		MainActivity vault = openVault();
		longPress(vault, "a.jpg");
		assertEquals(View.VISIBLE, vault.findViewById(R.id.header_edit).getVisibility());
		// The long-pressed row becomes the first checked item as edit mode opens.
		assertTrue(item(vault, "a.jpg").checked);
		touchRow(vault, "b.jpg");
		assertTrue(item(vault, "b.jpg").checked);
		touchRow(vault, "a.jpg");
		assertFalse(item(vault, "a.jpg").checked);
		click(vault, R.id.rlCancel);
		assertFalse(item(vault, "b.jpg").checked);
		// After cancel, the row's ll_main view, which touchRow presses, is hidden again along with
		// the selection.
		assertEquals(View.GONE, list(vault).getChildAt(0).findViewById(R.id.ll_main).getVisibility());
	}

	@Test
	public void deleteRemovesTheSelectedItemsAfterConfirming() throws Exception {
		put("Trips/beach.jpg", "b");
		put("a.jpg", "a");
		MainActivity vault = openVault();
		longPress(vault, "Trips");
		click(vault, R.id.rlDelete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Checks the confirm button's label colour differs from white.
		assertNotEquals(Color.WHITE, ((Button) confirm.findViewById(R.id.rlConfirm)).getCurrentTextColor());
		confirm.findViewById(R.id.rlConfirm).performClick();
		idle();
		// Deleting a selected folder removes it together with the file inside it.
		assertFalse(new File(root, "Trips").exists());
		assertEquals(Arrays.asList("a.jpg"), names(vault));
		assertEquals(View.GONE, list(vault).getChildAt(0).findViewById(R.id.ll_main).getVisibility());
	}

	/** Scrolls the list to its top and on to its bottom. */
	private static void scrollUpAndDown(MainActivity vault) {
		// Forty steps of 200 px up, then forty down, on whichever list is visible, forcing rows to
		// be rebound.
		for (int step : new int[] {-200, 200}) {
			for (int i = 0; i < 40; i++) {
				list(vault).scrollListBy(step);
			}
		}
	}

	@Test
	public void listScrollsWhileDeleteAndRestoreRun() throws Exception {
		for (int i = 0; i < 30; i++) {
			put(String.format("f%02d.jpg", i), "x");
		}
		MainActivity vault = openVault();
		// Names are read from the adapter, so the test works in whatever order the vault sorts.
		List<String> start = names(vault);
		longPress(vault, start.get(0));
		touchRow(vault, start.get(1));
		click(vault, R.id.rlDelete);
		ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
		// Scrolling happens before idle(), while posted main-thread work from the delete has not
		// run yet.
		scrollUpAndDown(vault);
		idle();
		// The two selected rows are gone and the other 28 keep their order.
		assertEquals(start.subList(2, 30), names(vault));
		assertFalse(new File(root, start.get(0)).exists());

		longPress(vault, start.get(29));
		click(vault, R.id.rlRestore);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs)).performItemClick(null, 0, 0);
		scrollUpAndDown(vault);
		idle();
		// The restored f29.jpg also leaves the list, leaving the 27 names from f02 to f28.
		assertEquals(start.subList(2, 29), names(vault));
	}

	@Test
	public void restoreUnhidesTheSelectionKeepingFolders() throws Exception {
		put("Trips/beach.jpg", "b");
		put("a.jpg", "a");
		put("b.jpg", "b");
		MainActivity vault = openVault();
		longPress(vault, "Trips");
		touchRow(vault, "a.jpg");
		click(vault, R.id.rlRestore);
		ListView dirs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
		dirs.performItemClick(null, 0, 0);
		idle();
		// The first choice in the restore dialog lands in a folder named after the app in external
		// storage, keeping the Trips folder's structure.
		File restored = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
		assertTrue(new File(restored, "Trips/beach.jpg").exists());
		assertTrue(new File(restored, "a.jpg").exists());
		assertFalse(new File(root, "Trips").exists());
		assertEquals(Arrays.asList("b.jpg"), names(vault));
		assertEquals("Files are restored", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moveSendsTheSelectionIntoAnotherVaultFolder() throws Exception {
		put("Trips/beach.jpg", "b");
		put("a.jpg", "a");
		MainActivity vault = openVault();
		longPress(vault, "a.jpg");
		click(vault, R.id.rlMove);
		ShadowActivity.IntentForResult request = shadowOf(vault).getNextStartedActivityForResult();
		// The move screen is opened for a result with request code 9510 and built from that
		// intent.
		assertEquals(9510, request.requestCode);
		MoveFileActivity move = Robolectric.buildActivity(MoveFileActivity.class, request.intent).setup().get();
		ListView folders = (ListView) move.findViewById(R.id.lvFolders);
		// Two entries, with the vault folder Trips at position 1.
		assertEquals(2, folders.getAdapter().getCount());
		assertEquals("Trips", folders.getAdapter().getItem(1));
		// The move happens within the click: the file check right after needs no looper idle.
		folders.performItemClick(null, 1, 1);
		assertTrue(new File(root, "Trips/a.jpg").exists());
		assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());
		shadowOf(vault).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		// After the result, the vault reloads without the moved file and leaves edit mode.
		assertEquals(Arrays.asList("Trips"), names(vault));
		assertEquals(View.GONE, vault.findViewById(R.id.header_edit).getVisibility());
	}

	@Test
	public void infoButtonShowsTheInfoDialog() {
		MainActivity vault = openVault();
		click(vault, R.id.rlInfo);
		assertEquals(app.getString(R.string.info_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void promptAfterAnImportComesAfterTheFirstTwoOnly() {
		MainActivity vault = openVault();
		for (int i = 1; i <= 3; i++) {
			// Clears the recorded alert so getLatestAlertDialog only returns one shown in this
			// round.
			ShadowAlertDialog.reset();
			click(vault, R.id.add_btn);
			ShadowActivity.IntentForResult request = shadowOf(vault).getNextStartedActivityForResult();
			shadowOf(vault).receiveResult(request.intent, Activity.RESULT_OK, null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			// The info prompt appears after the first and second imports, and not after the third.
			assertEquals(i <= 2, prompt != null && app.getString(R.string.info_title).equals(shadowOf(prompt).getTitle().toString()));
		}
	}

	@Test
	public void rateDialogComesAtTheSixthImportOnly() {
		// addCount 2 puts the vault past the first two imports, after which the previous test
		// shows no info prompt, so the latest alert here is the rate dialog.
		prefs.edit().putInt("rateCount", 5).putInt("addCount", 2).commit();
		MainActivity vault = openVault();
		click(vault, R.id.add_btn);
		ShadowActivity.IntentForResult request = shadowOf(vault).getNextStartedActivityForResult();
		assertEquals(1023, request.requestCode);
		shadowOf(vault).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals(app.getString(R.string.rate_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Each import adds one to rateCount; the dialog shows at 6 and not again at 7.
		assertEquals(6, prefs.getInt("rateCount", 0));
		ShadowAlertDialog.reset();
		click(vault, R.id.add_btn);
		request = shadowOf(vault).getNextStartedActivityForResult();
		shadowOf(vault).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(7, prefs.getInt("rateCount", 0));
	}

	@Test
	public void intruderAlertOpensTheIntruderScreenAndItsFolderIsListed() {
		prefs.edit().putBoolean("isNew", true).commit();
		MainActivity vault = openVault();
		// With isNew set, opening the vault first starts the intruder screen.
		assertEquals(AppIntruderActivity.class.getName(),
				shadowOf(vault).getNextStartedActivity().getComponent().getClassName());
		File selfies = new File(root, "IntruderSelfie");
		selfies.mkdirs();
		vault.addIntruderSelfie(selfies.getAbsolutePath());
		// The added intruder folder is listed first, and tapping it makes it the current folder.
		assertEquals("IntruderSelfie", names(vault).get(0));
		tap(vault, "IntruderSelfie");
		assertEquals(selfies.getAbsolutePath(), AppUtils.currentDir);
	}
}
