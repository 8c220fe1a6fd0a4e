/*
 * Builds the rows of OpenActivity's file list straight from that activity's parallel items, paths
 * and times lists, reading them by position. Each row carries a delete icon. After a Yes in the
 * confirm dialog it deletes the file and removes the file's key from both preference stores. It
 * then calls getFileDir, which rebuilds the lists and installs a new adapter.
 */
package com.fensanex.musiccomposer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

// 文件列表ListView的适配器OpenListAdapter
public class OpenListAdapter extends BaseAdapter {

	OpenActivity activity;// 当前活动的Activity
	/**
	 * These fields are overwritten on each getView call, so they only ever refer to the most
	 * recently built row.
	 */
	ImageView icon;// 每一个ListItem的删除键
	TextView text;// 每一个ListItem的文件名Text
	TextView time;// 每一个ListItem的修改时间

	public OpenListAdapter(Context context) {
		// The context must be an OpenActivity, or this cast throws. The adapter keeps no copy of
		// the data and reads that activity's lists on every call.
		activity = (OpenActivity) context;

	}

	/** Returns total number of files */
	public int getCount() {
		return activity.items.size();
	}

	/**
	 * Returns the title of a particular file in the list.
	 */
	public Object getItem(int arg0) {
		return activity.items.get(arg0);
	}

	/**
	 * Returns position of a particular file in the list.
	 */
	public long getItemId(int arg0) {
		// The id is the position itself, which matches how OpenActivity looks rows up.
		return arg0;
	}

	// 为每一个ListView中的Item从新自定义
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View view;
		// Captured as final so this row's delete listener acts on this row's file even after other
		// rows are built.
		final File f = new File(activity.paths.get(position));

		LayoutInflater inflate = LayoutInflater.from(activity);

		// A new row is inflated on every call, and convertView is not reused.
		view = inflate.inflate(R.layout.file_row, null);

		text = (TextView) view.findViewById(R.id.open_filename);
		icon = (ImageView) view.findViewById(R.id.open_delete);
		time = (TextView) view.findViewById(R.id.open_item_time);

		// 文件名
		text.setText(activity.items.get(position));
		// 修改时间
		time.setText(activity.times.get(position));

		// 删除文件按钮监听器
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// 点击Delete后弹出提示框
				new AlertDialog.Builder(activity)
						.setMessage(R.string.dialog_delete_file)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// 如果文件可以被读的话，进入删除文件
										if (f.canRead()) {
											f.delete();

											// 更新App文件信息。删除并提交之ＳＰ文件信息
											SharedPreferences sp = activity
													.getSharedPreferences(
															"xmlFiles",
															Context.MODE_PRIVATE);
											SharedPreferences time = activity
													.getSharedPreferences(
															"xmlFilesTime",
															Context.MODE_PRIVATE);

											SharedPreferences.Editor spEditor = sp.edit();
											// f.getName() is the bare file name that OpenActivity
											// used as the key in both stores.
											spEditor.remove(f.getName());
											spEditor.commit();

											SharedPreferences.Editor timeEditor = time.edit();
											timeEditor.remove(f.getName());
											// commit writes synchronously, so the getFileDir call
											// below already reads the updated stores.
											timeEditor.commit();

											// 刷新List
											activity.getFileDir(activity.storePath);

										} else
											Toast
													.makeText(
															activity,
															activity
																	.getResources()
																	.getString(
																			R.string.toast_cannot_delete_file),
															Toast.LENGTH_LONG)
													.show();
									}
								}).setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									// No closes the dialog and changes nothing.
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});

		return view;
	}
}
