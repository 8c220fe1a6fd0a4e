package com.fensanex.musiccomposer;
import android.graphics.Canvas;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * One bar of the score. sv and beamlist hold one list per track and are indexed by score.track.
 * width_onestaff, powersign and the clef lookup are indexed by score.track>>1, so tracks 2k and
 * 2k+1 share one staff entry.
 */
public class Measure implements Cloneable{
	Score score;
	int index;
	boolean isfirst;
	LinkedList<BaseNote> sv[];
	float offsetonestaff;
	float width_onestaff[];
	float firstclefoffset_onestaff;
	float firstkeyoffset_onestaff;
	float firstbeatoffset_onestaff;
	float firstbarlineoffset_onestaff;	
	/**
	 * Barline style at the right edge. 0 is a single line, 1 is a thick bar with a thin line and
	 * dots to the right, and 2 is the same mirrored to the left. 3 is a thick bar with a thin line
	 * to the left, and 4 adds dots on both sides to the case 3 lines. Any other value draws
	 * nothing.
	 */
	byte barline;
	ArrayList<Beam>	beamlist[];
	LinkedList<PowerSign> powersign[];
/**
 * Draws this bar at horizontal offset offsetonestaff. The order is: the header for the first bar,
 * the current track's notes and beams, the other track, power signs, the closing barline, then the
 * measure number. Later draws paint over earlier ones where they overlap.
 */
void drawOneStaff(Canvas canvas,float offsetonestaff){
			// Keep the offset of the latest draw on the measure.
			this.offsetonestaff=offsetonestaff;
			if(isfirst){
				//beat,clef,repetition-symbol (parts)
				if(score.isFirstMeasureRepeat){
					// Opening repeat sign. The thick bar is halfblankbtwline_onestaff wide,
					// centered on firstbarlineoffset_onestaff, and spans four gaps down from the
					// top staff line. The rect ends one unit lower than the thin lines.
					canvas.drawRect(offsetonestaff -score.halfblankbtwline_onestaff/2+firstbarlineoffset_onestaff, score.standardline_y_onestaff, offsetonestaff  +score.halfblankbtwline_onestaff/2+firstbarlineoffset_onestaff, score.standardline_y_onestaff+4*score.blankbtwline_onestaff+1, ImageUtils.BarlinePaint);
					canvas.drawLine(offsetonestaff +1.5F*score.halfblankbtwline_onestaff+firstbarlineoffset_onestaff, score.standardline_y_onestaff, offsetonestaff +1.5F*score.halfblankbtwline_onestaff+firstbarlineoffset_onestaff, score.standardline_y_onestaff+4*score.blankbtwline_onestaff+1, ImageUtils.BarlinePaint);
					// The two dots sit 3 and 5 half-gaps below the top line, minus
					// Dot_Radius_Onestaff so the bitmap is centered. With a half-gap of 5 they
					// center at 15 and 25, either side of 20.
					canvas.drawBitmap(ImageUtils.Dot_Onestaff, offsetonestaff +3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff+firstbarlineoffset_onestaff, score.standardline_y_onestaff+3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, ImageUtils.BitmapPaint);
					canvas.drawBitmap(ImageUtils.Dot_Onestaff, offsetonestaff +3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff+firstbarlineoffset_onestaff, score.standardline_y_onestaff+5*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, ImageUtils.BitmapPaint);
				}
				// Only clef codes 1, 2 and 4 draw anything. Any other code skips both the clef and
				// the key signature.
				switch(score.clef[score.track>>1]){
 				case 1:
 					// The G clef is raised 1.5 note-head heights above the top line, while the F
 					// and C clefs start at it.
 					canvas.drawBitmap(ImageUtils.Clef_G_Onestaff, offsetonestaff +firstclefoffset_onestaff, score.standardline_y_onestaff-1.5F*ImageUtils.NoteHead_Height_Onestaff, ImageUtils.BitmapPaint);
 					if(score.alter>0)//升号
 					{
 						// The cases fall through on purpose. Case n draws the nth sharp and then
 						// every lower one, so alter 3 draws sharps in slots 2, 1 and 0. Slot k
 						// sits k*(Sharp_Width_Onestaff+Blank_Btw_Sharp_Onestaff) right of
 						// firstkeyoffset_onestaff. Values above 7 draw no sharps.
 						switch(score.alter)
 						{
 						case 7:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+6*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff+score.halfblankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 6:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+5*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff-score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 5:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+4*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff+score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 4:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+3*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff-score.halfblankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 3:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+2*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff-2*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 2:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+1*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff, ImageUtils.BitmapPaint);
 						case 1:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff,score.standardline_y_onestaff-1.5F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						}
 					}
 					else if(score.alter<0){
 						// A negative alter is a flat count. It uses the same fall-through and slot
 						// spacing as the sharps, and values below -7 draw no flats.
 						switch(-score.alter)
 						{
 						case 7:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+6*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+1.9F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 6:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+5*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff-0.1F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 5:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+4*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+1.4F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 4:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+3*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff-0.6F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 3:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+2*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+0.9F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 2:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+1*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff-1.1F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 1:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff,score.standardline_y_onestaff+0.4F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						}
 					}
 					break;
 				case 2:
 					// Every F-clef sharp and flat sits one blankbtwline_onestaff lower than its
 					// G-clef counterpart, taking halfblankbtwline_onestaff as half a gap. For
 					// example, the first flat is at 1.4 gaps instead of 0.4.
 					canvas.drawBitmap(ImageUtils.Clef_F_Onestaff, offsetonestaff+firstclefoffset_onestaff, score.standardline_y_onestaff, ImageUtils.BitmapPaint);
 					if(score.alter>0)//升号
 					{
 						switch(score.alter)
 						{
 						case 7:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+6*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff+3*score.halfblankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 6:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+5*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff, ImageUtils.BitmapPaint);
 						case 5:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+4*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff+2*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 4:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+3*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff+score.halfblankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 3:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+2*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff-score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 2:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+1*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff+score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 1:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff,score.standardline_y_onestaff-score.halfblankbtwline_onestaff, ImageUtils.BitmapPaint);
 						}
 					}
 					else if(score.alter<0){
 						switch(-score.alter)
 						{
 						case 7:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+6*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+2.9F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 6:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+5*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+0.9F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 5:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+4*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+2.4F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 4:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+3*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+0.4F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 3:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+2*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+1.9F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 2:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+1*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff-0.1F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 1:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff,score.standardline_y_onestaff+1.4F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						}
 					}
 					break;
 				case 4:
 					// C-clef accidentals sit half a gap lower than the G-clef ones. For example,
 					// the first flat is at 0.9 gaps instead of 0.4.
 					canvas.drawBitmap(ImageUtils.Clef_C_Onestaff, offsetonestaff+firstclefoffset_onestaff, score.standardline_y_onestaff, ImageUtils.BitmapPaint);
 					if(score.alter>0)//升号
 					{
 						switch(score.alter)
 						{
 						case 7:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+6*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff+score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 6:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+5*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff-score.halfblankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 5:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+4*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff+3*score.halfblankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 4:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+3*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff, ImageUtils.BitmapPaint);
 						case 3:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+2*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff-3*score.halfblankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 2:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff+1*(ImageUtils.Sharp_Width_Onestaff+ImageUtils.Blank_Btw_Sharp_Onestaff),score.standardline_y_onestaff+score.halfblankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 1:
 							canvas.drawBitmap(ImageUtils.Sharp_Onestaff,offsetonestaff+firstkeyoffset_onestaff,score.standardline_y_onestaff-score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						}
 					}
 					else if(score.alter<0){
 						switch(-score.alter)
 						{
 						case 7:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+6*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+2.4F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 6:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+5*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+0.4F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 5:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+4*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+1.9F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 4:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+3*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff-0.1F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 3:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+2*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff+1.4F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 2:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff+1*(ImageUtils.Flat_Width_Onestaff+ImageUtils.Blank_Btw_Flat_Onestaff),score.standardline_y_onestaff-0.6F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						case 1:
 							canvas.drawBitmap(ImageUtils.Flat_Onestaff,offsetonestaff+firstkeyoffset_onestaff,score.standardline_y_onestaff+0.9F*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
 						}
 					}
 					break;
				}
				// The numerator goes in the upper half of the staff. Only 2, 3, 4 and 6 have
				// bitmaps, and other values draw no numerator.
				switch(score.beats)
				{
				case 2:
					canvas.drawBitmap(ImageUtils.Beat_2_Onestaff, offsetonestaff+firstbeatoffset_onestaff, score.standardline_y_onestaff, ImageUtils.BitmapPaint);
					break;
				case 3:
					canvas.drawBitmap(ImageUtils.Beat_3_Onestaff, offsetonestaff+firstbeatoffset_onestaff, score.standardline_y_onestaff, ImageUtils.BitmapPaint);
					break;
				case 4:
					canvas.drawBitmap(ImageUtils.Beat_4_Onestaff, offsetonestaff+firstbeatoffset_onestaff, score.standardline_y_onestaff, ImageUtils.BitmapPaint);
					break;
				case 6:
					canvas.drawBitmap(ImageUtils.Beat_6_Onestaff, offsetonestaff+firstbeatoffset_onestaff, score.standardline_y_onestaff, ImageUtils.BitmapPaint);
					break;
				}
				// The denominator is drawn two gaps lower. Only 2, 4 and 8 are drawn.
				switch(score.beattype)
				{
				case 2:
					canvas.drawBitmap(ImageUtils.Beat_2_Onestaff, offsetonestaff+firstbeatoffset_onestaff, score.standardline_y_onestaff+2*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
					break;
				case 4:
					canvas.drawBitmap(ImageUtils.Beat_4_Onestaff, offsetonestaff+firstbeatoffset_onestaff, score.standardline_y_onestaff+2*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
					break;
				case 8:
					canvas.drawBitmap(ImageUtils.Beat_8_Onestaff, offsetonestaff+firstbeatoffset_onestaff, score.standardline_y_onestaff+2*score.blankbtwline_onestaff, ImageUtils.BitmapPaint);
					break;
				}
			}
      // Notes and beams all receive the bar's offset unchanged.
      float xoffset=offsetonestaff;
      Iterator<BaseNote> it=sv[score.track].iterator();		
		while(it.hasNext())
			{
				BaseNote note=it.next();
				// The current track is drawn with the full paints.
				note.drawOneStaff(canvas, xoffset, ImageUtils.BitmapPaint, ImageUtils.StemPaint, ImageUtils.linepaint);
			}
		 Iterator<Beam> itbeam=beamlist[score.track].iterator();
		 while(itbeam.hasNext()){
			 Beam beam=itbeam.next();
			 beam.drawOneStaff(canvas, xoffset, ImageUtils.BeamPaint);
		 }
		 // The other track is drawn after the current one with the Alpha paint variants, so it
		 // lies on top where they overlap.
		 it=sv[score.othertrack].iterator();
		 while(it.hasNext())
		 {
				BaseNote note=it.next();
				
				note.drawOneStaff(canvas, xoffset, ImageUtils.BitmapPaintAlpha, ImageUtils.StemPaintAlpha, ImageUtils.linepaintalpha);
		 }	
		 itbeam=beamlist[score.othertrack].iterator();
		 while(itbeam.hasNext()){
			 Beam beam=itbeam.next();
			 beam.drawOneStaff(canvas, xoffset,ImageUtils.BeamPaintAlpha);
		 }

		 // Power signs are kept per staff (track>>1), so both tracks of a staff show the same
		 // ones.
		 Iterator<PowerSign> itps=powersign[score.track>>1].iterator();
		 while(itps.hasNext()){
			 PowerSign ps=itps.next();
			 ps.drawOnestaff(canvas, offsetonestaff);
		 }
		 switch(barline)
		 {
		 case 0:
			 // Closing barlines are placed width_onestaff of this staff past the bar's offset.
			 canvas.drawLine(width_onestaff[score.track>>1]+offsetonestaff, score.standardline_y_onestaff, width_onestaff[score.track>>1]+offsetonestaff, score.standardline_y_onestaff+4*score.blankbtwline_onestaff, ImageUtils.BarlinePaint);
			 break;
		 case 1:
			 // Start-repeat style. The thin line is 1.5 half-gaps right of the thick bar's center,
			 // and the dots are at 3 half-gaps.
			 canvas.drawRect(width_onestaff[score.track>>1]+offsetonestaff-score.halfblankbtwline_onestaff/2, score.standardline_y_onestaff, width_onestaff[score.track>>1]+offsetonestaff+score.halfblankbtwline_onestaff/2, score.standardline_y_onestaff+4*score.blankbtwline_onestaff+1, ImageUtils.BarlinePaint);
			 canvas.drawLine(width_onestaff[score.track>>1]+offsetonestaff+1.5F*score.halfblankbtwline_onestaff, score.standardline_y_onestaff, width_onestaff[score.track>>1]+offsetonestaff+1.5F*score.halfblankbtwline_onestaff, score.standardline_y_onestaff+4*score.blankbtwline_onestaff, ImageUtils.BarlinePaint);
			 canvas.drawBitmap(ImageUtils.Dot_Onestaff, width_onestaff[score.track>>1]+offsetonestaff+3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, score.standardline_y_onestaff+3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, ImageUtils.BitmapPaint);
			 canvas.drawBitmap(ImageUtils.Dot_Onestaff, width_onestaff[score.track>>1]+offsetonestaff+3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, score.standardline_y_onestaff+5*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, ImageUtils.BitmapPaint);			 
			 break;
		 case 2:
			 // End-repeat style, with the same layout as case 1 mirrored to the left.
			 canvas.drawRect(width_onestaff[score.track>>1]+offsetonestaff-score.halfblankbtwline_onestaff/2, score.standardline_y_onestaff, width_onestaff[score.track>>1]+offsetonestaff+score.halfblankbtwline_onestaff/2, score.standardline_y_onestaff+4*score.blankbtwline_onestaff+1, ImageUtils.BarlinePaint);
			 canvas.drawLine(width_onestaff[score.track>>1]+offsetonestaff-1.5F*score.halfblankbtwline_onestaff, score.standardline_y_onestaff, width_onestaff[score.track>>1]+offsetonestaff-1.5F*score.halfblankbtwline_onestaff, score.standardline_y_onestaff+4*score.blankbtwline_onestaff, ImageUtils.BarlinePaint);
			 canvas.drawBitmap(ImageUtils.Dot_Onestaff, width_onestaff[score.track>>1]+offsetonestaff-3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, score.standardline_y_onestaff+3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, ImageUtils.BitmapPaint);
			 canvas.drawBitmap(ImageUtils.Dot_Onestaff, width_onestaff[score.track>>1]+offsetonestaff-3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, score.standardline_y_onestaff+5*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, ImageUtils.BitmapPaint);			 
			 break;
		 // Case 4 draws the dots on both sides. The thick bar and the left thin line are drawn
		 // again by case 3.
		 case 4:
			 canvas.drawRect(width_onestaff[score.track>>1]+offsetonestaff-score.halfblankbtwline_onestaff/2, score.standardline_y_onestaff, width_onestaff[score.track>>1]+offsetonestaff+score.halfblankbtwline_onestaff/2, score.standardline_y_onestaff+4*score.blankbtwline_onestaff+1, ImageUtils.BarlinePaint);
			 canvas.drawLine(width_onestaff[score.track>>1]+offsetonestaff+1.5F*score.halfblankbtwline_onestaff, score.standardline_y_onestaff, width_onestaff[score.track>>1]+offsetonestaff+1.5F*score.halfblankbtwline_onestaff, score.standardline_y_onestaff+4*score.blankbtwline_onestaff, ImageUtils.BarlinePaint);
			 canvas.drawBitmap(ImageUtils.Dot_Onestaff, width_onestaff[score.track>>1]+offsetonestaff+3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, score.standardline_y_onestaff+3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, ImageUtils.BitmapPaint);
			 canvas.drawBitmap(ImageUtils.Dot_Onestaff, width_onestaff[score.track>>1]+offsetonestaff+3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, score.standardline_y_onestaff+5*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, ImageUtils.BitmapPaint);			 
			 canvas.drawLine(width_onestaff[score.track>>1]+offsetonestaff-1.5F*score.halfblankbtwline_onestaff, score.standardline_y_onestaff, width_onestaff[score.track>>1]+offsetonestaff-1.5F*score.halfblankbtwline_onestaff, score.standardline_y_onestaff+4*score.blankbtwline_onestaff, ImageUtils.BarlinePaint);
			 canvas.drawBitmap(ImageUtils.Dot_Onestaff, width_onestaff[score.track>>1]+offsetonestaff-3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, score.standardline_y_onestaff+3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, ImageUtils.BitmapPaint);
			 canvas.drawBitmap(ImageUtils.Dot_Onestaff, width_onestaff[score.track>>1]+offsetonestaff-3*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, score.standardline_y_onestaff+5*score.halfblankbtwline_onestaff-ImageUtils.Dot_Radius_Onestaff, ImageUtils.BitmapPaint);			 
			 // falls through: the end barline of case 3 is drawn as well
		 case 3:
			 canvas.drawRect(width_onestaff[score.track>>1]+offsetonestaff-score.halfblankbtwline_onestaff/2, score.standardline_y_onestaff, width_onestaff[score.track>>1]+offsetonestaff+score.halfblankbtwline_onestaff/2, score.standardline_y_onestaff+4*score.blankbtwline_onestaff+1, ImageUtils.BarlinePaint);
			 canvas.drawLine(width_onestaff[score.track>>1]+offsetonestaff-1.5F*score.halfblankbtwline_onestaff, score.standardline_y_onestaff, width_onestaff[score.track>>1]+offsetonestaff-1.5F*score.halfblankbtwline_onestaff, score.standardline_y_onestaff+4*score.blankbtwline_onestaff, ImageUtils.BarlinePaint);
			 break;
		 }
		 if(Settings.DisplayMeasureNumber){
			 // With a pick-up bar the stored index is shown as is, so index 0 shows 0 and index 3
			 // shows 3. Without one, index 3 shows 4.
			 canvas.drawText(""+(score.isFirstMeasurePickUp?index:index+1), offsetonestaff,ImageUtils.MeasureIndexY_Onestaff , ImageUtils.MeasureIndexPaint_OneStaff);
		 }					
	}
}
