/*
 * Keeps the editor preferences as static flags loaded from the "settings" preference file, and
 * installs two example scores. init imports the examples on the first launch only, then copies
 * each stored flag into its field with true as the default. SettingsActivity writes the same keys
 * and fields. importExamples copies two bundled assets into app files and registers them in the
 * title and time preference files that ScoreXml also writes.
 */
package com.fensanex.musiccomposer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class Settings {
	static boolean ShowTutorialView;
	static boolean PromptToneWhenAddNote;
	static boolean AutomaticallyScrollWhenAddNote;
	static boolean HighlightNewStuff;
	static boolean DrawTouchLine;
	static boolean DisplayMeasureNumber;
	
	static void init(Context context){
		SharedPreferences sp = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		// first_launch is cleared whether or not the copy succeeded, so startup never retries the
		// import; the restore button in SettingsActivity calls importExamples again.
		if(sp.getBoolean("first_launch", true)){
			importExamples(context);
			
			SharedPreferences.Editor editor=sp.edit();
			editor.putBoolean("first_launch", false).commit();
		}
		// The tutorial shows only while both first-time keys are still true.
		ShowTutorialView=sp.getBoolean("firsttime_editview", true)
				&&sp.getBoolean("firsttime_scoreview", true);
		PromptToneWhenAddNote=sp.getBoolean("prompttonewhenaddnote", true);
		AutomaticallyScrollWhenAddNote=sp.getBoolean("automaticallyscrollwhenaddnote", true);
		HighlightNewStuff=sp.getBoolean("highligntnewstuff", true);
		DrawTouchLine=sp.getBoolean("drawtouchline", true);
		DisplayMeasureNumber=sp.getBoolean("displaymeasurenumber", true);
	}
	
	public static void importExamples(Context context){
		String fileTitle1 = "A Comme Amour(recomposed)";
	    // The asset named title + ".mp3" is copied to a file named app name + "_-" + title +
	    // ".xml", and that file name keys both preference entries.
	    String fileFullName1 = context.getResources().getString(R.string.app_name)+"_-"+fileTitle1 + ".xml";
		
		String fileTitle2 = "The Butterfly Lovers(recomposed)";   
	    String fileFullName2 = context.getResources().getString(R.string.app_name)+"_-"+fileTitle2 + ".xml";
		
		try {
			AssetFileDescriptor fd = context.getResources().getAssets().openFd(fileTitle1+".mp3");
			byte[] b = new byte[(int) fd.getLength()];
			FileInputStream is = fd.createInputStream();
			is.read(b);
			is.close();
			FileOutputStream os = context.openFileOutput(fileFullName1, Context.MODE_WORLD_READABLE);
			os.write(b);
			os.close();
			
			fd = context.getResources().getAssets().openFd(fileTitle2+".mp3");
			b = new byte[(int) fd.getLength()];
			is = fd.createInputStream();
			is.read(b);
			is.close();
			os = context.openFileOutput(fileFullName2, Context.MODE_WORLD_READABLE);
			os.write(b);
			os.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}

	    SharedPreferences sp = context.getSharedPreferences(ScoreXml.SHAREDPREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putString(fileFullName1, fileTitle1);
		spEditor.putString(fileFullName2, fileTitle2);
		spEditor.commit();
		
		
        Calendar calendar= Calendar.getInstance();
        
        String day=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String month=String.valueOf(calendar.get(Calendar.MONTH)+1);
        String year=String.valueOf(calendar.get(Calendar.YEAR));
        
        String hour24=String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minute=String.valueOf(calendar.get(Calendar.MINUTE));
        String second=String.valueOf(calendar.get(Calendar.SECOND));
		
		SharedPreferences time = context.getSharedPreferences(ScoreXml.SHAREDPREFERENCES_TIME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor timeEditor = time.edit();
		// Both examples share one timestamp, in the same format ScoreXml uses.
		String fileTime=year+"-"+month+"-"+day+" "+hour24+":"+minute+":"+second+" ";
		timeEditor.putString(fileFullName1, fileTime);
		timeEditor.putString(fileFullName2, fileTime);
		timeEditor.commit();
	}
}
