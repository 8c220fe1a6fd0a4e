package com.fensanex.musiccomposer;

import android.graphics.Canvas;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * One measure of a score. It holds per-track notes and beams, per-staff power signs, the right bar
 * line code, and the horizontal offsets of the line-start clef, key and time signature used when
 * drawing.
 */
public class Measure implements Cloneable {
	Score score;
	int index;
	float firstnoteoffset_image;

	// notes of each track
	LinkedList<BaseNote>[] sv;
	// beams of each track
	ArrayList<Beam>[] beamlist;
	/**
	 * Right-hand bar line code, used by the switch at the end of drawImage. 0 is plain, 1 is start
	 * repeat, 2 is end repeat, 3 is final, and 4 is end repeat followed by start repeat. Any other
	 * value draws no right bar line.
	 */
	byte barline;

	float firstbarlineoffset_image;
	float firstbarlineoffset_scoreview;

	float firstclefoffset_image;
	float firstclefoffset_scoreview;

	float firstkeyoffset_image;
	float firstkeyoffset_scoreview;

	float firstbeatoffset_scoreview;

	ListIterator<BaseNote> iterator;

	boolean isfirst;
	/**
	 * Copy of the offset passed to the most recent drawImage call. It is used only by the
	 * first-line bar and repeat drawing.
	 */
	float offsetonestaff;
	/**
	 * Indexed by staff, 0..staffcount-1, unlike sv and beamlist, which are indexed by track.
	 */
	LinkedList<PowerSign>[] powersign;
	float width_image;

	// lineDispatch[n] is the line that measure n belongs to
	void drawImage(Canvas canvas, float offset, int[] lineDispatch) {
		// Draws this measure into an exported image at horizontal position offset. It draws, in
		// order: the line-start decorations, each track's notes and beams, the power signs, the
		// left bar line of a later line, the right bar line and the measure number. Every y
		// coordinate is the staff's standardline_y_scoreview minus score.offset_y_SV, so with
		// Android's downward y axis, positive values in this method lie below a staff's top line.
		offsetonestaff = offset;

		// Line-start decorations for the first line. These are drawn after translating to each
		// staff's top line, so y = 0 is that staff's top line.
		if (isfirst) {
			drawStringsImage(canvas);

			if (score.isFirstMeasureRepeat) {// start repeat sign at the beginning of the line
				for (int i = 0; i < score.staffcount - 1; i++) {
					canvas.save();
					canvas.translate(0,
							score.standardline_y_scoreview[i]
									- score.offset_y_SV);
					// Start-repeat sign. It is a thick bar halfblankbtwline wide centred on x. A
					// thin line sits 1.5 halfblankbtwline to its right, and two dots sit 3
					// halfblankbtwline to its right. The +1 extends the bar one pixel past the
					// line's end.
					canvas.drawRect(
							(offsetonestaff - score.halfblankbtwline_scoreview / 2)
									+ firstbarlineoffset_scoreview,
							0,
							(offsetonestaff + score.halfblankbtwline_scoreview / 2)
									+ firstbarlineoffset_scoreview,
							1 + (score.blankbtwline_scoreview * 12),
							ImageUtils.BarlinePaint);
					canvas.drawLine(offsetonestaff + 1.5f
							* score.halfblankbtwline_scoreview
							+ firstbarlineoffset_scoreview, 0, offsetonestaff
							+ 1.5f * score.halfblankbtwline_scoreview
							+ firstbarlineoffset_scoreview, 1
							+ (score.blankbtwline_scoreview * 12),
							ImageUtils.BarlinePaint);

					// Dot bitmaps are positioned by their top-left corner, so subtracting
					// Dot_Radius_ScoreView centres them. The y values 3 and 5 halfblankbtwline put
					// them at the two middle spaces of the staff.
					canvas.drawBitmap(
							ImageUtils.Dot_ScoreView,
							offsetonestaff + (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView
									+ firstbarlineoffset_scoreview,
							(3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView,
							ImageUtils.BitmapPaint);
					canvas.drawBitmap(
							ImageUtils.Dot_ScoreView,
							offsetonestaff + (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView
									+ firstbarlineoffset_scoreview,
							(5 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView,
							ImageUtils.BitmapPaint);
					canvas.restore();
				}
				// last one
				canvas.save();
				canvas.translate(0,
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV);
				// Last staff: same shape as in the loop above, but only 4 blankbtwline tall.
				canvas.drawRect(
						(offsetonestaff - score.halfblankbtwline_scoreview / 2)
								+ firstbarlineoffset_scoreview,
						0,
						(offsetonestaff + score.halfblankbtwline_scoreview / 2)
								+ firstbarlineoffset_scoreview,
						1 + (score.blankbtwline_scoreview * 4),
						ImageUtils.BarlinePaint);
				canvas.drawLine(offsetonestaff + 1.5f
						* score.halfblankbtwline_scoreview
						+ firstbarlineoffset_scoreview, 0, offsetonestaff + 1.5f
						* score.halfblankbtwline_scoreview
						+ firstbarlineoffset_scoreview, 1
						+ (score.blankbtwline_scoreview * 4),
						ImageUtils.BarlinePaint);

				canvas.drawBitmap(ImageUtils.Dot_ScoreView, offsetonestaff
						+ (3 * score.halfblankbtwline_scoreview)
						- ImageUtils.Dot_Radius_ScoreView
						+ firstbarlineoffset_scoreview,
						(3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						ImageUtils.BitmapPaint);
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, offsetonestaff
						+ (3 * score.halfblankbtwline_scoreview)
						- ImageUtils.Dot_Radius_ScoreView
						+ firstbarlineoffset_scoreview,
						(5 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						ImageUtils.BitmapPaint);
				canvas.restore();

			}

			// draw bar lines for the line
			if (score.staffcount > 1) {
				// With a single staff, the first line gets no left bar line. Only joined staves
				// get one.
				for (int i = 0; i < score.staffcount - 1; i++) {
					canvas.save();
					canvas.translate(0,
							score.standardline_y_scoreview[i]
									- score.offset_y_SV);
					canvas.drawLine(
							offsetonestaff,
							0,
							offsetonestaff,
							1 + (score.blankbtwline_scoreview * 12),
							ImageUtils.BarlinePaint);
					canvas.restore();
				}// the last staff only reaches its own bottom line
				canvas.save();
				canvas.translate(0,
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV);
				canvas.drawLine(
						offsetonestaff,
						0,
						offsetonestaff,
						1 + (score.blankbtwline_scoreview * 4),
						ImageUtils.BarlinePaint);
				canvas.restore();

			}// if (score.staffcount > 1)
		} // end of if(isfirst)

		for (int i = 0; i < score.totaltrack; i++) {
			canvas.save();
			// Two tracks share one staff: tracks 2k and 2k+1 are both drawn on staff k. So
			// standardline_y_scoreview and clef need at least (totaltrack + 1) / 2 entries.
			canvas.translate(0, score.standardline_y_scoreview[i >> 1]
					- score.offset_y_SV);

			if (isfirst) { // the first measure in one line, draw clef etc on
				// each line

				switch (score.clef[i >> 1]) {
				// Only clef codes 1, 2 and 4 are handled. Any other value draws neither a clef nor
				// a key signature for that staff.
				case 1: // G clef
					canvas.drawBitmap(ImageUtils.Clef_G_ScoreView,
							offset + firstclefoffset_scoreview,
							-1.5f * ImageUtils.NoteHead_Height_ScoreView,
							ImageUtils.BitmapPaint);
					// The sharp heights are in staff units relative to the top line, with positive
					// values lower. The F and C clef blocks repeat this one but with their own
					// heights.
					if (score.alter > 0) {
						switch (score.alter) {
						// The missing breaks are deliberate. Entering at case n draws the n-th
						// accidental and then falls through to every lower one. For example, alter
						// = 3 draws sharps at slots 2, 1 and 0, and each slot is
						// Sharp_Width_ScoreView + Blank_Btw_Sharp_ScoreView wide. An alter outside
						// 1..7 matches no case and draws no key signature.
						case 7:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 6
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									score.halfblankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 6:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 5
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									-score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 5:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 4
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									1f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 4:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 3
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									-score.halfblankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 3:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 2
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									-2f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 2:
							canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									0f, ImageUtils.BitmapPaint);
						case 1:
							canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
									offset + firstkeyoffset_scoreview,
									-1.5f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
							break;
						}
					} else if (score.alter < 0) {
						// Same fall-through pattern for flats. This switch has no break at all and
						// simply ends after case 1. The heights differ per clef only by a fixed
						// shift: the first flat sits at 0.4, 1.4 and 0.9 blankbtwline for the G, F
						// and C clef. So the F clef is one line gap lower than G, and the C clef
						// half a gap lower.
						switch (-score.alter) {
						case 7:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 6
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									1.9f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 6:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 5
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									-0.1f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 5:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 4
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									1.4f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 4:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 3
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									-0.6f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 3:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 2
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									0.9f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 2:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									-1.1f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 1:
							canvas.drawBitmap(ImageUtils.Flat_ScoreView,
									offset + firstkeyoffset_scoreview,
									0.4f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						}

					}
					break;
				case 2: // F clef
					canvas.drawBitmap(ImageUtils.Clef_F_ScoreView,
							offset + firstclefoffset_scoreview, 0,
							ImageUtils.BitmapPaint);
					if (score.alter > 0) {
						switch (score.alter) {
						case 7:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 6
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									3f * score.halfblankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 6:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 5
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									0, ImageUtils.BitmapPaint);
						case 5:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 4
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									2f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 4:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 3
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									score.halfblankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 3:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 2
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									-1f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 2:
							canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									1f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 1:
							canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
									offset + firstkeyoffset_scoreview,
									-score.halfblankbtwline_scoreview,
									ImageUtils.BitmapPaint);
							break;
						}
					} else if (score.alter < 0) {
						switch (-score.alter) {
						case 7:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 6
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									2.9f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 6:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 5
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									0.9f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 5:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 4
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									2.4f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 4:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 3
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									0.4f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 3:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 2
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									1.9f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 2:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									-0.1f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 1:
							canvas.drawBitmap(ImageUtils.Flat_ScoreView,
									offset + firstkeyoffset_scoreview,
									1.4f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						}
					}
					break;
				case 4: // C clef
					canvas.drawBitmap(ImageUtils.Clef_C_ScoreView,
							offset + firstclefoffset_scoreview, 0,
							ImageUtils.BitmapPaint);
					if (score.alter > 0) {
						switch (score.alter) {
						case 7:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 6
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									1f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 6:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 5
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									-score.halfblankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 5:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 4
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									3f * score.halfblankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 4:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 3
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									0, ImageUtils.BitmapPaint);
						case 3:
							canvas.drawBitmap(
									ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 2
											* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									-3f * score.halfblankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 2:
							canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
									score.halfblankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 1:
							canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
									offset + firstkeyoffset_scoreview,
									-1f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
							break;
						}
					} else if (score.alter < 0) {
						switch (-score.alter) {
						case 7:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 6
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									2.4f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 6:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 5
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									0.4f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 5:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 4
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									1.9f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 4:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 3
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									-0.1f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 3:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ 2
											* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									1.4f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 2:
							canvas.drawBitmap(
									ImageUtils.Flat_ScoreView,
									offset
											+ firstkeyoffset_scoreview
											+ (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
									-0.6f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						case 1:
							canvas.drawBitmap(ImageUtils.Flat_ScoreView,
									offset + firstkeyoffset_scoreview,
									0.9f * score.blankbtwline_scoreview,
									ImageUtils.BitmapPaint);
						}
					}
					break;
				}

				// draw beats
				switch (score.beats) {
				// The time signature is drawn only on the first line. The numerator sits at the
				// top line. Only 2, 3, 4 and 6 have a bitmap, and any other value leaves the
				// numerator blank.
				case 2:
					canvas.drawBitmap(ImageUtils.Beat_2_ScoreView,
							offset + firstbeatoffset_scoreview, 0,
							ImageUtils.BitmapPaint);
					break;
				case 3:
					canvas.drawBitmap(ImageUtils.Beat_3_ScoreView,
							offset + firstbeatoffset_scoreview, 0,
							ImageUtils.BitmapPaint);
					break;
				case 4:
					canvas.drawBitmap(ImageUtils.Beat_4_ScoreView,
							offset + firstbeatoffset_scoreview, 0,
							ImageUtils.BitmapPaint);
					break;
				case 6:
					canvas.drawBitmap(ImageUtils.Beat_6_ScoreView,
							offset + firstbeatoffset_scoreview, 0,
							ImageUtils.BitmapPaint);
					break;
				}

				// The denominator sits 2 blankbtwline down, in the lower half of the staff. Only
				// 2, 4 and 8 are drawn.
				switch (score.beattype) {
				case 2:
					canvas.drawBitmap(ImageUtils.Beat_2_ScoreView,
							offset + firstbeatoffset_scoreview,
							2f * score.blankbtwline_scoreview,
							ImageUtils.BitmapPaint);
					break;
				case 4:
					canvas.drawBitmap(ImageUtils.Beat_4_ScoreView,
							offset + firstbeatoffset_scoreview,
							2f * score.blankbtwline_scoreview,
							ImageUtils.BitmapPaint);
					break;
				case 8:
					canvas.drawBitmap(ImageUtils.Beat_8_ScoreView,
							offset + firstbeatoffset_scoreview,
							2f * score.blankbtwline_scoreview,
							ImageUtils.BitmapPaint);
					break;
				}

			} else {

				// Reached only when isfirst is false, so index - 1 is a valid measure here. The
				// test is true exactly when this measure opens a line other than the first one.
				if (lineDispatch[index] != lineDispatch[index - 1]) { // first
					// measure of a line other than the first one

					switch (score.clef[i >> 1]) {
					// Later lines position clef and key with the _image offsets. The first line
					// uses the _scoreview offsets, so each pair must be kept up to date on its
					// own.
					case 1: // G clef
						canvas.drawBitmap(ImageUtils.Clef_G_ScoreView,
								offset + firstclefoffset_image,
								-1.5f * ImageUtils.NoteHead_Height_ScoreView,
								ImageUtils.BitmapPaint);
						if (score.alter > 0) {
							switch (score.alter) {
							case 7:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 6
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										score.halfblankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 6:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 5
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										-score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 5:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 4
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										1f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 4:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 3
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										-score.halfblankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 3:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 2
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										-2f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 2:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										0f, ImageUtils.BitmapPaint);
							case 1:
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image,
										-1.5f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
								break;
							}
						} else if (score.alter < 0) {
							switch (-score.alter) {
							case 7:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 6
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										1.9f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 6:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 5
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										-0.1f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 5:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 4
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										1.4f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 4:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 3
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										-0.6f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 3:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 2
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										0.9f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 2:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										-1.1f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 1:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image,
										0.4f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							}
						}
						break;
					case 2: // F clef
						canvas.drawBitmap(ImageUtils.Clef_F_ScoreView,
								offset + firstclefoffset_image, 0,
								ImageUtils.BitmapPaint);
						if (score.alter > 0) {
							switch (score.alter) {
							case 7:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 6
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										3f * score.halfblankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 6:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 5
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										0, ImageUtils.BitmapPaint);
							case 5:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 4
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										2f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 4:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 3
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										score.halfblankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 3:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 2
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										-1f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 2:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										1f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 1:
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image,
										-score.halfblankbtwline_scoreview,
										ImageUtils.BitmapPaint);
								break;
							}
						} else if (score.alter < 0) {
							switch (-score.alter) {
							case 7:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 6
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										2.9f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 6:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 5
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										0.9f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 5:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 4
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										2.4f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 4:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 3
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										0.4f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 3:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 2
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										1.9f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 2:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										-0.1f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 1:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image,
										1.4f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							}
						}
						break;
					case 4: // C clef
						canvas.drawBitmap(ImageUtils.Clef_C_ScoreView,
								offset + firstclefoffset_image, 0,
								ImageUtils.BitmapPaint);
						if (score.alter > 0) {
							switch (score.alter) {
							case 7:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 6
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										1f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 6:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 5
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										-score.halfblankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 5:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 4
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										3f * score.halfblankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 4:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 3
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										0, ImageUtils.BitmapPaint);
							case 3:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 2
												* (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										-3f * score.halfblankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 2:
								canvas.drawBitmap(
										ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image
												+ (ImageUtils.Sharp_Width_ScoreView + ImageUtils.Blank_Btw_Sharp_ScoreView),
										score.halfblankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 1:
								canvas.drawBitmap(ImageUtils.Sharp_ScoreView,
										offset
												+ firstkeyoffset_image,
										-1f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
								break;
							}
						} else if (score.alter < 0) {
							switch (-score.alter) {
							case 7:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 6
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										2.4f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 6:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 5
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										0.4f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 5:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 4
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										1.9f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 4:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 3
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										-0.1f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 3:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ 2
												* (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										1.4f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 2:
								canvas.drawBitmap(
										ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image
												+ (ImageUtils.Flat_Width_ScoreView + ImageUtils.Blank_Btw_Flat_ScoreView),
										-0.6f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							case 1:
								canvas.drawBitmap(ImageUtils.Flat_ScoreView,
										offset
												+ firstkeyoffset_image,
										0.9f * score.blankbtwline_scoreview,
										ImageUtils.BitmapPaint);
							}
						}
						break;
					}// end switch

				}// if (lineDispatch[index] != lineDispatch[index - 1])
			}// end else for lines other than the first

			// draw notes
			if (isfirst || lineDispatch[index] == lineDispatch[index - 1]) {
				Iterator<BaseNote> it = sv[i].iterator();
				while (it.hasNext()) {
					it.next().drawImage(canvas, offset,
							ImageUtils.BitmapPaint, ImageUtils.StemPaint_SV,
							ImageUtils.linepaint, lineDispatch);
				}

				// draw Beams
				ArrayList<Beam> itbeam = beamlist[i]; // the beams of this track
				// Beams are drawn after all notes of the same track, so they paint over them.
				for (Beam be : itbeam) {
					be.drawScoreView(canvas, offset,
							ImageUtils.BeamPaint);
				}
			} else { // first measure of a new line
				canvas.save();
				canvas.translate(firstnoteoffset_image - 2
						* ImageUtils.FirstNoteOffset_ScoreView, 0);
				Iterator<BaseNote> it = sv[i].iterator();
				while (it.hasNext()) {
					it.next().drawImage(canvas, offset,
							ImageUtils.BitmapPaint, ImageUtils.StemPaint_SV,
							ImageUtils.linepaint, lineDispatch);
				}
				// draw Beams
				ArrayList<Beam> itbeam = beamlist[i]; // the beams of this track
				for (Beam be : itbeam) {
					be.drawScoreView(canvas, offset,
							ImageUtils.BeamPaint);
				}
				canvas.restore();

			}

			canvas.restore();
		}

		// draw powers
		if (isfirst || lineDispatch[index] == lineDispatch[index - 1])
			for (int i = 0; i < score.staffcount; i++) {
				// Power signs are indexed by staff, so this loop runs over staffcount rather than
				// totaltrack.
				canvas.save();
				canvas.translate(0, score.standardline_y_scoreview[i]
						- score.offset_y_SV);
				for (PowerSign ps : powersign[i]) {
					ps.drawScoreView(canvas, offset);
				}
				canvas.restore();
			}
		else {// first measure of a new line
			// One outer translate covers all staves. Each staff then adds and restores its own
			// vertical translate, so the horizontal shift is applied exactly once.
			canvas.save();
			canvas.translate(firstnoteoffset_image - 2
					* ImageUtils.FirstNoteOffset_ScoreView, 0);

			for (int i = 0; i < score.staffcount; i++) {
				canvas.save();
				canvas.translate(0, score.standardline_y_scoreview[i]
						- score.offset_y_SV);
				for (PowerSign ps : powersign[i]) {
					ps.drawScoreView(canvas, offset);
				}
				canvas.restore();
			}

			canvas.restore();
		}

		// first measure of a line other than the first one: draw strings
		// and a bar line on the left
		if (!isfirst && lineDispatch[index] != lineDispatch[index - 1]) {
			// Strings and the left bar line are redrawn at the start of every later line, matching
			// what the isfirst block draws on the first line.
			drawStringsImage(canvas);

			// Unlike the isfirst block, these coordinates are absolute. standardline_y_scoreview -
			// offset_y_SV is added to every y, because no translate is active here. This left bar
			// line is drawn for any staffcount, including 1.
			for (int i = 0; i < score.staffcount - 1; i++) {
				canvas.drawLine(
						offset,
						score.standardline_y_scoreview[i]
								- score.offset_y_SV,
						offset,
						(score.standardline_y_scoreview[i]
								+ (score.blankbtwline_scoreview * 12) - score.offset_y_SV),
						ImageUtils.BarlinePaint);
			}
			canvas.drawLine(
					offset,
					score.standardline_y_scoreview[score.staffcount - 1]
							- score.offset_y_SV,
					offset,
					(score.standardline_y_scoreview[score.staffcount - 1]
							+ (score.blankbtwline_scoreview * 4) - score.offset_y_SV),
					ImageUtils.BarlinePaint);
			// Only read when this measure opens a later line, so index - 1 is a valid measure.
			Measure pre = score.measuremanager.get(index - 1);// previous
																// measure

			// the previous measure ends with a start repeat: draw it here
			if (pre.barline == 1 || pre.barline == 4) {
				for (int i = 0; i < score.staffcount - 1; i++) {
					canvas.drawRect(
							(offset - score.halfblankbtwline_scoreview / 2)
									+ firstbarlineoffset_image,
							score.standardline_y_scoreview[i]
									- score.offset_y_SV,
							(offset + score.halfblankbtwline_scoreview / 2)
									+ firstbarlineoffset_image,
							1 + (score.standardline_y_scoreview[i]
									+ (score.blankbtwline_scoreview * 12) - score.offset_y_SV),
							ImageUtils.BarlinePaint);
					canvas.drawLine(offset + 1.5f
							* score.halfblankbtwline_scoreview
							+ firstbarlineoffset_image,
							score.standardline_y_scoreview[i]
									- score.offset_y_SV, offset
									+ 1.5f * score.halfblankbtwline_scoreview
									+ firstbarlineoffset_image,
							(score.standardline_y_scoreview[i]
									+ (score.blankbtwline_scoreview * 12) - score.offset_y_SV),
							ImageUtils.BarlinePaint);
					canvas.drawBitmap(
							ImageUtils.Dot_ScoreView,
							offset + (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView
									+ firstbarlineoffset_image,
							(score.standardline_y_scoreview[i]
									+ (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView - score.offset_y_SV),
							ImageUtils.BitmapPaint);
					canvas.drawBitmap(
							ImageUtils.Dot_ScoreView,
							offset + (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView
									+ firstbarlineoffset_image,
							(score.standardline_y_scoreview[i]
									+ (5 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView - score.offset_y_SV),
							ImageUtils.BitmapPaint);
				}
				canvas.drawRect(
						(offset - score.halfblankbtwline_scoreview / 2)
								+ firstbarlineoffset_image,
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV,
						(offset + score.halfblankbtwline_scoreview / 2)
								+ firstbarlineoffset_image,
						1 + (score.standardline_y_scoreview[score.staffcount - 1]
								+ (score.blankbtwline_scoreview * 4) - score.offset_y_SV),
						ImageUtils.BarlinePaint);
				canvas.drawLine(offset + 1.5f
						* score.halfblankbtwline_scoreview
						+ firstbarlineoffset_image,
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV, offset + 1.5f
								* score.halfblankbtwline_scoreview
								+ firstbarlineoffset_image,
						(score.standardline_y_scoreview[score.staffcount - 1]
								+ (score.blankbtwline_scoreview * 4) - score.offset_y_SV),
						ImageUtils.BarlinePaint);
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						offset + (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								+ firstbarlineoffset_image,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						offset + (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								+ firstbarlineoffset_image,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (5 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);
			}

		}

		switch (barline) {

		// Plain right bar line. It is drawn at width_image + offset, the right edge of this
		// measure.
		case 0: // plain bar line
			for (int i = 0; i < score.staffcount - 1; i++) {
				canvas.drawLine(width_image + offset,
						score.standardline_y_scoreview[i]
								- score.offset_y_SV,
						width_image + offset,
						(score.standardline_y_scoreview[i]
								+ (score.blankbtwline_scoreview * 12) - score.offset_y_SV),
						ImageUtils.BarlinePaint);
			}
			canvas.drawLine(
					width_image + offset,
					score.standardline_y_scoreview[score.staffcount - 1]
							- score.offset_y_SV,
					width_image + offset,
					(score.standardline_y_scoreview[score.staffcount - 1]
							+ score.blankbtwline_scoreview * 4 - score.offset_y_SV),
					ImageUtils.BarlinePaint);
			break;
		// The start repeat belongs to the right edge here unless a line break follows this
		// measure.
		case 1: // start repeat
			// Number of measures in the score. The last valid index is lastm - 1.
			int lastm = score.measuremanager.size();
			Measure next = null;
			if (index < lastm - 1)
				next = score.measuremanager.get(index + 1);
			if (next != null
					&& (lineDispatch[index] != lineDispatch[index + 1])) { // the
																			// next measure starts a new line
				for (int i = 0; i < score.staffcount - 1; i++) {
					canvas.drawLine(width_image + offset,
							score.standardline_y_scoreview[i]
									- score.offset_y_SV,
							width_image + offset,
							(score.standardline_y_scoreview[i]
									+ (score.blankbtwline_scoreview * 12) - score.offset_y_SV),
							ImageUtils.BarlinePaint);
				}
				canvas.drawLine(
						width_image + offset,
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV,
						width_image + offset,
						(score.standardline_y_scoreview[score.staffcount - 1]
								+ score.blankbtwline_scoreview * 4 - score.offset_y_SV),
						ImageUtils.BarlinePaint);

			} else {
				for (int i = 0; i < score.staffcount - 1; i++) {
					canvas.drawRect(
							(width_image + offset - score.halfblankbtwline_scoreview / 2),
							score.standardline_y_scoreview[i]
									- score.offset_y_SV,
							(width_image + offset + score.halfblankbtwline_scoreview / 2),
							1 + (score.standardline_y_scoreview[i]
									+ (score.blankbtwline_scoreview * 12) - score.offset_y_SV),
							ImageUtils.BarlinePaint);
					canvas.drawLine(width_image + offset + 1.5f
							* score.halfblankbtwline_scoreview,
							score.standardline_y_scoreview[i]
									- score.offset_y_SV, width_image
									+ offset + 1.5f
									* score.halfblankbtwline_scoreview,
							score.standardline_y_scoreview[i]
									+ (score.blankbtwline_scoreview * 12)
									- score.offset_y_SV, ImageUtils.BarlinePaint);
					canvas
							.drawBitmap(
									ImageUtils.Dot_ScoreView,
									width_image
											+ offset
											+ (3 * score.halfblankbtwline_scoreview)
											- ImageUtils.Dot_Radius_ScoreView,
									score.standardline_y_scoreview[i]
											+ (3 * score.halfblankbtwline_scoreview)
											- ImageUtils.Dot_Radius_ScoreView
											- score.offset_y_SV,
									ImageUtils.BitmapPaint);
					canvas
							.drawBitmap(
									ImageUtils.Dot_ScoreView,
									width_image
											+ offset
											+ (3 * score.halfblankbtwline_scoreview)
											- ImageUtils.Dot_Radius_ScoreView,
									score.standardline_y_scoreview[i]
											+ (5 * score.halfblankbtwline_scoreview)
											- ImageUtils.Dot_Radius_ScoreView
											- score.offset_y_SV,
									ImageUtils.BitmapPaint);
				}// end of for
				canvas.drawRect(
						(width_image + offset - score.halfblankbtwline_scoreview / 2),
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV,
						(width_image + offset + score.halfblankbtwline_scoreview / 2),
						1 + (score.standardline_y_scoreview[score.staffcount - 1]
								+ (score.blankbtwline_scoreview * 4) - score.offset_y_SV),
						ImageUtils.BarlinePaint);
				canvas.drawLine(width_image + offset + 1.5f
						* score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV, width_image + offset
								+ 1.5f * score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (score.blankbtwline_scoreview * 4)
								- score.offset_y_SV, ImageUtils.BarlinePaint);
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						width_image + offset
								+ (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						width_image + offset
								+ (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (5 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);

			}
			break;
		case 3: { // final bar line
			for (int i = 0; i < score.staffcount - 1; i++) {
				canvas.drawRect(
						(width_image + offset - score.halfblankbtwline_scoreview / 2),
						score.standardline_y_scoreview[i]
								- score.offset_y_SV,
						(width_image + offset + score.halfblankbtwline_scoreview / 2),
						1 + (score.standardline_y_scoreview[i]
								+ (score.blankbtwline_scoreview * 12) - score.offset_y_SV),
						ImageUtils.BarlinePaint);
				canvas.drawLine(width_image + offset - 1.5f
						* score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[i]
								- score.offset_y_SV, width_image + offset
								- 1.5f * score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[i]
								+ (score.blankbtwline_scoreview * 12)
								- score.offset_y_SV, ImageUtils.BarlinePaint);
			}
			canvas.drawRect(
					(width_image + offset - score.halfblankbtwline_scoreview / 2),
					score.standardline_y_scoreview[score.staffcount - 1]
							- score.offset_y_SV,
					(width_image + offset + score.halfblankbtwline_scoreview / 2),
					1 + (score.standardline_y_scoreview[score.staffcount - 1]
							+ (score.blankbtwline_scoreview * 4) - score.offset_y_SV),
					ImageUtils.BarlinePaint);
			canvas.drawLine(width_image + offset - 1.5f
					* score.halfblankbtwline_scoreview,
					score.standardline_y_scoreview[score.staffcount - 1]
							- score.offset_y_SV, width_image + offset
							- 1.5f * score.halfblankbtwline_scoreview,
					score.standardline_y_scoreview[score.staffcount - 1]
							+ 4 * (score.blankbtwline_scoreview)
							- score.offset_y_SV, ImageUtils.BarlinePaint);

		}
			break;

		case 4: { // end repeat followed by start repeat
			// Same bound as lastm in case 1. next1 stays null on the last measure.
			int lastmeasureindex = score.measuremanager.size();

			Measure next1 = null;
			if (index < lastmeasureindex - 1)
				next1 = score.measuremanager.get(index + 1);

			// Same rule as for barline 1. When the next measure begins a new line, only the
			// end-repeat half is drawn here, and the start-repeat half is drawn by that next
			// measure at the left of its line.
			if (next1 != null && lineDispatch[index] != lineDispatch[index + 1]) { // the
				// next measure starts a new line: only the end repeat is drawn here

				for (int i = 0; i < score.staffcount - 1; i++) {

					canvas
							.drawRect(
									(width_image + offset - score.halfblankbtwline_scoreview / 2),
									score.standardline_y_scoreview[i]
											- score.offset_y_SV,
									(width_image + offset + score.halfblankbtwline_scoreview / 2),
									1 + (score.standardline_y_scoreview[i]
											+ (score.blankbtwline_scoreview * 12) - score.offset_y_SV),
									ImageUtils.BarlinePaint);
					canvas.drawLine(width_image + offset - 1.5f
							* score.halfblankbtwline_scoreview,
							score.standardline_y_scoreview[i]
									- score.offset_y_SV, width_image
									+ offset - 1.5f
									* score.halfblankbtwline_scoreview,
							score.standardline_y_scoreview[i]
									+ (score.blankbtwline_scoreview * 12)
									- score.offset_y_SV, ImageUtils.BarlinePaint);
					// draw 2 dots
					canvas.drawBitmap(
							ImageUtils.Dot_ScoreView,
							width_image + offset
									- (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView,
							score.standardline_y_scoreview[i]
									+ (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView
									- score.offset_y_SV, ImageUtils.BitmapPaint);
					canvas.drawBitmap(
							ImageUtils.Dot_ScoreView,
							width_image + offset
									- (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView,
							score.standardline_y_scoreview[i]
									+ (5 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView
									- score.offset_y_SV, ImageUtils.BitmapPaint);

				}
				// last line of the staves

				canvas.drawRect(
						(width_image + offset - score.halfblankbtwline_scoreview / 2),
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV,
						(width_image + offset + score.halfblankbtwline_scoreview / 2),
						1 + (score.standardline_y_scoreview[score.staffcount - 1]
								+ (score.blankbtwline_scoreview * 4) - score.offset_y_SV),
						ImageUtils.BarlinePaint);
				canvas.drawLine(width_image + offset - 1.5f
						* score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV, width_image + offset
								- 1.5f * score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ 4 * (score.blankbtwline_scoreview)
								- score.offset_y_SV, ImageUtils.BarlinePaint);
				// draw 2 dots
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						width_image + offset
								- (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						width_image + offset
								- (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (5 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);

			} else {
				// Both halves share one thick bar at the right edge. The start-repeat thin line
				// and dots are drawn to its right, and the end-repeat ones to its left.
				for (int i = 0; i < score.staffcount - 1; i++) {
					canvas
							.drawRect(
									(width_image + offset - score.halfblankbtwline_scoreview / 2),
									score.standardline_y_scoreview[i]
											- score.offset_y_SV,
									(width_image + offset + score.halfblankbtwline_scoreview / 2),
									1 + (score.standardline_y_scoreview[i]
											+ (score.blankbtwline_scoreview * 12) - score.offset_y_SV),
									ImageUtils.BarlinePaint);
					canvas
							.drawLine(
									width_image + offset + 1.5f
											* score.halfblankbtwline_scoreview,
									score.standardline_y_scoreview[i]
											- score.offset_y_SV,
									width_image + offset + 1.5f
											* score.halfblankbtwline_scoreview,
									score.standardline_y_scoreview[i]
											+ (score.blankbtwline_scoreview * 12)
											- score.offset_y_SV,
									ImageUtils.BarlinePaint);
					canvas
							.drawBitmap(
									ImageUtils.Dot_ScoreView,
									width_image
											+ offset
											+ (3 * score.halfblankbtwline_scoreview)
											- ImageUtils.Dot_Radius_ScoreView,
									score.standardline_y_scoreview[i]
											+ (3 * score.halfblankbtwline_scoreview)
											- ImageUtils.Dot_Radius_ScoreView
											- score.offset_y_SV,
									ImageUtils.BitmapPaint);
					canvas
							.drawBitmap(
									ImageUtils.Dot_ScoreView,
									width_image
											+ offset
											+ (3 * score.halfblankbtwline_scoreview)
											- ImageUtils.Dot_Radius_ScoreView,
									score.standardline_y_scoreview[i]
											+ (5 * score.halfblankbtwline_scoreview)
											- ImageUtils.Dot_Radius_ScoreView
											- score.offset_y_SV,
									ImageUtils.BitmapPaint);
					// End-repeat half for this staff, to the left of the shared bar.
					canvas
							.drawLine(
									width_image + offset - 1.5f
											* score.halfblankbtwline_scoreview,
									score.standardline_y_scoreview[i]
											- score.offset_y_SV,
									width_image + offset - 1.5f
											* score.halfblankbtwline_scoreview,
									score.standardline_y_scoreview[i]
											+ (score.blankbtwline_scoreview * 12)
											- score.offset_y_SV,
									ImageUtils.BarlinePaint);

					canvas.drawBitmap(
							ImageUtils.Dot_ScoreView,
							width_image + offset
									- (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView,
							score.standardline_y_scoreview[i]
									+ (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView
									- score.offset_y_SV, ImageUtils.BitmapPaint);
					canvas.drawBitmap(
							ImageUtils.Dot_ScoreView,
							width_image + offset
									- (3 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView,
							score.standardline_y_scoreview[i]
									+ (5 * score.halfblankbtwline_scoreview)
									- ImageUtils.Dot_Radius_ScoreView
									- score.offset_y_SV, ImageUtils.BitmapPaint);

				}
				// last line of the staffs

				canvas.drawRect(
						(width_image + offset - score.halfblankbtwline_scoreview / 2),
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV,
						(width_image + offset + score.halfblankbtwline_scoreview / 2),
						1 + (score.standardline_y_scoreview[score.staffcount - 1]
								+ (score.blankbtwline_scoreview * 4) - score.offset_y_SV),
						ImageUtils.BarlinePaint);
				canvas.drawLine(width_image + offset + 1.5f
						* score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV, width_image + offset
								+ 1.5f * score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (score.blankbtwline_scoreview * 4)
								- score.offset_y_SV, ImageUtils.BarlinePaint);
				// draw 2 dots
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						width_image + offset
								+ (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						width_image + offset
								+ (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (5 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);

				// End-repeat half for the last staff, drawn after its start-repeat half.
				canvas.drawLine(width_image + offset - 1.5f
						* score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[score.staffcount - 1]
								- score.offset_y_SV, width_image + offset
								- 1.5f * score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ 4 * (score.blankbtwline_scoreview)
								- score.offset_y_SV, ImageUtils.BarlinePaint);
				// draw 2 dots
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						width_image + offset
								- (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						width_image + offset
								- (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						score.standardline_y_scoreview[score.staffcount - 1]
								+ (5 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);

			}

		}
			break;
		// End repeat: the mirror image of the start repeat. The thin line and the dots lie to the
		// left of the thick bar, at -1.5 and -3 halfblankbtwline.
		case 2: // end repeat
			for (int i = 0; i < score.staffcount - 1; i++) {
				canvas.drawRect(
						(width_image + offset - score.halfblankbtwline_scoreview / 2),
						score.standardline_y_scoreview[i]
								- score.offset_y_SV,
						(width_image + offset + score.halfblankbtwline_scoreview / 2),
						1 + (score.standardline_y_scoreview[i]
								+ (score.blankbtwline_scoreview * 12) - score.offset_y_SV),
						ImageUtils.BarlinePaint);
				canvas.drawLine(width_image + offset - 1.5f
						* score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[i]
								- score.offset_y_SV, width_image + offset
								- 1.5f * score.halfblankbtwline_scoreview,
						score.standardline_y_scoreview[i]
								+ (score.blankbtwline_scoreview * 12)
								- score.offset_y_SV, ImageUtils.BarlinePaint);

				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						width_image + offset
								- (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						score.standardline_y_scoreview[i]
								+ (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);
				canvas.drawBitmap(
						ImageUtils.Dot_ScoreView,
						width_image + offset
								- (3 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView,
						score.standardline_y_scoreview[i]
								+ (5 * score.halfblankbtwline_scoreview)
								- ImageUtils.Dot_Radius_ScoreView
								- score.offset_y_SV, ImageUtils.BitmapPaint);

			}

			canvas.drawRect(
					(width_image + offset - score.halfblankbtwline_scoreview / 2),
					score.standardline_y_scoreview[score.staffcount - 1]
							- score.offset_y_SV,
					(width_image + offset + score.halfblankbtwline_scoreview / 2),
					1 + (score.standardline_y_scoreview[score.staffcount - 1]
							+ (score.blankbtwline_scoreview * 4) - score.offset_y_SV),
					ImageUtils.BarlinePaint);
			canvas
					.drawLine(
							width_image + offset - 1.5f
									* score.halfblankbtwline_scoreview,
							score.standardline_y_scoreview[score.staffcount - 1]
									- score.offset_y_SV,
							width_image + offset - 1.5f
									* score.halfblankbtwline_scoreview,
							score.standardline_y_scoreview[score.staffcount - 1]
									+ 4 * (score.blankbtwline_scoreview)
									- score.offset_y_SV, ImageUtils.BarlinePaint);
			// draw 2 dots
			canvas.drawBitmap(
					ImageUtils.Dot_ScoreView,
					width_image + offset
							- (3 * score.halfblankbtwline_scoreview)
							- ImageUtils.Dot_Radius_ScoreView,
					score.standardline_y_scoreview[score.staffcount - 1]
							+ (3 * score.halfblankbtwline_scoreview)
							- ImageUtils.Dot_Radius_ScoreView
							- score.offset_y_SV, ImageUtils.BitmapPaint);
			canvas.drawBitmap(
					ImageUtils.Dot_ScoreView,
					width_image + offset
							- (3 * score.halfblankbtwline_scoreview)
							- ImageUtils.Dot_Radius_ScoreView,
					score.standardline_y_scoreview[score.staffcount - 1]
							+ (5 * score.halfblankbtwline_scoreview)
							- ImageUtils.Dot_Radius_ScoreView
							- score.offset_y_SV, ImageUtils.BitmapPaint);
			break;
		} // end of switch(barline)

		// draw measure index
		if (Settings.DisplayMeasureNumber) {
			canvas.save();
			canvas.translate(0, score.standardline_y_scoreview[0]
					- score.offset_y_SV);

			// With a pickup first measure, the pickup is numbered 0 and the next measure 1.
			// Otherwise index 0 shows as 1.
			if (score.isFirstMeasurePickUp) {
				// The number is drawn 10 density-scaled pixels above the top line of staff 0,
				// after translating to that staff.
				canvas.drawText(index + "", offset, -10
						* ImageUtils.Density,
						ImageUtils.MeasureIndexPaint_ScoreView);
			} else {
				canvas.drawText((index + 1) + "", offset, -10
						* ImageUtils.Density,
						ImageUtils.MeasureIndexPaint_ScoreView);
			}

			canvas.restore();
		}

	}

}
