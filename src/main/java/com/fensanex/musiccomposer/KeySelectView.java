/*
 * Draws a preview staff with the G clef bitmap, a key signature and a time signature taken from
 * key, beats and beattype. onMeasure stores the size and derives standard_y, the top staff line,
 * so five lines spaced one note-head height apart sit centred vertically. onDraw depends on those
 * values, so it must come after a measure pass. It moves a running x offset right past the clef,
 * then the accidentals, then places the time-signature digits stacked in one column. A new view
 * starts at key 0 and 4/4.
 */
package com.fensanex.musiccomposer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class KeySelectView extends View {
	/**
	 * Signed accidental count: positive means that many sharps, negative that many flats, zero
	 * none. Only -7..7 draw anything.
	 */
	byte key;
	/**
	 * beats draws a digit only for 2, 3, 4 or 6, and beattype only for 2, 4 or 8; other values
	 * leave that half blank.
	 */
	byte beats;
	byte beattype;
	CreateActivity activity;
	float standard_y;
	int height,width;
	
	public KeySelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The hosting context must be a CreateActivity, or this cast throws ClassCastException.
		activity= (CreateActivity) context;
		key=0;
		beats=4;
		beattype=4;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawLine(canvas);
		// The clef starts two note-head widths in, its top drawn 1.5 note-head heights above the
		// top line.
		float offset=2*ImageUtils.NoteHead_Width_ScoreView;
		canvas.drawBitmap(ImageUtils.Clef_G_ScoreView,
				offset,
				standard_y-1.5f*ImageUtils.NoteHead_Height_ScoreView, null);
		
		// Skips the clef width plus one note-head width of space.
		offset+=(ImageUtils.Clef_G_Width_ScoreView+ImageUtils.NoteHead_Width_ScoreView);
		if(key>0)// draw sharp
		{
			// The cases have no break, so control falls through. For example, key 3 enters case 3
			// and draws slots 3, 2 and 1 right to left. Slot n sits at offset + (n-1)*(sharp width
			// + gap), and each slot has its own fixed height.
			switch(key)
			{
			case 7:
				canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
						offset+6*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView),
						standard_y+ImageUtils.NoteHead_Height_ScoreView/2, null);   
			case 6:
				canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
						offset+5*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView),
						standard_y-ImageUtils.NoteHead_Height_ScoreView, null);  
			case 5:
				canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
						offset+4*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView),
						standard_y+ImageUtils.NoteHead_Height_ScoreView, null); 
			case 4:
				canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
						offset+3*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView),
						standard_y-ImageUtils.NoteHead_Height_ScoreView/2, null);   
			case 3:
				canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
						offset+2*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView),
						standard_y-2*ImageUtils.NoteHead_Height_ScoreView, null);  
			case 2:
				canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
						offset+(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView),
						standard_y, null); 
			// Slot 1 is the leftmost sharp, and the only break ends the fall-through here.
			case 1:
				canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
						offset,
						standard_y-1.5f*ImageUtils.NoteHead_Height_ScoreView, null);  
				break;
			default:break;
			}
			// For example, key 2 advances by 2*(sharp width + gap), plus one note-head height used
			// as a horizontal gap before the time signature.
			offset+=
					this.key*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView)+
					ImageUtils.NoteHead_Height_ScoreView;    //连接#
		}
		else if(key<0)//draw flat
		{
			// Negating turns -4 into 4, which draws four flats through the same right-to-left
			// fall-through, using the flat widths and heights.
			switch(-key)
			{
			case 7:
				canvas.drawBitmap(ImageUtils.Flat_ScoreView,
						offset+6*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView),
						standard_y+1.9f*ImageUtils.NoteHead_Height_ScoreView, null);   
			case 6:
				canvas.drawBitmap(ImageUtils.Flat_ScoreView,
						offset+5*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView),
						standard_y-0.1f*ImageUtils.NoteHead_Height_ScoreView, null);  
			case 5:
				canvas.drawBitmap(ImageUtils.Flat_ScoreView,
						offset+4*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView),
						standard_y+1.4f*ImageUtils.NoteHead_Height_ScoreView, null); 
			case 4:
				canvas.drawBitmap(ImageUtils.Flat_ScoreView,
						offset+3*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView),
						standard_y-(float)0.6f*ImageUtils.NoteHead_Height_ScoreView, null);   
			case 3:
				canvas.drawBitmap(ImageUtils.Flat_ScoreView,
						offset+2*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView),
						standard_y+0.9f*ImageUtils.NoteHead_Height_ScoreView, null);  
			case 2:
				canvas.drawBitmap(ImageUtils.Flat_ScoreView,
						offset+(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView),
						standard_y-1.1f*ImageUtils.NoteHead_Height_ScoreView, null); 
			case 1:
				canvas.drawBitmap(ImageUtils.Flat_ScoreView,
						offset,
						standard_y+0.4f*ImageUtils.NoteHead_Height_ScoreView, null);  
				break;
			default:break;
			}
			
			// Same advance as for sharps but with flat widths; with key 0 neither branch runs and
			// the time signature follows the clef directly.
			offset+=
					(-this.key)*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView)+
					ImageUtils.NoteHead_Height_ScoreView;     //连接b		
		}
		// The top digit is drawn with its top at the first staff line, filling the upper two
		// spaces. offset no longer changes, so both digits share one x.
		switch(beats)
		{
		case 2:
			canvas.drawBitmap(ImageUtils.Beat_2_ScoreView,
					offset,
					standard_y, null);
			break;
		case 3:
			canvas.drawBitmap(ImageUtils.Beat_3_ScoreView,
					offset,
					standard_y, null);
			break;
		case 4:
			canvas.drawBitmap(ImageUtils.Beat_4_ScoreView,
					offset,
					standard_y, null);
			break;
		case 6:
			canvas.drawBitmap(ImageUtils.Beat_6_ScoreView,
					offset,
					standard_y, null);
			break;
				
		}
		// The bottom digit sits two note-head heights lower, filling the lower two spaces.
		switch(beattype)
		{
		case 2:
			canvas.drawBitmap(ImageUtils.Beat_2_ScoreView,
					offset,
					standard_y+2*ImageUtils.NoteHead_Height_ScoreView, null);
			break;
		
		case 4:
			canvas.drawBitmap(ImageUtils.Beat_4_ScoreView,
					offset,
					standard_y+2*ImageUtils.NoteHead_Height_ScoreView, null);
			break;
		case 8:
			canvas.drawBitmap(ImageUtils.Beat_8_ScoreView,
					offset,
					standard_y+2*ImageUtils.NoteHead_Height_ScoreView, null);
			break;
				
		}	
	}
	
	/**
	 * Five lines at standard_y + k*noteHeadHeight for k = 0..4, each inset one note-head width
	 * from both edges, so the staff is four note heights tall.
	 */
	void drawLine(Canvas canvas){
		// draw scores
		canvas.drawLine(ImageUtils.NoteHead_Width_ScoreView,
				this.standard_y,
				this.width-ImageUtils.NoteHead_Width_ScoreView,
				this.standard_y,
				ImageUtils.linepaint);
		canvas.drawLine(ImageUtils.NoteHead_Width_ScoreView,
				this.standard_y+ImageUtils.NoteHead_Height_ScoreView,
				this.width-ImageUtils.NoteHead_Width_ScoreView,
				this.standard_y+ImageUtils.NoteHead_Height_ScoreView,
				ImageUtils.linepaint);
		canvas.drawLine(ImageUtils.NoteHead_Width_ScoreView,
				this.standard_y+2*ImageUtils.NoteHead_Height_ScoreView,
				this.width-ImageUtils.NoteHead_Width_ScoreView,
				this.standard_y+2*ImageUtils.NoteHead_Height_ScoreView,
				ImageUtils.linepaint);
		canvas.drawLine(ImageUtils.NoteHead_Width_ScoreView,
				this.standard_y+3*ImageUtils.NoteHead_Height_ScoreView,
				this.width-ImageUtils.NoteHead_Width_ScoreView,
				this.standard_y+3*ImageUtils.NoteHead_Height_ScoreView,
				ImageUtils.linepaint);
		canvas.drawLine(ImageUtils.NoteHead_Width_ScoreView,
				this.standard_y+4*ImageUtils.NoteHead_Height_ScoreView,
				this.width-ImageUtils.NoteHead_Width_ScoreView,
				this.standard_y+4*ImageUtils.NoteHead_Height_ScoreView,
				ImageUtils.linepaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is cached for drawLine, which needs the width for line ends.
		height=getMeasuredHeight();
		width=getMeasuredWidth();
		// Centres the four-note-height staff: with a height of 200 and a note height of 20,
		// standard_y = 100 - 40 = 60, so the lines run from 60 to 140.
		standard_y=(float)height/2-2*ImageUtils.NoteHead_Height_ScoreView;
		
	}

}
