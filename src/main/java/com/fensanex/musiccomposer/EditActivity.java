/*
 * Builds and edits a music score on Android. It either makes a new score from intent extras or
 * reads an XML score file on a worker thread, then shows the staff editor with its palette of
 * note, accidental, ornament and dynamics buttons. Worker threads never touch views; they post
 * MESSAGE_* codes to mHandler, which runs on the main thread to build the layout, start playback,
 * open mail choosers and register ringtones. Playback has two steps: a worker converts the score
 * to MIDI, then the handler plays PlayMusic.mid while PlayThread polls the position every 20 ms to
 * move the red line. The static IsNeedSave flag and the save button background together track
 * unsaved changes. Several handler codes share their numbers with dialog ids.
 */
package com.fensanex.musiccomposer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;

import org.xml.sax.SAXException;

/**
 * The activity is also the listener for the tempo seek bar in the metadata dialog and for both ad
 * views, so those callbacks below all share this instance's score and views.
 */
public class EditActivity extends Activity implements 
          OnSeekBarChangeListener,AdListener
{
    /**
     * Dynamics codes stored in score.power_selected when an item of the dynamics dropdown is
     * tapped; POWERSIGN_WEDGD is the code for the wedge item.
     */
    public final static byte POWERSIGN_MF=1;
    public final static byte POWERSIGN_F=2;
    public final static byte POWERSIGN_FF=3;
    public final static byte POWERSIGN_FFF=4;
    public final static byte POWERSIGN_MP=5;
	public final static byte POWERSIGN_P=6;
	public final static byte POWERSIGN_PP=7;
	public final static byte POWERSIGN_PPP=8;
	public final static byte POWERSIGN_WEDGD=9;
	public final static byte POWERSIGN_8UP=10;
	public final static byte POWERSIGN_8DOWN=11;
	
	/**
	 * Codes stored in score.addone_selected by the second dropdown; initButtonState starts with
	 * ADDONE_1DOT.
	 */
	public final static byte ADDONE_1DOT=1;
	public final static byte ADDONE_2DOTS=2;
	public final static byte ADDONE_SHARP=3;
	public final static byte ADDONE_FLAT=4;
	public final static byte ADDONE_NATURAL=5;
	public final static byte ADDONE_DOUBLESHARP=6;
	public final static byte ADDONE_DOUBLEFLAT=7;
	public final static byte ADDONE_SLUR=8;
	public final static byte ADDONE_TIE=9;
	public final static byte ADDONE_TUPLET=10;
	
	/**
	 * Message codes for mHandler. Two of them are also used as dialog ids:
	 * removeDialog(MESSAGE_TOAST) closes dialog 6, the sound spinner, and showDialog or
	 * dismissDialog(MESSAGE_CLOSE_GENERATE_MIDI) opens or closes dialog 9, the image spinner.
	 */
	public final static int MESSAGE_LOAD_COMPLETE=1;
	public final static int MESSAGE_PLAY_ONESTAFF=2;
	public final static int MESSAGE_PLAY_SCOREVIEW=3;
	public final static int MESSAGE_PLAY_READY=4;
	public final static int MESSAGE_SHOW_UNSUPPORT=5;
	public final static int MESSAGE_TOAST=6;
	public final static int MESSAGE_FINISH_EDITACTIVITY=7;
	public final static int MESSAGE_CANNOT_OPEN_XML=8;
	public final static int MESSAGE_CLOSE_GENERATE_MIDI=9;
	public final static int MESSAGE_SEND_EMAIL_XML=10;
	public final static int MESSAGE_SEND_EMAIL_MIDI=11;
	public final static int MESSAGE_SET_RINGTONE=12;
	public final static int MESSAGE_SET_ALARM=13;
	public final static int MESSAGE_SAVETOSD_SUCCESS_TOAST=14;
	public final static int MESSAGE_SHOW_EDITVIEW_TOP_BUTTONS=15;
	public final static int MESSAGE_CREATE=16;
	public final static int MESSAGE_IMAGE_COMPLETE_ONE=17;
	public final static int MESSAGE_IMAGE_TO_SD_COMPLETE=18;
	
	/**
	 * Both values are 255, so every setAlpha call leaves buttons fully opaque; the selected state
	 * is shown only through the background drawables.
	 */
	public final static int ALPHA_SELECTED=255;
	public final static int ALPHA_DISSELECTED=255;
	
	
	
	/**
	 * These three ornaments use negative codes; the ornament listener passes positive codes 1 to 9
	 * for the others, so the sign separates the two kinds in score.orntype_selected.
	 */
	public final static byte ORN_GRACE=-1;
	public final static byte ORN_ACCENT=-2;
	public final static byte ORN_FERMATA=-3;
	
	/**
	 * Item ids added to the share button's context menu and switched on in onContextItemSelected.
	 */
	public final static byte CONTEXT_SHARE_IMAGE=1;
	public final static byte CONTEXT_XML2SD=2;
	public final static byte CONTEXT_MIDI2SD=3;
	public final static byte CONTEXT_EMAIL_XML=4;
	public final static byte CONTEXT_EMAIL_MIDI=5;
	public final static byte CONTEXT_RINGTONE=6;
	
	static final int IMAGE_FORMAT_PNG=1;
	static final int IMAGE_FORMAT_JPEG=2;
	
	/**
	 * Static, so every instance of this activity shares it. While true, the save button shows
	 * btn_bg_normal and both the save button and the back key offer to write the score. After a
	 * save it is false and the button shows btn_pressed.
	 */
	static boolean IsNeedSave;
		
	
	
	
	EditView editview;
	ViewGroup root;
	
	ImageButton note_quarter;
	ImageButton note_eighth;
	ImageButton note_16th;
	ImageButton note_32nd;
	ImageButton note_whole;
	ImageButton note_half;
	
	ImageButton note_rest_quarter;
	ImageButton note_rest_eighth;
	ImageButton note_rest_16th;
	ImageButton note_rest_32nd;
	ImageButton note_rest_whole;
	ImageButton note_rest_half;
	
	
	ImageButton addone_1dot;
	ImageButton addone_2dots;
	ImageButton addone_sharp;
	ImageButton addone_flat;
	ImageButton addone_natural;
	ImageButton addone_doublesharp;
	ImageButton addone_doubleflat;
	ImageButton addone_slur;
	ImageButton addone_tie;
	ImageButton addone_tuplet;
	
	
	ImageButton orn_accent;
	ImageButton orn_staccato;
	ImageButton orn_shortstaccato;
	ImageButton orn_tremolo1;
	ImageButton orn_tremolo2;
	ImageButton orn_fermata;
	ImageButton orn_trill;
	ImageButton orn_grace;
	ImageButton orn_mordent;
	ImageButton orn_inverted_mordent;
	ImageButton orn_turn;
	ImageButton orn_inverted_turn;
	
	ImageButton power_mf;
	ImageButton power_f;
	ImageButton power_ff;
	ImageButton power_fff;
	ImageButton power_mp;
	ImageButton power_p;
	ImageButton power_pp;
	ImageButton power_ppp;
	ImageButton power_wedge;
	
	HorizontalScrollView note_dropdown;
	HorizontalScrollView addone_dropdown;
	HorizontalScrollView orn_dropdown;
	HorizontalScrollView power_dropdown;
	

	ImageButton notegroup;
	ImageButton addonegroup;
	ImageButton orngroup;
	ImageButton powergroup;
	
	
	
	/**
	 * The item last chosen in each dropdown. The clear*DropdwonBg methods reset its background
	 * before a new item is marked, so these must be set, which initButtonState does, before any
	 * dropdown item is tapped.
	 */
	ImageButton noteselectedindropdown;
	ImageButton addoneselectedindropdown;
	ImageButton ornselectedindropdown;
	ImageButton powerselectedindropdown;
	
	ImageButton btn_eraser;
	ImageButton btn_voiceswitcher;
	ImageButton btn_back;
	ImageButton btn_play_onestaff;
	ImageButton btn_save_scoreview;
	ImageButton btn_play_scoreview;
	ImageButton btn_share_scoreview;
	ImageButton btn_staffconfig_scoreview;

	ImageButton btn_editmeasure_delete;
	ImageButton btn_editmeasure_insert;
	ImageButton btn_editmeasure_repeatF;
	ImageButton btn_editmeasure_repeatB;
	ImageButton btn_scoreview_more;
	
	LinearLayout layout_editmeasure;
	ViewGroup layout_scoreview_more;
	
	RelativeLayout editview_btn_layout;
	ViewGroup editview_topbtn_group;
	
	
	/**
	 * Shared with worker threads, PlayThread and the ad callbacks. It stays null until
	 * MESSAGE_CREATE runs or the load path builds it, which is why onKeyDown returns early when it
	 * is null.
	 */
	Score score;
	Play play;
	
	
	/**
	 * Points at whichever of dialogs 4, 6, 7 or 9 onCreateDialog built last.
	 * MESSAGE_IMAGE_COMPLETE_ONE updates its text, so it must be the image spinner at that time.
	 * mLoadingProgressDialog is only dialog 5 and is checked by onReceiveAd.
	 */
	ProgressDialog mProgressDialog;
	
	ProgressDialog mLoadingProgressDialog;
	
	
	/**
	 * A single player for both play modes; each play handler releases the old one before creating
	 * the next.
	 */
	MediaPlayer media;
	
	/**
	 * Built inside onCreate on the main thread, so handleMessage always runs there, whatever
	 * thread sends the message.
	 */
	Handler mHandler;
	
	
	SharedPreferences sp;
	int dialogSelected;
	
	/**
	 * Loaded by loadAnimation before the handler is created, so every handler case and listener
	 * can start them without a null check.
	 */
	Animation topin;
	Animation topout;
	Animation buttomin;
    Animation buttomout;
    Animation leftin;
    Animation leftout;
    AdView adView;
    
    InterstitialAd interstitial;
    
    /**
     * Views of the metadata dialog (id 2). They are inflated in initButtons and filled by
     * modifyMetaData each time before the dialog is shown.
     */
    EditText modifyTitle;
    EditText modifySubtitle;
    EditText modifyComposer;
    EditText modifyRights;
    EditText modifyEncoder;
    EditText modifySource;
    SeekBar modifyTempoValue;
    TextView modifyTempoText;
    ViewGroup modifyViewGroup;
    
    /**
     * Views of the share-as-image dialog (id 8), inflated once per initButtons call.
     */
    ViewGroup shareImageViewGroup;
    Button shareImageMail;
    Button shareImageSD;
    Button shareImageFB;
    TextView shareImageNotice;
    
    /**
     * Hint overlays added over root. The score-view overlay is shown until tapped and remembered
     * in the "settings" preferences.
     */
    ViewGroup firsttime_scoreview;
    ViewGroup firsttime_editview;
        
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content view is set; here setContentView
        // only happens later, inside the handler.
        super.onCreate(savedInstanceState);
        
        
        
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //===================================================
        //The following the code is an advertisement related;
        interstitial=new InterstitialAd(this, "YOUR_ADMOB_PUBLISHER_ID");
        // The interstitial is requested at start so that it can be shown during loading
        // (onReceiveAd) or saving; onDismissScreen requests the next one.
        interstitial.setAdListener(this);
        AdRequest adRequest=new AdRequest();
        interstitial.loadAd(adRequest);
        
        
        // MarketLink is the address opened by the button of dialog 10.
        MusicComposerActivity.MarketLink=getString(R.string.market_googleplay);
        sp=getSharedPreferences("settings",0);
        
        // BackUp holds undo data in static state. Clearing it, together with its slur and tie
        // lists, keeps undo from reaching into a score from an earlier session.
        BackUp.clear();
        BackUp.slurstemp.clear();
        BackUp.tiestemp.clear();
        
        /**
         * Preparing the animation for buttons when they need to show in or dis.
         */
        loadAnimation();
        
        
        /**
         * The handler for rendering the GUI and other objects.
         */
        mHandler=new Handler(){
        	@Override
        	public void handleMessage(Message msg){
        		// Each case runs on the main thread. Worker threads send codes here instead of
        		// touching views themselves.
        		switch(msg.what){
        		// A new score is not on disk yet, so it starts out unsaved. The state view is set
        		// to 2, the score view, before anything is drawn.
        		case MESSAGE_CREATE:{
            		IsNeedSave=true;
            		
            		score=new Score(EditActivity.this);
                    score.setStateView((byte)2);// set the StateView is scoreview
            		
	        		Intent intent=getIntent();
	        		score.title=intent.getStringExtra("title");
	        		score.subtitle=intent.getStringExtra("subtitle");
	        		score.composer=intent.getStringExtra("composer");
	        		score.rights=intent.getStringExtra("rights");
	        		score.encoder=intent.getStringExtra("encoder");
	        		score.source=intent.getStringExtra("source");
	        		@SuppressWarnings("unchecked")
	        		ArrayList<Byte> instruments=(ArrayList<Byte>)intent.getSerializableExtra("instruments");
	        		
	        		Instrument.init();
	        		// Must follow the Score construction, because calculateStaffCount writes
	        		// score.instrument and score.clef. Instrument.init runs first because the
	        		// count reads Instrument.Clef.
	        		int staffcount=calculateStaffCount(instruments);
	        		
	        		
	        		// Defaults apply when an extra is missing: no accidentals in the key, 4/4
	        		// time, major, tempo 90, no pickup measure.
	        		score.alter=intent.getByteExtra("alter", (byte)0);
	        		score.beats=intent.getByteExtra("beats", (byte)4);
	        		score.beattype=intent.getByteExtra("beattype", (byte)4);
	        		score.majorORminor=intent.getBooleanExtra("majorORminor", true);
	        		// mode is stored as the inverse of majorORminor, so a major key (true) gives
	        		// mode false.
	        		score.mode=!score.majorORminor;
	        		score.tempo=intent.getIntExtra("tempo", 90);
	        		score.isFirstMeasurePickUp=intent.getBooleanExtra("pickup",false);
	        		
	        		// Constructing score objects
                    score.init(2*staffcount, staffcount); 
                    // The init call above passes 2*staffcount as the track count: each staff has
                    // two voices. Track t belongs to staff t>>1 and voice t%2, so track 5 is the
                    // second voice of staff 2. initMeasure and fillBrackets build on that layout.
                    score.initMeasure();
                    score.fillBrackets();
	                
	        		/**
	                 * Render the GUI for the staff-notation structure and other buttons
	                 */
	                setContentView(R.layout.composelayout);
	                
	                /**
	                 * Initializing the buttons in the GUI.
	                 */
	                initButtons();
	                
                    // A fresh score counts as changed, so the save button starts in its normal,
                    // clickable look.
                    btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
                    
                    
                    break;}
        		// Posted by the load worker once the score is fully fixed up, so the layout is
        		// built only after all measures have been initialized.
        		case MESSAGE_LOAD_COMPLETE:{
        			
	                /**
	                 * Render the GUI for the staff-notation structure and other buttons
	                 */
	                setContentView(R.layout.composelayout);
	                
	                /**
	                 * Initializing the buttons in the GUI.
	                 */
	                initButtons();
	                
                    // A loaded score matches its file, so the save button starts in its pressed
                    // state, unless it was opened from outside and already counts as changed.
                    btn_save_scoreview.setBackgroundResource(IsNeedSave?R.drawable.btn_bg_normal:R.drawable.btn_pressed);
                    
                    
                    break;}
        		// Reached only from the PLAY_READY worker after the MIDI conversion has run for
        		// one staff.
        		case MESSAGE_PLAY_ONESTAFF: {
        			
        			// The PlayThread constructor reads play.mb and sets the first playing note, so
        			// the Play object built by the PLAY_READY worker must already exist.
        			final Thread playthread=new PlayThread();
        			 
        			// Any previous player is released before it is replaced.
        			if(media!=null)
        				media.release();
        			// The file path is fixed: PlayMusic.mid in the app's private files directory,
        			// used by both play modes.
        			Uri uri=Uri.fromFile(new File(getFilesDir().getPath()+"/"+"PlayMusic.mid"));
        			media=MediaPlayer.create(EditActivity.this,uri);
        			
        			// On normal end, playback state is cleared, the top button group that the play
        			// button hid comes back, and editing resumes on the measure being edited.
        			media.setOnCompletionListener(new OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) {
							
							score.isplaying=false;
		        			media.stop();
		        			editview_topbtn_group.setVisibility(View.VISIBLE);
		        			editview_topbtn_group.startAnimation(topin);
		        			
		        			if(score.editingmeasure!=null)
		        				score.editingmeasure.onEditStart();
		        			editview.invalidate();
							
						}});
        			
        			// isplaying must be true before the thread starts, since PlayThread's loop
        			// ends as soon as it reads false. The thread starts first, and until
        			// media.start() the position is 0, so the first note stays highlighted.
        			score.isplaying=true;
        			playthread.start();
        			media.start();
        			
        			// MESSAGE_TOAST equals 6, so this closes the "generating sound" spinner that
        			// the play button opened with showDialog(6).
        			removeDialog(MESSAGE_TOAST);
        			break;
        		}
        		case MESSAGE_PLAY_READY:
        			// state_view 1 is the one-staff editor and converts only staff track>>1; for
        			// track 3 that is staff 1. The score view passes -1 for all staves. Both
        			// conversions run on a worker because building the MIDI data can take time.
        			if(score.state_view==1){
			            	new Thread(){
			            		@Override
			            		public void run(){
			            			// play is replaced on each run; the thread created by the next
			            			// handler case reads this new object.
			            			play=new Play(score);
			            			
			            			try{
			            				// On a conversion error the worker sends a toast and
			            				// clears isplaying, so nothing is played. It also asks for
			            				// the top buttons back, because the one-staff play button
			            				// hid them.
			            				play.changeMidiString_to_MidDoc_MobilePhone(score.playStartMeasureIndex, score.track>>1);
			            			}catch(ScoreMidi.ScoreMidiException e){
			            				e.printStackTrace();
			            				Message msg=new Message();
			            				msg.what=MESSAGE_TOAST;
			            				Bundle b=new Bundle();
			            				b.putString("msg_toast", e.getMessage());
			            				msg.setData(b);
			            				removeDialog(MESSAGE_TOAST);
			            				mHandler.sendMessage(msg);
			            				score.isplaying=false;
			            				mHandler.sendEmptyMessage(MESSAGE_SHOW_EDITVIEW_TOP_BUTTONS);
			            				return;
			            			}
			            			// Runs only after a successful conversion. It is passed the
			            			// same start measure and staff as the conversion, and then the
			            			// main thread is told to start the player.
			            			play.generateMillisecond_BaseNote(score.playStartMeasureIndex, score.track>>1);
			            			
			            			mHandler.sendEmptyMessage(MESSAGE_PLAY_ONESTAFF);	
			            		}
			            	}.start();
	            	}else{
		            	
		            	new Thread(){
		            		@Override
		            		public void run(){
		            			play=new Play(score);
		            			
		            			try{
		            				// Same steps as above for every staff. On failure there is no
		            				// top button group to restore in this view.
		            				play.changeMidiString_to_MidDoc_MobilePhone(score.playStartMeasureIndex, -1);
		            			}catch(ScoreMidi.ScoreMidiException e){
		            				e.printStackTrace();
		            				Message msg=new Message();
		            				msg.what=MESSAGE_TOAST;
		            				Bundle b=new Bundle();
		            				b.putString("msg_toast", e.getMessage());
		            				msg.setData(b);
		            				removeDialog(MESSAGE_TOAST);
		            				mHandler.sendMessage(msg);
		            				score.isplaying=false;
		            				return;
		            			}
		            			play.generateMillisecond_BaseNote(score.playStartMeasureIndex, -1);
		            			mHandler.sendEmptyMessage(MESSAGE_PLAY_SCOREVIEW);
		            			
		            			
		            		}
		            	}.start();
	            	}
        			break;
        		// Score-view counterpart of MESSAGE_PLAY_ONESTAFF. The completion listener brings
        		// back the "more" button instead of the editor's top group, and there is no
        		// editing measure to resume.
        		case MESSAGE_PLAY_SCOREVIEW:{
        			final Thread playthread=new PlayThread();
	           		 
        			if(media!=null)
        				media.release();
        			Uri uri=Uri.fromFile(new File(getFilesDir().getPath()+"/"+"PlayMusic.mid"));
        			media=MediaPlayer.create(EditActivity.this,uri);
        			
        			media.setOnCompletionListener(new OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) {
							
							score.isplaying=false;
		        			media.stop();
		        			btn_scoreview_more.setVisibility(View.VISIBLE);
		        			btn_scoreview_more.startAnimation(topin);
		        			
		        			editview.invalidate();
						}});
        			
        			score.isplaying=true;
        			playthread.start();
        			media.start();
        			
        			removeDialog(MESSAGE_TOAST);
        			break;}
        		// Dialog 3 lists load warnings; its text comes from the bundle key "text".
        		case MESSAGE_SHOW_UNSUPPORT:{
        			showDialog(3, msg.getData());
        			break;}
        		// Dialog 1 reports a file that could not be read; its Exit button finishes the
        		// activity.
        		case MESSAGE_CANNOT_OPEN_XML:{
        			showDialog(1, msg.getData());
        			break;}
        		// Workers put the text in the bundle key "msg_toast"; failed saves and conversion
        		// errors all come through here.
        		case MESSAGE_TOAST:{
        			Toast.makeText(EditActivity.this, msg.getData().getString("msg_toast"), Toast.LENGTH_LONG).show();
        			break;}
        		case MESSAGE_FINISH_EDITACTIVITY:{
        			EditActivity.this.finish();
        			break;}
        		// The XML file is attached through a file URI. The subject falls back to
        		// "Untitled" when the title is empty. The email_text resource is filled with six
        		// values: app name, package name, two labels, title and composer.
        		case MESSAGE_SEND_EMAIL_XML:{
        			String email_xmlPath=msg.getData().getString("email_xmlPath");
        			File EmailxmlFile=new File(email_xmlPath);
                    Intent EmailxmlIntent=new Intent(Intent.ACTION_SEND);
                    Uri enclosureXml=Uri.fromFile(EmailxmlFile);
                    EmailxmlIntent.putExtra(Intent.EXTRA_STREAM, enclosureXml);
                    EmailxmlIntent.putExtra(Intent.EXTRA_SUBJECT, (score.title.equals("")?"Untitled":score.title));
                    EmailxmlIntent.putExtra(Intent.EXTRA_TEXT, 
       				     getResources().getString(R.string.email_text, 
       				    		 		getResources().getString(R.string.app_name), 
       				    		 		getPackageName(), 
       				    		 		getResources().getString(R.string.create_title),
       				    		 		score.title,
       				    		 		getResources().getString(R.string.create_composer),
       				    		 		score.composer));
       		        // The rfc822 type makes the chooser list mail apps for the attachment.
       		        EmailxmlIntent.setType("message/rfc822");

       		        startActivity(Intent.createChooser(EmailxmlIntent, 
       		        		                  getResources().getString(R.string.dialog_choose_app)));

                    break;}
        		// Same as the XML mail case, but it attaches the file named by "email_midPath".
        		case MESSAGE_SEND_EMAIL_MIDI:{
        			String email_midPath=msg.getData().getString("email_midPath");
        			File EmailmidiFile=new File(email_midPath);
                    Intent EmailmidIntent=new Intent(Intent.ACTION_SEND);
                    Uri enclosureMid=Uri.fromFile(EmailmidiFile);
                    EmailmidIntent.putExtra(Intent.EXTRA_STREAM, enclosureMid);
                    EmailmidIntent.putExtra(Intent.EXTRA_SUBJECT, (score.title.equals("")?"Untitled":score.title));
                    EmailmidIntent.putExtra(Intent.EXTRA_TEXT, 
    				                  getResources().getString(R.string.email_text, 
    				                		 getResources().getString(R.string.app_name), 
    				                		 getPackageName(), 
    				                		 getResources().getString(R.string.create_title),
    				                		 score.title,
    				                		 getResources().getString(R.string.create_composer),
    				                		 score.composer));
                    
        		    EmailmidIntent.setType("message/rfc822");

                    startActivity(Intent.createChooser(EmailmidIntent, 
                    		                  getResources().getString(R.string.dialog_choose_app)));
        			
        			
                    break;}
        		// The file is registered with MediaStore so that RingtoneManager can refer to it
        		// by content URI. The table is chosen from the file's path by
        		// getContentUriForPath.
        		case MESSAGE_SET_RINGTONE:{
        			String ringtonesDir_path_ringtone=msg.getData().getString("ringtonesDir_Path");
        			String ringtoneFullName=msg.getData().getString("ringtoneFullName");
        			
        			File ringtoneFile=new File(ringtonesDir_path_ringtone, ringtoneFullName);
                    
        			//add the music to ContentResolver,
        			//so that the ringtone manager can see the file
        			
        			
        			Uri contentUri_ringtone=MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getPath());
        			
        			// Title and display name fall back to "Untitled" when the score has no title.
        			// For example, a title "Waltz" gives the title "Waltz-ringtone".
        			ContentValues values_ringtone=new ContentValues();
        			values_ringtone.put(MediaStore.MediaColumns.DATA, ringtoneFile.getPath());
        			if(!score.title.equals(""))
        				values_ringtone.put(MediaStore.MediaColumns.TITLE, score.title+"-ringtone");
        			else
        				values_ringtone.put(MediaStore.MediaColumns.TITLE, "Untitled-ringtone");
        			if(!score.title.equals(""))
        				values_ringtone.put(MediaStore.MediaColumns.DISPLAY_NAME, score.title+"-"+getResources().getString(R.string.app_name));
        			else
        				values_ringtone.put(MediaStore.MediaColumns.DISPLAY_NAME, "Untitled-"+getResources().getString(R.string.app_name));
        			values_ringtone.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mid");
        			values_ringtone.put(MediaStore.Audio.Media.ARTIST, score.composer);
        			// Only IS_RINGTONE is true, so the entry is listed as a ringtone and not as a
        			// notification, alarm or music track.
        			values_ringtone.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        			values_ringtone.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        			values_ringtone.put(MediaStore.Audio.Media.IS_ALARM, false);
        			values_ringtone.put(MediaStore.Audio.Media.IS_MUSIC, false);

        			// The URI of the new row is what becomes the device's default ringtone in the
        			// next call.
        			Uri uri_ringtone=getContentResolver().insert(contentUri_ringtone, values_ringtone);
                    
        			RingtoneManager.setActualDefaultRingtoneUri(
        					EditActivity.this,
        					RingtoneManager.TYPE_RINGTONE,
        					uri_ringtone);
        			Toast.makeText(EditActivity.this, getResources().getString(R.string.toast_set_ringtone_success), Toast.LENGTH_LONG).show(); 
        			
        			break;}
        		// Mirrors the ringtone case with the "-alarm" suffix and IS_ALARM set, and
        		// installs the file as the default alarm sound.
        		case MESSAGE_SET_ALARM:{
        			String ringtonesDir_path_alarm=msg.getData().getString("ringtonesDir_Path");
        			String alarmFullName=msg.getData().getString("alarmFullName");
        			File alarmFile=new File(ringtonesDir_path_alarm,alarmFullName);
        			
        			Uri contentUri_alarm=MediaStore.Audio.Media.getContentUriForPath(alarmFile.getPath());
        			
        			
        			// save the midi file to the database
        			ContentValues values_alarm=new ContentValues();
        			values_alarm.put(MediaStore.MediaColumns.DATA, alarmFile.getPath());
        			if(!score.title.equals(""))
        				values_alarm.put(MediaStore.MediaColumns.TITLE, score.title+"-alarm");
        			else
        				values_alarm.put(MediaStore.MediaColumns.TITLE, "Untitled-alarm");
        			if(!score.title.equals(""))
        				values_alarm.put(MediaStore.MediaColumns.DISPLAY_NAME, score.title+"-"+getResources().getString(R.string.app_name));
        			else
        				values_alarm.put(MediaStore.MediaColumns.DISPLAY_NAME, "Untitled-"+getResources().getString(R.string.app_name));
        			values_alarm.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mid");
        			values_alarm.put(MediaStore.Audio.Media.ARTIST, score.composer);
        			values_alarm.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        			values_alarm.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        			values_alarm.put(MediaStore.Audio.Media.IS_ALARM, true);
        			values_alarm.put(MediaStore.Audio.Media.IS_MUSIC, false);

        			Uri uri_alarm=getContentResolver().insert(contentUri_alarm, values_alarm);
                    
        			//Sets the ringtone that will be played as the default ringtone
        			// ({@link #TYPE_RINGTONE}, {@link #TYPE_NOTIFICATION}, or {@link #TYPE_ALARM}).
        			RingtoneManager.setActualDefaultRingtoneUri(
        					EditActivity.this,
        					RingtoneManager.TYPE_ALARM,
        					uri_alarm);
        			Toast.makeText(EditActivity.this, getResources().getString(R.string.toast_set_ringtone_success), Toast.LENGTH_LONG).show(); 
        			break;}
        		// The success text is a format resource that takes the saved path from
        		// "save_path".
        		case MESSAGE_SAVETOSD_SUCCESS_TOAST:
        			Toast.makeText(EditActivity.this, 
        					getResources().getString(R.string.toast_savetoSD_success, msg.getData().getString("save_path")), Toast.LENGTH_LONG).show();
        			break;
        		// Sent by the one-staff conversion error path to undo the hiding that the play
        		// button did.
        		case MESSAGE_SHOW_EDITVIEW_TOP_BUTTONS:
        			editview_topbtn_group.setVisibility(View.VISIBLE);
	        		editview_topbtn_group.startAnimation(topin);
	        		editview.invalidate();
        			break;
        		// Image export progress. The text "complete" closes spinner 9 and names the target
        		// folder. "complete for share" only closes it. Any other text is appended to the
        		// spinner's message as a progress step.
        		case MESSAGE_IMAGE_COMPLETE_ONE:{
        			String text=msg.getData().getString("text");
        			if(text.equals("complete")){
        				dismissDialog(MESSAGE_CLOSE_GENERATE_MIDI);
            			Toast.makeText(EditActivity.this, 
            					"Successfully save to '"+msg.getData().getString("dir")+"'", Toast.LENGTH_LONG).show();
        			}else if(text.equals("complete for share")){
        				dismissDialog(MESSAGE_CLOSE_GENERATE_MIDI);
        			}
        			else
        				mProgressDialog.setMessage(getResources().getText(R.string.dialog_generate_image)+text);
        			break;}
        		}
        	}
        };
        
        // true means a new score is built from extras, false means a file is loaded.
        boolean createorload;
        
        // A launch with any action, such as opening a file from another app, always loads. An
        // internal launch decides by the "createorload" extra, which defaults to create.
        if(getIntent().getAction()==null)
        	createorload=getIntent().getBooleanExtra("createorload", true);
        else
        	createorload=false;
        if(createorload){
        	// A null BarlinePaint means ImageUtils has not been set up in this process yet. Its
        	// setup runs on a worker, and MESSAGE_CREATE is posted afterwards so that the layout
        	// is built on the main thread.
        	if(ImageUtils.BarlinePaint==null){
        		new Thread(){
            		@Override
            		public void run(){
            			ImageUtils.init(EditActivity.this);
            			Settings.init(EditActivity.this);
            			mHandler.sendEmptyMessage(MESSAGE_CREATE);
            		}
            	}.start();
        	}else{
        		mHandler.sendEmptyMessage(MESSAGE_CREATE);
        	}
        	
        }else{
        	// A loaded score matches its file, so it starts as saved; initButtons sets the flag
        	// back to true for an external ACTION_VIEW launch.
        	IsNeedSave=false;
        	/**
        	 * Init the instruments.
        	 */
            Instrument.init();
        	
        
        	// Showing the loading progress dialog
			showDialog(5);
            
			// The score object is built on the main thread before the worker starts, so the worker
			// only fills it.
			score=new Score(EditActivity.this);
            score.setStateView((byte)2);// set the StateView is scoreview
            
            
                /**
                 * Generating the structure of staffs and reading data 
                 * from the xml scores in a separate thread.
                 */
            new Thread(){
                public void run(){
                	// An external ACTION_VIEW launch always sets up images and settings again. An
                	// internal launch does so only when ImageUtils has not been set up yet.
                	if(getIntent().getAction()!=null && getIntent().getAction().equals(Intent.ACTION_VIEW)){
                		/*
                		 * The app is come from outside, need to init ImageUtils and Settings
                		 */
                		ImageUtils.init(EditActivity.this);
                		Settings.init(EditActivity.this);
                	}
                	else if(getIntent().getAction()==null && ImageUtils.BarlinePaint==null){
                		ImageUtils.init(EditActivity.this);
                		Settings.init(EditActivity.this);
                	}
                	
                    /**
                     * Reading the xml score.
                     */
                	
                	Intent get_Intent=getIntent();
                	String Xmlpath;
                	boolean isEmail=false;
                	// An internal launch passes a path in the "Xmlpath" extra. Otherwise the data
                	// URI is used.
                	if(get_Intent.getAction()==null)
                		Xmlpath=get_Intent.getStringExtra("Xmlpath");
                	else{//Intent.ACTION_VIEW
                		Uri uri=get_Intent.getData();
                		// A content URI, such as a mail attachment, is passed whole as a string
                		// with isEmail true. Any other URI is reduced to its file path.
                		if(uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)){
                			Xmlpath=uri.toString();
                			isEmail=true;
                		}else
                    		Xmlpath=uri.getPath();
                	}
                	
                	// XmlScore writes what it reads into score; readXML's status then decides
                	// between showing the score and reporting failure.
                	XmlScore xmlscore=new XmlScore(Xmlpath,score,isEmail);
                	int status;
                    try {
						// readXML status: 2 means the file could not be read, and
						// xmlscore.exceptionString then explains why. 3 means loaded with warnings
						// collected in XmlScore.toastStrings. A parse failure is a 2 too, with
						// the parser message as the reason.
						status=xmlscore.readXML();
					} catch (SAXException e1) {
						e1.printStackTrace();
						xmlscore.exceptionString=e1.getMessage();
						status=XmlScore.EXCEPTION;
					}
                    // Any status other than 2 means the score holds data, possibly with warnings
                    // (3), and must be fixed up before it is shown.
                    if(status!=2){
                    	int size;
                        // If the reader left measuremanager null, the NullPointerException is
                        // raised again with the status as its message, so the crash report shows
                        // which status led to it.
                        try{
                        	size=score.measuremanager.size();
                        }catch(NullPointerException e){
                        	throw new NullPointerException(String.valueOf(status));
                        }
                        
                        
                        
                        // Notes of the chord being collected. The list is shared across all
                        // measures and only handed to setChordsLoadFromFile when a group ends.
                        ArrayList<BaseNote> chords=new ArrayList<BaseNote>();
                        
                        // Set when any tuplet is dropped; after the loop this adds a warning and
                        // raises status to 3.
                        boolean removedTuplet=false;
                        
                        HashSet<Tuplet> tupletsToRemove=new HashSet<Tuplet>();
                        
                        // The previous note of the tuplet now being checked; a note in a later
                        // position is compared with it.
                        BaseNote lastbaseInTuplet=null;
                        
                        // Each measure is renumbered by its position, so index matches
                        // measuremanager order for the code below and for PlayThread.
                        for(int i=0;i<size;i++){
                            Measure m=score.measuremanager.get(i);
                            
                            m.index=i;
                            
                            // Barline 3 is kept only on the last measure and reset to 0 elsewhere.
                            // With 5 measures, a 3 on measure 2 becomes 0 and a 3 on measure 4
                            // stays.
                            if((m.barline==3 && m.index!=size-1))
                	        	m.barline=0;
                            // Each note list of the measure is scanned separately; tuplettemp is
                            // reset per list so that counting starts fresh.
                            for(LinkedList<BaseNote> list:m.sv){
                            	Tuplet tuplettemp=null;
            	    			for(BaseNote note:list){
            	    				initNote(note);
            	     				
            	     				// A positive chord count begins a new group: the pending group
            	     				// is handed over first, then this note starts the next one.
            	     				// Zero is a single note, which also closes the pending group
            	     				// and gets stem code 0. A negative count joins the current
            	     				// group.
            	     				if(note.getChordCount()>0){
            	     					score.setChordsLoadFromFile(chords);
            	     					chords.add(note);
            	     				}
            	     				else if(note.getChordCount()==0){
            	     					score.setChordsLoadFromFile(chords);
            	     					note.setStemTowardLoadFromFile((byte)0);
            	     				}else{
            	     					chords.add(note);
            	     				}
            	     				
            	     				// Consecutive notes sharing one Tuplet object count once, so
            	     				// the three notes of one triplet add 1 to threeTupletCount of
            	     				// their staff. Only counts of 3 and 5 are tracked.
            	     				if(note.getTuplet()!=null){
            	     					if(note.getTuplet()!=tuplettemp){
            	     						if(note.getTuplet().tupletcount==3)
            	     							score.threeTupletCount[note.staff]++;
            	     						else if(note.getTuplet().tupletcount==5)
            	     							score.fiveTupletCount[note.staff]++;
            	     						
            	     						tuplettemp=note.getTuplet();
            	     					}
            	     				}
            	     				
            	     				// a tuplet whose notes differ in beat or carry dots is dropped
            	     				if(note.getIsTuplet()==1){
    	            					// isTuplet 1 marks the first note of a tuplet, 2 a middle
    	            					// note and 3 the last. The first note only becomes the
    	            					// reference for the next comparison.
    	            					lastbaseInTuplet=note;
    	            				}else if(note.getIsTuplet()==2){
    	            					// Each middle note is compared with the note before it.
    	            					// For example, an eighth followed by a quarter, or two
    	            					// eighths where one is dotted, puts the tuplet on the
    	            					// removal list.
    	            					if(note.beat!=lastbaseInTuplet.beat){
    	            						tupletsToRemove.add(note.getTuplet());
    	            					}else{
    	            						if(note.getDot()>0 || lastbaseInTuplet.getDot()>0)
    	            							tupletsToRemove.add(note.getTuplet());
    	            					}
    	            					lastbaseInTuplet=note;
    	            				}else if(note.getIsTuplet()==3){
    	            					// The last note is checked the same way, and the reference
    	            					// is cleared, since the tuplet has ended.
    	            					if(note.beat!=lastbaseInTuplet.beat){
    	            						tupletsToRemove.add(note.getTuplet());
    	            					}else{
    	            						if(note.getDot()>0 || lastbaseInTuplet.getDot()>0)
    	            							tupletsToRemove.add(note.getTuplet());
    	            					}
    	            					lastbaseInTuplet=null;
    	            				}
            	    			}
            	    			// Slur errors are fixed per note. A result of 3 raises the load
            	    			// status to "loaded with warnings"; a result of 1 never lowers it.
            	    			for(BaseNote note:list){
            	    				int temp_status=removeSlurError(note);
            	    				if(temp_status==3)
            	    					status=temp_status;
            	    			}
            	    			// Hands over the group left open at the end of the list, so a
            	    			// chord ending the list is not left pending.
            	    			score.setChordsLoadFromFile(chords);
            	    			
            	    			// Tuplets are removed after the scan, because removing from list
            	    			// inside the for-each loop over it would break that loop's
            	    			// iterator. Counts are lowered on the staff of the tuplet's first
            	    			// note.
            	    			for(Tuplet t:tupletsToRemove){
            	    				list.removeAll(t.notes);
            	    				if(t.tupletcount==3)
        	     						score.threeTupletCount[t.notes.get(0).staff]--;
            	     				else if(t.tupletcount==5)
            	     					score.fiveTupletCount[t.notes.get(0).staff]--;
            	    				removedTuplet=true;
            	    			}
            	    			// Cleared per list, so the next list does not try to remove the
            	    			// same notes again.
            	    			tupletsToRemove.clear();
            	    		
                            }
                            // The measure is initialized and closed for editing only after its
                            // notes are fixed, and the dynamics signs are placed last, since their
                            // positions are computed against those notes.
                            m.init(true);
                            m.onEditEnd(true);
                            for(LinkedList<Measure.PowerSign> arl:m.powersign)
            	    			for(Measure.PowerSign ps:arl){
            	    				ps.init(ps.signtype);
            	    				ps.loadFromFile();
            	    				ps.calculateXtoSV();
            	    			}
                        }
                        // One warning covers all dropped tuplets, and it is added only once.
                        if(removedTuplet){
                        	XmlScore.toastStrings.add(getResources().getString(R.string.dialog_tuplet));
        					status=3;
                        }
        				
        				
        				
                        // Wedges are kept in the score's wedgemanager rather than in a measure, so
                        // they are positioned after every measure has been initialized.
                        for(LinkedList<Wedge> arl:score.wedgemanager)
                        	for(Wedge w:arl){
	                        	w.loadFromFile();
	    	    				w.calculateXYtoSV();
                        	}
                        
                        /**
    	                 * set the position of left bracket and right bracket
    	                 */
                        score.fillBrackets();
    	                
                        /**
                         * After finishing reading
                         */
                        removeDialog(5);
                        /**
                         * Show the editview with note staff
                         */
                        mHandler.sendEmptyMessage(MESSAGE_LOAD_COMPLETE);
                        // Status 3 collects every warning line, each ending in a newline, into
                        // dialog 3. It is posted after MESSAGE_LOAD_COMPLETE, and the queue keeps
                        // that order, so the notice appears over the finished editor.
                        if(status==3){
                        	String toastString="";
    						for(int i=0;i<XmlScore.toastStrings.size();i++)
    							toastString+=XmlScore.toastStrings.get(i)+"\n";
    						Message msg=new Message();
                			msg.what=MESSAGE_SHOW_UNSUPPORT;
                			Bundle b=new Bundle();
                			b.putString("text", toastString);
                			msg.setData(b);
                			mHandler.sendMessage(msg);
                        }
                	}
                    else{
                    	// An internal launch returns result code 2 with the reason in
                    	// "exceptionString" and closes. An external launch has no caller to return
                    	// to, so dialog 1 shows the reason instead.
                    	if(get_Intent.getAction()==null){
	                    	Intent intent=new Intent();
	                    	intent.putExtra("exceptionString", xmlscore.exceptionString);
	                    	EditActivity.this.setResult(2,intent);
	                    	EditActivity.this.finish();
                    	}
                    	else{
                    		Bundle b=new Bundle();
                    		b.putString("text", xmlscore.exceptionString);
                    		Message m=new Message();
                    		m.what=MESSAGE_CANNOT_OPEN_XML;
                    		m.setData(b);
                    		mHandler.sendMessage(m);
                    	}
                    }
                    
                }
            }.start();
        }
        
        // Attached to each staff row by showStaffConfig. Tapping a staff moves selectedStaffConfig
        // to that row and redraws the old and the new row, so selectedStaffConfig must already be
        // set, which the end of showStaffConfig does.
        staffConfigListener=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.staffconfig_score:
					View temp=selectedStaffConfig;
					// The click comes from the staff drawing inside a row, so its parent is the
					// row that gets selected.
					selectedStaffConfig=(View)v.getParent();
					temp.invalidate();
                    selectedStaffConfig.invalidate();
					break;
				case R.id.staffconfig_mute:
					showDialog(10);
					break;
				}
				
			}};
        
    }
    
   
    
    
    
    /**
     * Runs after each setContentView in the handler, on the main thread. Every lookup here depends
     * on composelayout being the content view. The order matters: views are found, listeners
     * attached, then initButtonState sets the starting selection.
     */
    void initButtons(){
    	
    	//===================================================
        //The following the code is an advertisement related;
    	//===================================================
    	
    	adView=(AdView) findViewById(R.id.edit_adView);
        // The banner ad uses the same listener as the interstitial, so its events also stop
        // playback in onPresentScreen and onLeaveApplication.
        adView.setAdListener(this);
        
        
        
        /*===========modifyViewGroup===========*/
        modifyViewGroup=(ViewGroup)getLayoutInflater().inflate(R.layout.modifymetadatalayout, null);
        // The metadata views are inflated with no parent and later become the body of dialog 2.
        modifyTitle=(EditText)modifyViewGroup.findViewById(R.id.modify_title);
        modifySubtitle=(EditText)modifyViewGroup.findViewById(R.id.modify_subtitle);
        modifyComposer=(EditText)modifyViewGroup.findViewById(R.id.modify_composer);
        modifyRights=(EditText)modifyViewGroup.findViewById(R.id.modify_rights);
        modifyEncoder=(EditText)modifyViewGroup.findViewById(R.id.modify_encoder);
        modifySource=(EditText)modifyViewGroup.findViewById(R.id.modify_source);
        modifyTempoValue=(SeekBar)modifyViewGroup.findViewById(R.id.modify_tempo_value);
        modifyTempoText=(TextView)modifyViewGroup.findViewById(R.id.modify_tempo_text);
        // The seek bar reports to onProgressChanged, which keeps the tempo label at progress+60.
        modifyTempoValue.setOnSeekBarChangeListener(this);
        
        
        /*===========shareImageViewGroup===========*/
        shareImageViewGroup=(ViewGroup)getLayoutInflater().inflate(R.layout.shareimagelayout, null);
        // The share-image buttons all use the one listener below, which switches on the view id.
        shareImageMail=(Button)shareImageViewGroup.findViewById(R.id.shareimage_mail);
        shareImageSD=(Button)shareImageViewGroup.findViewById(R.id.shareimage_sd);
        shareImageFB=(Button)shareImageViewGroup.findViewById(R.id.shareimage_fb);
        shareImageNotice=(TextView)shareImageViewGroup.findViewById(R.id.shareimage_notice);
        
        // Mail closes dialog 8 and opens spinner 9 while images are made on a worker thread.
        // saveToImage returns file paths separated by ';', or none when storage is not mounted, and
        // then no mail is sent.
        OnClickListener shareImageBtnListener=new OnClickListener(){

			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.shareimage_mail:
					dismissDialog(8);
					showDialog(MESSAGE_CLOSE_GENERATE_MIDI);
					new Thread(){
						public void run(){
							// Runs on a worker, since rendering every page to an image can be
							// slow. An empty first entry ends the thread with no mail.
							String[] pathStrings=score.saveToImage(2, 0).split(";");
							if(pathStrings[0].equals(""))
								return;
							// Each returned path becomes a file URI, so all pages are attached to
							// one message.
							ArrayList<Uri> uris=new ArrayList<Uri>();
							for(String path:pathStrings){
								File f=new File(path);
								Uri uri=Uri.fromFile(f);
								uris.add(uri);
							}
							// ACTION_SEND_MULTIPLE carries the whole list of attachments in one
							// intent. The subject and body are built the same way as in the XML
							// mail case.
							Intent emailIntent=new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, (score.title.equals("")?"Untitled":score.title));
							emailIntent.putExtra(Intent.EXTRA_TEXT, 
				                     getResources().getString(R.string.email_text, 
				                    		           getResources().getString(R.string.app_name), 
				                    		           getPackageName(), 
				                    		           getResources().getString(R.string.create_title),
				                    		           score.title,
				                    		 		   getResources().getString(R.string.create_composer),
				                    		 		   score.composer));
							emailIntent.setType("image/jpg");
							emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
						    startActivity(Intent.createChooser(emailIntent, 
				                   getResources().getString(R.string.dialog_choose_app)));
						}
					}.start();
					
					break;
				// Saving the images to storage is not done here; the SD button and the notice text
				// both open dialog 10.
				case R.id.shareimage_sd:
					dismissDialog(8);
					showDialog(10);
					break;
				case R.id.shareimage_notice:
					showDialog(10);
					break;
				}
				
			}};
		shareImageMail.setOnClickListener(shareImageBtnListener);
		shareImageSD.setOnClickListener(shareImageBtnListener);
		shareImageFB.setOnClickListener(shareImageBtnListener);
		shareImageNotice.setOnClickListener(shareImageBtnListener);
    	
    	// These views come from composelayout and exist only after setContentView.
    	root=(ViewGroup) findViewById(R.id.composer_layout_root);
    	
    	editview=(EditView) findViewById(R.id.editview);
    	editview_btn_layout=(RelativeLayout)findViewById(R.id.editview_button_layout);
    	editview_topbtn_group=(ViewGroup)findViewById(R.id.editview_buttongroup);
    	btn_scoreview_more=(ImageButton)findViewById(R.id.btn_editmeasure_more);
    	layout_scoreview_more=(ViewGroup)findViewById(R.id.layout_scoreview_more);
    	layout_editmeasure=(LinearLayout)findViewById(R.id.btn_editmeasure_more_layout);
    	btn_editmeasure_delete=(ImageButton)findViewById(R.id.btn_delete_measure);
    	btn_editmeasure_insert=(ImageButton)findViewById(R.id.btn_insert_measure);
    	btn_editmeasure_repeatF=(ImageButton)findViewById(R.id.btn_repeat_f);
    	btn_editmeasure_repeatB=(ImageButton)findViewById(R.id.btn_repeat_b);
    	btn_eraser=(ImageButton)findViewById(R.id.btn_eraser);
    	btn_voiceswitcher=(ImageButton)findViewById(R.id.btn_voiceswitcher);
    	btn_back=(ImageButton)findViewById(R.id.btn_back);
    	
    	btn_play_onestaff=(ImageButton)findViewById(R.id.btn_play_onestaff);
    	btn_save_scoreview=(ImageButton)findViewById(R.id.btn_save_scoreview);
    	btn_play_scoreview=(ImageButton)findViewById(R.id.btn_play_scoreview);
    	btn_share_scoreview=(ImageButton)findViewById(R.id.btn_share_scoreview);
    	btn_staffconfig_scoreview=(ImageButton)findViewById(R.id.btn_staffconfig_scoreview);

    	
    	
    	// Each group button opens a dropdown whose items share one listener below.
    	notegroup=(ImageButton)findViewById(R.id.btn_note_group);
    	note_dropdown=(HorizontalScrollView)findViewById(R.id.note_dropdown);
    	note_quarter=(ImageButton)findViewById(R.id.btn_note_quarter);
	    note_eighth=(ImageButton)findViewById(R.id.btn_note_eighth);
	    note_16th=(ImageButton)findViewById(R.id.btn_note_16th);
	    note_32nd=(ImageButton)findViewById(R.id.btn_note_32nd);
	    note_whole=(ImageButton)findViewById(R.id.btn_note_whole);
	    note_half=(ImageButton)findViewById(R.id.btn_note_half);
	    
	    note_rest_quarter=(ImageButton)findViewById(R.id.btn_note_rest_quarter);
    	note_rest_eighth=(ImageButton)findViewById(R.id.btn_note_rest_eighth);
    	note_rest_16th=(ImageButton)findViewById(R.id.btn_note_rest_16th);
    	note_rest_32nd=(ImageButton)findViewById(R.id.btn_note_rest_32nd);
    	note_rest_whole=(ImageButton)findViewById(R.id.btn_note_rest_whole);
    	note_rest_half=(ImageButton)findViewById(R.id.btn_note_rest_half);
	    
	    addonegroup=(ImageButton)findViewById(R.id.btn_addone_group);
	    addone_dropdown=(HorizontalScrollView)findViewById(R.id.addone_dropdown);
	    addone_1dot=(ImageButton)findViewById(R.id.btn_1dot);
	    addone_2dots=(ImageButton)findViewById(R.id.btn_2dots);
	    addone_sharp=(ImageButton)findViewById(R.id.btn_sign_sharp);
	    addone_flat=(ImageButton)findViewById(R.id.btn_sign_flat);
	    addone_natural=(ImageButton)findViewById(R.id.btn_sign_natural);
	    addone_doublesharp=(ImageButton)findViewById(R.id.btn_sign_doublesharp);
	    addone_doubleflat=(ImageButton)findViewById(R.id.btn_sign_doubleflat);
	    addone_slur=(ImageButton)findViewById(R.id.btn_slur);
	    addone_tie=(ImageButton)findViewById(R.id.btn_tie);
	    addone_tuplet=(ImageButton)findViewById(R.id.btn_tuplet);
	    
	    orngroup=(ImageButton)findViewById(R.id.btn_orn_group);
	    orn_dropdown=(HorizontalScrollView)findViewById(R.id.orn_dropdown);
	    orn_accent=(ImageButton)findViewById(R.id.btn_orn_accent);
	    orn_staccato=(ImageButton)findViewById(R.id.btn_orn_staccato);
	    orn_shortstaccato=(ImageButton)findViewById(R.id.btn_orn_shortstaccato);
	    orn_tremolo1=(ImageButton)findViewById(R.id.btn_orn_tremolo);
	    orn_tremolo2=(ImageButton)findViewById(R.id.btn_orn_tremolo2);
	    orn_fermata=(ImageButton)findViewById(R.id.btn_orn_fermata);
	    orn_trill=(ImageButton)findViewById(R.id.btn_orn_trill);
	    orn_grace=(ImageButton)findViewById(R.id.btn_orn_grace);
	    orn_mordent=(ImageButton)findViewById(R.id.btn_orn_mordent);
	    orn_inverted_mordent=(ImageButton)findViewById(R.id.btn_orn_invertedmordent);
	    orn_turn=(ImageButton)findViewById(R.id.btn_orn_turn);
	    orn_inverted_turn=(ImageButton)findViewById(R.id.btn_orn_invertedturn);
	    
	    powergroup=(ImageButton)findViewById(R.id.btn_power_group);
	    power_dropdown=(HorizontalScrollView)findViewById(R.id.power_dropdown);
	    power_mf=(ImageButton)findViewById(R.id.btn_powersign_mf);
	    power_f=(ImageButton)findViewById(R.id.btn_powersign_f);
	    power_ff=(ImageButton)findViewById(R.id.btn_powersign_ff);
	    power_fff=(ImageButton)findViewById(R.id.btn_powersign_fff);
	    power_mp=(ImageButton)findViewById(R.id.btn_powersign_mp);
	    power_p=(ImageButton)findViewById(R.id.btn_powersign_p);
	    power_pp=(ImageButton)findViewById(R.id.btn_powersign_pp);
	    power_ppp=(ImageButton)findViewById(R.id.btn_powersign_ppp);
	    power_wedge=(ImageButton)findViewById(R.id.btn_powersign_wedge);
	    
    	// Note codes go to score.notetype_selected: whole 1, half 2, quarter 3, eighth 4, 16th 5,
    	// 32nd 6. The rests of the same lengths take 7 to 12 in that order.
    	View.OnClickListener noteclicklistener=new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			switch(v.getId()){
    			case R.id.btn_note_quarter:
    				onNoteSelectDropdrowItem(note_quarter,(byte)3,R.drawable.btn_note_quarter);
    				break;
    			case R.id.btn_note_eighth:
    				onNoteSelectDropdrowItem(note_eighth,(byte)4,R.drawable.btn_note_eighth);
    				break;
    			case R.id.btn_note_16th:
    				onNoteSelectDropdrowItem(note_16th,(byte)5,R.drawable.btn_note_16th);
    				break;
    			case R.id.btn_note_32nd:
    				onNoteSelectDropdrowItem(note_32nd,(byte)6,R.drawable.btn_note_32nd);
    				break;
    			case R.id.btn_note_whole:
    				onNoteSelectDropdrowItem(note_whole,(byte)1,R.drawable.btn_note_whole);
    				break;
    			case R.id.btn_note_half:
    				onNoteSelectDropdrowItem(note_half,(byte)2,R.drawable.btn_note_half);
    				break;
    			case R.id.btn_note_rest_quarter:
    				onNoteSelectDropdrowItem(note_rest_quarter,(byte)9,R.drawable.btn_note_rest_quarter);
    				break;
    			case R.id.btn_note_rest_eighth:
    				onNoteSelectDropdrowItem(note_rest_eighth,(byte)10,R.drawable.btn_note_rest_eighth);
    				break;
    			case R.id.btn_note_rest_16th:
    				onNoteSelectDropdrowItem(note_rest_16th,(byte)11,R.drawable.btn_note_rest_16th);
    				break;
    			case R.id.btn_note_rest_32nd:
    				onNoteSelectDropdrowItem(note_rest_32nd,(byte)12,R.drawable.btn_note_rest_32nd);
    				break;
    			case R.id.btn_note_rest_whole:
    				onNoteSelectDropdrowItem(note_rest_whole,(byte)7,R.drawable.btn_note_rest_whole);
    				break;
    			case R.id.btn_note_rest_half:
    				onNoteSelectDropdrowItem(note_rest_half,(byte)8,R.drawable.btn_note_rest_half);
    				break;
    			}
    		}};
    	note_quarter.setOnClickListener(noteclicklistener);
	    note_eighth.setOnClickListener(noteclicklistener);
	    note_16th.setOnClickListener(noteclicklistener);
	    note_32nd.setOnClickListener(noteclicklistener);
	    note_whole.setOnClickListener(noteclicklistener);
	    note_half.setOnClickListener(noteclicklistener);
	    
	    note_rest_quarter.setOnClickListener(noteclicklistener);
	    note_rest_eighth.setOnClickListener(noteclicklistener);
	    note_rest_16th.setOnClickListener(noteclicklistener);
	    note_rest_32nd.setOnClickListener(noteclicklistener);
	    note_rest_whole.setOnClickListener(noteclicklistener);
	    note_rest_half.setOnClickListener(noteclicklistener);
	    
	    
	    // Passes the ADDONE_* code and the item's drawable, so the group button shows the chosen
	    // item.
	    OnClickListener addoneclicklistener=new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			switch(v.getId()){
    			case R.id.btn_1dot:
    				onAddoneSelectDropdrowItem(addone_1dot,ADDONE_1DOT,R.drawable.btn_1dot);
    				break;
    			case R.id.btn_2dots:
    				onAddoneSelectDropdrowItem(addone_2dots,ADDONE_2DOTS,R.drawable.btn_2dots);
    				break;
    			case R.id.btn_sign_sharp:
    				onAddoneSelectDropdrowItem(addone_sharp,ADDONE_SHARP,R.drawable.btn_sign_sharp);
    				break;
    			case R.id.btn_sign_flat:
    				onAddoneSelectDropdrowItem(addone_flat,ADDONE_FLAT,R.drawable.btn_sign_flat);
    				break;
    			case R.id.btn_sign_natural:
    				onAddoneSelectDropdrowItem(addone_natural,ADDONE_NATURAL,R.drawable.btn_sign_natural);
    				break;
    			case R.id.btn_sign_doublesharp:
    				onAddoneSelectDropdrowItem(addone_doublesharp,ADDONE_DOUBLESHARP,R.drawable.btn_sign_doublesharp);
    				break;
    			case R.id.btn_sign_doubleflat:
    				onAddoneSelectDropdrowItem(addone_doubleflat,ADDONE_DOUBLEFLAT,R.drawable.btn_sign_doubleflat);
    				break;
    			case R.id.btn_tie:
    				onAddoneSelectDropdrowItem(addone_tie,ADDONE_TIE,R.drawable.btn_tie);
    				break;
    			case R.id.btn_slur:
    				onAddoneSelectDropdrowItem(addone_slur,ADDONE_SLUR,R.drawable.btn_slur);
    				break;
    			case R.id.btn_tuplet:
    				onAddoneSelectDropdrowItem(addone_tuplet,ADDONE_TUPLET,R.drawable.btn_tuplet);
    				break;
    			}
    		}};
	    addone_1dot.setOnClickListener(addoneclicklistener);
	    addone_2dots.setOnClickListener(addoneclicklistener);
	    addone_sharp.setOnClickListener(addoneclicklistener);
	    addone_flat.setOnClickListener(addoneclicklistener);
	    addone_natural.setOnClickListener(addoneclicklistener);
	    addone_doublesharp.setOnClickListener(addoneclicklistener);
	    addone_doubleflat.setOnClickListener(addoneclicklistener);
	    addone_slur.setOnClickListener(addoneclicklistener);
	    addone_tie.setOnClickListener(addoneclicklistener);
	    addone_tuplet.setOnClickListener(addoneclicklistener);
	    
	    // Ornament codes: short staccato 1, staccato 2, the two tremolos 3 and 4, trill 5, mordent
	    // 6 and 7, turn 8 and 9. Accent, fermata and grace use the negative ORN_* constants.
	    OnClickListener ornclicklistener=new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			switch(v.getId()){
    			case R.id.btn_orn_accent:
    				onOrnSelectDropdrowItem(orn_accent,ORN_ACCENT,R.drawable.btn_orn_accent);
    				break;
    			case R.id.btn_orn_staccato:
    				onOrnSelectDropdrowItem(orn_staccato,(byte)2,R.drawable.btn_orn_staccato);
    				break;
    			case R.id.btn_orn_shortstaccato:
    				onOrnSelectDropdrowItem(orn_shortstaccato,(byte)1,R.drawable.btn_orn_shortstaccato);
    				break;
    			case R.id.btn_orn_tremolo:
    				onOrnSelectDropdrowItem(orn_tremolo1,(byte)3,R.drawable.btn_orn_tremolo);
    				break;
    			case R.id.btn_orn_tremolo2:
    				onOrnSelectDropdrowItem(orn_tremolo2,(byte)4,R.drawable.btn_orn_tremolo2);
    				break;
    			case R.id.btn_orn_fermata:
    				onOrnSelectDropdrowItem(orn_fermata,ORN_FERMATA,R.drawable.btn_orn_fermata);
    				break;
    			case R.id.btn_orn_trill:
    				onOrnSelectDropdrowItem(orn_trill,(byte)5,R.drawable.btn_orn_trill);
    				break;
    			case R.id.btn_orn_grace:
    				onOrnSelectDropdrowItem(orn_grace,ORN_GRACE,R.drawable.btn_orn_grace);
    				break;
    			case R.id.btn_orn_mordent:
    				onOrnSelectDropdrowItem(orn_mordent,(byte)6,R.drawable.btn_orn_mordent);
    				break;
    			case R.id.btn_orn_invertedmordent:
    				onOrnSelectDropdrowItem(orn_inverted_mordent,(byte)7,R.drawable.btn_orn_invertedmordent);
    				break;
    			case R.id.btn_orn_turn:
    				onOrnSelectDropdrowItem(orn_turn,(byte)8,R.drawable.btn_orn_turn);
    				break;
    			case R.id.btn_orn_invertedturn:
    				onOrnSelectDropdrowItem(orn_inverted_turn,(byte)9,R.drawable.btn_orn_invertedturn);
    				break;
    			}
    		}};
	    orn_accent.setOnClickListener(ornclicklistener);
	    orn_staccato.setOnClickListener(ornclicklistener);
	    orn_shortstaccato.setOnClickListener(ornclicklistener);
	    orn_tremolo1.setOnClickListener(ornclicklistener);
	    orn_tremolo2.setOnClickListener(ornclicklistener);
	    orn_fermata.setOnClickListener(ornclicklistener);
	    orn_trill.setOnClickListener(ornclicklistener);
	    orn_grace.setOnClickListener(ornclicklistener);
	    orn_mordent.setOnClickListener(ornclicklistener);
	    orn_inverted_mordent.setOnClickListener(ornclicklistener);
	    orn_turn.setOnClickListener(ornclicklistener);
	    orn_inverted_turn.setOnClickListener(ornclicklistener);
	    
	    // Passes the POWERSIGN_* code and the icon for the dynamics group.
	    OnClickListener powerclicklistener=new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			switch(v.getId()){
    			case R.id.btn_powersign_mf:
    				onPowerSelectDropdrowItem(power_mf,POWERSIGN_MF,R.drawable.btn_powersign_mf);
    				break;
    			case R.id.btn_powersign_f:
    				onPowerSelectDropdrowItem(power_f,POWERSIGN_F,R.drawable.btn_powersign_f);
    				break;
    			case R.id.btn_powersign_ff:
    				onPowerSelectDropdrowItem(power_ff,POWERSIGN_FF,R.drawable.btn_powersign_ff);
    				break;
    			case R.id.btn_powersign_fff:
    				onPowerSelectDropdrowItem(power_fff,POWERSIGN_FFF,R.drawable.btn_powersign_fff);
    				break;
    			case R.id.btn_powersign_mp:
    				onPowerSelectDropdrowItem(power_mp,POWERSIGN_MP,R.drawable.btn_powersign_mp);
    				break;
    			case R.id.btn_powersign_p:
    				onPowerSelectDropdrowItem(power_p,POWERSIGN_P,R.drawable.btn_powersign_p);
    				break;
    			case R.id.btn_powersign_pp:
    				onPowerSelectDropdrowItem(power_pp,POWERSIGN_PP,R.drawable.btn_powersign_pp);
    				break;
    			case R.id.btn_powersign_ppp:
    				onPowerSelectDropdrowItem(power_ppp,POWERSIGN_PPP,R.drawable.btn_powersign_ppp);
    				break;
    			case R.id.btn_powersign_wedge:
    				onPowerSelectDropdrowItem(power_wedge,POWERSIGN_WEDGD,R.drawable.btn_powersign_wedge);
    				break;
    			}
    		}};
	    power_mf.setOnClickListener(powerclicklistener);
	    power_f.setOnClickListener(powerclicklistener);
	    power_ff.setOnClickListener(powerclicklistener);
	    power_fff.setOnClickListener(powerclicklistener);
	    power_mp.setOnClickListener(powerclicklistener);
	    power_p.setOnClickListener(powerclicklistener);
	    power_pp.setOnClickListener(powerclicklistener);
	    power_ppp.setOnClickListener(powerclicklistener);
	    power_wedge.setOnClickListener(powerclicklistener);
	    
	    
	    
	    // Must come after all the lookups and listeners above, because it sets images and
	    // backgrounds on those buttons.
	    initButtonState();
    	
    	
    	// Only one group is active at a time. Tapping the active group toggles its dropdown;
    	// tapping another group opens its dropdown and makes it active, clearing the other three
    	// flags and backgrounds.
    	OnClickListener groupbtnlistener=new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// leave the eraser mode when a group button is pressed
    			if(score.write_state==1){
    				// Eraser mode (write_state 1) is turned off first, so that choosing a palette
    				// item never leaves the eraser on.
    				score.write_state=0;
    				btn_eraser.setBackgroundResource(R.drawable.btn_bg_normal);
    				score.isneedTrackNote();
    			}
    			switch(v.getId()){
    			case R.id.btn_note_group:
    				
    				// Other dropdowns close first, so at most one dropdown list is open.
    				closeDropdownExcept(note_dropdown);
    				// Already the active group: a tap only shows or hides its dropdown, and the
    				// selection stays as it was.
    				if(score.isnote_down){
    					if(note_dropdown.getVisibility()==View.INVISIBLE){
    						note_dropdown.setVisibility(View.VISIBLE);
    					}else if(note_dropdown.getVisibility()==View.VISIBLE){
    						note_dropdown.setVisibility(View.INVISIBLE);
    					}
    				}else{
    					note_dropdown.setVisibility(View.VISIBLE);
    					score.isnote_down=true;
    					notegroup.setBackgroundResource(R.drawable.btn_bg_selected);
        				notegroup.setAlpha(ALPHA_SELECTED);
        				score.isaddone_down=false;
        				addonegroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				addonegroup.setAlpha(ALPHA_DISSELECTED);
        				score.isorn_down=false;
        				orngroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				orngroup.setAlpha(ALPHA_DISSELECTED);
        				score.ispower_down=false;
        				powergroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				powergroup.setAlpha(ALPHA_DISSELECTED);
    				}
    				break;
    			case R.id.btn_addone_group:
    				
    				closeDropdownExcept(addone_dropdown);
    				
    				if(score.isaddone_down){
    					if(addone_dropdown.getVisibility()==View.INVISIBLE){
    						addone_dropdown.setVisibility(View.VISIBLE);
    					}else if(addone_dropdown.getVisibility()==View.VISIBLE){
    						addone_dropdown.setVisibility(View.INVISIBLE);
    					}
    				}else{
    					addone_dropdown.setVisibility(View.VISIBLE);
    					score.isaddone_down=true;
    					addonegroup.setBackgroundResource(R.drawable.btn_bg_selected);
        				addonegroup.setAlpha(ALPHA_SELECTED);
        				score.isorn_down=false;
        				orngroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				orngroup.setAlpha(ALPHA_DISSELECTED);
        				score.ispower_down=false;
        				powergroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				powergroup.setAlpha(ALPHA_DISSELECTED);
        				score.isnote_down=false;
        				notegroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				notegroup.setAlpha(ALPHA_DISSELECTED);
    				}
    				break;
    			case R.id.btn_orn_group:
    				
    				closeDropdownExcept(orn_dropdown);
    				
    				if(score.isorn_down){
    					if(orn_dropdown.getVisibility()==View.INVISIBLE){
    						orn_dropdown.setVisibility(View.VISIBLE);
    					}else if(orn_dropdown.getVisibility()==View.VISIBLE){
    						orn_dropdown.setVisibility(View.INVISIBLE);
    					}
    				}else{
    					orn_dropdown.setVisibility(View.VISIBLE);
    					score.isorn_down=true;
    					orngroup.setBackgroundResource(R.drawable.btn_bg_selected);
        				orngroup.setAlpha(ALPHA_SELECTED);
        				score.isaddone_down=false;
        				addonegroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				addonegroup.setAlpha(ALPHA_DISSELECTED);
        				score.ispower_down=false;
        				powergroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				powergroup.setAlpha(ALPHA_DISSELECTED);
        				score.isnote_down=false;
        				notegroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				notegroup.setAlpha(ALPHA_DISSELECTED);
    				}
    				break;
    			case R.id.btn_power_group:
    				
    				closeDropdownExcept(power_dropdown);
    				
    				if(score.ispower_down){
    					if(power_dropdown.getVisibility()==View.INVISIBLE){
    						power_dropdown.setVisibility(View.VISIBLE);
    					}else if(power_dropdown.getVisibility()==View.VISIBLE){
    						power_dropdown.setVisibility(View.INVISIBLE);
    					}
    				}else{
    					power_dropdown.setVisibility(View.VISIBLE);
    					score.ispower_down=true;
    					powergroup.setBackgroundResource(R.drawable.btn_bg_selected);
        				powergroup.setAlpha(ALPHA_SELECTED);
        				score.isaddone_down=false;
        				addonegroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				addonegroup.setAlpha(ALPHA_DISSELECTED);
        				score.isorn_down=false;
        				orngroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				orngroup.setAlpha(ALPHA_DISSELECTED);
        				score.isnote_down=false;
        				notegroup.setBackgroundResource(R.drawable.btn_bg_normal);
        				notegroup.setAlpha(ALPHA_DISSELECTED);
    				}
    				break;
    			}
    			// Called after every group change, whichever branch ran, since the active group
    			// flags it reads have just changed.
    			score.isneedTrackNote();
    		}};
    	
    	notegroup.setOnClickListener(groupbtnlistener);
		addonegroup.setOnClickListener(groupbtnlistener);
		orngroup.setOnClickListener(groupbtnlistener);
    	powergroup.setOnClickListener(groupbtnlistener);
    	
    	// Listener for the editor's top buttons and the score view's buttons, dispatching on view
    	// id.
    	final OnClickListener buttombtnlistener=new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			switch(v.getId()){
    			// Undo. BackUp.back reports whether anything was restored, and only then is the
    			// view redrawn.
    			case R.id.btn_back:
    				closeDropdown();
    				if(BackUp.back(score)){
    					editview.invalidate();
    				}
    				break;
    			case R.id.btn_eraser:
    				closeDropdown();
    				
    				// write_state toggles between 0 (write) and 1 (erase), and the button
    				// background follows it.
    				if(score.write_state==0){
    					score.write_state=1;
    					v.setBackgroundResource(R.drawable.btn_bg_selected);
    				}
    				else if(score.write_state==1){
    					score.write_state=0;
    					v.setBackgroundResource(R.drawable.btn_bg_normal);
    				}
    				score.isneedTrackNote();
    				editview.invalidate();
    				break;
    			case R.id.btn_voiceswitcher:
    				closeDropdown();
    				// An even track switches to the next odd one and back, so the voice changes
    				// while the staff (track>>1) stays the same. For example, track 2 becomes 3.
    				// othertrack keeps the track that was left.
    				if(score.track%2==0){
    					score.othertrack=score.track;
    					score.track++;
    					((ImageView)v).setImageResource(R.drawable.btn_v2);
    				}else{
    					score.othertrack=score.track;
    					score.track--;
    					((ImageView)v).setImageResource(R.drawable.btn_v1);
    				}
    				// Stem directions depend on the active voice, and the measure's iterator is
    				// dropped so that it is rebuilt for the new track.
    				if(score.editingmeasure!=null){
    					score.editingmeasure.setStemTowardWhenChangingVoice();
    					score.editingmeasure.iterator=null;
    				}
    				editview.invalidate();
    				break;
    			// Spinner 6 stays up until MESSAGE_PLAY_ONESTAFF or a conversion error removes it.
    			case R.id.btn_play_onestaff:
    				showDialog(6);
    				// Editing of the current measure is closed, and empty measures are filled for
    				// this staff only, before conversion reads the score.
    				if(score.editingmeasure!=null)
        				score.editingmeasure.onEditEnd(false);
    				score.fillEmptyMeasureForStaff(score.track>>1);
    				editview_topbtn_group.setVisibility(View.INVISIBLE);
    				// Playback starts at the first visible measure.
    				score.playStartMeasureIndex=score.active_firstmeasure;
            		// When that measure is partly scrolled out, the view first scrolls back by the
            		// offset plus one notehead width and sets readyToPlay instead of posting
            		// PLAY_READY right away. Otherwise the conversion starts at once.
            		if(score.active_firstmeasure_offset>0f){
            			score.startScrollWhenAddNote(-score.active_firstmeasure_offset-ImageUtils.NoteHead_Width_Onestaff);
            			score.readyToPlay=true;
            		}else
            			mHandler.sendEmptyMessage(MESSAGE_PLAY_READY);
    				break;
    			// Swaps the "more" button for its slide-in panel of score-view actions.
    			case R.id.btn_editmeasure_more:
    				btn_scoreview_more.setVisibility(View.GONE);
    				layout_scoreview_more.setVisibility(View.VISIBLE);
    				layout_scoreview_more.startAnimation(leftin);
    				break;
    				
    			// Score-view play fills empty measures on all staves, clears any measure selection
    			// with its edit panel, and hides the "more" panel before converting.
    			case R.id.btn_play_scoreview:
    				showDialog(6);
    				score.fillEmptyMeasure();
    				if(score.selectedmeasure!=null){
    					score.selectedmeasure=null;
    					layout_editmeasure.setVisibility(View.INVISIBLE);
    				}
    				layout_scoreview_more.setVisibility(View.INVISIBLE);
    				score.playStartMeasureIndex=score.active_firstmeasure;
    				
    				if(score.active_firstmeasure_offset>0f){
    					score.startScrollWhenAddNote(-score.active_firstmeasure_offset-ImageUtils.NoteHead_Width_ScoreView);
    					score.readyToPlay=true;
    				}
    				else
    					mHandler.sendEmptyMessage(MESSAGE_PLAY_READY);
    				break;
    			// Does nothing while the score is already saved.
    			case R.id.btn_save_scoreview:
    				if(IsNeedSave){
	    				showDialog(4);
	    				// The interstitial, if loaded, is shown over spinner 4 while the worker
	    				// writes.
	    				if(interstitial.isReady()){
	    					interstitial.show();
	    				}
	                    
	                    /**
	                     * Write the score data into output stream
	                     */
	                    new Thread(){
	                        public void run(){
	                        	ScoreXml scorexml=new ScoreXml(score);
	                            scorexml.writeScoretoString();
	                            scorexml.changeScoreXmlString_to_XmlDoc_MobilePhone();
	                            
	                            EditActivity.this.removeDialog(4);
	                        }
	                    }.start();
	                    
	                    // The flag and the button change at once on the main thread, while the
	                    // write is still running on the worker.
	                    IsNeedSave=false;
	                    btn_save_scoreview.setBackgroundResource(R.drawable.btn_pressed);
    				}
                    break;
    			case R.id.btn_share_scoreview:
    				// The menu listener is set again on each tap and the menu opened in code; the
    				// chosen item goes to onContextItemSelected.
    				v.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
						@Override
						public void onCreateContextMenu(ContextMenu menu, View v,
								ContextMenuInfo menuInfo) {
							
							menu.add(
									Menu.NONE,
									CONTEXT_SHARE_IMAGE, 
									Menu.NONE, 
									(getResources().getString(R.string.dialog_share_image)));
							menu.add(
									Menu.NONE, 
									CONTEXT_XML2SD, Menu.NONE, 
									(getResources().getString(R.string.dialog_share_save_xml)));
							menu.add(
									Menu.NONE, 
									CONTEXT_MIDI2SD, Menu.NONE, 
									(getResources().getString(R.string.dialog_share_save_midi)));
							menu.add(
									Menu.NONE, 
									CONTEXT_EMAIL_XML, Menu.NONE, 
									(getResources().getString(R.string.dialog_share_email_xml)));
							menu.add(
									Menu.NONE, 
									CONTEXT_EMAIL_MIDI, Menu.NONE, 
									(getResources().getString(R.string.dialog_share_email_midi)));
							menu.add(
									Menu.NONE, 
									CONTEXT_RINGTONE, Menu.NONE, 
									(getResources().getString(R.string.dialog_set_ringtone)));
							
						}});
    				// Opens the menu whose items were added in the listener just above.
    				v.showContextMenu();
    				break;
    			// Opens the staff setup overlay; the back key closes it.
    			case R.id.btn_staffconfig_scoreview:
    				showStaffConfig();
    				break;
    			// The "more" button is restored if its panel is open, and the measure edit panel
    			// slides out.
    			case R.id.btn_delete_measure:
    				if(btn_scoreview_more.getVisibility()!=View.VISIBLE){
    					layout_scoreview_more.setVisibility(View.INVISIBLE);
    					btn_scoreview_more.setVisibility(View.VISIBLE);
    				}
    				layout_editmeasure.startAnimation(buttomout);
    				layout_editmeasure.setVisibility(View.INVISIBLE);
    				if(score.selectedmeasure!=null){
    					// The measure's widths are subtracted from the per-staff and score-view
    					// totals before removeMeasure, so the scrollbar math in toScore uses the
    					// shorter length.
    					for(int i=0;i<score.staffcount;i++)
    						score.totalwidth_onestaff[i]-=score.selectedmeasure.width_onestaff[i]; 
    					score.totalwidth_scoreview-=score.selectedmeasure.width_scoreview;
    					
    					score.removeMeasure(score.selectedmeasure);
    					editview.invalidate();
    				}
    				break;
    			// A measure is inserted, then the edit panel closes and the view is redrawn.
    			case R.id.btn_insert_measure:
    				if(btn_scoreview_more.getVisibility()!=View.VISIBLE){
    					layout_scoreview_more.setVisibility(View.INVISIBLE);
    					btn_scoreview_more.setVisibility(View.VISIBLE);
    				}
    				score.insertMeasure();
    				
    				layout_editmeasure.startAnimation(buttomout);
	    			layout_editmeasure.setVisibility(View.INVISIBLE);
	    			editview.invalidate();
    				break;
    			// Toggles the forward repeat sign of the selected measure; selectedmeasure must be
    			// set.
    			case R.id.btn_repeat_f:
    				if(btn_scoreview_more.getVisibility()!=View.VISIBLE){
    					layout_scoreview_more.setVisibility(View.INVISIBLE);
    					btn_scoreview_more.setVisibility(View.VISIBLE);
    				}
    				
    				// The first measure has no previous barline, so its forward repeat is kept in
    				// isFirstMeasureRepeat. Its layout is resized and beams are rebuilt on every
    				// track.
    				if(score.selectedmeasure==score.measuremanager.get(0)){
    					if(score.isFirstMeasureRepeat){
    						score.isFirstMeasureRepeat=false;
    						btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_f);
    					}else{
    						score.isFirstMeasureRepeat=true;
    						btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_normal);
    					}
    					score.selectedmeasure.resizeOffset();
    					for(int i=0;i<score.totaltrack;i++){
    						score.selectedmeasure.joinBeamForTrack(i);
    						score.selectedmeasure.initBeam(i);
    					}
    				}else{
    					// the forward repeat sign is kept on the barline of the previous measure
    					Measure previous=score.measuremanager.get(score.measuremanager.indexOf(score.selectedmeasure)-1);
    					// Elsewhere the forward repeat lives on the previous measure's barline. It
    					// toggles 0 and 1, or 2 and 4, so 4 holds a backward and a forward repeat
    					// together.
    					if(previous.barline==0){
	    					previous.barline=1;
	    					btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_normal);
	    				}else if(previous.barline==1){
	    					previous.barline=0;
	    					btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_f);
	    				}else if(previous.barline==2){
	    					previous.barline=4;
	    					btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_normal);
	    				}else if(previous.barline==4){
	    					previous.barline=2;
	    					btn_editmeasure_repeatF.setImageResource(R.drawable.repeat_sign_f);
	    				}
    					// Both measures change width when a repeat sign is added, so both are
    					// resized and the selected one's beams are joined and rebuilt on every
    					// track.
    					previous.resizeOffset();
    					score.selectedmeasure.resizeOffset();
	    				for(int i=0;i<score.totaltrack;i++){
							
							score.selectedmeasure.joinBeamForTrack(i);
							score.selectedmeasure.initBeam(i);
						}
    				}
    				// Changing a repeat counts as an edit, so the save button becomes active
    				// again.
    				IsNeedSave=true;
    				btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
    				editview.invalidate();
    				break;
    			// Toggles the backward repeat on the selected measure's own barline: 0 and 2, 1
    			// and 4, and 3 becomes 2.
    			case R.id.btn_repeat_b:
    				if(btn_scoreview_more.getVisibility()!=View.VISIBLE){
    					layout_scoreview_more.setVisibility(View.INVISIBLE);
    					btn_scoreview_more.setVisibility(View.VISIBLE);
    				}
    				if(score.selectedmeasure.barline==0){
    					score.selectedmeasure.barline=2;
    					btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_normal);
    				}else if(score.selectedmeasure.barline==2){
    					score.selectedmeasure.barline=0;
    					btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_b);
    				}else if(score.selectedmeasure.barline==1){
    					score.selectedmeasure.barline=4;
    					btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_normal);
    				}else if(score.selectedmeasure.barline==4){
    					score.selectedmeasure.barline=1;
    					btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_b);
    				}else if(score.selectedmeasure.barline==3){
    					score.selectedmeasure.barline=2;
    					btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_normal);
    				}
    				
    				// On the last measure a barline of 0 becomes 3, which the loader keeps only on
    				// the last measure, and a 2 shows the ending icon on the button.
    				if(score.selectedmeasure.index==score.measuremanager.size()-1){
    					if(score.selectedmeasure.barline==0){
    						score.selectedmeasure.barline=3;
    						btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_b);
    					}else if(score.selectedmeasure.barline==2){
    						btn_editmeasure_repeatB.setImageResource(R.drawable.repeat_sign_ending);
    					}
    				}
    				
    				
    				
    				// The barline change alters the measure's width, so it is resized before the
    				// redraw.
    				score.selectedmeasure.resizeOffset();
    				IsNeedSave=true;
    				btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
    				editview.invalidate();
    				break;
    			}
    		}
    		};
    	
    	// The same listener serves every bottom and score-view button; its switch tells them apart
    	// by id.
    	btn_eraser.setOnClickListener(buttombtnlistener);
    	btn_voiceswitcher.setOnClickListener(buttombtnlistener);
    	btn_back.setOnClickListener(buttombtnlistener);
    	btn_play_onestaff.setOnClickListener(buttombtnlistener);
    	btn_save_scoreview.setOnClickListener(buttombtnlistener);
    	btn_share_scoreview.setOnClickListener(buttombtnlistener);
    	btn_staffconfig_scoreview.setOnClickListener(buttombtnlistener);
    	
    	btn_scoreview_more.setOnClickListener(buttombtnlistener);
    	btn_editmeasure_delete.setOnClickListener(buttombtnlistener);
    	btn_editmeasure_insert.setOnClickListener(buttombtnlistener);
    	btn_editmeasure_repeatF.setOnClickListener(buttombtnlistener);
    	btn_editmeasure_repeatB.setOnClickListener(buttombtnlistener);
    	btn_play_scoreview.setOnClickListener(buttombtnlistener);
    	
    	
    	// Both hint layouts are inflated on each call; only the score-view one is added here, and
    	// only until it has been tapped once.
    	firsttime_scoreview=(ViewGroup)getLayoutInflater().inflate(R.layout.scoreview_firsttime, null);
    	firsttime_editview=(ViewGroup)getLayoutInflater().inflate(R.layout.editview_firsttime, null);
    	// The preference defaults to true, so the hint shows on the first run; tapping it removes
    	// the overlay and stores false.
    	if(sp.getBoolean("firsttime_scoreview", true)){
    		root.addView(firsttime_scoreview);
    		firsttime_scoreview.setOnClickListener(new OnClickListener(){
    			
				@Override
				public void onClick(View v) {
					root.removeView(firsttime_scoreview);
					sp.edit().putBoolean("firsttime_scoreview", false).commit();
				}});
    	}
    	// A file opened from outside is not saved in the app's own place, so it starts as needing
    	// a save.
    	if(getIntent().getAction()!=null)if(getIntent().getAction().equals(Intent.ACTION_VIEW)){
    		score.editactivity.btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
    		IsNeedSave=true;
    		
    	}
    }
    
    /**
     * Leaves the one-staff editor for the score view. It closes the editing measure, drops
     * trailing empty measures, turns the one-staff scroll offset into a score-view offset, and
     * rebuilds the scrollbar.
     */
    private void toScore(){
    	if(score.state_view==1){
    		if(score.editingmeasure!=null){
    			
    			score.editingmeasure.onEditEnd(false);
    			score.editingmeasure=null;
    			score.changingToSV();
    		}
    		score.removeRearEmptyMeasure();
    		
    		// After empty measures at the end are removed, the first visible measure may be out of
    		// range, so it is clamped to the last one.
    		if(score.active_firstmeasure>=score.measuremanager.size())
    			score.active_firstmeasure=score.measuremanager.size()-1;
    		float temp=ImageUtils.NoteHead_Width_ScoreView;
    		boolean flag=false;
    		
    		// Walks backward from the last measure, adding widths to one notehead width until the
    		// sum reaches the screen width w. That finds the furthest-right start at which the
    		// score still fills the screen.
    		int i=score.measuremanager.size()-1;
    		for(;i>=0;i--){
    			
    			temp+=score.measuremanager.get(i).width_scoreview;
    			if(temp>=score.w){
    				flag=true;
    				break;
    			}
    			
    		}
    		// If the current start lies past that point, the view is moved back so that the last
    		// measure ends at the right edge, with offset temp-w.
    		if(flag&&i<score.active_firstmeasure){
    			
    			score.active_firstmeasure=i;
    			score.active_firstmeasure_offset=temp-score.w;
    		}
    		else{
    			// Otherwise the offset keeps its share of the measure. For example, 30 of a
    			// 120-wide one-staff measure is 0.25, which becomes 20 in an 80-wide score-view
    			// measure.
    			float f=score.active_firstmeasure_offset/score.measuremanager.get(score.active_firstmeasure).width_onestaff[score.track>>1];
    			score.active_firstmeasure_offset=f*score.measuremanager.get(score.active_firstmeasure).width_scoreview;
    		}
    		score.activewidth_scoreview=0f;
    		for(i=0;i<score.active_firstmeasure;i++)
    			score.activewidth_scoreview+=score.measuremanager.get(i).width_scoreview;
    		score.activewidth_scoreview+=score.active_firstmeasure_offset;
    		
    		// The scrollbar spans the visible part of the total width. With w 800, a total of 3200
    		// and 800 scrolled, x1 is 200 and x2 is 400.
    		score.scrollbar_x1=score.activewidth_scoreview/score.totalwidth_scoreview*score.w;
    		score.scrollbar_x2=score.scrollbar_x1+score.w/score.totalwidth_scoreview*score.w;
    		
    		// The undo data of the editing session is cleared on the way out.
    		BackUp.clear(score);
    		
    		// The editor's top buttons leave and the score-view "more" button and banner come in,
    		// each with its own animation.
    		editview_topbtn_group.setVisibility(View.INVISIBLE);
    		editview_topbtn_group.startAnimation(topout);
    		score.setStateView((byte)2);
    		btn_scoreview_more.setVisibility(View.VISIBLE);
    		btn_scoreview_more.startAnimation(leftin);
    		adView.setVisibility(View.VISIBLE);
    		adView.startAnimation(topin);
    		
    	}
    }
    
    /**
     * Each note is initialized by its exact class, then its vertical position is computed. A Note
     * may carry up to two grace notes, and each present one is set up the same way.
     */
    private void initNote(BaseNote note){
    	if(note.getClass().equals(Note.class)){
    		((Note)note).init(note.notetype);
    		if(((Note)note).grace!=null){
    			if(((Note)note).grace[0]!=null){
    				((Note)note).grace[0].init();
    				((Note)note).grace[0].calculateYLoadFromFile();
    			}
    			if(((Note)note).grace[1]!=null){
    				((Note)note).grace[1].init();
    				((Note)note).grace[1].calculateYLoadFromFile();
    			}
    		}
    	}
    	else if(note.getClass().equals(RestNote.class))
    		((RestNote)note).init(note.notetype);
    	else if(note.getClass().equals(OrnNote.class))
    		((OrnNote)note).init(note.notetype, ((OrnNote)note).orntype);
    	
    	note.calculateYLoadFromFile();
    }
    
    /**
     * An instrument whose clef type is 3 gets two staves with clefs 1 and 2. For example,
     * instruments a (type 3) and b (type 1) give 3 staves, instruments [a,a,b] and clefs [1,2,1].
     * An empty list gives two staves of instrument 0 with clefs 1 and 2.
     */
    public int calculateStaffCount(ArrayList<Byte> instruments){
    	int result=0;
    	
		if(!instruments.isEmpty()){
			// an instrument whose clef type is 3 takes two staves
			for(byte instrument:instruments){
				if(Instrument.Clef[instrument]==3){
					result+=2;
				}else 
					result++;
			}
			score.instrument=new byte[result];
			score.clef=new byte[result];
			int count=0;
			for(byte instrument:instruments){
				if(Instrument.Clef[instrument]==3){
					score.instrument[count]=instrument;
					score.clef[count++]=1;
					score.instrument[count]=instrument;
					score.clef[count++]=2;
				}else {
					score.instrument[count]=instrument;
					score.clef[count++]=Instrument.Clef[instrument];
				}
			}
		}else{
			result=2;
			score.instrument=new byte[2];
			score.instrument[0]=0;
			score.instrument[1]=0;
			score.clef=new byte[2];
			score.clef[0]=1;
			score.clef[1]=2;
		}
		return result;
    }
    
    /**
     * Sets the erase state from outside the eraser button; both states refresh note tracking and
     * the view.
     */
    void onEarseStateChanged(byte newState,View v){
		score.write_state=newState;
		if(newState==0){
			v.setBackgroundResource(R.drawable.btn_bg_normal);
			score.isneedTrackNote();
		}else if(newState==1){
			v.setBackgroundResource(R.drawable.btn_bg_selected);
			score.isneedTrackNote();
		}
		editview.invalidate();
	}
    
    
    /*
     * The start state of buttons
     */
    void initButtonState(){      
	    
	    /*
	     * note
	     */
	    
	    score.notetype_selected=3;
	    // Default palette: a quarter note is selected and the note group is active. The other
	    // groups each preselect their first item (1 dot, accent, mf) but start inactive.
	    score.isnote_down=true;
	    noteselectedindropdown=note_quarter;
	    notegroup.setAlpha(ALPHA_SELECTED);
		notegroup.setImageResource(R.drawable.btn_note_quarter);
		notegroup.setBackgroundResource(R.drawable.btn_bg_selected);
	    note_quarter.setAlpha(ALPHA_SELECTED);
	    note_quarter.setBackgroundResource(R.drawable.dropdown_item_bg_selected);
		note_eighth.setAlpha(ALPHA_SELECTED);
		note_16th.setAlpha(ALPHA_SELECTED);
		note_32nd.setAlpha(ALPHA_SELECTED);
		note_whole.setAlpha(ALPHA_SELECTED);
		note_half.setAlpha(ALPHA_SELECTED);
		
		note_rest_quarter.setAlpha(ALPHA_SELECTED);
	    note_rest_eighth.setAlpha(ALPHA_SELECTED);
	    note_rest_16th.setAlpha(ALPHA_SELECTED);
	    note_rest_32nd.setAlpha(ALPHA_SELECTED);
	    note_rest_whole.setAlpha(ALPHA_SELECTED);
	    note_rest_half.setAlpha(ALPHA_SELECTED);
	    
	    
	    
	    /*
	     * addone
	     */
	    score.addone_selected=ADDONE_1DOT;
	    score.isaddone_down=false;
	    addoneselectedindropdown=addone_1dot;
	    addonegroup.setAlpha(ALPHA_SELECTED);
		addonegroup.setImageResource(R.drawable.btn_1dot);
		addone_1dot.setAlpha(ALPHA_SELECTED);
		addone_1dot.setBackgroundResource(R.drawable.dropdown_item_bg_selected);
		addone_2dots.setAlpha(ALPHA_SELECTED);
	    addone_sharp.setAlpha(ALPHA_SELECTED);
	    addone_flat.setAlpha(ALPHA_SELECTED);
	    addone_natural.setAlpha(ALPHA_SELECTED);
	    addone_doublesharp.setAlpha(ALPHA_SELECTED);
	    addone_doubleflat.setAlpha(ALPHA_SELECTED);
	    addone_slur.setAlpha(ALPHA_SELECTED);
	    addone_tie.setAlpha(ALPHA_SELECTED);
	    addone_tuplet.setAlpha(ALPHA_SELECTED);
	    
	    
	    
	    /*
	     * orn
	     */
	    score.orntype_selected=ORN_ACCENT;
	    score.isorn_down=false;
	    ornselectedindropdown=orn_accent;
	    orngroup.setAlpha(ALPHA_SELECTED);
		orngroup.setImageResource(R.drawable.btn_orn_accent);
		
		orn_accent.setAlpha(ALPHA_SELECTED);
		orn_accent.setBackgroundResource(R.drawable.dropdown_item_bg_selected);
	    orn_staccato.setAlpha(ALPHA_SELECTED);
	    orn_shortstaccato.setAlpha(ALPHA_SELECTED);
	    orn_tremolo1.setAlpha(ALPHA_SELECTED);
	    orn_tremolo2.setAlpha(ALPHA_SELECTED);
	    orn_fermata.setAlpha(ALPHA_SELECTED);
	    orn_trill.setAlpha(ALPHA_SELECTED);
	    orn_grace.setAlpha(ALPHA_SELECTED);
	    orn_mordent.setAlpha(ALPHA_SELECTED);
	    orn_inverted_mordent.setAlpha(ALPHA_SELECTED);
	    orn_turn.setAlpha(ALPHA_SELECTED);
	    orn_inverted_turn.setAlpha(ALPHA_SELECTED);
	    
	    
	    
	    /*
	     * power
	     */
	    score.power_selected=POWERSIGN_MF;
	    score.ispower_down=false;
	    powerselectedindropdown=power_mf;
	    powergroup.setAlpha(ALPHA_SELECTED);
		powergroup.setImageResource(R.drawable.btn_powersign_mf);
	    
		power_mf.setAlpha(ALPHA_SELECTED);
		power_mf.setBackgroundResource(R.drawable.dropdown_item_bg_selected);
		power_f.setAlpha(ALPHA_SELECTED);
	    power_ff.setAlpha(ALPHA_SELECTED);
	    power_fff.setAlpha(ALPHA_SELECTED);
	    power_mp.setAlpha(ALPHA_SELECTED);
	    power_p.setAlpha(ALPHA_SELECTED);
	    power_pp.setAlpha(ALPHA_SELECTED);
	    power_ppp.setAlpha(ALPHA_SELECTED);
	    power_wedge.setAlpha(ALPHA_SELECTED);
    }
    
    /*
     * When the dropdown item for note button is selected,
     * set up other buttons.
     */
    void onNoteSelectDropdrowItem(ImageButton select,
    		                      byte notetype,
    							  int leftRes){
    	// Marks the tapped item, closes the dropdown, stores the note code, puts the item's icon
    	// on the group button, and makes the note group the only active group.
    	clearNoteDropdwonBg();
		select.setAlpha(ALPHA_SELECTED);
		select.setBackgroundResource(R.drawable.dropdown_item_bg_selected);
		
		note_dropdown.setVisibility(View.INVISIBLE);
		score.notetype_selected=notetype;
		score.isnote_down=true;
		noteselectedindropdown=select;
		notegroup.setAlpha(ALPHA_SELECTED);
		notegroup.setImageResource(leftRes);
		notegroup.setBackgroundResource(R.drawable.btn_bg_selected);
		score.isaddone_down=false;
		addonegroup.setBackgroundResource(R.drawable.btn_bg_normal);
		addonegroup.setAlpha(ALPHA_DISSELECTED);
		score.isorn_down=false;
		orngroup.setBackgroundResource(R.drawable.btn_bg_normal);
		orngroup.setAlpha(ALPHA_DISSELECTED);
		score.ispower_down=false;
		powergroup.setBackgroundResource(R.drawable.btn_bg_normal);
		powergroup.setAlpha(ALPHA_DISSELECTED);
		score.isneedTrackNote();
    }
    
    
    /*
     * When the dropdown item for addone button is selected,
     * set up other buttons.
     */
    void onAddoneSelectDropdrowItem(ImageButton select,
    		                      byte addone,
    							  int leftRes){
    	// Same steps for the accidentals group: the code goes to score.addone_selected and the
    	// other three groups are cleared.
    	clearAddoneDropdwonBg();
		select.setAlpha(ALPHA_SELECTED);
		select.setBackgroundResource(R.drawable.dropdown_item_bg_selected);
		
		addone_dropdown.setVisibility(View.INVISIBLE);
		score.addone_selected=addone;
		score.isaddone_down=true;
		addoneselectedindropdown=select;
		addonegroup.setAlpha(ALPHA_SELECTED);
		addonegroup.setImageResource(leftRes);
		addonegroup.setBackgroundResource(R.drawable.btn_bg_selected);
		score.isorn_down=false;
		orngroup.setBackgroundResource(R.drawable.btn_bg_normal);
		orngroup.setAlpha(ALPHA_DISSELECTED);
		score.ispower_down=false;
		powergroup.setBackgroundResource(R.drawable.btn_bg_normal);
		powergroup.setAlpha(ALPHA_DISSELECTED);
		score.isnote_down=false;
		notegroup.setBackgroundResource(R.drawable.btn_bg_normal);
		notegroup.setAlpha(ALPHA_DISSELECTED);
		score.isneedTrackNote();
    }
    
    
    
    /*
     * When the dropdown item for orn button is selected,
     * set up other buttons.
     */
    void onOrnSelectDropdrowItem(ImageButton select,
    		                      byte orntype,
    							  int leftRes){
    	// Same steps for ornaments; orntype may be one of the negative ORN_* codes.
    	clearOrnDropdwonBg();
		select.setAlpha(ALPHA_SELECTED);
		select.setBackgroundResource(R.drawable.dropdown_item_bg_selected);
		
		orn_dropdown.setVisibility(View.INVISIBLE);
		score.orntype_selected=orntype;
		score.isorn_down=true;
		ornselectedindropdown=select;
		orngroup.setAlpha(ALPHA_SELECTED);
		orngroup.setImageResource(leftRes);
		orngroup.setBackgroundResource(R.drawable.btn_bg_selected);
		score.isaddone_down=false;
		addonegroup.setBackgroundResource(R.drawable.btn_bg_normal);
		addonegroup.setAlpha(ALPHA_DISSELECTED);
		score.ispower_down=false;
		powergroup.setBackgroundResource(R.drawable.btn_bg_normal);
		powergroup.setAlpha(ALPHA_DISSELECTED);
		score.isnote_down=false;
		notegroup.setBackgroundResource(R.drawable.btn_bg_normal);
		notegroup.setAlpha(ALPHA_DISSELECTED);
		score.isneedTrackNote();
    }
    
    
    /*
     * When the dropdown item for powersign button is selected,
     * set up other buttons.
     */
    void onPowerSelectDropdrowItem(ImageButton select,
    		                      byte powertype,
    							  int leftRes){
    	
    	// Same steps for dynamics; powertype is one of the POWERSIGN_* codes.
    	clearPowerDropdwonBg();
		select.setAlpha(ALPHA_SELECTED);
		select.setBackgroundResource(R.drawable.dropdown_item_bg_selected);
		
		power_dropdown.setVisibility(View.INVISIBLE);
		score.power_selected=powertype;
		score.ispower_down=true;
		powerselectedindropdown=select;
		powergroup.setAlpha(ALPHA_SELECTED);
		powergroup.setImageResource(leftRes);
		powergroup.setBackgroundResource(R.drawable.btn_bg_selected);
		score.isaddone_down=false;
		addonegroup.setBackgroundResource(R.drawable.btn_bg_normal);
		addonegroup.setAlpha(ALPHA_DISSELECTED);
		score.isorn_down=false;
		orngroup.setBackgroundResource(R.drawable.btn_bg_normal);
		orngroup.setAlpha(ALPHA_DISSELECTED);
		score.isnote_down=false;
		notegroup.setBackgroundResource(R.drawable.btn_bg_normal);
		notegroup.setAlpha(ALPHA_DISSELECTED);
		score.isneedTrackNote();
    }
    
    /*
     * Clear the background for the 
     * noteselectedindropdown button
     */
    void clearNoteDropdwonBg(){
    	// Resets only the item remembered for this dropdown, which initButtonState set before any
    	// tap.
    	noteselectedindropdown.setBackgroundResource(R.drawable.dropdown_item_bg_normal);
		noteselectedindropdown.setAlpha(ALPHA_DISSELECTED);
    }
    
    /*
     * Clear the background for the 
     * addoneselectedindropdown button
     */
    void clearAddoneDropdwonBg(){
    	addoneselectedindropdown.setBackgroundResource(R.drawable.dropdown_item_bg_normal);
		addoneselectedindropdown.setAlpha(ALPHA_DISSELECTED);
    }
    
    /*
     * Clear the background for the 
     * ornselectedindropdown button
     */
    void clearOrnDropdwonBg(){
    	ornselectedindropdown.setBackgroundResource(R.drawable.dropdown_item_bg_normal);
		ornselectedindropdown.setAlpha(ALPHA_DISSELECTED);
    }
    
    /*
     * Clear the background for the 
     * powerselectedindropdown button
     */
    void clearPowerDropdwonBg(){
    	powerselectedindropdown.setBackgroundResource(R.drawable.dropdown_item_bg_normal);
		powerselectedindropdown.setAlpha(ALPHA_DISSELECTED);
    }
    
    
    /*
     * Close all the dropdowns
     */
    void closeDropdown(){
    	// Hides every dropdown but changes no selection; the undo, eraser and play buttons call
    	// it.
    	note_dropdown.setVisibility(View.INVISIBLE);
		addone_dropdown.setVisibility(View.INVISIBLE);
		orn_dropdown.setVisibility(View.INVISIBLE);
		power_dropdown.setVisibility(View.INVISIBLE);
    }
    
    /*
     * Close all the dropdowns expect
     * the one specified
     */
    void closeDropdownExcept(HorizontalScrollView except){
    	// Compares by reference, so exactly the three other dropdowns are hidden.
    	if(except!=note_dropdown)
    		note_dropdown.setVisibility(View.INVISIBLE);
    	if(except!=addone_dropdown)
    		addone_dropdown.setVisibility(View.INVISIBLE);
    	if(except!=orn_dropdown)
    		orn_dropdown.setVisibility(View.INVISIBLE);
    	if(except!=power_dropdown)
    		power_dropdown.setVisibility(View.INVISIBLE);
    }
    
    /*
     * Preparing the animation for buttons when they need to show in or dis.
     */
    void loadAnimation(){
    	
    	// Shared animation objects; the same instance can be started on different views.
    	topin=AnimationUtils.loadAnimation(this, R.anim.anim_top_in);
    	topout=AnimationUtils.loadAnimation(this, R.anim.anim_top_out);
    	buttomin=AnimationUtils.loadAnimation(this, R.anim.anim_buttom_in);
    	buttomout=AnimationUtils.loadAnimation(this, R.anim.anim_buttom_out);
    	leftin=AnimationUtils.loadAnimation(this, R.anim.anim_left_in);
    	leftout=AnimationUtils.loadAnimation(this, R.anim.anim_left_out);
    	
    }
    
    /**
     * Non-null only while the staff setup overlay is on screen; the back key removes it and sets
     * it back to null.
     */
    View staffConfig;
    View selectedStaffConfig;
    
    View.OnClickListener staffConfigListener;
    
    private void showStaffConfig(){
    	
    	LayoutInflater inflater=getLayoutInflater();
    	
    	
    	// The overlay is added on top of root; the staff rows are added below.
    	staffConfig=inflater.inflate(R.layout.staffconfiglayout, null);
    	root.addView(staffConfig);
    	ImageButton up=(ImageButton)staffConfig.findViewById(R.id.staffconfig_up);
    	ImageButton down=(ImageButton)staffConfig.findViewById(R.id.staffconfig_down);
    	ImageButton add=(ImageButton)staffConfig.findViewById(R.id.staffconfig_add);
    	ImageButton delete=(ImageButton)staffConfig.findViewById(R.id.staffconfig_delete);
    	ImageButton sharp=(ImageButton)staffConfig.findViewById(R.id.staffconfig_sharp);
    	ImageButton flat=(ImageButton)staffConfig.findViewById(R.id.staffconfig_flat);
    	ImageButton meta=(ImageButton)staffConfig.findViewById(R.id.staffconfig_meta);
    	ImageButton change_instrument=(ImageButton)staffConfig.findViewById(R.id.staffconfig_choose_instrument);
    	
    	LinearLayout staffs=(LinearLayout)staffConfig.findViewById(R.id.staffconfig_root);
    	// One row is inflated per staff into staffs. With a root given, inflate attaches the row
    	// and returns staffs itself, so the rows are later read back by child index.
    	for(int i=0;i<score.staffcount;i++){
    		View staff=inflater.inflate(R.layout.staffconfigitemlayout, staffs);
    		StaffConfigItemView view=(StaffConfigItemView)staff.findViewById(R.id.staffconfig_score);
    	}
    	
    	// Every overlay button marks the score as changed. The metadata button opens the metadata
    	// dialog, and all others open dialog 10.
    	View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IsNeedSave=true;
	    		switch(v.getId()){
	    		case R.id.staffconfig_meta:
	    			modifyMetaData();
	    			
	    			break;
	    		default:
	    			showDialog(10);
	    			
					break;
	    		}
				
			}
		};
    	
		up.setOnClickListener(listener);
		down.setOnClickListener(listener);
		add.setOnClickListener(listener);
		delete.setOnClickListener(listener);
		sharp.setOnClickListener(listener);
		flat.setOnClickListener(listener);
		change_instrument.setOnClickListener(listener);
		meta.setOnClickListener(listener);
		
		
		// Each row shows the clef and key. Its type is 0 for a one-staff instrument, 1 for the
		// upper staff of a two-staff instrument, which carries the name, and 2 for the lower one,
		// whose name is left empty.
		for(int i=0;i<score.staffcount;i++){
			View staff=staffs.getChildAt(i);
			
			TextView instrumentName=(TextView) staff.findViewById(R.id.staffconfig_instrument_name);
			StaffConfigItemView staffItem=(StaffConfigItemView)staff.findViewById(R.id.staffconfig_score);
			
			
			ImageView mute=(ImageView)staff.findViewById(R.id.staffconfig_mute);
			
			instrumentName.setOnClickListener(staffConfigListener);
			staffItem.setOnClickListener(staffConfigListener);
			
			mute.setOnClickListener(staffConfigListener);
			
			staffItem.setClefAndKey(score.clef[i], score.alter);
			
			if(Instrument.Clef[score.instrument[i]]!=3){
				staffItem.setType((byte)0);
				instrumentName.setText(Instrument.Name[score.instrument[i]]);
			}
			else if(score.clef[i]==1){
				staffItem.setType((byte)1);
				instrumentName.setText(Instrument.Name[score.instrument[i]]);
			}
			else if(score.clef[i]==2){
				staffItem.setType((byte)2);
				instrumentName.setText("");
			}
			staffItem.invalidate();
			
			mute.setImageResource(R.drawable.btn_unmute);
		}
		
		// The first row starts selected, which staffConfigListener needs, since it invalidates the
		// previous selection.
		selectedStaffConfig=staffs.getChildAt(0);
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	
    	// The back key steps out one level at a time. It first closes the staff overlay, then
    	// stops playback, then leaves the one-staff editor, and only in the score view asks about
    	// saving or finishes.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		if(score==null)
    			return true;
    		if(staffConfig!=null){
    			root.removeView(staffConfig);
    			staffConfig=null;
    			editview.invalidate();
    			return true;
    		}
    		// In the one-staff editor, stopping playback restores the top buttons and resumes
    		// editing. Otherwise the editor switches to the score view and its hint overlay is
    		// removed.
    		if(score.state_view==1){
    			if(score.isplaying){
    				score.isplaying=false;
        			media.stop();
        			editview_topbtn_group.setVisibility(View.VISIBLE);
        			editview_topbtn_group.startAnimation(topin);
        			if(score.editingmeasure!=null){
        				score.editingmeasure.onEditStart();
        				score.editingmeasure.iterator=null;
        			}
        			
        			editview.invalidate();
        			return true;
    			}
    			closeDropdown();
    			toScore();
    			root.removeView(firsttime_editview);
    			editview.invalidate();
    			return true;
    		}else{
    			// In the score view, a running playback is stopped first, and the back key is
    			// consumed.
    			if(score.isplaying){
    				score.isplaying=false;
        			media.stop();
        			btn_scoreview_more.setVisibility(View.VISIBLE);
        			btn_scoreview_more.startAnimation(topin);
        			
        			editview.invalidate();
        			return true;
    			}
    			// With unsaved changes, Yes saves on a worker and then posts
    			// MESSAGE_FINISH_EDITACTIVITY; No finishes at once.
    			if(IsNeedSave){
					new AlertDialog.Builder(EditActivity.this)
						  .setIcon(R.drawable.btn_save_image)
						  .setTitle(getResources().getString(R.string.dialog_want_save))
						  .setPositiveButton("Yes", new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EditActivity.this.showDialog(4);
				    				if(interstitial.isReady()){
				    					interstitial.show();
				    				}
				                    
				                    /**
				                     * Write the score data into output stream
				                     */
				                    new Thread(){
				                        public void run(){
				                        	ScoreXml scorexml=new ScoreXml(score);
				                            scorexml.writeScoretoString();
				                            scorexml.changeScoreXmlString_to_XmlDoc_MobilePhone();
				                            
				                            EditActivity.this.removeDialog(4);
				                            mHandler.sendEmptyMessage(MESSAGE_FINISH_EDITACTIVITY);
				                        }
				                    }.start();
								}})
						  .setNegativeButton("No", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which) {
									finish();
								}})
						  .show();
					// the dialog decides whether the activity finishes
					return true;
    			}
    		}
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    void modifyMetaData(){
    	
    	
    	modifyTitle.setText(score.title);
    	modifySubtitle.setText(score.subtitle);
    	modifyComposer.setText(score.composer);
    	modifyRights.setText(score.rights);
    	modifyEncoder.setText(score.encoder);
    	modifySource.setText(score.source);
    	
    	// The seek bar holds tempo minus 60; for example, tempo 90 is progress 30, and dialog 2
    	// writes progress+60 back on OK.
    	modifyTempoValue.setProgress(score.tempo-60);
    	modifyTempoText.setText(""+(modifyTempoValue.getProgress()+60));
    	
    	showDialog(2, null);
    	
    	
    }
    
    /**
     * Checks each slur on a Note and returns 1 when all are kept or 3 when any is removed. Each
     * kind of warning is added to XmlScore.toastStrings once. Notes of other classes are left
     * alone.
     */
    private int removeSlurError(BaseNote bn){
    	int status=1;
    	if(bn.getClass().equals(Note.class)){
    		// Removing from the list being walked shifts later entries left, so i is stepped back
    		// after each removal to visit the entry that moved into slot i.
    		if(((Note)bn).slurs!=null)for(int i=0;i<((Note)bn).slurs.size();i++){
    			TieLine slur=((Note)bn).slurs.get(i);
    			
    			//Remove error 1 : no record notes in a slur.
				if(slur.notes==null){
					((Note)bn).slurs.remove(i);
					i--;
					status=3;
					String slurWarn=getResources().getString(R.string.dialog_slur_error);
					if(!XmlScore.toastStrings.contains(slurWarn))
						XmlScore.toastStrings.add(slurWarn);
					continue;
				}
				
				//Remove error 3 : having slur with different tracks.
				if(slur.notes[0]!=null && slur.notes[1]!=null){
					// The slur is taken off both end notes. Since bn may or may not be one of
					// them, i is stepped back only when slot i no longer holds this slur.
					if(slur.notes[0].track!=slur.notes[1].track){
						slur.notes[0].slurs.remove(slur);
						slur.notes[1].slurs.remove(slur);
						if(((Note)bn).slurs.size()<=i || ((Note)bn).slurs.get(i)!=slur)
							i--;
						status=3;
						
						
						String slurWarn=getResources().getString(R.string.dialog_slur_different_track);
						if(!XmlScore.toastStrings.contains(slurWarn))
							XmlScore.toastStrings.add(slurWarn);
						
						continue;
					}
				}else{
					//Remove error 2 : a slur missing one of its notes.
	    			if(slur.notes[0]!=null)
	    				if(slur.notes[0].equals((Note)bn))
	    					slur.notes[0]=null;
	    			if(slur.notes[1]!=null)
	    				if(slur.notes[1].equals((Note)bn))
	    					slur.notes[1]=null;
	    			
	    			((Note)bn).slurs.remove(i);
	    			i--;
	    			status=3;
	    			String slurWarn=getResources().getString(R.string.dialog_slur_error);
					if(!XmlScore.toastStrings.contains(slurWarn))
						XmlScore.toastStrings.add(slurWarn);
					continue;
				}
				
    		}
    		
    	}else if(bn.getClass().equals(OrnNote.class)){}
    	return status;
    	
    }
    
    
    /**
     * Polls the player's position every 20 ms and moves score.playingnote and the red line,
     * scrolling when the line passes the screen edge. Its iterator keeps its place between rounds,
     * so each round only walks forward from the current note.
     */
    class PlayThread extends Thread{
		ListIterator<Object[]> it;
		BaseNote lastPlayingNote;
		int now;
		
		PlayThread(){
			// Built on the main thread before playback starts; it shows the first entry at once,
			// if there is one.
			it=play.mb.listIterator();
			
			if(!play.mb.isEmpty()){
				score.playingnote=(BaseNote)(play.mb.getFirst()[1]);
				editview.invalidate();
			}
		}
		
		public void run(){
			while(score.isplaying){
				
				// Entries of play.mb hold a start time in milliseconds at index 0 and a BaseNote
				// at index 1, and they are compared with the player's position.
				now=media.getCurrentPosition();
				boolean flag=true;
				// Steps forward while entries have started. At the first later entry it steps back
				// twice, leaving the cursor before the current note. For times 0, 500 and 1000 and
				// a position of 700, the note at 500 is chosen.
				while(it.hasNext())
					if(now>=(Integer)it.next()[0])
						flag=false;
					else{
						Object[] o=it.previous();
						if(it.hasPrevious())
							o=it.previous();
						score.playingnote=(BaseNote)o[1];
						break;
					}
				// flag stays true when this round passed no entry that had started, for example
				// when the iterator is already at the end, and then the last entry is taken.
				if(flag)
					score.playingnote=(BaseNote)(play.mb.getLast()[1]);
				
				// The red line is not moved while a playback scroll is running. A redraw is
				// requested only when its x changes.
				if(!score.isScrollingWhenPlaying)
				if(score.playingnote!=null){
					float temp=score.redline_x;
					score.redline_x=score.playingnote.measure.offsetonestaff
										+(score.state_view==1?
												score.playingnote.x_onestaff:
												score.playingnote.x_scoreview);
					if(temp!=score.redline_x)
						editview.postInvalidate();
				}
				
				// Once the line reaches the screen width, a scroll is started that brings the line
				// back to one notehead width from the left edge.
				if(score.redline_x>=score.w){
					score.isScrollingWhenPlaying=true;
					score.startScrollWhenPlaying(score.redline_x-
							(score.state_view==1?
									ImageUtils.NoteHead_Width_Onestaff:
									ImageUtils.NoteHead_Width_ScoreView));
				}
				//==========The follow is making the active measure to always be the measure playing.====
				if(lastPlayingNote!=null && 
				   score.playingnote!=null && 
				   score.playingnote.measure.index<lastPlayingNote.measure.index){
					// A jump back, as at a repeat, moves the view so that the measure before the
					// playing one is first. For example, a jump to measure 3 makes measure 2
					// first, scrolled to one notehead width before its end.
					score.clearAnimationScrollSetting();
					
					score.active_firstmeasure=(score.playingnote.measure.index==0?
							                          score.playingnote.measure.index:
							                          score.playingnote.measure.index-1);
					if(score.state_view==2){
						score.active_firstmeasure_offset=score.measuremanager.get(score.active_firstmeasure).width_scoreview
								-ImageUtils.NoteHead_Width_ScoreView;
						score.activewidth_scoreview=0f;
						for(int i=0;i<score.active_firstmeasure;i++)
							score.activewidth_scoreview+=score.measuremanager.get(i).width_scoreview;
						score.activewidth_scoreview+=score.active_firstmeasure_offset;
					}else{
						score.active_firstmeasure_offset=score.measuremanager.get(score.active_firstmeasure).width_onestaff[score.track>>1]
								-ImageUtils.NoteHead_Width_Onestaff;
						score.activewidth_onestaff=0f;
						for(int i=0;i<score.active_firstmeasure;i++)
							score.activewidth_onestaff+=score.measuremanager.get(i).width_onestaff[score.track>>1];
						score.activewidth_onestaff+=score.active_firstmeasure_offset;
					}
				}
				//=======================================================================================
				
				lastPlayingNote=score.playingnote;
				
				try {
					// 20 ms gives about 50 updates a second. An interrupt only cuts the sleep
					// short, and the loop checks isplaying again.
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
			}
		}
		
	}
    
    @Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The label shows the tempo, not the raw progress; progress 0 reads 60.
		modifyTempoText.setText(""+(progress+60));
	}
    @Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	/**
	 * Builds dialogs by id: 1 load failure, 2 metadata, 3 load warnings, 4 to 7 and 9 spinners, 8
	 * share image, 10 the store offer. Spinners removed with removeDialog are built again on the
	 * next show, so mProgressDialog follows the latest one.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle data) {
		Dialog dialog=null;
		AlertDialog.Builder alertBuilder=null;
		
		switch(id){
		case 1:// the xml file cannot be opened
			alertBuilder=new AlertDialog.Builder(this);
    		alertBuilder.setTitle("NOTICE");
    		alertBuilder.setMessage(data.getString("text"));
    		alertBuilder.setPositiveButton("Exit", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					EditActivity.this.finish();
				}});
    		dialog=alertBuilder.create();
    		break;
		case 2:// modify the metadata
			alertBuilder=new AlertDialog.Builder(this).setView(modifyViewGroup);
    		alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On OK every metadata field and the tempo (progress+60) are copied back into
					// the score, which is marked unsaved.
					score.title=modifyTitle.getText().toString();
					score.subtitle=modifySubtitle.getText().toString();
					score.composer=modifyComposer.getText().toString();
					score.rights=modifyRights.getText().toString();
					score.encoder=modifyEncoder.getText().toString();
					score.source=modifySource.getText().toString();
					score.tempo=modifyTempoValue.getProgress()+60;
					score.editactivity.btn_save_scoreview.setBackgroundResource(R.drawable.btn_bg_normal);
					
					IsNeedSave=true;
					
					editview.invalidate();
				}});
    		dialog=alertBuilder.create();
    		break;
		case 3:// warnings found while loading
			alertBuilder=new AlertDialog.Builder(this);
    		alertBuilder.setTitle("NOTICE");
    		alertBuilder.setPositiveButton("OK", null);
    		alertBuilder.setMessage(data.getString("text"));
    		
    		dialog=alertBuilder.create();
    		break;
		case 4:// saving the score
			dialog = mProgressDialog=new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getResources().getString(R.string.dialog_save_text));
			mProgressDialog.setCancelable(false);
			
			break;
		case 5:// loading the score
			dialog = mLoadingProgressDialog=new ProgressDialog(this);
			mLoadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingProgressDialog.setMessage(getResources().getString(R.string.dialog_load_text));
			mLoadingProgressDialog.setCancelable(false);
			
			break;
		case 6:// generating the sound
			dialog = mProgressDialog=new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getResources().getString(R.string.dialog_generate_sound));
			mProgressDialog.setCancelable(false);
			
			break;
		case 7:// preparing the e-mail
			dialog = mProgressDialog=new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getResources().getString(R.string.dialog_prepare_email_text));
			mProgressDialog.setCancelable(false);
			break;
		case 8:// sharing as image
			alertBuilder=new AlertDialog.Builder(this).setView(shareImageViewGroup);
    		dialog=alertBuilder.create();
    		break;
		case 9:// generating the image
			dialog = mProgressDialog=new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(getResources().getString(R.string.dialog_generate_image));
			mProgressDialog.setCancelable(false);
			break;
		case 10:{// offer of the pro version
			dialog=new AlertDialog.Builder(this
					   ).setMessage(R.string.dialog_buy_pro_body
					   ).setIcon(R.drawable.icon_pro
					   ).setTitle(R.string.dialog_buy_pro_title
					   ).setPositiveButton(R.string.dialog_buy_button, new DialogInterface.OnClickListener() {
						
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The store page address comes from MarketLink, which onCreate set.
							Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(MusicComposerActivity.MarketLink));
							startActivity(marketIntent);
						}
					}
					   ).setNegativeButton(R.string.dialog_buy_quit_button, null
					   ).create();
			break;}
		}
		
		return dialog;
	}
    
    
//  ===================================================
    //The following the code is an advertisement related;
    
    boolean isFirstTimeShowLoadingAds=true;
    
	@Override
	public void onDismissScreen(Ad arg0) {
		// After the interstitial closes, the next one is requested so that it is ready for the
		// next save or share.
		if(arg0==interstitial){
			AdRequest adRequest=new AdRequest();
			interstitial.loadAd(adRequest);
		}
		
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		// Stops score-view playback when an ad takes the user out of the app, restoring the "more"
		// button.
		if(score.isplaying){
			score.isplaying=false;
			media.stop();
			btn_scoreview_more.setVisibility(View.VISIBLE);
			btn_scoreview_more.startAnimation(topin);
			editview.invalidate();
		}
	}

	@Override
	public void onPresentScreen(Ad arg0) {
		// The same stop when an ad covers the screen.
		if(score.isplaying){
			score.isplaying=false;
			media.stop();
			btn_scoreview_more.setVisibility(View.VISIBLE);
			btn_scoreview_more.startAnimation(topin);
			editview.invalidate();
		}
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		// The interstitial is shown while the loading spinner is up, only the first time, as
		// isFirstTimeShowLoadingAds is cleared.
		if(arg0==interstitial){
			if(mLoadingProgressDialog!=null)
				if(mLoadingProgressDialog.isShowing())
					if(isFirstTimeShowLoadingAds){
						interstitial.show();
						isFirstTimeShowLoadingAds=false;
					}
					
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handles the share menu. Only the image and XML entries do work here; the MIDI, MIDI mail
		// and ringtone entries open dialog 10.
		switch(item.getItemId()){
		case CONTEXT_SHARE_IMAGE:
			showDialog(8);
			
			break;
		case CONTEXT_XML2SD:
			// Both file entries require mounted external storage and write into a folder named
			// after the app, created when missing.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File sdcardFile=Environment.getExternalStorageDirectory();
				final File musicDir=new File(sdcardFile, getResources().getString(R.string.app_name));
				if(!musicDir.exists()){
					musicDir.mkdirs();
				}
				
				// The target is <storage>/<app name>/<title>.xml, or Untitled.xml when the title
				// is empty.
				String filePath=musicDir.getPath()+"/";
				if(score.title.equals(""))
					filePath+="Untitled.xml";
				else
					filePath+=score.title+".xml";
				File[] musicFilesList=musicDir.listFiles();
				File musicFile;
				DialogInterface.OnClickListener l_xml=null;
				// Full paths are compared. On a match, a Yes/No overwrite prompt is shown and
				// l_xml is set, and the search stops; without a match l_xml stays null and the
				// file is written at once.
				for(int i=0;i<musicFilesList.length;i++){
					musicFile=musicFilesList[i];
					String musicPath=musicFile.getPath();
					if(musicPath.equals(filePath)){
						final String targetPath=filePath;
						String fileName;
						if(score.title.equals(""))
							fileName="Untitled.xml";
						else
							fileName=score.title+".xml";
						AlertDialog.Builder builder=new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.dialog_overwrite_file, fileName));
						l_xml=new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showDialog(4);
								if(interstitial.isReady()){
									interstitial.show();
								}
								new Thread(){
                                    public void run(){
                                    	ScoreXml scorexml=new ScoreXml(score);
                                        scorexml.writeScoretoString();
                                        boolean saved=scorexml.changeScoreXmlString_to_XmlDoc_SDcard(targetPath);
                                        removeDialog(4);
                                        
                                        Message msg=new Message();
            			                // The outcome picks the message code, and the bundle
            			                // carries texts for both codes, so the handler reads
            			                // whichever key its case uses.
            			                msg.what=saved?MESSAGE_SAVETOSD_SUCCESS_TOAST:MESSAGE_TOAST;
            			                Bundle b=new Bundle();
            			                b.putString("save_path", targetPath);
            			                b.putString("msg_toast", getResources().getString(R.string.toast_cannot_savetoSD));
            			                msg.setData(b);
            			                mHandler.sendMessage(msg);
                                    }
                                }.start();
							}};
							
							builder.setPositiveButton("Yes", l_xml)
							       .setNegativeButton("No", new DialogInterface.OnClickListener(){

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {}}).show();
						break;
					}
				}
		    	if(l_xml==null){
		    		showDialog(4);
		    		if(interstitial.isReady()){
						interstitial.show();
					}
		    		final String targetPath=filePath;
		    		new Thread(){
                        public void run(){
                        	ScoreXml scorexml=new ScoreXml(score);
                            scorexml.writeScoretoString();
                            boolean saved=scorexml.changeScoreXmlString_to_XmlDoc_SDcard(targetPath);
                            removeDialog(4);
                            
                            Message msg=new Message();
		    				msg.what=saved?MESSAGE_SAVETOSD_SUCCESS_TOAST:MESSAGE_TOAST;
		    				Bundle b=new Bundle();
		    				b.putString("save_path", targetPath);
		    				b.putString("msg_toast", getResources().getString(R.string.toast_cannot_savetoSD));
		    				msg.setData(b);
		    				mHandler.sendMessage(msg);
                        }
                    }.start();
		    	}
				
			}else{
				Toast.makeText(EditActivity.this, getResources().getString(R.string.toast_cannot_savetoSD), Toast.LENGTH_LONG).show();
			}
			break;
		case CONTEXT_EMAIL_XML:
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File sdcardFile=Environment.getExternalStorageDirectory();
				// Written into a "send" subfolder, then, once written, the handler opens the mail
				// chooser on that file.
				final File sendDir=new File(sdcardFile+"/"+getResources().getString(R.string.app_name), "send");
				// The mail copy goes into a "send" subfolder, apart from files saved with the XML
				// entry.
				if(!sendDir.exists()){
					sendDir.mkdirs();
				}
				String email_xmlFileFullName;
				if(score.title.equals(""))
					email_xmlFileFullName="Untitled.xml";
				else
					email_xmlFileFullName=score.title+".xml";
				final String xmlFileName=email_xmlFileFullName;
				
				showDialog(7);
				if(interstitial.isReady()){
					interstitial.show();
				}
				new Thread(){
					public void run(){
						ScoreXml scorexml=new ScoreXml(score);
						scorexml.writeScoretoString();
						// Spinner 7 stays up while writing. Only a successful write posts the mail
						// code with the path; otherwise the failure toast is sent.
						boolean saved=scorexml.changeScoreXmlString_to_XmlDoc_SDcard(sendDir+"/"+xmlFileName);
						removeDialog(7);
						Message msg=new Message();
						Bundle b=new Bundle();
						b.putString("email_xmlPath", sendDir+"/"+xmlFileName);
						b.putString("msg_toast", getResources().getString(R.string.toast_cannot_savetoSD));
						msg.what=saved?MESSAGE_SEND_EMAIL_XML:MESSAGE_TOAST;
						msg.setData(b);
						mHandler.sendMessage(msg);
					}
				}.start();
			}else{
				Toast.makeText(EditActivity.this, getResources().getString(R.string.toast_cannot_savetoSD), Toast.LENGTH_LONG).show();
			}
			
			break;
		case CONTEXT_MIDI2SD:
			showDialog(10);
			break;
		case CONTEXT_EMAIL_MIDI:
			
			showDialog(10);
			
			break;
		case CONTEXT_RINGTONE:
			
			showDialog(10);
			
			break;
		}
		
		return super.onContextItemSelected(item);
	}
	
	
	/**
	 * Clears each background drawable's callback, depth first, then empties every ViewGroup, so
	 * the drawables no longer keep the views they were drawn on.
	 */
	private void unbindDrawables(View view){
		if(view!=null)
			if(view.getBackground()!=null){
				view.getBackground().setCallback(null);
				view.setBackgroundDrawable(null);
			}
		
		if(view instanceof ViewGroup){
			for(int i=0;i<((ViewGroup)view).getChildCount();i++)
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			((ViewGroup)view).removeAllViews();
		}
	}
	
	@Override
    protected void onDestroy(){
    	// A launch from outside releases the shared bitmaps and ends the whole process.
    	if(getIntent().getAction()!=null)if(getIntent().getAction().equals(Intent.ACTION_VIEW)){
    		ImageUtils.releaseBitmap();
    		android.os.Process.killProcess(android.os.Process.myPid());
    	}
    	
    	// The view tree is taken apart before the superclass cleanup.
    	unbindDrawables(root);
    	super.onDestroy();
    }
}
