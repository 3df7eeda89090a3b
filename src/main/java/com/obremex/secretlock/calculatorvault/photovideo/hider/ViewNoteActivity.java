/*
 * Loads the whole file named by the "filePath" extra as UTF-8 text into an editable field and
 * titles the screen with the file's name. The save button overwrites the file with the field's
 * text, encoded as UTF-8, then sets RESULT_OK and finishes. A failed read or write shows a toast
 * and keeps the screen open.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.secretlock.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the vault text file named by "filePath" for editing. Save writes it back and returns
 * RESULT_OK, so the vault reloads; leaving with back changes nothing.
 */
public class ViewNoteActivity extends Activity {
	String filePath;
	EditText noteText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_note);
		filePath = getIntent().getStringExtra("filePath");
		TextView title = (TextView) findViewById(R.id.tvNoteName);
		title.setText(new File(filePath).getName());
		title.setTypeface(AppUtils.typeface);
		noteText = (EditText) findViewById(R.id.etNote);
		try {
			noteText.setText(readFile(new File(filePath)));
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "Could not read the note", Toast.LENGTH_LONG).show();
		}
		Button saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// FileOutputStream truncates the file, so the saved text replaces all of the
					// old contents.
					OutputStream out = new FileOutputStream(filePath);
					out.write(noteText.getText().toString().getBytes("UTF-8"));
					out.close();
					// The result is set only after the write and close succeed; after an exception
					// no result is set and the activity stays open.
					setResult(RESULT_OK);
					finish();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), "Could not save the note", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		// The buffer is sized to the length the file reports now; one read call may return fewer
		// bytes, so the loop keeps reading until the buffer is full.
		byte[] data = new byte[(int) file.length()];
		int read = 0;
		while (read < data.length) {
			int rc = in.read(data, read, data.length - read);
			// A -1 means the stream ended before the buffer filled, so the loop stops and only the
			// bytes read so far count.
			if (rc == -1) {
				break;
			}
			read += rc;
		}
		in.close();
		// Only the first read bytes are decoded; for example, a 10-byte buffer with 7 bytes read
		// gives text from those 7 bytes.
		return new String(data, 0, read, "UTF-8");
	}
}
