/*
 * Downloads a URL into the app's private "BackGround" folder on a background thread, shows the
 * percentage in a dialog that cannot be cancelled, then reports the result to a listener.
 * startDownload runs a new AsyncTask. onPreExecute builds the dialog on the UI thread before
 * doInBackground streams the bytes. Progress strings go through onProgressUpdate into the dialog
 * text, and onPostExecute dismisses the dialog and calls onSuccess or onFailure.
 */
package com.obremex.secretlock.calculator.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obremex.secretlock.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Downloader {
	Activity activity;
	DownloadListener listener;

	public Downloader(Activity activity, DownloadListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Both callbacks run on the UI thread from onPostExecute, after the dialog is dismissed.
	 */
	public interface DownloadListener {
		void onSuccess();

		void onFailure();
	}

	/**
	 * Each call makes a new task, so each download gets its own dialog.
	 */
	public void startDownload(String url) {
		DownloadTask task = new DownloadTask(url);
		task.execute();
	}

	class DownloadTask extends AsyncTask<Void, String, Boolean> {

		Dialog progressDialog;
		TextView progressText;
		private final String url;

		DownloadTask(String url) {
			this.url = url;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The folder is not created here, so if it is missing FileOutputStream throws and the
			// task returns false.
			String path = activity.getFilesDir() + "/BackGround";
			try {
				URL url = new URL(DownloadTask.this.url);
				URLConnection connection = url.openConnection();
				connection.connect();
				// this will be useful so that you can show a typical 0-100%
				// progress bar
				int fileLength = connection.getContentLength();
				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);
				// The file name is the last path segment of the URL, so ".../img/bg.png" gives
				// "bg.png".
				OutputStream output = new FileOutputStream(new File(path + "/"
						+ (new File(this.url)).getName()));

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					long progress = fileLength > 0 ? total * 100 / fileLength : 0;
					publishProgress(String.valueOf(progress));
					output.write(data, 0, count);
				}
				output.flush();

				output.close();
				input.close();
				return true;

			} catch (Exception e) {
				// Any failure, such as a malformed URL or an I/O error, becomes false and leads to
				// onFailure.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				progressDialog.dismiss();
				if (result) {
					listener.onSuccess();
				} else {
					listener.onFailure();
				}
			} catch (Exception e) {
			}
			super.onPostExecute(result);
		}

		@SuppressLint("ResourceType")
		@Override
		protected void onPreExecute() {
			progressDialog = new Dialog(activity,
					android.R.style.Theme_Translucent_NoTitleBar);
			View view = activity.getLayoutInflater().inflate(
					R.layout.download_progress_dialog, null);
			progressText = (TextView) view.findViewById(R.id.tvDownloading);
			progressDialog.setContentView(view);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			Log.d("Downloader", values[0]);
			progressText.setText(values[0] + "%");
			super.onProgressUpdate(values);
		}
	}

}
