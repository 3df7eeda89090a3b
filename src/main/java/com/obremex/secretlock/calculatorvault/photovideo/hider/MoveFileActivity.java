/*
 * Moves vault items between folders. onCreate builds two parallel lists from the vault root
 * downward: the File objects and their display labels. A tap uses the clicked position to pick the
 * target from the File list. Every path from the caller's "filePaths" extra is then renamed into
 * that target.
 */
package com.obremex.secretlock.calculatorvault.photovideo.hider;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obremex.secretlock.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the vault's folders (the vault root and every folder under it). Tapping one moves the
 * files and folders given in "filePaths" into it and returns RESULT_OK.
 */
public class MoveFileActivity extends Activity implements AdapterView.OnItemClickListener {
	private final String lockerFolderName = "locker1762";
	ArrayList<String> filePaths;
	ArrayList<File> folders = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_file);
		((TextView) findViewById(R.id.tvTitle)).setTypeface(AppUtils.typeface);
		// May be null if the caller sent no "filePaths" extra.
		filePaths = getIntent().getStringArrayListExtra("filePaths");
		File root = new File(getFilesDir() + "/" + lockerFolderName);
		ArrayList<String> labels = new ArrayList<String>();
		// The root goes in at index 0 of both lists, and addFolders appends to both in the same
		// order, so a list position always maps to the matching folder.
		folders.add(root);
		labels.add(getString(R.string.vault_root_folder));
		addFolders(root, root, labels);
		ListView listView = (ListView) findViewById(R.id.lvFolders);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		listView.setOnItemClickListener(this);
	}

	/** Adds the folders under dir, depth first, labelled by their path below the vault root. */
	private void addFolders(File root, File dir, ArrayList<String> labels) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				folders.add(f);
				// The label is the path below the root. For example, root …/files/locker1762 and
				// folder …/files/locker1762/Trips/Beach give "Trips/Beach"; the +1 drops the
				// separator.
				labels.add(f.getAbsolutePath().substring(root.getAbsolutePath().length() + 1));
				addFolders(root, f, labels);
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File target = folders.get(position);
		int failed = 0;
		for (String path : filePaths) {
			File file = new File(path);
			// renameTo keeps the item's name and only works within one file system. Failures are
			// counted, not retried.
			if (!file.renameTo(new File(target, file.getName()))) {
				failed++;
			}
		}
		if (failed > 0) {
			Toast.makeText(getApplicationContext(), failed + " item(s) could not be moved", Toast.LENGTH_LONG).show();
		}
		// RESULT_OK is returned even when some items failed, so the caller reloads in either case.
		setResult(RESULT_OK);
		finish();
	}
}
