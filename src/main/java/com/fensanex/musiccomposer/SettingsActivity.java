/*
 * Shows the settings screen full-screen and without a title bar, with a check box for each stored
 * preference. Each check box change is committed to the "settings" preference file and copied into
 * the matching Settings field only when the commit succeeds, so those fields follow what was
 * stored. The restore button re-runs Settings.importExamples. Touching either scale bar shows
 * dialog 10, whose positive button opens MusicComposerActivity.MarketLink. On destroy, the
 * background drawables in the view tree are unhooked and its views removed.
 */
package com.fensanex.musiccomposer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

public class SettingsActivity extends Activity {

	CheckBox tutorial;

	CheckBox promtToneWhenAddNote;

	CheckBox automaticallyScrollWhenAddNote;

	CheckBox highlightNewStuff;

	CheckBox drawTouchLine;

	CheckBox displayMeasureNumber;

	Button restoreScoreFiles;

	SeekBar scaleOneStaff;

	SeekBar scaleScoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings);
		SharedPreferences sp = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		// One editor serves every listener, and each change is committed at once.
		final SharedPreferences.Editor editor = sp.edit();

		tutorial = (CheckBox) findViewById(R.id.settings_tutorial);

		promtToneWhenAddNote = (CheckBox) findViewById(R.id.settings_promttonewhenaddnote);
		automaticallyScrollWhenAddNote = (CheckBox) findViewById(R.id.settings_automaticallyscrollwhenaddnote);
		highlightNewStuff = (CheckBox) findViewById(R.id.settings_highlightnewstuff);
		drawTouchLine = (CheckBox) findViewById(R.id.settings_drawtouchline);
		displayMeasureNumber = (CheckBox) findViewById(R.id.settings_displaymeasurenumber);
		
		restoreScoreFiles = (Button) findViewById(R.id.settings_restorefiles);

		scaleOneStaff = (SeekBar) findViewById(R.id.settings_scale_editview);
		scaleScoreView = (SeekBar) findViewById(R.id.settings_scale_scoreview);

		// The tutorial box reads the two first-time keys directly and is checked only if both are
		// true.
		tutorial.setChecked(sp.getBoolean("firsttime_editview", true)
				&& sp.getBoolean("firsttime_scoreview", true));

		// The other boxes are filled from the Settings fields that Settings.init loaded.
		promtToneWhenAddNote
				.setChecked(Settings.PromptToneWhenAddNote);
		automaticallyScrollWhenAddNote.setChecked(Settings.AutomaticallyScrollWhenAddNote);
		highlightNewStuff
				.setChecked(Settings.HighlightNewStuff);
		drawTouchLine.setChecked(Settings.DrawTouchLine);
		displayMeasureNumber.setChecked(Settings.DisplayMeasureNumber);

		OnClickListener clicklistener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Restoring overwrites both example files and refreshes their title and time
				// entries.
				case R.id.settings_restorefiles:
					Settings.importExamples(SettingsActivity.this);
					break;
				}
			}
		};

		OnCheckedChangeListener changelistener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.settings_promttonewhenaddnote:
					if (editor.putBoolean("prompttonewhenaddnote", isChecked)
							.commit()) {
						Settings.PromptToneWhenAddNote = isChecked;
					}
					break;
				case R.id.settings_automaticallyscrollwhenaddnote:
					if (editor.putBoolean("automaticallyscrollwhenaddnote", isChecked)
							.commit()) {
						Settings.AutomaticallyScrollWhenAddNote = isChecked;
					}
					break;
				case R.id.settings_highlightnewstuff:
					if (editor.putBoolean("highligntnewstuff", isChecked)
							.commit()) {
						Settings.HighlightNewStuff = isChecked;
					}
					break;
				case R.id.settings_drawtouchline:
					if (editor.putBoolean("drawtouchline", isChecked).commit()) {
						Settings.DrawTouchLine = isChecked;
					}
					break;
				case R.id.settings_displaymeasurenumber:
					if (editor.putBoolean("displaymeasurenumber", isChecked)
							.commit()) {
						Settings.DisplayMeasureNumber = isChecked;
					}
					break;
				case R.id.settings_tutorial:
					// The tutorial box writes both first-time keys together, keeping them equal,
					// since Settings.init and this screen need both to be true.
					if (editor.putBoolean("firsttime_editview", isChecked)
							.putBoolean("firsttime_scoreview", isChecked)
							.commit()) {
						Settings.ShowTutorialView = isChecked;
					}
					break;
				}
			}
		};

		// Listeners are attached only after the initial setChecked calls, so filling the boxes
		// doesn't write back to the preferences.
		tutorial.setOnCheckedChangeListener(changelistener);

		promtToneWhenAddNote.setOnCheckedChangeListener(changelistener);
		automaticallyScrollWhenAddNote.setOnCheckedChangeListener(changelistener);
		highlightNewStuff.setOnCheckedChangeListener(changelistener);
		drawTouchLine.setOnCheckedChangeListener(changelistener);
		displayMeasureNumber.setOnCheckedChangeListener(changelistener);

		restoreScoreFiles.setOnClickListener(clicklistener);

		// The bars store nothing, and their progress is ignored.
		OnSeekBarChangeListener seekListener = new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// showDialog keeps the dialog it creates for id 10, so onCreateDialog builds it
				// only the first time.
				showDialog(10);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		scaleOneStaff.setOnSeekBarChangeListener(seekListener);

		scaleScoreView.setOnSeekBarChangeListener(seekListener);
	}

	/**
	 * Walks the tree depth-first, clearing each view's background and its drawable callback, then
	 * removes a group's children once they have been visited. This leaves no drawable linked back
	 * to a view. A null view is skipped, since instanceof is also false for null.
	 */
	private void unbindDrawables(View view) {
		if (view != null && view.getBackground() != null) {
			view.getBackground().setCallback(null);
			view.setBackgroundDrawable(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Only id 10 yields a dialog, and other ids return null. The negative button's null listener
	 * just dismisses the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 10:
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setMessage(R.string.dialog_buy_pro_body)
					.setIcon(R.drawable.icon_pro)
					.setTitle(R.string.dialog_buy_pro_title)
					.setPositiveButton(R.string.dialog_buy_button,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent marketIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(MusicComposerActivity.MarketLink));
									startActivity(marketIntent);
								}
							})
					.setNegativeButton(R.string.dialog_buy_quit_button, null);
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		unbindDrawables(findViewById(R.id.settings_root));
		super.onDestroy();
	}

	

}
