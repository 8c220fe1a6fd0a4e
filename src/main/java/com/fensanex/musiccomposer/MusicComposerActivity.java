/*
 * Runs the start screen: it goes full screen, starts loading an interstitial ad, sometimes offers
 * the Pro version and initialises shared image, instrument and settings data on the main thread.
 * It then fades in four buttons that open the create, open and settings screens or a purchase
 * dialog pointing at MarketLink. The back key shows the ad when one is ready, and closing that ad
 * finishes the activity. onDestroy frees bitmaps, detaches view drawables and ends the whole
 * process.
 */
package com.fensanex.musiccomposer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class MusicComposerActivity extends Activity implements AdListener{
	/**
	 * Stays true until the buttons are shown; while true, the back key is swallowed.
	 */
	boolean isLoading=true;
	ImageView bg_image;
	Button create;
	Button load;
	Button setting;
	Button proversion;
	/**
	 * Static so both purchase dialogs' listeners can read it; filled from a string resource in
	 * onCreate.
	 */
	static String MarketLink;
	Animation fadein;
	SharedPreferences sp;
	TextView loadingtext;
	/**
	 * Of these codes, only the MESSAGE_ ones are read in this class, by mHandler.
	 */
	public static final int DIALOG_CANNOT_OPEN_XML = 1;
	public static final int DIALOG_MODIFY_METADATA = 2;
	public static final int DIALOG_REMOVE_UNSUPPORT_ELEMENT = 3;
	public static final int DIALOG_SAVE = 4;
	public static final int DIALOG_LOAD = 5;
	public static final int DIALOG_GENERATE_MIDI = 6;
	public static final int DIALOG_PREPARE_EMAIL = 7;
	public static final int DIALOG_SHARE_IMAGE = 8;
	public static final int DIALOG_GENERATE_IMAGE = 9;
	public static final int DIALOG_BUY_PRO = 10;
	public static final int MESSAGE_LOADING_BITMAP = 1;
	public static final int MESSAGE_LOADING_DIMENSION = 2;
	public static final int MESSAGE_LOADING_PAINT = 3;
	public static final int MESSAGE_LOADING_SETTINGS = 4;
	public static final int MESSAGE_LOADING_COMPLETE = 5;
	Handler mHandler;
	
	InterstitialAd interstitial;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       // The no-title request has to come before setContentView, or Android throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
    	setContentView(R.layout.main);
    	
    	MarketLink = getString(R.string.market_googleplay);
    	
    	// Loading starts at once so an ad may be ready by the first back press; this activity
    	// receives the ad callbacks.
    	interstitial = new InterstitialAd(this,"YOUR_AD_UNIT_ID");
    	interstitial.setAdListener(this);
    	
    	AdRequest adRequest = new AdRequest();

    	interstitial.loadAd(adRequest);
    	
    	
    	sp = this.getSharedPreferences("settings", Context.MODE_PRIVATE);
    	// The Pro offer pops up only once firsttime_scoreview has been saved as false (it defaults
    	// to true), and then on about one launch in ten (Math.random() < 0.1).
    	if (sp.getBoolean("firsttime_scoreview", true) ==false)
    	{
    		if (Math.random()<0.1)
    		{
    			new AlertDialog.Builder(MusicComposerActivity.this)
				.setMessage(R.string.dialog_buy_pro_body)
				.setIcon(R.drawable.icon_pro)
				.setTitle("Ensemble Composer Pro")
				.setPositiveButton(R.string.dialog_buy_button, new DialogInterface.OnClickListener() 
				 {
						
					public void onClick(DialogInterface dialog, int which)
					{
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink));
						startActivity(marketIntent);
					}
					
				}).
				setNegativeButton(R.string.dialog_buy_quit_button, null).
				show();
    		}
    	}
    	
    	// Turns the MESSAGE_ codes into status text on the main thread. MESSAGE_LOADING_COMPLETE
    	// runs the same three steps that onCreate runs itself after initialisation.
    	mHandler = new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg)
    		{
    			switch(msg.what)
    			{
    			case MESSAGE_LOADING_BITMAP:
    				loadingtext.setText("Loading bitmap...");
    				break;
    			case MESSAGE_LOADING_DIMENSION:
    				loadingtext.setText("Initializing dimension...");
    				break;	
    			case MESSAGE_LOADING_PAINT:
    				loadingtext.setText("Initializing paints...");
    				break;		
    			case MESSAGE_LOADING_SETTINGS:
    				loadingtext.setText("Loading settings...");
    				break;
    			case MESSAGE_LOADING_COMPLETE:
    				loadingtext.setText("");
    				showButtons();
    				isLoading = false;
    			}
    		}
    	};
    	
    	create =(Button)findViewById(R.id.main_new);
    	load = (Button)findViewById(R.id.main_open);
    	setting = (Button)findViewById(R.id.main_settings);
    	proversion = (Button)findViewById(R.id.main_proversion);
    	loadingtext = (TextView)findViewById(R.id.main_loading_text);
    	bg_image = (ImageView)findViewById(R.id.main_bg_image);
    	fadein = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
    	
    	
    	// Initialisation runs synchronously, so the buttons appear only after it finishes; the
    	// ImageUtils bitmaps are released again in onDestroy.
    	ImageUtils.initBitmap(this);
    	ImageUtils.initDimension();
    	ImageUtils.initPaint();
    	Instrument.init();
    	Settings.init(MusicComposerActivity.this);
    	
    	loadingtext.setText("");
    	showButtons();
    	isLoading = false;
    	
    	// One listener serves all four buttons, switching on the view id.
    	View.OnClickListener listener = new View.OnClickListener() {        
    		public void onClick(View v) {
    			switch (v.getId()) {			
    			case R.id.main_new:
    				startActivity(new Intent (MusicComposerActivity.this,CreateActivity.class));
    				break;
    			case R.id.main_open:
    				Intent i = new Intent(MusicComposerActivity.this, OpenActivity.class);
    				startActivity(i);
    				break;
    			case R.id.main_settings:
    				startActivity(new Intent (MusicComposerActivity.this,SettingsActivity.class));
    				break;
    			case R.id.main_proversion:
    				new AlertDialog.Builder(MusicComposerActivity.this)
    				.setMessage(R.string.dialog_buy_pro_body)
    				.setIcon(R.drawable.icon_pro)
    				.setTitle("Ensemble Composer Pro")
    				.setPositiveButton(R.string.dialog_buy_button, new DialogInterface.OnClickListener() 
    				 {
    						
						public void onClick(DialogInterface dialog, int which)
						{
							Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MarketLink));
							startActivity(marketIntent);
						}
						
    				}).
    				setNegativeButton(R.string.dialog_buy_quit_button, null).
    				show();
    				break;
    			}
    		}
    	};
    	
    	create.setOnClickListener(listener);
    	load.setOnClickListener(listener);
    	setting.setOnClickListener(listener);
    	proversion.setOnClickListener(listener);      
    }
    
/**
 * Hides the background image and makes each button visible with the one shared fade-in animation.
 */
@SuppressWarnings("deprecation")
private void showButtons()
{
	bg_image.setVisibility(View.INVISIBLE);
	
	create.setVisibility(View.VISIBLE);
	create.startAnimation(fadein);
	
	load.setVisibility(View.VISIBLE);
	load.startAnimation(fadein);
	
	setting.setVisibility(View.VISIBLE);
	setting.setAnimation(fadein);
	
	proversion.setVisibility(View.VISIBLE);
	proversion.startAnimation(fadein);
}
@Override 
protected void onDestroy()
{
	Log.i("", "MainAcitivity onDestroy()");
	ImageUtils.releaseBitmap();
	unbindDrawables(findViewById(R.id.main_root));
	super.onDestroy();
	// Killing the process after teardown discards all static state, so the next launch runs
	// ImageUtils, Instrument and Settings initialisation from scratch.
	android.os.Process.killProcess(android.os.Process.myPid());
}

/**
 * Walks the view tree depth-first, clearing each background's callback before dropping it. A
 * group's children are removed only after they have been visited, and a null view is ignored.
 */
private void unbindDrawables(View view) 
{
	if (view == null) return;
	if( view.getBackground() != null)
	{
		view.getBackground().setCallback(null);
		view.setBackgroundDrawable(null);		
	
	}
	if (view instanceof ViewGroup) 
	{
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
		{
			unbindDrawables(((ViewGroup) view).getChildAt(i));
		}
		((ViewGroup) view).removeAllViews();
	}
	
}
    
    /**
     * Only the back key is handled specially; every other key goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch (keyCode)
    	{

    	case KeyEvent.KEYCODE_BACK:
    		// Consumed without effect while isLoading is true.
    		if (isLoading)
    			return true;
    		// If an ad is ready it is shown and the key is consumed; closing the ad then
    		// finishes this screen.
    		if (interstitial.isReady())
    		{
    			interstitial.show();    			
    			return true;
    		}
    		break;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
	protected void onPause()
    {
    	Log.i("", "MainAcitivity onPause()");
    	super.onPause();
    }
    
    @Override
	protected void onRestart()
    {
    	Log.i("", "MainAcitivity onRestart()");
    	super.onRestart();
    }
    
    @Override
	protected void onStop()
    {
    	Log.i("", "MainAcitivity onStop()");
    	super.onStop();
    }
	/**
	 * Closing the interstitial ends this screen, completing the path started by the back key.
	 */
	@Override
	public void onDismissScreen(Ad arg0) {
		this.finish();
		
	}
	/**
	 * Load failures are ignored here; the back key checks isReady on every press instead.
	 */
	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		
	}
	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}
	@Override
	public void onPresentScreen(Ad arg0) {
		
	}
	@Override
	public void onReceiveAd(Ad arg0) {
		
	}
}
