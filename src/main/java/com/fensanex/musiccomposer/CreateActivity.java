/*
 * Runs the three-page setup screen for a new score: text fields for title and credits, an
 * instrument list, and key, time signature, tempo and pickup choices. Back and next buttons flip a
 * ViewAnimator with slide animations, and when a slide ends the three page dots are redrawn.
 * Choices live in this activity's fields and in the key, beats and beattype fields of the
 * KeySelectView. Finish copies all of them as extras into an Intent for EditActivity and closes
 * this screen. Time signature buttons without their own case open a dialog with a market link, and
 * onDestroy strips background drawables from the whole view tree.
 */
package com.fensanex.musiccomposer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;

/**
 * Listens to its own slide animations to refresh the page dots after each flip, and to the tempo
 * seek bar to keep the tempo label in step with it.
 */
public class CreateActivity extends Activity implements Animation.AnimationListener, SeekBar.OnSeekBarChangeListener {

	Button 						back;
	Button 						next;
	Button 						finish;
	ViewGroup 					first_time_guide;
	/**
	 * One dot per page; the dot at index i is the focused one when the animator's displayed child
	 * index is i.
	 */
	ImageView[] 				pageIndicator;
	/**
	 * Only read here, for the first-time guide flag.
	 */
	SharedPreferences 			sp;
	
	// view animation
	static final float 			K_ACTIVE_FLIP_DISTANCE = 0.125f;
	/**
	 * Length in milliseconds of every slide animation used for page flips.
	 */
	static final int 			VIEW_SWITCH_DURING = 200;
	Animation 					rightin;
	Animation					rightout;
	Animation 					leftin;
	Animation 					leftout;
	int 						w;
	int 						h;
	ViewAnimator 				viewanimator;
	
	// views
	ViewGroup 					layout_instrument;
	ViewGroup 					layout_key;
	ViewGroup 					layout_composer;
	
	// composer
	EditText 					title;
	EditText 					subtitle;
	EditText 					composer;
	EditText 					rights;
	EditText 					encoder;
	EditText 					source;
	
	// key
	KeySelectView 				key_select_view;
	ImageButton 				keyup, keydown;
	ImageButton 				beat_22, beat_24, beat_34, beat_44, beat_38, beat_68, beat_14, beat_54, beat_78, beat_98, beat_118, beat_128;
	Button 						major, minor;
	/**
	 * True means major is selected, and it starts true with the major button drawn as selected; it
	 * is sent to the editor as "majorORminor".
	 */
	boolean 					majorORminor;
	Button 						pickup;
	/**
	 * Toggled by the pickup button; it starts false, the Java default.
	 */
	boolean 					isPickUp;
	SeekBar 					tempo;
	TextView 					tempo_text;
	
	// instrument
	ArrayList<Byte> 			instruments;
	ExpandableListView 			instrument_list;
	ScrollView 					instrument_show_scollview;
	LinearLayout 				instrument_showview;
	/**
	 * Number of rows currently shown; adding stops at 15 and each delete lowers it again.
	 */
	int 						instrumentcount;
	
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		w = dm.widthPixels;
		h = dm.heightPixels;
		
		setContentView(R.layout.createlayout);
		
		back = (Button) findViewById(R.id.create_back);
		next = (Button) findViewById(R.id.create_next);
		finish = (Button) findViewById(R.id.create_finish);
		
		first_time_guide = (ViewGroup) findViewById(R.id.create_firsttime_guide);
		pageIndicator = new ImageView[3];
		pageIndicator[0] = (ImageView) findViewById(R.id.pageIndicator0);
		pageIndicator[1] = (ImageView) findViewById(R.id.pageIndicator1);
		pageIndicator[2] = (ImageView) findViewById(R.id.pageIndicator2);
		
		// Mode 0 is private mode; a missing key counts as true, so the guide shows unless a stored
		// false is found.
		sp = getSharedPreferences("settings", 0);
		if (sp.getBoolean("firsttime_scoreview", true)) {
			first_time_guide.setVisibility(View.VISIBLE);
		}
		
		// view switch animation
		LinearInterpolator linearinterpolator = new LinearInterpolator();
		// Offsets are fractions of the view's own width: leftin slides from one width to the left
		// into place, and rightout slides from place to one width to the right.
		leftin = new TranslateAnimation(
						                Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f,
						                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
		leftout = new TranslateAnimation(
						                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f,
						                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
		rightin = new TranslateAnimation(
						                Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,
						                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
		rightout = new TranslateAnimation(
						                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,
						                Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
	 
		leftin.setInterpolator(linearinterpolator);
		leftout.setInterpolator(linearinterpolator);
		rightin.setInterpolator(linearinterpolator);
		rightout.setInterpolator(linearinterpolator);
		
		leftin.setDuration(VIEW_SWITCH_DURING);
		leftout.setDuration(VIEW_SWITCH_DURING);
		rightin.setDuration(VIEW_SWITCH_DURING);
		rightout.setDuration(VIEW_SWITCH_DURING);
		
		// Only the two left animations report back, and each flip uses exactly one of them (back
		// uses leftin, next uses leftout), so onAnimationEnd runs once per flip.
		leftin.setAnimationListener(this);
		leftout.setAnimationListener(this);

		viewanimator = (ViewAnimator) findViewById(R.id.viewAnimator);
		// Makes the first page slide in as well when the animator is first shown.
		viewanimator.setAnimateFirstView(true);
		
		// views;
		layout_instrument = (ViewGroup) findViewById(R.id.create_instrument);
		layout_key = (ViewGroup) findViewById(R.id.create_key);
		layout_composer = (ViewGroup) findViewById(R.id.create_composer);
		
		// composer
		title = (EditText) findViewById(R.id.editText_Title);
		subtitle = (EditText) findViewById(R.id.editText_Subtitle);
		composer = (EditText) findViewById(R.id.editText_Composer);
		rights = (EditText) findViewById(R.id.editText_Rights);
		encoder = (EditText) findViewById(R.id.editText_Encoder);
		source = (EditText) findViewById(R.id.editText_Source);
		
		// key
		key_select_view = (KeySelectView) findViewById(R.id.create_keyview);
		keyup = (ImageButton) findViewById(R.id.create_key_up);
		keydown = (ImageButton) findViewById(R.id.create_key_down);
		
		beat_22 = (ImageButton) findViewById(R.id.create_beat_22);
		beat_24 = (ImageButton) findViewById(R.id.create_beat_24);
		beat_34 = (ImageButton) findViewById(R.id.create_beat_34);
		beat_44 = (ImageButton) findViewById(R.id.create_beat_44);
		beat_38 = (ImageButton) findViewById(R.id.create_beat_38);
		beat_68 = (ImageButton) findViewById(R.id.create_beat_68);
		beat_14 = (ImageButton) findViewById(R.id.create_beat_14);
		beat_54 = (ImageButton) findViewById(R.id.create_beat_54);
		beat_78 = (ImageButton) findViewById(R.id.create_beat_78);
		beat_98 = (ImageButton) findViewById(R.id.create_beat_98);
		beat_118 = (ImageButton) findViewById(R.id.create_beat_118);
		beat_128 = (ImageButton) findViewById(R.id.create_beat_128);
		
		major = (Button) findViewById(R.id.create_major);
		minor = (Button) findViewById(R.id.create_minor);
		// These starting labels are the same ones updateMajorMinorText gives for key 0.
		major.setText("C " + getResources().getString(R.string.create_major));
		minor.setText("A " + getResources().getString(R.string.create_minor));
		majorORminor = true;
		major.setBackgroundResource(R.drawable.create_btn_bg_majorminor_selected);
		
		pickup = (Button) findViewById(R.id.create_pickup);
		
		// the tempo shown is the seek bar progress offset by 60
		tempo = (SeekBar) findViewById(R.id.create_tempo_value);
		tempo.setOnSeekBarChangeListener(this);
		tempo_text = (TextView) findViewById(R.id.create_tempo_text);
		// For example, a progress of 60 is shown as 120.
		tempo_text.setText(tempo.getProgress() + 60 + "");
		
		// instrument
		instruments = new ArrayList<Byte>();
		instrument_list = (ExpandableListView) findViewById(R.id.create_instrument_list);
		instrument_show_scollview = (ScrollView) findViewById(R.id.create_instrument_show_scrollview);
		instrument_showview = (LinearLayout) findViewById(R.id.create_instrument_showview);
		instrument_list.setAdapter(new InstrumentSelecteAdapter(this));
		instrument_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The instrument code is group * 8 + child, so group 2, child 3 gives 19; codes
				// stay distinct only while no group holds more than 8 children. Returning true
				// marks the click as handled.
				addItemForInstrumentShowView((byte) (groupPosition*8+childPosition));
				return true;
			}
		});
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			public void onClick(View v) { switch (v.getId()) {
				
				// flip page
				case R.id.create_back:
					// Back does nothing on the composer page, so the guard treats it as the first
					// page.
					if (viewanimator.getCurrentView() != layout_composer) {
						viewanimator.setInAnimation(leftin);
						viewanimator.setOutAnimation(rightout);
						viewanimator.showPrevious();
					}
					break;
				case R.id.create_next:
					// Next does nothing on the key page, so it acts as the last page; the first
					// forward flip also hides the first-time guide for good.
					if (viewanimator.getCurrentView() != layout_key) {
						first_time_guide.setVisibility(View.INVISIBLE);
						viewanimator.setInAnimation(rightin);
						viewanimator.setOutAnimation(leftout);
						viewanimator.showNext();
					}
					break;
				case R.id.create_finish:
					// Same +60 offset as the tempo label, so the editor gets the value the user
					// saw.
					int tempovalue = tempo.getProgress() + 60;
					Intent i = new Intent(CreateActivity.this, EditActivity.class);
	            	i.putExtra("createorload", true);
	            	i.putExtra("title", title.getText().toString());
	            	i.putExtra("subtitle", subtitle.getText().toString());
	            	i.putExtra("composer", composer.getText().toString());
	            	i.putExtra("rights", rights.getText().toString());
	            	i.putExtra("encoder", encoder.getText().toString());
	            	i.putExtra("source", source.getText().toString());
	            	// The ArrayList of Byte goes in as a serializable extra and keeps the order in
	            	// which instruments were added.
	            	i.putExtra("instruments", instruments);
	            	// The key is a signed count: positive values are sharps and negative values
	            	// are flats, matching the labels in updateMajorMinorText.
	            	i.putExtra("alter", key_select_view.key);
	            	i.putExtra("beats", key_select_view.beats);
	            	i.putExtra("beattype", key_select_view.beattype);
	            	i.putExtra("majorORminor", majorORminor);
	            	i.putExtra("tempo", tempovalue);
	            	i.putExtra("pickup", isPickUp);
	            	startActivity(i);
	            	// Closing this activity takes it off the back stack, so going back from the
	            	// editor does not return to this setup screen.
	            	finish();
					break;
					
				case R.id.create_key_up:
					keyUp();
					// The key view draws from its own key field, so it must be invalidated after
					// the change to redraw.
					key_select_view.invalidate();
					break;
				case R.id.create_key_down:
					keyDown();
					key_select_view.invalidate();
					break;
				// Each time signature button writes beats and beattype straight into the key view,
				// which then redraws.
				case R.id.create_beat_22:
					key_select_view.beats = 2;
					key_select_view.beattype = 2;
					key_select_view.invalidate();
					break;
				case R.id.create_beat_24:
					key_select_view.beats = 2;
					key_select_view.beattype = 4;
					key_select_view.invalidate();
					break;
				case R.id.create_beat_34:
					key_select_view.beats = 3;
					key_select_view.beattype = 4;
					key_select_view.invalidate();
					break;
				case R.id.create_beat_44:
					key_select_view.beats = 4;
					key_select_view.beattype = 4;
					key_select_view.invalidate();
					break;
				case R.id.create_beat_38:
					key_select_view.beats = 3;
					key_select_view.beattype = 8;
					key_select_view.invalidate();
					break;
				case R.id.create_beat_68:
					key_select_view.beats = 6;
					key_select_view.beattype = 8;
					key_select_view.invalidate();
					break;
				// The guard skips the work when major is already selected; the minor case mirrors
				// it.
				case R.id.create_major:
					if (!majorORminor) {
						majorORminor = true;
						major.setBackgroundResource(R.drawable.create_btn_bg_majorminor_selected);
						minor.setBackgroundResource(R.drawable.create_btn_bg_majorminor);
					}
					break;
				case R.id.create_minor:
					if (majorORminor) {
						majorORminor = false;
						major.setBackgroundResource(R.drawable.create_btn_bg_majorminor);
						minor.setBackgroundResource(R.drawable.create_btn_bg_majorminor_selected);
					}
					break;
				case R.id.create_pickup:
					if (isPickUp) {
						pickup.setBackgroundResource(R.drawable.create_btn_bg_pickup);
						isPickUp = false;
					} else {
						pickup.setBackgroundResource(R.drawable.create_btn_bg_pickup_selected);
						isPickUp = true;
					}
					break;
				// remaining time signatures ask for the pro version
				default:
					// Id 10 is the only id onCreateDialog builds; the Activity creates that dialog
					// once and reuses it on later calls.
					showDialog(10);
					break;
			}};
		};
		
		keyup.setOnClickListener(clickListener);
		keydown.setOnClickListener(clickListener);
		beat_22.setOnClickListener(clickListener);
		beat_24.setOnClickListener(clickListener);
		beat_34.setOnClickListener(clickListener);
		beat_44.setOnClickListener(clickListener);
		beat_38.setOnClickListener(clickListener);
		beat_68.setOnClickListener(clickListener);
		// These six buttons have no case of their own in the switch, so they fall through to the
		// dialog.
		beat_14.setOnClickListener(clickListener);
		beat_54.setOnClickListener(clickListener);
		beat_78.setOnClickListener(clickListener);
		beat_98.setOnClickListener(clickListener);
		beat_118.setOnClickListener(clickListener);
		beat_128.setOnClickListener(clickListener);
		
		major.setOnClickListener(clickListener);
		minor.setOnClickListener(clickListener);
		
		pickup.setOnClickListener(clickListener);
		
		back.setOnClickListener(clickListener);
		next.setOnClickListener(clickListener);
		finish.setOnClickListener(clickListener);
		
		// Marks the dot for the page shown at start, since no flip animation has ended yet.
		generatePageControl();
	}
	
	/**
	 * Moves the key one step toward sharps, stopping at 7; for example, going from 2 to 3 relabels
	 * the buttons A major and F# minor.
	 */
	void keyUp() {
		if (key_select_view.key != 7) {
			key_select_view.key++;
			updateMajorMinorText(key_select_view.key);
		}
	}
	
	/**
	 * Moves the key one step toward flats, stopping at -7.
	 */
	void keyDown() {
		if (key_select_view.key != -7) {
			key_select_view.key--;
			updateMajorMinorText(key_select_view.key);
		}
	}
	
	/**
	 * Only the button labels change: the cases cover -7 to 7, and any other value leaves the text
	 * as it was.
	 */
	void updateMajorMinorText(byte alter) {
		String majortext = getResources().getString(R.string.create_major);
		String minortext = getResources().getString(R.string.create_minor);
		switch (alter) {
			case -7:
				major.setText("Cb " + majortext);
				minor.setText("Ab " + minortext);
				break;
			case -6:
				major.setText("Gb " + majortext);
				minor.setText("Eb " + minortext);
				break;
			case -5:
				major.setText("Db " + majortext);
				minor.setText("Bb " + minortext);
				break;
			case -4:
				major.setText("Ab " + majortext);
				minor.setText("F " + minortext);
				break;
			case -3:
				major.setText("Eb " + majortext);
				minor.setText("C " + minortext);
				break;
			case -2:
				major.setText("Bb " + majortext);
				minor.setText("G " + minortext);
				break;
			case -1:
				major.setText("F " + majortext);
				minor.setText("D " + minortext);
				break;
			case 0:
				major.setText("C " + majortext);
				minor.setText("A " + minortext);
				break;
			case 1:
				major.setText("G " + majortext);
				minor.setText("E " + minortext);
				break;
			case 2:
				major.setText("D " + majortext);
				minor.setText("B " + minortext);
				break;
			case 3:
				major.setText("A " + majortext);
				minor.setText("F# " + minortext);
				break;
			case 4:
				major.setText("E " + majortext);
				minor.setText("C# " + minortext);
				break;
			case 5:
				major.setText("B " + majortext);
				minor.setText("G# " + minortext);
				break;
			case 6:
				major.setText("F# " + majortext);
				minor.setText("D# " + minortext);
				break;
			case 7:
				major.setText("C# " + majortext);
				minor.setText("A# " + minortext);
				break;
		}
	}
	
	/**
	 * Raises the numerator within a fixed set of signatures: 2/4 to 3/4, 3/4 to 4/4 and 3/8 to
	 * 6/8; every other pair stays unchanged.
	 */
	void beatsUp() {
		switch (key_select_view.beats) {
    		case 2:
				switch (key_select_view.beattype) {
		    		case 4:
		    			key_select_view.beats = 3;
		    			break;
		    	}
		    	break;
    		case 3:
				switch (key_select_view.beattype) {
		    		case 4:
		    			key_select_view.beats = 4;
		    			break;
		    		case 8:
		    			key_select_view.beats = 6;
		    			break;
		    	}
		    	break;
    		case 4:
				switch (key_select_view.beattype) {
		    	}
		    	break;
			case 6:
				switch (key_select_view.beattype) {
				}
				break;	    	
		}
	}
	
	/**
	 * The reverse of beatsUp: 4/4 to 3/4, 3/4 to 2/4 and 6/8 to 3/8.
	 */
	void beatsDown() {
		switch (key_select_view.beats) {
			case 2:
				switch (key_select_view.beattype) {
				}
				break;
			case 3:
				switch (key_select_view.beattype) {
	    			case 4:
			    		key_select_view.beats = 2;
			    		break;
			    }
			    break;
			case 4:
				switch (key_select_view.beattype) {
					case 4:
			    		key_select_view.beats = 3;
			    		break;
				}
				break;
	    	case 6:
				switch (key_select_view.beattype) {
		    		case 8:
		    			key_select_view.beats = 3;
		    			break;
		    	}
		    	break;
		}
	}
	
	/**
	 * Raises the denominator: 2/2 to 2/4 and 3/4 to 3/8; every other pair stays unchanged.
	 */
	void beatTypeUp() {
		switch (key_select_view.beats) {
    		case 2:
				switch (key_select_view.beattype) {
		    		case 2:
		    			key_select_view.beattype = 4;
		    			break;
		    	}
		    	break;
    		case 3:
				switch (key_select_view.beattype) {
		    		case 4:
		    			key_select_view.beattype = 8;
		    			break;
		    	}
		    	break;
    		case 4:
				switch (key_select_view.beattype) {
		    	}
		    	break;
    		case 6:
				switch (key_select_view.beattype) {
		    	}
		    	break;
		}
	}
	
	/**
	 * The reverse of beatTypeUp: 2/4 to 2/2 and 3/8 to 3/4.
	 */
	void beatTypeDown() {
		switch (key_select_view.beats) {
    		case 2:
				switch (key_select_view.beattype) {
		    		case 4:
		    			key_select_view.beattype = 2;
		    			break;
		    	}
		    	break;
    		case 3:
				switch (key_select_view.beattype) {
		    		case 8:
		    			key_select_view.beattype = 4;
		    			break;
		    	}
		    	break;
    		case 4:
				switch (key_select_view.beattype) {
		    	}
		    	break;
    		case 6:
				switch (key_select_view.beattype) {
		    	}
				break;
		}
	}
	
	/**
	 * Sets the focused image on the dot whose index equals the displayed child and the plain image
	 * on the other two.
	 */
	void generatePageControl() {
		int i;
		for (i = 0; i < 3; i++) {
			if (viewanimator.getDisplayedChild() == i) {
				pageIndicator[i].setImageResource(R.drawable.page_indicator_focused);
			} else {
				pageIndicator[i].setImageResource(R.drawable.page_indicator);
			}
		}
	}
	
	/**
	 * Adds a row showing the instrument's clef and name, then appends the code to instruments so
	 * the list and the row order stay parallel; once 15 rows are shown, further calls do nothing.
	 */
	void addItemForInstrumentShowView(byte instrumentType) {
		if (instrumentcount < 15) {
			View myView = getLayoutInflater().inflate(R.layout.instrument_item, null);
			
			ImageView delete = (ImageView) myView.findViewById(R.id.create_instrument_item_delete);
			ImageView clef = (ImageView) myView.findViewById(R.id.create_instrument_item_clef);
			TextView text = (TextView) myView.findViewById(R.id.create_instrument_item_text);
			
			delete.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					// The index is looked up when delete is clicked, not when the row is made,
					// because earlier deletions shift positions. Since index is an int, remove
					// takes it as a position rather than as a Byte value.
					int index = instrument_showview.indexOfChild(myView);
					instrument_showview.removeView(myView);
					
					instruments.remove(index);
					
					instrumentcount--;
				}
				
			});
			
			// Clef codes 1 to 4 pick an image; any other code leaves the layout's default image.
			switch (Instrument.Clef[instrumentType]) {
				case 1:
		    		clef.setImageResource(R.drawable.clef_g_showview);
		    		break;
		    	case 2:
		        	clef.setImageResource(R.drawable.clef_f_showview);
		        	break;
		    	case 3:
		        	clef.setImageResource(R.drawable.clef_gf_showview);
		    		break;
		    	case 4:
		    		clef.setImageResource(R.drawable.clef_c_showview);
		    		break;
			}
			
			instrumentcount++;
			
			text.setText(Instrument.Name[instrumentType]);
			
			instrument_showview.addView(myView);
			
			instruments.add(instrumentType);
			
			// Posting the scroll lets it run after the new row is laid out, so fullScroll reaches
			// the real bottom and not the old one.
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
	        	public void run() {
	        		instrument_show_scollview.fullScroll(View.FOCUS_DOWN);
	        	}
	        });
			
		}
		

	}
	
	// View Animation
	public void onAnimationEnd(Animation animation) {
		// Runs after whichever left animation was part of the flip, when the displayed child is
		// already the new page.
		generatePageControl();
	}
	public void onAnimationRepeat(Animation animation) { }
	public void onAnimationStart(Animation animation) { }
	
	// SeekBar
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Keeps the label at progress + 60, the same offset used when finishing.
		tempo_text.setText(progress + 60 + "");
	}
	public void onStartTrackingTouch(SeekBar seekBar) { }
	public void onStopTrackingTouch(SeekBar seekBar) { }
	
	// Buy Pro
	protected Dialog onCreateDialog(int id, Bundle data) {
	    // Any id other than 10 returns null.
	    Dialog dialog = null;
	    switch(id) {
	    case 10:
	    	dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.dialog_buy_pro_body)
			.setIcon(R.drawable.icon_pro)
			.setTitle(R.string.dialog_buy_pro_title)
			.setPositiveButton(R.string.dialog_buy_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Opens the stored market link with ACTION_VIEW, which lets the system
							// pick an app that can show it.
							Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(MusicComposerActivity.MarketLink));
		    				startActivity(marketIntent);
						}
					})
			.setNegativeButton(R.string.dialog_buy_quit_button, null)
			.create();
	    	break;
	    }
	    return dialog;
	}
	
	// Release resource
	private void unbindDrawables(View view)
	{
	     if (view != null && view.getBackground() != null)
	     {
	    	 // Clearing the callback breaks the drawable's reference back to its view before the
	    	 // background is dropped.
	    	 view.getBackground().setCallback(null);
	    	 view.setBackgroundDrawable(null);
	     }
	     if (view instanceof ViewGroup) {
	         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	             unbindDrawables(((ViewGroup) view).getChildAt(i));
	         }
	         // AdapterView does not support removeAllViews and throws if it is called, so its
	         // children are unbound but not removed.
	         if (view instanceof AdapterView)
	         {
	         }
	         else
	        	 ((ViewGroup) view).removeAllViews();
	     }
	}
	protected void onDestroy() {
		// Unbinds the whole tree from the root layout before the superclass tears the activity
		// down.
		unbindDrawables(findViewById(R.id.create_root));
	    super.onDestroy();
	}
}
