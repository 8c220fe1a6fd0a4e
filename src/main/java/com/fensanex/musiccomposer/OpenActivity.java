/*
 * Lists the app's saved scores and opens one for editing. Two private preference stores supply the
 * data: "xmlFiles" maps each file name to a title, and "xmlFilesTime" maps the same name to a
 * modification time. getFileDir turns them into three parallel lists that OpenListAdapter reads by
 * position. It rebuilds them on create, on every resume and after a delete. Tapping a readable row
 * starts EditActivity in load mode, and a result of 2 carrying "exceptionString" is shown in a
 * notice dialog.
 */
package com.fensanex.musiccomposer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OpenActivity extends ListActivity {

	String storePath;// 文件存放地址
	/**
	 * items, paths and times are parallel, so entry k of each describes the same saved file, and
	 * the adapter and the click handler index them by list position.
	 */
	List<String> items = null;// 要显示的标题
	List<String> paths = null;// 要显示的文件路径
	List<String> times = null;// 文件修改时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.openactivity_main);

		// 初始化文件路径
		File storeFile = getFilesDir();
		// The app's internal files directory, under which every listed path is built.
		storePath = storeFile.getPath();
		// 显示文件列表
		getFileDir(storePath);
	}

	// 每次回到OpenActivity时更新文件列表
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here picks up any change made to the two preference stores while another
		// activity was in front.
		getFileDir(storePath);

	}

	void getFileDir(String filePath) {// 参数为文件路径
		// Fresh lists on each call, plus a new adapter at the end, so a deleted entry vanishes
		// from the view.
		items = new ArrayList<String>();
		paths = new ArrayList<String>();
		times = new ArrayList<String>();

		// 获得App文件信息。利用SharedPreferences中的文件名＋文件标题
		// 返回的是一个Map，包括了文件名＋文件标题
		SharedPreferences sp = getSharedPreferences("xmlFiles", MODE_PRIVATE);
		Map<String, ?> filesMap = sp.getAll();
		// 获得所有的key
		Set<String> FullNameSet = filesMap.keySet();

		// 获得App文件修改时间信息。利用SharedPreferences中的文件名＋修改时间
		// 返回的是一个Map，包括了文件名＋修改时间
		SharedPreferences time = getSharedPreferences("xmlFilesTime",
				MODE_PRIVATE);
		Map<String, ?> TimeSet = time.getAll();

		// Row order follows the map's key iteration, which has no defined order. A name with no
		// entry in the time store gives a null time.
		for (Iterator<String> filesFullNameIterator = FullNameSet.iterator(); filesFullNameIterator
				.hasNext();) {
			String fileFullName = filesFullNameIterator.next();// 文件名
			String fileTitle = (String) filesMap.get(fileFullName);// title
			String fileTime = (String) TimeSet.get(fileFullName);// 修改时间

			items.add(fileTitle);
			// The key is the bare file name, so File.getName() on this path gives the key back,
			// and the adapter relies on that when deleting.
			paths.add(storePath + "/" + fileFullName);
			times.add(fileTime);
		}
		setListAdapter(new OpenListAdapter(this));
	}

	// 记录每一个item被点击时的index，并根据index打开相应文件
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes paths directly, because the list rows were built in the same order as
		// that list.
		File f = new File(paths.get(position));
		if (f.canRead())
			openFile(f);
		else { // 警告文件不可读（弹出警告框）
			new AlertDialog.Builder(OpenActivity.this).setTitle("Message")
					.setMessage(R.string.dialog_cannot_open_file)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	// 打开点击的文件
	void openFile(File f) {
		// 进入编辑模式
		Intent i = new Intent(OpenActivity.this, EditActivity.class);
		// 编辑模式 = Load
		i.putExtra("createorload", false);
		// 把文件地址传入编辑界面
		i.putExtra("Xmlpath", f.getPath());

		// Request code 0, and any result comes back through onActivityResult.
		startActivityForResult(i, 0);
	}

	// MusicXml打开出错（弹出警告框）
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 with an exception text is reported, and every other result is
		// ignored.
		if (resultCode == 2 && data.hasExtra("exceptionString")) {

			Bundle b = new Bundle();
			b.putString("text", data.getStringExtra("exceptionString"));
			// Managed dialogs are cached once created, so removing id 1 first makes onCreateDialog
			// build it again with the new message instead of reshowing the old text.
			removeDialog(1);
			showDialog(1, b);
		}
	}

	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		// Only id 1 is built here, and any other id yields null.
		switch (id) {
		case 1:

			dialog = new AlertDialog.Builder(OpenActivity.this)
					.setMessage(args.getString("text")).setTitle("NOTICE")
					.setPositiveButton("OK", null).create();
			break;
		}
		return dialog;
	}

	// Call to unload something from memory and detach view background
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				// 设置背景图片为null.
				view.getBackground().setCallback(null);
				view.setBackgroundDrawable(null);
			}
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			// AdapterView throws UnsupportedOperationException from removeAllViews, so its
			// children keep their place and only lose their backgrounds.
			if (!(view instanceof AdapterView))
				((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, while the layout's root view can still be found by id.
		unbindDrawables(findViewById(R.id.open_root));
		super.onDestroy();
	}

}
