package com.fensanex.musiccomposer;

import android.graphics.Canvas;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * One bar of the score. It holds note and beam lists per track and sign lists per staff, and draws
 * itself in the score view.
 */
public class Measure implements Cloneable {

	Score score;
	int index;
	boolean isfirst;

	/**
	 * Indexed by track. Two tracks share one staff, so track i belongs to staff i >> 1.
	 */
	LinkedList<BaseNote>[] sv;
	ArrayList<Beam>[] beamlist;
	/**
	 * Indexed by staff, not by track.
	 */
	LinkedList<PowerSign> powersign[];

	byte barline;			// 0:regular	1:start repeat	2:end repeat	3:final barline		4:start end repeat

	/**
	 * The right bar line is drawn at x + width_scoreview, so this must include any trailing space.
	 */
	float width_scoreview;
	float offsetonestaff;	// horizontal offset this measure was last drawn at in the score view

	float firstclefoffset_scoreview;			// offsets of the clef, key signature, time signature and first bar line
	float firstkeyoffset_scoreview;
	float firstbeatoffset_scoreview;
	float firstbarlineoffset_scoreview;



	/**
	 * Draws the whole measure with its left edge at x. All y values are screen positions, so
	 * score.offset_y_SV is subtracted from each staff's top-line y. score.staffcount must be at
	 * least 1, because the last staff is reached as standardline_y_scoreview[staffcount-1].
	 */
	void drawScoreView(Canvas canvas, float x)
		{
			int i, j;
			BaseNote note;
			Iterator<BaseNote> it;
			PowerSign ps;
			Iterator<PowerSign> itps;
			Beam beam;
			Iterator<Beam> itbeam;

			// Saved before any drawing so the measure keeps the x it was last drawn at.
			offsetonestaff = x;

			// Only the first measure of a view draws the staff header and the joining line on the
			// left.
			if (isfirst) {

				drawStringsScoreView(canvas);

				// A start repeat here sits at firstbarlineoffset_scoreview, past the clef, key and
				// time signature.
				if(score.isFirstMeasureRepeat)
				{
					// start repeat bar line at the beginning of each staff
					for(j=0;j<score.staffcount-1;j++)
					{
						canvas.save();
						// After this translate, y 0 is this staff's top line, until the restore.
						canvas.translate(0, score.standardline_y_scoreview[j]-score.offset_y_SV);
						// The thick stroke is a rect halfblankbtwline_scoreview wide, centred on
						// the bar x. Every staff but the last spans 12 line gaps so the bar
						// reaches down to the next staff. The extra 1 makes the rect cover the
						// bottom line.
						canvas.drawRect(offsetonestaff - score.halfblankbtwline_scoreview/2+firstbarlineoffset_scoreview, 0, offsetonestaff+score.halfblankbtwline_scoreview/2+firstbarlineoffset_scoreview, 1+12*score.blankbtwline_scoreview, ImageUtils.BarlinePaint);							
						canvas.drawLine(offsetonestaff + score.halfblankbtwline_scoreview*3/2+firstbarlineoffset_scoreview, 0, offsetonestaff + score.halfblankbtwline_scoreview*3/2+firstbarlineoffset_scoreview, 1+12*score.blankbtwline_scoreview, ImageUtils.BarlinePaint);														
						// Dot centres sit 3 and 5 half-gaps below the top line. The radius is
						// subtracted because drawBitmap places the bitmap by its top-left corner.
						canvas.drawBitmap(ImageUtils.Dot_ScoreView, offsetonestaff +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView+firstbarlineoffset_scoreview, 3*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView, ImageUtils.BitmapPaint);	
						canvas.drawBitmap(ImageUtils.Dot_ScoreView, offsetonestaff +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView+firstbarlineoffset_scoreview, 5*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView, ImageUtils.BitmapPaint);	
						canvas.restore();
					}
					// The last staff spans only its own 4 line gaps, so nothing hangs below the
					// system.
					canvas.save();
					canvas.translate(0, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV);
					canvas.drawRect(offsetonestaff - score.halfblankbtwline_scoreview/2+firstbarlineoffset_scoreview, 0, offsetonestaff+score.halfblankbtwline_scoreview/2+firstbarlineoffset_scoreview, 1+4*score.blankbtwline_scoreview, ImageUtils.BarlinePaint);							
					canvas.drawLine(offsetonestaff + score.halfblankbtwline_scoreview*3/2+firstbarlineoffset_scoreview, 0, offsetonestaff + score.halfblankbtwline_scoreview*3/2+firstbarlineoffset_scoreview, 1+4*score.blankbtwline_scoreview, ImageUtils.BarlinePaint);														
					canvas.drawBitmap(ImageUtils.Dot_ScoreView, offsetonestaff +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView+firstbarlineoffset_scoreview, 3*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView, ImageUtils.BitmapPaint);	
					canvas.drawBitmap(ImageUtils.Dot_ScoreView, offsetonestaff +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView+firstbarlineoffset_scoreview, 5*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView, ImageUtils.BitmapPaint);	
					canvas.restore();
				}
				// A single staff gets no joining line. The loop below would do nothing, but the
				// last-staff segment would still be drawn.
				if (score.staffcount > 1) {
					// left line joining the staves
					for (j = 0; j < score.staffcount - 1; j++) {
						canvas.save();		
						canvas.translate(0, score.standardline_y_scoreview[j]-score.offset_y_SV);
						canvas.drawLine(offsetonestaff, 0, offsetonestaff, 1+12*score.blankbtwline_scoreview, ImageUtils.BarlinePaint);
						canvas.restore();
					}
					canvas.save();
					canvas.translate(0, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV);
					canvas.drawLine(offsetonestaff, 0, offsetonestaff, 1+4*score.blankbtwline_scoreview, ImageUtils.BarlinePaint);
					canvas.restore();
				}
			}

			// draw notes
			for (i = 0; i < score.totaltrack; i++) {
				canvas.save();
				// Two tracks per staff. Both tracks of a staff translate to the same top line and
				// draw the same clef, key and time signature there.
				canvas.translate(0, score.standardline_y_scoreview[i >> 1]-score.offset_y_SV);	
				if (isfirst) { // if this is the first measure in this score view, need to draw clef, key signatures and beats

					// draw clef and key signature
					switch (score.clef[i >> 1]) {
					// Only clef codes 1, 2 and 4 are drawn. Any other value leaves out both the
					// clef and the key signature for this track.
					case 1:
						canvas.drawBitmap(ImageUtils.Clef_G_ScoreView, x + firstclefoffset_scoreview, - 1.5f * ImageUtils.NoteHead_Height_ScoreView, ImageUtils.BitmapPaint);
						// A positive alter counts sharps and a negative one counts flats. Zero
						// draws no key signature.
						if (score.alter > 0) {
							// Cases fall through on purpose, so n sharps draw accidentals n-1 down
							// to 0. Values above 7 draw nothing.
							switch (score.alter) {
							case 7:		// in case of 7 sharps
								// Accidental k is drawn at k*(gap + width) right of
								// firstkeyoffset_scoreview. For example, the 7th sharp lands 6
								// steps to the right.
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 6*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), 1*score.halfblankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 6:		// in case of 6 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 5*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), -1*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 5:		// in case of 5 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 4*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), 1*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 4:		// in case of 4 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 3*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), -score.halfblankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 3:		// in case of 3 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 2*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), -2*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 2:		// in case of 2 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 1*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), 0, ImageUtils.BitmapPaint);
							case 1:		// in case of 1 sharp 
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview, -1.5f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
								break;
							}
						}
						else if (score.alter < 0) {
							// Negated so the same 1 to 7 fall-through serves flats.
							switch (-score.alter) {
							case 7:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 6*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 1.9f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 6:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 5*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), -0.1f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 5:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 4*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 1.4f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 4:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 3*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), -0.6f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 3:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 2*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 0.9f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 2:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 1*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), -1.1f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 1:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview, 0.4f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
								break;
							}
						}
						break;
					case 2:
						// The F clef and C clef bitmaps are placed at the top line. The G clef
						// above is raised by 1.5 note-head heights instead.
						canvas.drawBitmap(ImageUtils.Clef_F_ScoreView, x + firstclefoffset_scoreview, 0, ImageUtils.BitmapPaint);
						if (score.alter > 0) {
							switch (score.alter) {
							case 7:		// in case of 7 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 6*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), 3*score.halfblankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 6:		// in case of 6 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 5*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), 0, ImageUtils.BitmapPaint);
							case 5:		// in case of 5 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 4*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), 2*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 4:		// in case of 4 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 3*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), score.halfblankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 3:		// in case of 3 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 2*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), -1*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 2:		// in case of 2 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 1*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), 1*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 1:		// in case of 1 sharp 
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview, -score.halfblankbtwline_scoreview, ImageUtils.BitmapPaint);
								break;
							}
						}
						else if (score.alter < 0) {
							switch (-score.alter) {
							case 7:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 6*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 2.9f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 6:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 5*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 0.9f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 5:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 4*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 2.4f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 4:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 3*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 0.4f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 3:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 2*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 1.9f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 2:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 1*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), -0.1f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 1:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview, 1.4f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
								break;
							}
						}
						break;
					case 4:
						canvas.drawBitmap(ImageUtils.Clef_C_ScoreView, x + firstclefoffset_scoreview, 0, ImageUtils.BitmapPaint);
						if (score.alter > 0) {
							switch (score.alter) {
							case 7:		// in case of 7 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 6*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), 1*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 6:		// in case of 6 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 5*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), -score.halfblankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 5:		// in case of 5 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 4*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), 3*score.halfblankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 4:		// in case of 4 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 3*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), 0, ImageUtils.BitmapPaint);
							case 3:		// in case of 3 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 2*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), -3*score.halfblankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 2:		// in case of 2 sharps
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview + 1*(ImageUtils.Blank_Btw_Sharp_ScoreView+ImageUtils.Sharp_Width_ScoreView), score.halfblankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 1:		// in case of 1 sharp 
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x + firstkeyoffset_scoreview, -1.0f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
								break;
							}
						}
						else if (score.alter < 0) {
							switch (-score.alter) {
							case 7:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 6*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 2.4f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 6:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 5*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 0.4f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 5:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 4*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 1.9f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 4:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 3*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), -0.1f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 3:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 2*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), 1.4f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 2:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview + 1*(ImageUtils.Blank_Btw_Flat_ScoreView+ImageUtils.Flat_Width_ScoreView), -0.6f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
							case 1:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView, x + firstkeyoffset_scoreview, 0.9f*score.blankbtwline_scoreview, ImageUtils.BitmapPaint);
								break;
							}
						}
						break;
					}

					// Only numerators 2, 3, 4 and 6 have bitmaps. Any other value leaves the upper
					// digit blank.
					switch (score.beats) {
					case 2:
						canvas.drawBitmap(ImageUtils.Beat_2_ScoreView, x + firstbeatoffset_scoreview, 0,	ImageUtils.BitmapPaint);
						break;
					case 3:
						canvas.drawBitmap(ImageUtils.Beat_3_ScoreView, x + firstbeatoffset_scoreview, 0,	ImageUtils.BitmapPaint);
						break;
					case 4:
						canvas.drawBitmap(ImageUtils.Beat_4_ScoreView, x + firstbeatoffset_scoreview, 0,	ImageUtils.BitmapPaint);
						break;
					case 6:
						canvas.drawBitmap(ImageUtils.Beat_6_ScoreView, x + firstbeatoffset_scoreview, 0,	ImageUtils.BitmapPaint);
						break;
					}

					// The denominator is drawn 2 line gaps down, in the lower half of the staff.
					// Only 2, 4 and 8 are drawn.
					switch (score.beattype) {
					case 2:
						canvas.drawBitmap(ImageUtils.Beat_2_ScoreView, x + firstbeatoffset_scoreview, 2*score.blankbtwline_scoreview,	ImageUtils.BitmapPaint);
						break;
					case 4:
						canvas.drawBitmap(ImageUtils.Beat_4_ScoreView, x + firstbeatoffset_scoreview, 2*score.blankbtwline_scoreview,	ImageUtils.BitmapPaint);
						break;
					case 8:
						canvas.drawBitmap(ImageUtils.Beat_8_ScoreView, x + firstbeatoffset_scoreview, 2*score.blankbtwline_scoreview,	ImageUtils.BitmapPaint);
						break;
					}			
				}

				// draw the notes and beams

				it = sv[i].iterator();
				// Notes get the unshifted x. The canvas carries only the vertical staff offset.
				while (it.hasNext()) {
					note = it.next();
					note.drawScoreView(canvas, x, ImageUtils.BitmapPaint, ImageUtils.StemPaint_SV, ImageUtils.linepaint);
				}

				// Beams are drawn after every note of the track, so they paint over the stems.
				itbeam = beamlist[i].iterator();
				while (itbeam.hasNext()) {
					beam = itbeam.next();
					beam.drawScoreView(canvas, x, ImageUtils.BeamPaint);
				}

				canvas.restore();				
			}

			// draw power symbols
			for (i = 0; i < score.staffcount; i++)
			{
				// Power signs are per staff. They are drawn after all tracks, so they lie on top
				// of notes and beams.
				itps = powersign[i].iterator();
				canvas.save();
				canvas.translate(0, score.standardline_y_scoreview[i]-score.offset_y_SV);
				while (itps.hasNext()) 
				{
					ps = itps.next();
					ps.drawScoreView(canvas, x);
				}
				canvas.restore();
			}

			// The closing bar line sits at the measure's right edge, x + width_scoreview. Codes
			// follow the barline field. Any other value draws no bar line.
			switch (barline) {
			// This is a plain thin line. Staves above the last use 12 line gaps to join the
			// system. The last staff uses 4.
			case 0:
				for (i = 0; i < score.staffcount - 1; i++) {
					canvas.drawLine(x + width_scoreview, score.standardline_y_scoreview[i]-score.offset_y_SV, x + width_scoreview, score.standardline_y_scoreview[i]+12*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);
				}
				canvas.drawLine(x + width_scoreview, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV, x + width_scoreview, score.standardline_y_scoreview[score.staffcount-1]+4*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);
				break;
			// A start repeat drawn at the end of this measure: thick bar, then thin bar and dots
			// to its right, facing the next measure.
			case 1:
				for(i=0;i<score.staffcount-1;i++)
				{
					canvas.drawRect(x + width_scoreview - score.halfblankbtwline_scoreview/2, score.standardline_y_scoreview[i]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview/2, 1+score.standardline_y_scoreview[i]+12*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);							
					canvas.drawLine(x + width_scoreview + score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[i]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[i]+12*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);														
					canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[i]+3*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
					canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[i]+5*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				}
				canvas.drawRect(x + width_scoreview - score.halfblankbtwline_scoreview/2, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview/2, 1+score.standardline_y_scoreview[score.staffcount-1]+4*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);							
				canvas.drawLine(x + width_scoreview + score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[score.staffcount-1]+4*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);														
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[score.staffcount-1]+3*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[score.staffcount-1]+5*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				break;
			// An end repeat: thin bar and dots to the left of the thick bar, inside this measure.
			case 2:
				for(i=0;i<score.staffcount-1;i++)
				{
					canvas.drawRect(x + width_scoreview - score.halfblankbtwline_scoreview/2, score.standardline_y_scoreview[i]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview/2, 1+score.standardline_y_scoreview[i]+12*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);							
					canvas.drawLine(x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[i]-score.offset_y_SV, x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[i]+12*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);														
					canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview -	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[i]+3*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
					canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview -	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[i]+5*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				}
				canvas.drawRect(x + width_scoreview - score.halfblankbtwline_scoreview/2, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview/2, 1+score.standardline_y_scoreview[score.staffcount-1]+4*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);							
				canvas.drawLine(x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV, x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[score.staffcount-1]+4*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);														
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview -	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[score.staffcount-1]+3*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview -	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[score.staffcount-1]+5*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				break;
			// A final bar line is the end-repeat shape without the dots.
			case 3:
				for(i=0;i<score.staffcount-1;i++)
				{
					canvas.drawRect(x + width_scoreview - score.halfblankbtwline_scoreview/2, score.standardline_y_scoreview[i]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview/2, 1+score.standardline_y_scoreview[i]+12*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);							
					canvas.drawLine(x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[i]-score.offset_y_SV, x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[i]+12*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);														
				}
				canvas.drawRect(x + width_scoreview - score.halfblankbtwline_scoreview/2, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview/2, 1+score.standardline_y_scoreview[score.staffcount-1]+4*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);							
				canvas.drawLine(x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV, x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[score.staffcount-1]+4*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);														
				break;
			// Both sides: thin bar and dots to the right, then thin bar and dots to the left,
			// around one thick bar.
			case 4:
				for(i=0;i<score.staffcount-1;i++)
				{
					canvas.drawRect(x + width_scoreview - score.halfblankbtwline_scoreview/2, score.standardline_y_scoreview[i]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview/2, 1+score.standardline_y_scoreview[i]+12*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);							
					canvas.drawLine(x + width_scoreview + score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[i]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[i]+12*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);														
					canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[i]+3*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
					canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[i]+5*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
					canvas.drawLine(x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[i]-score.offset_y_SV, x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[i]+12*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);														
					canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview -	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[i]+3*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
					canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview -	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[i]+5*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				}
				canvas.drawRect(x + width_scoreview - score.halfblankbtwline_scoreview/2, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview/2, 1+score.standardline_y_scoreview[score.staffcount-1]+4*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);							
				canvas.drawLine(x + width_scoreview + score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV, x + width_scoreview + score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[score.staffcount-1]+4*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);														
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[score.staffcount-1]+3*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview +	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[score.staffcount-1]+5*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				canvas.drawLine(x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[score.staffcount-1]-score.offset_y_SV, x + width_scoreview - score.halfblankbtwline_scoreview*3/2, score.standardline_y_scoreview[score.staffcount-1]+4*score.blankbtwline_scoreview-score.offset_y_SV, ImageUtils.BarlinePaint);														
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview -	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[score.staffcount-1]+3*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, x + width_scoreview -	3*score.halfblankbtwline_scoreview				- ImageUtils.Dot_Radius_ScoreView, score.standardline_y_scoreview[score.staffcount-1]+5*score.halfblankbtwline_scoreview		- ImageUtils.Dot_Radius_ScoreView-score.offset_y_SV, ImageUtils.BitmapPaint);	
				break;
			}

			// The number is drawn above the first staff only, 10 density units above its top line.
			if(Settings.DisplayMeasureNumber)
			{
				canvas.save();
				
				canvas.translate(0, score.standardline_y_scoreview[0]-score.offset_y_SV);	
				// With a pickup the pickup measure shows as 0. Otherwise numbering starts at 1.
				// For example, index 0 shows "0" with a pickup and "1" without one.
				canvas.drawText((""+(score.isFirstMeasurePickUp? index:index+1)), x, -10*ImageUtils.Density, ImageUtils.MeasureIndexPaint_ScoreView);
				canvas.restore();
			}
		}	

}
