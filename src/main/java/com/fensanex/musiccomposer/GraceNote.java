/*
 * Models a grace note: a small head with a stem that always points up, drawn in the single-staff,
 * just-added and score views, with a flag and slash only when it is not beamed. setY turns a
 * vertical position into a pitch and recomputes score-view y, stem ends, step and octave.
 * calculateYLoadFromFile goes the other way, from a stored step and octave, and passes through
 * setY so every derived value is set the same way.
 */
package com.fensanex.musiccomposer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

public class GraceNote extends BaseNote implements Cloneable {
	
	GraceNote(Measure measure,byte staff) 
	{
		super(measure,staff);
		
		this.init();
	}
	
	void init(){
		notetype=-1;
		image_onestaff= ImageUtils.Note_Grace_Onestaff;
		image_justadd = ImageUtils.Note_Grace_JustAdd;
		image_scoreview= ImageUtils.Note_Grace_ScoreView;
		// Two beams, with one beamtype byte kept per beam.
		this.beamnumber=2;
		this.beamtype=new byte [this.beamnumber];
    }
	
	
	@Override
	void drawOneStaff(Canvas canvas,float offset,Paint bitmappaint,Paint stempaint,Paint linepaint)
	{
		canvas.drawBitmap(ImageUtils.Note_Grace_Onestaff,x_onestaff+offset,y_onestaff,bitmappaint);
		if(stem_toward==1)
		{
			// The stem starts a third of a half-space below the head's top y and runs up to
			// stem_pos.
			canvas.drawLine(
					   x_onestaff+ImageUtils.NoteHead_Width_Onestaff/2.0f+offset, 
					   y_onestaff+measure.score.halfblankbtwline_onestaff/3.0f, 
					   x_onestaff+ImageUtils.NoteHead_Width_Onestaff/2.0f+offset, 
					   stem_pos, 
					   stempaint);
			if(!isbeam)
			{canvas.drawBitmap(ImageUtils.Tail_Grace_Onestaff,x_onestaff+ImageUtils.NoteHead_Width_Onestaff/2.0f+offset,stem_pos,bitmappaint);
			  // A note on the score's current track gets the plain slash paint; notes on other
			  // tracks get the alpha paint.
			  canvas.drawLine(x_onestaff+ImageUtils.NoteHead_Width_Onestaff/4.0f+offset,y_onestaff-0.6f*measure.score.halfblankbtwline_onestaff,
					          x_onestaff+ImageUtils.NoteHead_Width_Onestaff+offset,y_onestaff-2.5f*measure.score.halfblankbtwline_onestaff
				              , track==measure.score.track?ImageUtils.GraceSlashPaint:ImageUtils.GraceSlashPaintAlpha);   
			}  
		}
		
	}
	
	@Override
	void drawJustAdd(Canvas canvas,float offset,Paint bitmappaint,Paint stempaint,Paint linepaint,int justAddWhat)
	{
		canvas.drawBitmap(ImageUtils.Note_Grace_JustAdd,x_onestaff+offset,y_onestaff,bitmappaint);
		if(stem_toward==1)
		{
			canvas.drawLine(
					   x_onestaff+ImageUtils.NoteHead_Width_Onestaff/2.0f+offset, 
					   y_onestaff+measure.score.halfblankbtwline_onestaff/3.0f, 
					   x_onestaff+ImageUtils.NoteHead_Width_Onestaff/2.0f+offset, 
					   stem_pos, 
					   ImageUtils.StemPaint_JustAdd);
			if(!isbeam)
			{canvas.drawBitmap(ImageUtils.Tail_Grace_JustAdd,x_onestaff+ImageUtils.NoteHead_Width_Onestaff/2.0f+offset,stem_pos,bitmappaint);
			  canvas.drawLine(x_onestaff+ImageUtils.NoteHead_Width_Onestaff/4.0f+offset,y_onestaff-0.6f*measure.score.halfblankbtwline_onestaff,
					          x_onestaff+ImageUtils.NoteHead_Width_Onestaff+offset,y_onestaff-2.5f*measure.score.halfblankbtwline_onestaff
				              , ImageUtils.GraceSlashPaint_JustAdd);   
			}
		}
	
	}
	
	@Override
	void drawScoreView(Canvas canvas,float offset,Paint bitmappaint,Paint stempaint,Paint linepaint)
	{
		canvas.drawBitmap(ImageUtils.Note_Grace_ScoreView,x_scoreview+offset,y_scoreview,bitmappaint);
		if(stem_toward==1)
		{
			canvas.drawLine(
					   x_scoreview+ImageUtils.NoteHead_Width_ScoreView/2.0f+offset, 
					   y_scoreview+measure.score.halfblankbtwline_scoreview/3.0f, 
					   x_scoreview+ImageUtils.NoteHead_Width_ScoreView/2.0f+offset, 
					   stem_pos_scoreview, 
					   stempaint);
			if(!isbeam)
			{canvas.drawBitmap(ImageUtils.Tail_Grace_ScoreView,x_scoreview+ImageUtils.NoteHead_Width_ScoreView/2.0f+offset,stem_pos_scoreview,bitmappaint);
			  canvas.drawLine(x_scoreview+ImageUtils.NoteHead_Width_ScoreView/4.0f+offset,y_scoreview-0.6f*measure.score.halfblankbtwline_scoreview,
					          x_scoreview+ImageUtils.NoteHead_Width_ScoreView+offset,y_scoreview-2.5f*measure.score.halfblankbtwline_scoreview
				              , ImageUtils.GraceSlashPaint);   
			}
		}
	
	}

	@Override
	void setY(float y) {
		y_onestaff=y;
		// pitch counts half-spaces from the standard line: y = standardline + k*half - half/2
		// gives pitch k. The score-view y is then (pitch-1) score-view half-spaces plus half of
		// one.
		pitch=(byte) Math.round((y_onestaff+measure.score.halfblankbtwline_onestaff/2-measure.score.standardline_y_onestaff)/measure.score.halfblankbtwline_onestaff);
		y_scoreview=(pitch-1)*measure.score.halfblankbtwline_scoreview+measure.score.halfblankbtwline_scoreview/2.0f;
		stem_toward=1;
		// The stem end sits three half-spaces above the head in both views.
		stem_pos=y_onestaff-measure.score.halfblankbtwline_onestaff*3.0f;
		stem_pos_scoreview=y_scoreview-measure.score.halfblankbtwline_scoreview*3.0f;
		setStepAndOctave();
	}
	
	@Override
	void setStemToward(byte toward){
		// The argument is ignored, and the stem is kept up.
		stem_toward=1;
		stem_pos=y_onestaff-measure.score.halfblankbtwline_onestaff*3.0f;
		stem_pos_scoreview=y_scoreview-measure.score.halfblankbtwline_scoreview*3.0f;
	}
	
	
	@Override
	byte getStemToward(){
		return stem_toward;
	}
	
	@Override
	void setStemPos(float stem_pos){
		this.stem_pos=stem_pos;
	}
	
	@Override
	float getStemPos(){
		return stem_pos;
	}
	
	@Override
	float getStemPosScoreView(){
		return stem_pos_scoreview;
	}
	
	@Override
	void setStepAndOctave(){
		int temp=0;
		// The clef comes from this note's staff, as in calculateYLoadFromFile. Any other clef
		// value leaves temp 0, which gives step 0 and octave 4.
		switch(measure.score.clef[staff])
		{
		case 1: //高音
			temp = - (pitch-10);
			break;
		case 2: //低音
			temp = - (pitch+2);
			break;
		case 4: //中音
			temp = - (pitch-4);
			break;
		}
		// Integer division truncates toward zero, so negative temp is corrected below: temp -2
		// gives octave 4 and step -2, then step 5 and octave 3.
		octave=(byte) (temp/7+4);
		step= (byte) (temp%7);
		if(step<0)
			step+=7;
		if(temp<0&&step!=0)
			octave--;
	}
	
	@Override
	byte getStep(){
		return step;
	}
	
	@Override
	byte getOctave(){
		return octave;
	}
	
	@Override
	byte getAlter(){
		return alter;
	}
	
	@Override
	void setAlter(byte a){
		this.alter=a;
	}
	
	void setIsBeam(boolean isbeam){
		this.isbeam=isbeam;
	}
	
	
	@Override
	byte[] getBeamType(){
		return beamtype;
	}
	

	byte beamnumber; //符尾数量，八分音符一个beam，十六分音符两个beam……
	byte[] beamtype;
	boolean isAfter_Grace;
	
	byte step;
	byte alter;
	byte octave;
	boolean isbeam;
	byte stem_toward;

	/**
	 * 单行视图上符干末端的像素坐标，stem_pos_scoreview 为谱面视图上的对应坐标
	 */
	float stem_pos;

	float stem_pos_scoreview;

	@Override
	byte getBeamNumber() {
	    return beamnumber;
     }
	
	@Override
	void calculateYLoadFromFile() {
		int temp=0;
		switch(measure.score.clef[staff]) {
		case 1: //高音
			// This reverses setStepAndOctave for each clef: treble octave 4 step 0 gives 10, and
			// setStepAndOctave maps pitch 10 back to step 0 and octave 4.
			temp= (5-octave) *7+ 3-step;
			break;
		case 2:
			temp= (3-octave) *7+ 5-step;
			break;
		case 4:
			temp= (4-octave) *7+ 4-step;
			break;
		}
		// The -half/2 here cancels the +half/2 in setY, so pitch comes out equal to temp.
		setY(measure.score.standardline_y_onestaff + temp*measure.score.halfblankbtwline_onestaff - measure.score.halfblankbtwline_onestaff/2);
	}

	
	/**
	 * Static gradient rectangles shared by every instance; each pair fades from one colour at
	 * alpha 0xCC to fully transparent, with L fading toward the left and R toward the right.
	 */
	static GradientDrawable AimRectBlueL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new  
            int[] { 0xCC4D90FE, 0x004D90FE});  

    static GradientDrawable AimRectBlueR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new  
            int[] { 0xCC4D90FE, 0x004D90FE});

    static GradientDrawable AimRectRedL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new  
            int[] { 0xCCDD4B39, 0x00DD4B39}); 
    
    static GradientDrawable AimRectRedR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new  
            int[] { 0xCCDD4B39, 0x00DD4B39});
	
    static{
    	AimRectBlueL.setShape(GradientDrawable.RECTANGLE); 
    	AimRectBlueR.setShape(GradientDrawable.RECTANGLE); 
    	AimRectRedL.setShape(GradientDrawable.RECTANGLE);
    	AimRectRedR.setShape(GradientDrawable.RECTANGLE);
    	AimRectBlueL.setGradientType(GradientDrawable.LINEAR_GRADIENT); 
    	AimRectBlueR.setGradientType(GradientDrawable.LINEAR_GRADIENT); 
    	AimRectRedL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    	AimRectRedR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }
    
    @Override
    public Object clone() {
    	GraceNote o = null;
        o = (GraceNote) super.clone();
        // The beam array is cloned, so the copy and this note don't share one beamtype array.
        if(this.beamtype != null){
            o.beamtype=(byte[])this.beamtype.clone();
        }
        return o;
    }
	
	

}
