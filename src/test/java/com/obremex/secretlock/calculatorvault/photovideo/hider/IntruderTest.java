/*
 * Robolectric tests for the intruder screens: the list of intruder selfies, one selfie full
 * screen, and the intruder settings. The selfie helper writes a small file into selfieVault and
 * records it through IntruderRecordLoader, and the screens then show those records. setUp makes
 * AsyncTask work run inline, and idle, list and confirmDialog run the posted work, layout and
 * dialog clicks that Robolectric leaves undone, so each assertion sees the finished state.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculator.applock.IntruderRecordLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The intruder screens: the selfie list, one selfie full screen, the intruder settings. */
@RunWith(RobolectricTestRunner.class)
public class IntruderTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * The selfieVault folder under the files dir, created in setUp before any selfie is written
     * into it.
     */
    private File selfies;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        selfies = new File(app.getFilesDir(), "selfieVault");
        selfies.mkdirs();
        // Each AsyncTask now runs on the calling thread as soon as it is executed, so loads finish
        // before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Advances the main looper 300 ms, running posted and delayed work up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A selfie as the lock screens record it. */
    private File selfie(String time, String appName) throws Exception {
        File photo = new File(selfies, time + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Three bytes stand in for the photo's contents; the tests only need the file to
            // exist.
            out.write(new byte[] {1, 2, 3});
        }
        new IntruderRecordLoader(app).saveRecord(photo.getPath(), time, appName);
        return photo;
    }

    private static RecyclerView list(AppIntruderActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerview);
        // Measured and laid out by hand at 480 by 800 so the adapter binds rows; otherwise
        // findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Presses the latest dialog's confirm button, then idles so the work it posts has run.
        dialog.findViewById(R.id.rlConfirm).performClick();
        idle();
    }

    @Test
    public void listShowsTheSelfiesNewestFirstAndTheDemoWhenEmpty() throws Exception {
        AppIntruderActivity empty = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        // With no records yet, the demo view is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.llDemo).getVisibility());

        selfie("2026-01-01 10_00_00", "Bank");
        selfie("2026-01-02 11_30_00", "Chat");
        AppIntruderActivity screen = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.llDemo).getVisibility());
        RecyclerView list = list(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        // The record with the later timestamp comes first, and its title names the app from its
        // record.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("This guy is trying to break in your Chat security. we catch him.", text(first, R.id.tvTitle));
        assertEquals("2026-01-02 11_30_00", text(first, R.id.tvTime));
        assertEquals("2026-01-01 10_00_00", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tvTime));
    }

    @Test
    public void tapOpensTheSelfieWhereLockCopiesItToTheVaultAndDeleteRemovesIt() throws Exception {
        selfie("2026-01-01 10_00_00", "Bank");
        File photo = selfie("2026-01-02 11_30_00", "Chat");
        // The lock action below copies the photo into this folder's IntruderSelfie subfolder.
        new File(app.getFilesDir(), "locker1762").mkdirs();
        AppIntruderActivity screen = Robolectric.buildActivity(AppIntruderActivity.class).setup().get();
        RecyclerView list = list(screen);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView).performClick();
        // Read from the application's shadow, which records the activity started by the tap.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ExpandIntruderActivity.class.getName(), open.getComponent().getClassName());
        ExpandIntruderActivity full = Robolectric.buildActivity(ExpandIntruderActivity.class, open).setup().get();
        assertEquals("This guy is trying to break in your Chat. we catch him.", text(full.getWindow().getDecorView(), R.id.tvAppName));
        assertEquals("2026-01-02 11_30_00", text(full.getWindow().getDecorView(), R.id.tvTime));

        full.findViewById(R.id.lockiv).performClick();
        confirmDialog();
        assertTrue(new File(app.getFilesDir(), "locker1762/IntruderSelfie/" + photo.getName()).exists());
        // Both are static and survive between activities, so they are reset to make the new
        // MainActivity list the files again.
        AppUtils.currentDir = null;
        MainActivity.fileList.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        boolean shown = false;
        for (HiderItem item : MainActivity.fileList) {
            shown |= "IntruderSelfie".equals(item.name);
        }
        assertTrue(shown);

        full.findViewById(R.id.deleteiv).performClick();
        confirmDialog();
        // Deleting removes the file and its record, and the list opened earlier drops the row too.
        assertFalse(photo.exists());
        assertEquals(1, new IntruderRecordLoader(app).loadRecords().size());
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(full.isFinishing());
    }

    @Test
    public void settingsSwitchDetectorAndSoundPickTriesAndPlayTheShutterInHelp() {
        // Every media source reports 200 ms of length and no preparation delay, so the shutter
        // sound can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        IntruderSettingActivity settings = Robolectric.buildActivity(IntruderSettingActivity.class).setup().get();
        View root = settings.getWindow().getDecorView();
        assertEquals("Intruder Detector is turned ON", text(root, R.id.tvIntruder));
        assertEquals("1 times", text(root, R.id.tvCount));

        settings.findViewById(R.id.rlEnable).performClick();
        settings.findViewById(R.id.rlSound).performClick();
        // Default true means these pass only if the clicks stored false.
        assertFalse(prefs.getBoolean("isSelfie", true));
        assertFalse(prefs.getBoolean("isMute", true));

        settings.findViewById(R.id.rl_tryCount).performClick();
        Dialog tries = ShadowDialog.getLatestDialog();
        tries.findViewById(R.id.lv999).performClick();
        // Choosing lv999 stores 10 tries, updates the count text and closes the dialog.
        assertEquals(10, prefs.getInt("tryCount", 1));
        assertEquals("10 times", text(root, R.id.tvCount));
        assertFalse(tries.isShowing());

        settings.findViewById(R.id.rl_help).performClick();
        // Help plays the shutter sound and shows a dialog that button1 closes.
        assertTrue(settings.shutterPlayer.isPlaying());
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.button1).performClick();
        assertFalse(help.isShowing());
    }
}
