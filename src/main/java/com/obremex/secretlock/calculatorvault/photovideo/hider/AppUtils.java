/*
 * Holds static state that the vault screens share: folders, screen and thumbnail sizes, typeface,
 * theme colour and the night-mode flag. It also offers stateless helpers for copying and deleting
 * files, media scanning, opening files in other apps and showing dialogs. Several helpers only
 * forward to AppLockUtils. The static fields are plain globals with no defaults beyond Java's, so
 * a screen reading them relies on another screen having set them first.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.obremex.secretlock.R;
import com.obremex.secretlock.calculatorvault.utils.AppLockUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared state and helpers of the vault screens.
 */
public class AppUtils {

	/**
	 * Four distinct kind codes, 0 to 3, one each for folder, image, video and text.
	 */
	public static final int TYPE_FOLDER = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_TEXT = 3;

	public static final char decimalPoint = '.';

	public static Typeface typeface;
	/** The vault folder shown now. */
	public static String currentDir;
	/** Where unhidden files go. */
	public static String restoreDir;
	/** The vault's root folder. */
	public static String internalFolder;
	public static String lockerPath;
	public static int screenWidth;
	public static int screenHeight;
	public static int thumbSize;
	public static int gridThumbSize;
	public static int themeColor;
	public static boolean nightMode;

	/**
	 * Only the static flag changes; nothing is saved and no overlay changes until one of the
	 * applyNightMode methods or applyViewStyle runs.
	 */
	public static void setNightMode(Context context, boolean enabled) {
		nightMode = enabled;
	}

	/** Shows the dim overlay view in night mode. */
	public static void applyNightMode(View overlay) {
		if (overlay != null) {
			overlay.setVisibility(nightMode ? View.VISIBLE : View.GONE);
		}
	}

	/** Reads the saved night mode and applies it to the activity's overlay. */
	public static void applyNightMode(Activity activity) {
		// The saved flag "isNightMode" defaults to off and overwrites the in-memory flag before
		// the overlay is shown or hidden.
		nightMode = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isNightMode", false);
		applyNightMode(activity.findViewById(R.id.viewNightMode));
	}

	/** Sets the overlay's opacity to the current night mode, ready for a fade. */
	public static void applyViewStyle(View overlay) {
		// Only the alpha is set here: 1 in night mode, 0 otherwise. Visibility is left as it is.
		overlay.setAlpha(nightMode ? 1f : 0f);
	}

	/**
	 * Copies in 8 KB chunks until read reports end of stream. The nested finally blocks close the
	 * output before the input. The input is still closed if opening the output throws. The
	 * destination is created or overwritten.
	 */
	public static void copyFile(File source, File destination) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries. For a
	 * plain file listFiles returns null, so only the file itself is deleted. The boolean from
	 * delete is not checked, so a failure goes unreported.
	 */
	public static void forceDelete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				forceDelete(child);
			}
		}
		file.delete();
	}

	public static void scanMediaFile(Context context, File file, String mimeType) {
		// No completion callback is passed, so the caller isn't told when the media store has
		// picked the file up.
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, new String[] { mimeType }, null);
	}

	public static float dpToPx(float dp, Context context) {
		// Multiplies by the display density; for example, 48 dp at density 2.0 gives 96 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static Bitmap decodeAssetBitmap(Context context, String assetPath, int width, int height) {
		return AppLockUtils.loadBackground(context, assetPath, width, height);
	}

	public static String getForegroundPackage(Context context) {
		return AppLockUtils.getForegroundPackage(context);
	}

	public static boolean isInCall(TelephonyManager telephonyManager) {
		return AppLockUtils.isCallActive(telephonyManager);
	}

	public static boolean isScreenOn(PowerManager powerManager) {
		return AppLockUtils.isScreenOn(powerManager);
	}

	public static void launchApp(Context context, PackageManager packageManager, String packageName) {
		AppLockUtils.launchPackage(context, packageManager, packageName);
	}

	/** Opens the file in another app; file URIs are allowed the way the share action does it. */
	public static void openFileWith(Context context, File file, String mimeType) {
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser is the intent actually started, so it needs FLAG_ACTIVITY_NEW_TASK as well
		// when context is not an activity.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_with)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** After the first passcode is set the vault's root folder is made. */
	public static void onPasswordSet(Context context) {
		// Uses the same folder name that MoveFileActivity treats as the vault root. mkdirs makes
		// any missing parents and does nothing if the folder already exists.
		new File(context.getFilesDir(), "locker1762").mkdirs();
	}

	public static void showInfoDialog(Activity activity, SharedPreferences.Editor editor) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.info_title)
				.setMessage(R.string.info_message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/** Asks for a rating; "never" is kept in "neverRate", which the vault reads. */
	public static void showRateDialog(final Activity activity, final SharedPreferences prefs) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// "Rate now" also sets "neverRate", so a user who has rated is not asked
						// again. The market URI opens the store page for this package.
						prefs.edit().putBoolean("neverRate", true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNeutralButton(R.string.rate_later, null)
				.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("neverRate", true).commit();
					}
				})
				.show();
	}
}
