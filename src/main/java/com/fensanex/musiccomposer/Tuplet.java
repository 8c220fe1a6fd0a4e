/*
 * Draws the bracket and number that mark a tuplet over a group of notes, in two layouts: the
 * one-staff view (plain or with the "just add" image) and the score view. The constructor counts
 * the entries whose getChordCount() is zero or more. init() then picks the matching image set and
 * adds one to a per-staff counter on the owning score. Each draw method reads the stem directions
 * and positions of the notes and the measure offset. It either places only the number, when every
 * counted note is beam-joined, or builds a bracket in the shared Path and draws the number in its
 * gap.
 */
package com.fensanex.musiccomposer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * Holds only the note list and cached image data; all positions are recomputed from the notes on
 * every draw call.
 */
public class Tuplet implements Cloneable{

	/**
	 * Number of entries with getChordCount() >= 0; init() only knows the values 3 and 5, and any
	 * other value leaves every bitmap field null.
	 */
	byte tupletcount;
	/**
	 * Ordered left to right as the draw methods use it: index 0 gives the start x and the last
	 * index gives the end x.
	 */
	ArrayList<BaseNote> notes;
	
	/**
	 * Image and pixel size for the one-staff view; drawJustAdd draws bitmap_justadd but still
	 * sizes it with bitmap_width and bitmap_height.
	 */
	Bitmap bitmap;
	Bitmap bitmap_justadd;
	int bitmap_width;
	int bitmap_height;
	
	/**
	 * Image and size for the score view, used only by drawScoreView.
	 */
	Bitmap bitmap_scoreview;
	int bitmap_width_scoreview;
	int bitmap_height_scoreview;
	
	/**
	 * Reused by every draw call: it is reset and rebuilt each time, so one Tuplet must not be
	 * drawn from two threads at once.
	 */
	Path path;
	
	/**
	 * Counting happens before init() because init() switches on tupletcount.
	 */
	Tuplet(ArrayList<BaseNote> notes) {
		this.notes = notes;
		path = new Path();
		for (BaseNote note : notes) {
			if (note.getChordCount() >= 0) {
				tupletcount++;
			}
		}
		// Also changes shared score state, so each call of this constructor adds one to a score
		// counter when the count is 3 or 5.
		init();
	}
	
	/**
	 * Leaves notes null and skips init(), so notes and the image fields must be assigned before
	 * any draw method is called.
	 */
	Tuplet() {
		path = new Path();
	}
	
	void init() {
		// Counts other than 3 or 5 match no case: no image is chosen and no score counter changes.
		switch (tupletcount) {
		case 3:
			bitmap = ImageUtils.Tuplet3_Onestaff;
			bitmap_justadd = ImageUtils.Tuplet3_JustAdd;
			bitmap_width = ImageUtils.Tuplet3_Width_Onestaff;
			bitmap_height = ImageUtils.Tuplet3_Height_Onestaff;
			
			bitmap_scoreview = ImageUtils.Tuplet3_ScoreView;
			bitmap_width_scoreview = ImageUtils.Tuplet3_Width_ScoreView;
			bitmap_height_scoreview = ImageUtils.Tuplet3_Height_ScoreView;
			
			// The counter is indexed by the staff of the first note and reached through that
			// note's measure, so notes must not be empty here.
			notes.get(0).measure.score.threeTupletCount[notes.get(0).staff]++;
			break;
		case 5:
			bitmap = ImageUtils.Tuplet5_Onestaff;
			bitmap_justadd = ImageUtils.Tuplet5_JustAdd;
			bitmap_width = ImageUtils.Tuplet5_Width_Onestaff;
			bitmap_height = ImageUtils.Tuplet5_Height_Onestaff;
			
			bitmap_scoreview = ImageUtils.Tuplet5_ScoreView;
			bitmap_width_scoreview = ImageUtils.Tuplet5_Width_ScoreView;
			bitmap_height_scoreview = ImageUtils.Tuplet5_Height_ScoreView;
			
			notes.get(0).measure.score.fiveTupletCount[notes.get(0).staff]++;
			break;
		}
	}
	
	void drawOnestaff(Canvas canvas, Paint bitmappaint, Paint linepaint) {
		// Tally of stem directions: +1 for each stem-up (1) note, -1 for each stem-down (2) note;
		// a tie of zero puts the bracket above.
		int topORbuttom = 0;
		Measure m = notes.get(0).measure;
		// Both limits start at the middle line, so the bracket is never placed closer to the staff
		// centre than that line.
		float maxy = m.score.middleline_y_onestaff;
		float miny = maxy;
		// Becomes true as soon as one counted note is not beam-joined; if all are joined, the beam
		// itself shows the group and only the number is drawn.
		boolean isneedline = false;
		boolean isallrest = true;
		for (BaseNote note : notes) {
			if (note.getStemToward() == 1) {
				isallrest = false;
				topORbuttom++;
				miny = Math.min(miny, note.getStemPos());
			} else if (note.getStemToward() == 2) {
				isallrest = false;
				topORbuttom--;
				maxy = Math.max(maxy, note.getStemPos());
			} else {
				// Notes with neither stem direction only pull the top limit upward, using their
				// head position.
				miny = Math.min(miny, note.y_onestaff);
			}
			
			if (note.getChordCount() >= 0 && !note.getIsBeamJoined()) {
				isneedline = true;
			}
		}
		
		if (!isneedline) {
			BaseNote first = notes.get(0);
			BaseNote last = null;
			// Scans back from the end for the last counted entry, so trailing uncounted entries do
			// not stretch the number's centre.
			for (int i = notes.size() - 1; i >= 0; i--) {
				last = notes.get(i);
				if (last.getChordCount() >= 0) {
					break;
				}
			}
			// The first note's stem decides the side: for stem up the number sits 1.5 image
			// heights above the average stem end, otherwise 0.5 heights below it.
			if (first.getStemToward() == 1) {
				canvas.drawBitmap(bitmap, (first.x_onestaff + last.x_onestaff + ImageUtils.NoteHead_Width_Onestaff) / 2.0f - bitmap_width / 2 + m.offsetonestaff, 
						(first.getStemPos() + last.getStemPos()) / 2.0f - 1.5f * bitmap_height, bitmappaint);
			} else {
				canvas.drawBitmap(bitmap, (first.x_onestaff + last.x_onestaff + ImageUtils.NoteHead_Width_Onestaff) / 2.0f - bitmap_width / 2 + m.offsetonestaff, 
						(first.getStemPos() + last.getStemPos()) / 2.0f + 0.5f * bitmap_height, bitmappaint);
			}
			return;
		}
		
		float start_x, stop_x, distance_x, y;
		// With no stems, this branch builds the same above-the-notes bracket as the topORbuttom >=
		// 0 case.
		if (isallrest) {
			y = miny - bitmap_height;
			path.reset();
			start_x = notes.get(0).x_onestaff;
			stop_x = notes.get(notes.size() - 1).x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
			distance_x = stop_x - start_x;
			path.moveTo(m.offsetonestaff + start_x, y + m.score.halfblankbtwline_onestaff);
			path.lineTo(m.offsetonestaff + start_x, y);
			// The two horizontal pieces stop bitmap_width short of the midpoint on each side,
			// leaving a gap twice the image width. Example: start 100, last x 180, head width 20
			// gives stop 200, midpoint 150; with width 12 the lines run 100 to 138 and 162 to 200.
			path.lineTo(m.offsetonestaff + start_x + distance_x/2 - bitmap_width, y);
			path.moveTo(m.offsetonestaff + stop_x - (distance_x/2 - bitmap_width), y);
			path.lineTo(m.offsetonestaff + stop_x, y);
			path.lineTo(m.offsetonestaff + stop_x, y + m.score.halfblankbtwline_onestaff);
		} else {
			if (topORbuttom >= 0) {
				y = miny - bitmap_height;
				path.reset();
				start_x = notes.get(0).x_onestaff;
				stop_x = notes.get(notes.size() - 1).x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
				distance_x = stop_x - start_x;
				// The end ticks hang half a line gap down from the bracket line, toward the notes.
				path.moveTo(m.offsetonestaff + start_x, y + m.score.halfblankbtwline_onestaff);
				path.lineTo(m.offsetonestaff + start_x, y);
				path.lineTo(m.offsetonestaff + start_x + distance_x/2 - bitmap_width, y);
				path.moveTo(m.offsetonestaff + stop_x - (distance_x/2 - bitmap_width), y);
				path.lineTo(m.offsetonestaff + stop_x, y);
				path.lineTo(m.offsetonestaff + stop_x, y + m.score.halfblankbtwline_onestaff);
			} else {
				// Below the notes the bracket sits one image height under the lowest stem end, and
				// its ticks point up.
				y = maxy + bitmap_height;
				path.reset();
				start_x = notes.get(0).x_onestaff;
				stop_x = notes.get(notes.size() - 1).x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
				distance_x = stop_x - start_x;
				path.moveTo(m.offsetonestaff + start_x, y - m.score.halfblankbtwline_onestaff);
				path.lineTo(m.offsetonestaff + start_x, y);
				path.lineTo(m.offsetonestaff + start_x + distance_x/2 - bitmap_width, y);
				path.moveTo(m.offsetonestaff + stop_x - (distance_x/2 - bitmap_width), y);
				path.lineTo(m.offsetonestaff + stop_x, y);
				path.lineTo(m.offsetonestaff + stop_x, y - m.score.halfblankbtwline_onestaff);
			}
		}
		canvas.drawPath(path, linepaint);
		// The number is centred on the midpoint and vertically on the bracket line; the halving
		// uses integer division, so an odd width or height rounds down.
		canvas.drawBitmap(bitmap, start_x + distance_x/2 - bitmap_width/2 + m.offsetonestaff, y - bitmap_height/2, bitmappaint);
	}
	
	/**
	 * Same layout as drawOnestaff, only drawn with bitmap_justadd.
	 */
	void drawJustAdd(Canvas canvas, Paint bitmappaint, Paint linepaint) {
		int topORbuttom = 0;
		Measure m = notes.get(0).measure;
		float maxy = m.score.middleline_y_onestaff;
		float miny = maxy;
		boolean isneedline = false;
		boolean isallrest = true;
		for (BaseNote note : notes) {
			if (note.getStemToward() == 1) {
				isallrest = false;
				topORbuttom++;
				miny = Math.min(miny, note.getStemPos());
			} else if (note.getStemToward() == 2) {
				isallrest = false;
				topORbuttom--;
				maxy = Math.max(maxy, note.getStemPos());
			} else {
				miny = Math.min(miny, note.y_onestaff);
			}
			
			if (note.getChordCount() >= 0 && !note.getIsBeamJoined()) {
				isneedline = true;
			}
		}
		
		if (!isneedline) {
			BaseNote first = notes.get(0);
			BaseNote last = null;
			for (int i = notes.size() - 1; i >= 0; i--) {
				last = notes.get(i);
				if (last.getChordCount() >= 0) {
					break;
				}
			}
			if (first.getStemToward() == 1) {
				canvas.drawBitmap(bitmap_justadd, (first.x_onestaff + last.x_onestaff + ImageUtils.NoteHead_Width_Onestaff) / 2.0f - bitmap_width / 2 + m.offsetonestaff, 
						(first.getStemPos() + last.getStemPos()) / 2.0f - 1.5f * bitmap_height, bitmappaint);
			} else {
				canvas.drawBitmap(bitmap_justadd, (first.x_onestaff + last.x_onestaff + ImageUtils.NoteHead_Width_Onestaff) / 2.0f - bitmap_width / 2 + m.offsetonestaff, 
						(first.getStemPos() + last.getStemPos()) / 2.0f + 0.5f * bitmap_height, bitmappaint);
			}
			return;
		}
		
		float start_x, stop_x, distance_x, y;
		if (isallrest) {
			y = miny - bitmap_height;
			path.reset();
			start_x = notes.get(0).x_onestaff;
			stop_x = notes.get(notes.size() - 1).x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
			distance_x = stop_x - start_x;
			path.moveTo(m.offsetonestaff + start_x, y + m.score.halfblankbtwline_onestaff);
			path.lineTo(m.offsetonestaff + start_x, y);
			path.lineTo(m.offsetonestaff + start_x + distance_x/2 - bitmap_width, y);
			path.moveTo(m.offsetonestaff + stop_x - (distance_x/2 - bitmap_width), y);
			path.lineTo(m.offsetonestaff + stop_x, y);
			path.lineTo(m.offsetonestaff + stop_x, y + m.score.halfblankbtwline_onestaff);
		} else {
			if (topORbuttom >= 0) {
				y = miny - bitmap_height;
				path.reset();
				start_x = notes.get(0).x_onestaff;
				stop_x = notes.get(notes.size() - 1).x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
				distance_x = stop_x - start_x;
				path.moveTo(m.offsetonestaff + start_x, y + m.score.halfblankbtwline_onestaff);
				path.lineTo(m.offsetonestaff + start_x, y);
				path.lineTo(m.offsetonestaff + start_x + distance_x/2 - bitmap_width, y);
				path.moveTo(m.offsetonestaff + stop_x - (distance_x/2 - bitmap_width), y);
				path.lineTo(m.offsetonestaff + stop_x, y);
				path.lineTo(m.offsetonestaff + stop_x, y + m.score.halfblankbtwline_onestaff);
			} else {
				y = maxy + bitmap_height;
				path.reset();
				start_x = notes.get(0).x_onestaff;
				stop_x = notes.get(notes.size() - 1).x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
				distance_x = stop_x - start_x;
				path.moveTo(m.offsetonestaff + start_x, y - m.score.halfblankbtwline_onestaff);
				path.lineTo(m.offsetonestaff + start_x, y);
				path.lineTo(m.offsetonestaff + start_x + distance_x/2 - bitmap_width, y);
				path.moveTo(m.offsetonestaff + stop_x - (distance_x/2 - bitmap_width), y);
				path.lineTo(m.offsetonestaff + stop_x, y);
				path.lineTo(m.offsetonestaff + stop_x, y - m.score.halfblankbtwline_onestaff);
			}
		}
		canvas.drawPath(path, linepaint);
		canvas.drawBitmap(bitmap_justadd, start_x + distance_x/2 - bitmap_width/2 + m.offsetonestaff, y - bitmap_height/2, bitmappaint);
	}
	
	void drawScoreView(Canvas canvas, Paint bitmappaint, Paint linepaint) {
		int topORbuttom = 0;
		Measure m = notes.get(0).measure;
		// Starts two line gaps down in score-view units; positions come from the score-view
		// coordinates, but the horizontal offset is still the measure's offsetonestaff.
		float maxy = m.score.blankbtwline_scoreview * 2.0f;
		float miny = maxy;
		boolean isneedline = false;
		boolean isallrest = true;
		for (BaseNote note : notes) {
			if (note.getStemToward() == 1) {
				isallrest = false;
				topORbuttom++;
				miny = Math.min(miny, note.getStemPosScoreView());
			} else if (note.getStemToward() == 2) {
				isallrest = false;
				topORbuttom--;
				maxy = Math.max(maxy, note.getStemPosScoreView());
			} else {
				miny = Math.min(miny, note.y_scoreview);
			}
			
			if (note.getChordCount() >= 0 && !note.getIsBeamJoined()) {
				isneedline = true;
			}
		}
		
		if (!isneedline) {
			BaseNote first = notes.get(0);
			BaseNote last = null;
			for (int i = notes.size() - 1; i >= 0; i--) {
				last = notes.get(i);
				if (last.getChordCount() >= 0) {
					break;
				}
			}
			if (first.getStemToward() == 1) {
				// Centres between the first and last counted heads using the score-view head width
				// and image sizes.
				canvas.drawBitmap(bitmap_scoreview, (first.x_scoreview + last.x_scoreview + ImageUtils.NoteHead_Width_ScoreView) / 2.0f - bitmap_width_scoreview / 2 + m.offsetonestaff, 
						(first.getStemPosScoreView() + last.getStemPosScoreView()) / 2.0f - 1.5f * bitmap_height_scoreview, bitmappaint);
			} else {
				canvas.drawBitmap(bitmap_scoreview, (first.x_scoreview + last.x_scoreview + ImageUtils.NoteHead_Width_ScoreView) / 2.0f - bitmap_width_scoreview / 2 + m.offsetonestaff, 
						(first.getStemPosScoreView() + last.getStemPosScoreView()) / 2.0f + 0.5f * bitmap_height_scoreview, bitmappaint);
			}
			return;
		}
		
		float start_x, stop_x, distance_x, y;
		if (isallrest) {
			y = miny - bitmap_height_scoreview;
			path.reset();
			start_x = notes.get(0).x_scoreview;
			stop_x = notes.get(notes.size() - 1).x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
			distance_x = stop_x - start_x;
			path.moveTo(m.offsetonestaff + start_x, y + m.score.halfblankbtwline_scoreview);
			path.lineTo(m.offsetonestaff + start_x, y);
			path.lineTo(m.offsetonestaff + start_x + distance_x/2 - bitmap_width_scoreview, y);
			path.moveTo(m.offsetonestaff + stop_x - (distance_x/2 - bitmap_width_scoreview), y);
			path.lineTo(m.offsetonestaff + stop_x, y);
			path.lineTo(m.offsetonestaff + stop_x, y + m.score.halfblankbtwline_scoreview);
		} else {
			if (topORbuttom >= 0) {
				y = miny - bitmap_height_scoreview;
				path.reset();
				start_x = notes.get(0).x_scoreview;
				stop_x = notes.get(notes.size() - 1).x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
				distance_x = stop_x - start_x;
				path.moveTo(m.offsetonestaff + start_x, y + m.score.halfblankbtwline_scoreview);
				path.lineTo(m.offsetonestaff + start_x, y);
				path.lineTo(m.offsetonestaff + start_x + distance_x/2 - bitmap_width_scoreview, y);
				path.moveTo(m.offsetonestaff + stop_x - (distance_x/2 - bitmap_width_scoreview), y);
				path.lineTo(m.offsetonestaff + stop_x, y);
				path.lineTo(m.offsetonestaff + stop_x, y + m.score.halfblankbtwline_scoreview);
			} else {
				y = maxy + bitmap_height_scoreview;
				path.reset();
				start_x = notes.get(0).x_scoreview;
				stop_x = notes.get(notes.size() - 1).x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
				distance_x = stop_x - start_x;
				path.moveTo(m.offsetonestaff + start_x, y - m.score.halfblankbtwline_scoreview);
				path.lineTo(m.offsetonestaff + start_x, y);
				path.lineTo(m.offsetonestaff + start_x + distance_x/2 - bitmap_width_scoreview, y);
				path.moveTo(m.offsetonestaff + stop_x - (distance_x/2 - bitmap_width_scoreview), y);
				path.lineTo(m.offsetonestaff + stop_x, y);
				path.lineTo(m.offsetonestaff + stop_x, y - m.score.halfblankbtwline_scoreview);
			}
		}
		canvas.drawPath(path, linepaint);
		canvas.drawBitmap(bitmap_scoreview, start_x + distance_x/2 - bitmap_width_scoreview/2 + m.offsetonestaff, y - bitmap_height_scoreview/2, bitmappaint);
	}
	
	/**
	 * Copies the tuplet without calling init(), so the score counters are not raised again for the
	 * copy.
	 */
	@Override
	public Object clone() {
		Tuplet o = null;
		try {
			o = (Tuplet) super.clone();
			// Gives the copy its own Path so that drawing one tuplet does not rebuild the other's
			// path.
			o.path = new Path(path);
			// ArrayList.clone copies only the list; both tuplets still share the same BaseNote
			// objects and bitmaps.
			o.notes = (ArrayList<BaseNote>) notes.clone();
		} catch (CloneNotSupportedException e) {
		}
		// Returns null only if super.clone() throws, which the Cloneable declaration rules out
		// here.
		return o;
	}
}
