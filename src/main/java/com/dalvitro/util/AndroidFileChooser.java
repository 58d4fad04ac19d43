package com.dalvitro.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog to pick a file from the storage. It starts in the external storage folder and lists
 * "..", the folders and then the files of the shown folder; a tap on a folder opens it, a tap on a
 * file hands it to the FileSelectedListener and closes the dialog.
 */
public class AndroidFileChooser
{
	private static final String PARENT_DIR = "..";

	public interface FileSelectedListener
	{
		void fileSelected(File file);
	}

	private final Activity activity;
	private final Dialog dialog;
	private final ListView list;
	private final List<File> entries = new ArrayList<File>();
	private FileSelectedListener fileListener;

	public AndroidFileChooser(Activity activity)
	{
		this.activity = activity;
		dialog = new Dialog(activity);
		list = new ListView(activity);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File chosenFile = entries.get(position);
				if (chosenFile.isDirectory()) {
					refresh(chosenFile);
				} else {
					if (fileListener != null) {
						fileListener.fileSelected(chosenFile);
					}
					dialog.dismiss();
				}
			}
		});
		dialog.setContentView(list);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		refresh(Environment.getExternalStorageDirectory());
	}

	/** @return this chooser, so that the call can be chained */
	public AndroidFileChooser setFileListener(FileSelectedListener fileListener)
	{
		this.fileListener = fileListener;
		return this;
	}

	public void showDialog()
	{
		dialog.show();
	}

	/** Lists the folder: ".." (when there is a parent), its folders, its files, each sorted by name. */
	private void refresh(File path)
	{
		entries.clear();
		List<String> names = new ArrayList<String>();

		File parent = path.getParentFile();
		if (parent != null) {
			entries.add(parent);
			names.add(PARENT_DIR);
		}

		// listFiles gives null for a folder that can't be read.
		File[] files = path.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					entries.add(file);
					names.add(file.getName() + "/");
				}
			}
			for (File file : files) {
				if (!file.isDirectory()) {
					entries.add(file);
					names.add(file.getName());
				}
			}
		}

		dialog.setTitle(path.getAbsolutePath());
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
	}
}
