/*
 * Draws a two-line wedge that runs from a point in a left measure to a point in a right measure,
 * in both a one-staff view and a score view, and hit-tests it for touch. Positions are stored
 * relative to their measure: loadFromFile turns anchor notes and beat offsets into one-staff x and
 * y, then calculateXYtoSV maps those into score-view values, so it must run after loadFromFile.
 * The draw methods add measure offsets, or sum measure widths when the span crosses measures, to
 * get canvas x. The static spreads and default y set by init are shared by every instance, and
 * isAimInRect sets the istrackinside flag that drawBorder reads.
 */
package com.fensanex.musiccomposer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ListIterator;

public class Wedge implements Cloneable
{
	public final static byte WEDGE_BIG=1;
	public final static byte WEDGE_SMALL=2;
	/**
	 * Vertical gap between the two lines at the wide end, one value per view; set by init and
	 * shared by all wedges.
	 */
	public static float Wedge_Spread_Onestaff, Wedge_Spread_Scoreview;
	/**
	 * Index 0 is the measure where the wedge starts and index 1 where it ends; both may be the
	 * same measure.
	 */
	Measure[] measures=new Measure[2];
	/**
	 * Anchor notes for the start (index 0) and end (index 1); they must be filled, together with
	 * beatoffset, before loadFromFile runs. With a negative beat offset, a null note means the
	 * last note of that measure's track is used.
	 */
	BaseNote[] notes;
	int[] notes_track;
	float[] notes_default_x;
	/**
	 * Start x is relative to measures[0] and stop x to measures[1], not absolute canvas positions.
	 */
	float x_start_onestaff, x_start_scoreview;
	float x_stop_onestaff, x_stop_scoreview;
	/**
	 * Top edge of the wedge's box; the shape spans from y to y plus the view's spread.
	 */
	float y_onestaff, y_scoreview;
	float[] beatoffset;
	public static float Default_Y_Onestaff;
	byte type;
	int staff;
	/**
	 * istracking picks the highlighted border paint; istrackinside, set by isAimInRect, also adds
	 * a fill.
	 */
	boolean istracking, istrackinside;
	Score score;
	/**
	 * Saved by the three-argument drawOnestaff and read again by drawJustAdd.
	 */
	float offsetForMeasuresNotDisplay;
	byte hasDrawn;
	boolean isfull;
	
	Wedge(Score score, byte type, Measure leftmeasure, Measure rightmeasure, int staff)
	{
		this.score=score;
		this.type=type; this.measures[0]=leftmeasure; this.measures[1]=rightmeasure;
		this.staff=staff;
	}
	
	/**
	 * Must run before any wedge is loaded or drawn, because loadFromFile derives y_onestaff from
	 * these values and the shapes use the spreads.
	 */
	static void init(float Wedge_Spread_Onestaff, float Wedge_Spread_Scoreview, float Default_Y_Onestaff)
	{
		Wedge.Wedge_Spread_Onestaff=Wedge_Spread_Onestaff;
		Wedge.Wedge_Spread_Scoreview=Wedge_Spread_Scoreview;
		Wedge.Default_Y_Onestaff=Default_Y_Onestaff;
	}
	
	/**
	 * Assumes each measure's offsetonestaff is already its canvas position, so no widths are
	 * summed.
	 */
	void drawOnestaff(Canvas canvas)
	{
		drawShapeOnestaff(canvas, measures[0].offsetonestaff+x_start_onestaff, measures[1].offsetonestaff+x_stop_onestaff);
	}
	
	void drawJustAdd(Canvas canvas)
	{
		drawShapeJustAdd(canvas, measures[0].offsetonestaff+x_start_onestaff, measures[1].offsetonestaff+x_stop_onestaff);
	}
	
	void drawScoreView(Canvas canvas)
	{
		drawShapeScoreView(canvas, measures[0].offsetonestaff+x_start_scoreview, measures[1].offsetonestaff+x_stop_scoreview);
	}
	
	/**
	 * A single-measure span uses that measure's offset for both ends. From the scroll layout, the
	 * span is anchored on the left measure. Otherwise it is anchored on the right measure and the
	 * start is found by walking back.
	 */
	void drawOnestaff(Canvas canvas, boolean fromscrolllayout, float offsetForMeasuresNotDisplay)
	{
		this.offsetForMeasuresNotDisplay=offsetForMeasuresNotDisplay;
		if(measures[0]==measures[1])
		{
			drawShapeOnestaff(canvas, x_start_onestaff+measures[0].offsetonestaff, x_stop_onestaff+measures[0].offsetonestaff);
		}
		else if(fromscrolllayout)
		{			
			float xstart, xstop;
			Measure mtemp;
			int templeft;
			float templength;
			
			// A zero offset means the left measure's own offset is used; a nonzero value replaces
			// it as the base for both ends.
			if(offsetForMeasuresNotDisplay==0)
				xstart=x_start_onestaff+measures[0].offsetonestaff;
			else
				xstart=x_start_onestaff+offsetForMeasuresNotDisplay;			
			
			// Sums the left measure and every measure before the right one, but not the right one
			// itself. The loop only ends if measures[1] comes after measures[0] in the manager.
			// Example: left width 100, one middle measure of 120, x_stop 30 gives xstop = base +
			// 220 + 30.
			templength=measures[0].width_onestaff[staff]; 
			templeft=measures[0].index;
			while((mtemp=score.measuremanager.get(++templeft))!=measures[1])
				templength+=mtemp.width_onestaff[staff];
			
			if(offsetForMeasuresNotDisplay==0)
				xstop=measures[0].offsetonestaff+templength+x_stop_onestaff;
			else
				xstop=offsetForMeasuresNotDisplay+templength+x_stop_onestaff;
			
			drawShapeOnestaff(canvas, xstart, xstop);
		}
		else 
		{			
			float xstart, xstop;
			Measure mtemp;
			int templeft;
			float templength;
			
			// The do-while always includes measures[0]. Example: right offset 500, widths 120 and
			// 100 back to the left measure, x_start 10 gives xstart = 500 - 220 + 10 = 290.
			xstop=x_stop_onestaff+measures[1].offsetonestaff;
		
			templength=0f; 
			templeft=measures[1].index;
			// sum widths back to and including the left measure
			do
			{
				mtemp=score.measuremanager.get(--templeft);
				templength+=mtemp.width_onestaff[staff];
			}
			while(mtemp!=measures[0]);
			xstart=measures[1].offsetonestaff-templength+x_start_onestaff;			
			
			drawShapeOnestaff(canvas, xstart, xstop);
		}
		
		// The selection border is drawn only while write_state is 1.
		if(score.write_state==1)
			drawBorder(canvas);
	}
	
	/**
	 * Uses the offsetForMeasuresNotDisplay field left by the last three-argument drawOnestaff, so
	 * that call must come first.
	 */
	void drawJustAdd(Canvas canvas, boolean fromscrolllayout)
	{
		if(measures[0]==measures[1])
		{
			drawShapeJustAdd(canvas, x_start_onestaff+measures[0].offsetonestaff, x_stop_onestaff+measures[0].offsetonestaff);
		}
		else if(fromscrolllayout)
		{			
			float xstart, xstop;
			Measure mtemp;
			int templeft;
			float templength;
			
			if(offsetForMeasuresNotDisplay==0)
				xstart=x_start_onestaff+measures[0].offsetonestaff;
			else
				xstart=x_start_onestaff+offsetForMeasuresNotDisplay;			
			
			templength=measures[0].width_onestaff[staff]; 
			templeft=measures[0].index;
			while((mtemp=score.measuremanager.get(++templeft))!=measures[1])
				templength+=mtemp.width_onestaff[staff];
			
			if(offsetForMeasuresNotDisplay==0)
				xstop=measures[0].offsetonestaff+templength+x_stop_onestaff;
			else
				xstop=offsetForMeasuresNotDisplay+templength+x_stop_onestaff;
			
			drawShapeJustAdd(canvas, xstart, xstop);
		}
		else 
		{			
			float xstart, xstop;
			Measure mtemp;
			int templeft;
			float templength;
			
			xstop=x_stop_onestaff+measures[1].offsetonestaff;
		
			templength=0f; 
			templeft=measures[1].index;
			// sum widths back to and including the left measure
			do
			{
				mtemp=score.measuremanager.get(--templeft);
				templength+=mtemp.width_onestaff[staff];
			}
			while(mtemp!=measures[0]);
			xstart=measures[1].offsetonestaff-templength+x_start_onestaff;			
			
			drawShapeJustAdd(canvas, xstart, xstop);
		}
		
		if(score.write_state==1)
			drawBorder(canvas);
	}
	
	/**
	 * The offset here is a parameter and is not stored. Score-view widths are summed, but the base
	 * is still each measure's offsetonestaff.
	 */
	void drawScoreView(Canvas canvas, boolean fromscrolllayout, float offsetForMeasuresNotDisplay)
	{
		if(measures[0]==measures[1])
		{
			drawShapeScoreView(canvas, x_start_scoreview+measures[0].offsetonestaff, x_stop_scoreview+measures[0].offsetonestaff);
		}
		else if(fromscrolllayout)
		{			
			float xstart, xstop;
			Measure mtemp;
			int templeft;
			float templength;
			
			if(offsetForMeasuresNotDisplay==0)
				xstart=x_start_scoreview+measures[0].offsetonestaff;
			else
				xstart=x_start_scoreview+offsetForMeasuresNotDisplay;
			
			templength=measures[0].width_scoreview; 
			// The left measure's position comes from indexOf on the manager rather than from its
			// index field.
			templeft=score.measuremanager.indexOf(measures[0]);
			while((mtemp=score.measuremanager.get(++templeft))!=measures[1])
				templength+=mtemp.width_scoreview;
			
			if(offsetForMeasuresNotDisplay==0)
				xstop=measures[0].offsetonestaff+templength+x_stop_scoreview;
			else
				xstop=offsetForMeasuresNotDisplay+templength+x_stop_scoreview;
			
			drawShapeScoreView(canvas, xstart, xstop);
		}
		else 
		{			
			float xstart, xstop;
			Measure mtemp;
			int templeft;
			float templength;
			
			xstop=x_stop_scoreview+measures[1].offsetonestaff;
		
			templength=0f; 
			templeft=score.measuremanager.indexOf(measures[1]);
			// sum widths back to and including the left measure
			do
			{
				mtemp=score.measuremanager.get(--templeft);
				templength+=mtemp.width_scoreview;
			}
			while(mtemp!=measures[0]);
			xstart=measures[1].offsetonestaff-templength+x_start_scoreview;			
			
			drawShapeScoreView(canvas, xstart, xstop);
		}
	}
	
	void drawShapeOnestaff(Canvas canvas, float xstart, float xstop)
	{
		// Big wedge: both lines start at the vertical middle at xstart and spread to the top and
		// bottom edges at xstop. Small wedge: they start at the edges and meet in the middle at
		// xstop.
		if(type==WEDGE_BIG)
		{
	    	canvas.drawLine(xstart, y_onestaff+Wedge_Spread_Onestaff/2, xstop, y_onestaff, ImageUtils.WedgePaint);
	    	canvas.drawLine(xstart, y_onestaff+Wedge_Spread_Onestaff/2, xstop, y_onestaff+Wedge_Spread_Onestaff, ImageUtils.WedgePaint);
		}
		else
		{
	    	canvas.drawLine(xstart, y_onestaff, xstop, y_onestaff+Wedge_Spread_Onestaff/2, ImageUtils.WedgePaint);
	    	canvas.drawLine(xstart, y_onestaff+Wedge_Spread_Onestaff, xstop, y_onestaff+Wedge_Spread_Onestaff/2, ImageUtils.WedgePaint);
		}
	}
	
	/**
	 * Same geometry as drawShapeOnestaff, drawn with the just-added paint.
	 */
	void drawShapeJustAdd(Canvas canvas, float xstart, float xstop)
	{
		if(type==WEDGE_BIG)
		{
	    	canvas.drawLine(xstart, y_onestaff+Wedge_Spread_Onestaff/2, xstop, y_onestaff, ImageUtils.WedgePaint_JustAdd);
	    	canvas.drawLine(xstart, y_onestaff+Wedge_Spread_Onestaff/2, xstop, y_onestaff+Wedge_Spread_Onestaff, ImageUtils.WedgePaint_JustAdd);
		}
		else
		{
	    	canvas.drawLine(xstart, y_onestaff, xstop, y_onestaff+Wedge_Spread_Onestaff/2, ImageUtils.WedgePaint_JustAdd);
	    	canvas.drawLine(xstart, y_onestaff+Wedge_Spread_Onestaff, xstop, y_onestaff+Wedge_Spread_Onestaff/2, ImageUtils.WedgePaint_JustAdd);
		}
	}
	
	void drawShapeScoreView(Canvas canvas, float xstart, float xstop)
	{
		if(type==WEDGE_BIG)
		{
	    	canvas.drawLine(xstart, y_scoreview+Wedge_Spread_Scoreview/2, xstop, y_scoreview, ImageUtils.WedgePaint);
	    	canvas.drawLine(xstart, y_scoreview+Wedge_Spread_Scoreview/2, xstop, y_scoreview+Wedge_Spread_Scoreview, ImageUtils.WedgePaint);
		}
		else
		{
	    	canvas.drawLine(xstart, y_scoreview, xstop, y_scoreview+Wedge_Spread_Scoreview/2, ImageUtils.WedgePaint);
	    	canvas.drawLine(xstart, y_scoreview+Wedge_Spread_Scoreview, xstop, y_scoreview+Wedge_Spread_Scoreview/2, ImageUtils.WedgePaint);
		}
	}
	
	/**
	 * Sets one-staff start and stop x from the anchor notes and beat offsets, interpolating along
	 * each note's rear_offset spacing in proportion to its beat length, then sets y.
	 */
	void loadFromFile()
	{
		BaseNote notetemp;
		ListIterator<BaseNote> notelist;
		
		if(beatoffset[0]>=0)
		{
			// Example: beat 1, offset 0.5, rear_offset 40 places the start 20 right of the note.
			x_start_onestaff=notes[0].x_onestaff+beatoffset[0]/notes[0].beat*notes[0].rear_offset;
		}
		else
		{
			if(notes[0]==null)
			{
				// A negative offset is counted back from the end of the track's last note (track
				// staff*2). Example: beat 2, offset -0.5, rear_offset 60 gives (1.5/2)*60 = 45
				// right of that note.
				notetemp=measures[0].sv[staff<<1].getLast();
				x_start_onestaff=notetemp.x_onestaff+(notetemp.beat+beatoffset[0])/notetemp.beat*notetemp.rear_offset;
			}
			else if(notes[0]!=notes[0].measure.sv[notes[0].track].getFirst())
			{
				notetemp=null;
				// After the note is found, previous() steps the cursor back in front of it, so the
				// next loop looks only at earlier notes.
				notelist=notes[0].measure.sv[notes[0].track].listIterator();
				while(notelist.hasNext())
					if(notelist.next()==notes[0])
					{
						notelist.previous();
						break;
					}
				// Stops at the nearest earlier note whose getChordCount() is not negative. If
				// there is none, notetemp ends as the track's first note.
				while(notelist.hasPrevious())
				{
					notetemp=notelist.previous();
					if(notetemp.getChordCount()>=0)
						break;
				}
				x_start_onestaff=notetemp.x_onestaff+(notetemp.beat+beatoffset[0])/notetemp.beat*notetemp.rear_offset;
			}
			else
				x_start_onestaff=notes[0].x_onestaff;
		}
		
		// The end point uses the same three cases as the start, with index 1 and measures[1].
		if(beatoffset[1]>=0)
		{
			x_stop_onestaff=notes[1].x_onestaff+beatoffset[1]/notes[1].beat*notes[1].rear_offset;
		}
		else
		{
			if(notes[1]==null)
			{
				notetemp=measures[1].sv[staff<<1].getLast();
				x_stop_onestaff=notetemp.x_onestaff+(notetemp.beat+beatoffset[1])/notetemp.beat*notetemp.rear_offset;
			}
			else if(notes[1]!=notes[1].measure.sv[notes[1].track].getFirst())
			{
				notetemp=null;
				notelist=notes[1].measure.sv[notes[1].track].listIterator();
				while(notelist.hasNext())
					if(notelist.next()==notes[1])
					{
						notelist.previous();
						break;
					}
				while(notelist.hasPrevious())
				{
					notetemp=notelist.previous();
					if(notetemp.getChordCount()>=0)
						break;
				}
				x_stop_onestaff=notetemp.x_onestaff+(notetemp.beat+beatoffset[1])/notetemp.beat*notetemp.rear_offset;
			}
			else
				x_stop_onestaff=notes[1].x_onestaff;
		}
		
		// Centres the wedge's box vertically on Default_Y_Onestaff.
		y_onestaff=Default_Y_Onestaff-Wedge_Spread_Onestaff/2;
	}
	
	/**
	 * Maps the one-staff x of each end into score-view x by finding the note at or before that x
	 * and scaling the distance past it by the ratio of its score-view spacing to its one-staff
	 * spacing.
	 */
	void calculateXYtoSV()
	{
		BaseNote notetemp=null;
		ListIterator<BaseNote> notelist;
		
		notelist=measures[0].sv[staff<<1].listIterator();
		if(!measures[0].sv[staff<<1].isEmpty())
		{
			// The loop stops at the first note right of x. It then steps back so that notetemp is
			// the note before it and the cursor sits just after that note. If no note lies right
			// of x, notetemp is the last note.
			while(notelist.hasNext())
			{
				if(x_start_onestaff<(notetemp=notelist.next()).x_onestaff)
				{
					notelist.previous();
					if(notelist.hasPrevious())
					{
						notetemp=notelist.previous();
						notelist.next();
					}
					break;
				}
			}
			// No earlier note means x lies before the first note, so x is scaled by the measure's
			// first-note offsets instead. An empty track scales by the ratio of the whole measure
			// widths, e.g. 50 of 200 onto 300 gives 75.
			if(notelist.hasPrevious())
			{
				// The first previous() returns notetemp itself because the cursor sits just after
				// it; after that it walks back past notes with a negative chord count.
				while(notetemp.getChordCount()<0)
					notetemp=notelist.previous();
				// Example: note x 100, rear_offset 40, x_start 120, score-view spacing 30,
				// score-view x 80 gives 0.5*30+80 = 95.
				x_start_scoreview=(x_start_onestaff-notetemp.x_onestaff)/notetemp.rear_offset*notetemp.rear_offset_scoreview+notetemp.x_scoreview;
			}
			else
				x_start_scoreview=(x_start_onestaff/measures[0].firstnoteoffset_onestaff*measures[0].firstnoteoffset_scoreview);
		}
		else
			x_start_scoreview=x_start_onestaff/measures[0].width_onestaff[staff]*measures[0].width_scoreview;
		
		// The end point is mapped the same way against measures[1].
		notelist=measures[1].sv[staff<<1].listIterator();
		if(!measures[1].sv[staff<<1].isEmpty())
		{
			while(notelist.hasNext())
			{
				if(x_stop_onestaff<(notetemp=notelist.next()).x_onestaff)
				{
					notelist.previous();
					if(notelist.hasPrevious())
					{
						notetemp=notelist.previous();
						notelist.next();
					}
					break;
				}
			}
			if(notelist.hasPrevious())
			{
				while(notetemp.getChordCount()<0)
					notetemp=notelist.previous();
				x_stop_scoreview=(x_stop_onestaff-notetemp.x_onestaff)/notetemp.rear_offset*notetemp.rear_offset_scoreview+notetemp.x_scoreview;
			}
			else
				x_stop_scoreview=(x_stop_onestaff/measures[1].firstnoteoffset_onestaff*measures[1].firstnoteoffset_scoreview);
		}
		else
			x_stop_scoreview=x_stop_onestaff/measures[1].width_onestaff[staff]*measures[1].width_scoreview;
		
		// Keeps the wedge's lower edge the same number of line gaps below the standard line.
		// Example: lower edge 40 below it, one-staff gap 10, score-view gap 8 puts the lower edge
		// at 32 and y_scoreview at 32 minus the score-view spread.
		y_scoreview=-(score.standardline_y_onestaff-(y_onestaff+Wedge_Spread_Onestaff))/score.blankbtwline_onestaff*score.blankbtwline_scoreview-Wedge_Spread_Scoreview;
	}
	
	/**
	 * The box spans the wedge's one-staff bounds. While tracking, the selected outline is drawn,
	 * with a fill first when the last pointer test was inside.
	 */
	void drawBorder(Canvas canvas)
	{
		if(istracking)
		{
			if(istrackinside)
				canvas.drawRect(measures[0].offsetonestaff+x_start_onestaff, y_onestaff, measures[1].offsetonestaff+x_stop_onestaff, 
						y_onestaff+Wedge_Spread_Onestaff, ImageUtils.aimpaintblueborderselectedfill);
			canvas.drawRect(measures[0].offsetonestaff+x_start_onestaff, y_onestaff, measures[1].offsetonestaff+x_stop_onestaff, 
					y_onestaff+Wedge_Spread_Onestaff, ImageUtils.aimpaintblueborderselected);
		}	
			
		else
			canvas.drawRect(measures[0].offsetonestaff+x_start_onestaff, y_onestaff, measures[1].offsetonestaff+x_stop_onestaff, 
				y_onestaff+Wedge_Spread_Onestaff, ImageUtils.aimpaintblueborder);
	}
	
	/**
	 * Tests the pointer against the same box drawBorder uses and records the result in
	 * istrackinside for the next border draw.
	 */
	boolean isAimInRect(MotionEvent event)
	{
		if((new RectF(measures[0].offsetonestaff+x_start_onestaff,y_onestaff,measures[1].offsetonestaff+x_stop_onestaff,y_onestaff+Wedge_Spread_Onestaff)).contains(event.getX(),event.getY()))
		{
			istrackinside=true;
			return true;
		}
		else
		{
			istrackinside=false;
			return false;
		}
	}
	
	/**
	 * Object.clone makes a shallow copy, so the measures, notes and beatoffset arrays are shared
	 * with the original. Only the inside-tracking flag is reset. The catch cannot trigger because
	 * the class implements Cloneable.
	 */
	@Override
	public Object clone()
	{
		Wedge w=null;
		try
		{
			w=(Wedge)super.clone();
			w.istrackinside=false;
		}
		catch(CloneNotSupportedException e)
		{
		}
		return w;
	}
}
