/*
 * Abstract base for every note, rest and grace element placed in a measure. It holds pitch, type,
 * beat, layout positions for the one-staff and score views, bitmaps, and track, voice and staff
 * numbers. Most methods are do-nothing defaults that return 0, false, null or -1 for subclasses to
 * override, so code such as BackUp.fillSet can query any element without knowing its kind. Callers
 * must still handle the null returned by getSlurs and getTies. clone copies fields through
 * Object.clone.
 */
package com.fensanex.musiccomposer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public abstract class BaseNote implements Cloneable {

	/**
	 * Types 1 to 6 are sounding notes from whole to 32nd, and 7 to 12 are rests in the same order.
	 */
	public static final byte NOTETYPE_GRACE = -1;
	public static final byte NOTETYPE_WHOLE = 1;
	public static final byte NOTETYPE_HALF = 2;
	public static final byte NOTETYPE_QUARTER = 3;
	public static final byte NOTETYPE_EIGHTH = 4;
	public static final byte NOTETYPE_16TH = 5;
	public static final byte NOTETYPE_32ND = 6;
	public static final byte NOTETYPE_REST_WHOLE = 7;
	public static final byte NOTETYPE_REST_HALF = 8;
	public static final byte NOTETYPE_REST_QUARTER = 9;
	public static final byte NOTETYPE_REST_EIGHTH = 10;
	public static final byte NOTETYPE_REST_16TH = 11;
	public static final byte NOTETYPE_REST_32ND = 12;
	
	Measure measure;
	
	byte pitch;
	byte notetype;
	
	float beat;
	float startbeat;
	
	float y_onestaff;
	float y_scoreview;
	
	float x_onestaff;
	float x_scoreview;
	
	float rear_offset;
	float rear_offset_scoreview;
	
	Bitmap image_onestaff;
	Bitmap image_justadd;
	Bitmap image_scoreview;
	
	byte track;
	byte voice;
	byte staff;
	
	/**
	 * Tracks per staff is totaltrack / staffcount; with 4 tracks and 2 staves, track 3 gives voice
	 * 3 % 2 = 1 and staff 3 / 2 = 1.
	 */
	BaseNote(Measure m, byte type){
		measure = m ;
		
		notetype = type;
		track = (byte)m.score.track;
		voice = (byte) (track % (m.score.totaltrack / m.score.staffcount));
		staff = (byte) (track / (m.score.totaltrack / m.score.staffcount));
	}
	
	/**
	 * Same derivation as above, but uses the given track instead of the score's current track.
	 */
	BaseNote(Measure m, byte type, int track){
		measure = m ;
	
		notetype = type;
		this.track = (byte)track;
		voice = (byte) (track % (m.score.totaltrack / m.score.staffcount));
		staff = (byte) (track / (m.score.totaltrack / m.score.staffcount));
	}
	
	/**
	 * Leaves measure null and every field at its default, so the caller must fill them in.
	 */
	BaseNote(){
		
	}

	void drawOneStaff(Canvas canvas,float yline0,Paint bitmappaint,Paint stempaint,Paint linepaint){};
	
	void drawJustAdd(Canvas canvas,float yline0,Paint bitmappaint,Paint stempaint,Paint linepaint, int voice){};

	void drawScoreView(Canvas canvas,float yline0,Paint bitmappaint,Paint stempaint,Paint linepaint){};
	
	/**
	 * By default lineDispatch is ignored and the score-view drawing is used.
	 */
	void drawImage(Canvas canvas,float yline0,Paint bitmappaint,Paint stempaint,Paint linepaint, int[] lineDispatch){
		drawScoreView(canvas,yline0,bitmappaint,stempaint,linepaint);
	};
	
	byte getChordCount() {return 0;};
	
	void setChordCount(byte count) {};
	
	void setY(float y){};
	
	void setYLoadFromFile(float y){};
	
	void setAddLine(){};

	void setStemToward(byte toward){};
	
	void setStemTowardLoadFromFile(byte toward){}
	
	byte getStemToward(){return 0;};
	
	void setAlignX(boolean align){};
	
	/**
	 * The default is true, unlike the other boolean getters, which default to false.
	 */
	boolean getAlignX(){return true;};
	
	float getStemPos(){return 0; };
	
	float getStemPosScoreView(){return 0; };
	
	void setStemPos(float stempos){};
	
	void setStemPosScoreView(float stempos){};
	
	void setIsWide(boolean iswide) {};
	
	boolean getIsWide() {return false;};
	
	byte[] getBeamType() {return null;} ;
	
	byte getBeamNumber() {return 0;};
	
	BaseNote getChordRear() {return null;}
	
	void setChordRear(BaseNote nextnote){}
	
	void setIsBeamJoined(boolean isbeamjoined){};
	
	byte getDot() { return 0;};
	
	void setDot(byte dot){};
	
	void setDotInChord(byte dot){};
	
	void setStepAndOctave(){};	
	
	void calculateYLoadFromFile(){};
	
	/**
	 * getStep and getOctave default to -1 rather than 0, so a caller can tell that no pitch value
	 * was supplied.
	 */
	byte getStep(){return -1;};

	byte getOctave(){return -1;};
	
	byte getAccidental(){return 0;};
	
	void setAccidental(byte accidental){};
	
	byte getAlter(){return 0;};
	
	void setAlter(byte alter){};
	
	boolean getIsAccent() { return false;};
	
	void setIsAccent(boolean isaccent) {};
	
	boolean getIsFermata() {return false;};
	
	void setIsFermata(boolean isfermata) {};
	
	byte getOrnType() { return 0;}
	
	void setOrnType(byte orntype) {};
	
	void setOrnPos() {};
	
	void setOrnX() {};
	
	byte getHasGrace(){return 0;}
	
	GraceNote[] getGrace(){return null;};
	
	void setGrace(byte hasgrace, GraceNote grace){};
	
	boolean getIsBeamJoined() { return false;}
	
	byte getIsTuplet() {return 0;}
	
	void setIsTuplet(byte istuplet){};
	
	Tuplet getTuplet(){return null;}
	
	void setTuplet(byte istuplet, Tuplet tuplet){};
	
	void recoverBeat(){};
	
	/**
	 * Length in quarter-note beats taken from notetype alone; for example, an eighth or eighth
	 * rest gives 1.0 / 2 = 0.5. Dots and tuplets are not applied, and grace or unknown types give
	 * 0.
	 */
	float getOriginalBeat(){
		float originalbeat = 0;
		switch(notetype){
		case NOTETYPE_WHOLE:
		case NOTETYPE_REST_WHOLE:
			originalbeat = 4.0f;
			break;
		case NOTETYPE_HALF:
		case NOTETYPE_REST_HALF:
			originalbeat = 2.0f;
			break;
		case NOTETYPE_QUARTER:
		case NOTETYPE_REST_QUARTER:
			originalbeat = 1.0f;
			break;
		case NOTETYPE_EIGHTH:
		case NOTETYPE_REST_EIGHTH:
			originalbeat = 1.0f / 2.0f;
			break;
		case NOTETYPE_16TH:
		case NOTETYPE_REST_16TH:
			originalbeat = 1.0f / 4.0f;
			break;
		case NOTETYPE_32ND:
		case NOTETYPE_REST_32ND:
			originalbeat = 1.0f / 8.0f;
			break;
		}
		return originalbeat;
	}
	
	void setStemTowardWhenChangingVoice(byte stemtoward){};
	
	void setYWhenChangingVoice(float y){};
	
	void upRestNoteYInV1(){};
	
	void resetRestNoteYInV1(){};
	
	/**
	 * Defaults to null; fillSet checks for both null and empty before iterating.
	 */
	ArrayList<TieLine> getSlurs(){return null;}
	
	void setSlurs(ArrayList<TieLine> slurs){}
	
	/**
	 * When overridden, fillSet reads two slots from the returned array and checks each for null.
	 */
	TieLine[] getTies(){return null;}
	
	void setTies(TieLine[] ties){}
	
	boolean getChordsHasSharpOrFlat(){
		return false;
	}
	
	void setChordsHasSharpOrFlat(boolean chordshassharpOrflat) {}
	
	/**
	 * Object.clone copies fields one level deep, so the copy shares measure, bitmaps and other
	 * referenced objects with the original; null is returned only if cloning is refused.
	 */
	public Object clone() {
		BaseNote o = null;
		try {
			o = (BaseNote) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return o;
	}
	
}
