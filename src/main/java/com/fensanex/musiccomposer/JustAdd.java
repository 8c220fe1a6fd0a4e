/*
 * Keeps the single most recently added score element and a code for its kind, so the score can
 * draw it highlighted. add records it only when Settings.HighlightNewStuff is set, and clear
 * forgets it. draw casts Element according to Type and has that object draw itself. The state is
 * static, so there is only one highlighted element at a time, and each add replaces the previous
 * one.
 */
package com.fensanex.musiccomposer;

import android.graphics.Canvas;

import java.util.ArrayList;

public class JustAdd {
	/**
	 * Its runtime class must match Type: BaseNote for note, ornament, tuplet and accidental,
	 * ArrayList<BaseNote> for dot, Measure.PowerSign for power, and Wedge for wedge.
	 */
	static Object Element;
	static int Type; 
	
	static final int TYPE_NOTE=1;
	static final int TYPE_DOT=2;
	static final int TYPE_SHARPORFLAT=3;
	/**
	 * draw has no case for this code, so an element added with it draws nothing.
	 */
	static final int TYPE_TIELINE=4;
	static final int TYPE_TUPLET=6;
	static final int TYPE_ORNFORNOTE=7;
	static final int TYPE_POWER=8;
	static final int TYPE_WEDGE=9;
	
	
	/**
	 * With the setting off, the call leaves any earlier Element and Type untouched.
	 */
	static void add(Object justadd,int type)
	{
		if(Settings.HighlightNewStuff)
		{
			Element=justadd;
			Type=type;
		}
	}
	
	static void clear()
	{
		Element=null;
		// 0 matches no case in draw, just as a null Element does.
		Type=0;
	}

	static void draw(Canvas canvas,ArrayList<Measure> displayedmeasures)
	{
		if(Element!=null)
		switch(Type)
		{
		
		case TYPE_NOTE: 
			BaseNote note=(BaseNote) Element;
			// An element is drawn only while its measure is on screen. Only this case passes the
			// _JustAdd stem and line paints; the others pass the normal paints and rely on the
			// type argument.
			if(displayedmeasures.contains(note.measure))
			note.drawJustAdd(canvas, note.measure.offsetonestaff, ImageUtils.BitmapPaint, ImageUtils.StemPaint_JustAdd
					, ImageUtils.linepaint_justadd, TYPE_NOTE);
			break;
		case TYPE_ORNFORNOTE: 
			BaseNote orn=(BaseNote) Element;
			if(displayedmeasures.contains(orn.measure))
			orn.drawJustAdd(canvas, orn.measure.offsetonestaff, ImageUtils.BitmapPaint, ImageUtils.StemPaint
					, ImageUtils.linepaint, TYPE_ORNFORNOTE);
			break;
		case TYPE_TUPLET:
			BaseNote tuplet=(BaseNote) Element;
			if(displayedmeasures.contains(tuplet.measure))
			tuplet.drawJustAdd(canvas, tuplet.measure.offsetonestaff, ImageUtils.BitmapPaint, ImageUtils.StemPaint
					, ImageUtils.linepaint, TYPE_TUPLET);
			break;
		case TYPE_DOT:
			@SuppressWarnings("unchecked")
			ArrayList<BaseNote> TheNote=(ArrayList<BaseNote>) Element;
			// Only the first note's measure is tested before every note in the list is drawn; an
			// empty list throws at get(0).
			if(displayedmeasures.contains(TheNote.get(0).measure))
			{
				for(BaseNote notetemp:TheNote)
				notetemp.drawJustAdd(canvas, notetemp.measure.offsetonestaff, ImageUtils.BitmapPaint, ImageUtils.StemPaint
						, ImageUtils.linepaint, TYPE_DOT);
			}
			break;
		
		case TYPE_SHARPORFLAT: 
			BaseNote sharpnote=(BaseNote) Element;
			if(displayedmeasures.contains(sharpnote.measure))
			sharpnote.drawJustAdd(canvas, sharpnote.measure.offsetonestaff, ImageUtils.BitmapPaint, ImageUtils.StemPaint
					, ImageUtils.linepaint, TYPE_SHARPORFLAT);
			break;
		
		case TYPE_POWER:
			Measure.PowerSign power=(Measure.PowerSign) Element;
			if(displayedmeasures.contains(power.measure))
			power.drawJustAdd(canvas, power.measure.offsetonestaff);
			break;
		
		case TYPE_WEDGE:
			Wedge wedge=(Wedge) Element;
			// Wedges skip the on-screen measure test. A hasDrawn of 1 or 3 passes true, 2 passes
			// false, and any other value draws nothing.
			if(wedge.hasDrawn==1)
				wedge.drawJustAdd(canvas,true);
			else if(wedge.hasDrawn==2)
				wedge.drawJustAdd(canvas, false);
			else if(wedge.hasDrawn==3)
				wedge.drawJustAdd(canvas, true);
			break;
			
		default:break;
		}
	}
}
