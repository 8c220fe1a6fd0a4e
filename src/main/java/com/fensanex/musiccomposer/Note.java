/*
 * Represents one pitched note of a score and draws it in three coordinate sets: a one-staff view,
 * a score view, and a "just added" view that uses the one-staff coordinates with its own bitmaps.
 * The note type picks the head and tail bitmaps, the trailing spacing (rear_offset) and the
 * undotted beat length. A vertical position is turned into a pitch index, and from that come stem
 * direction, stem end, ledger lines, step/octave and ornament height. setY must run before stem or
 * ledger data are trusted. Chord members share stems through chordrear. Ties, slurs and tuplets
 * are shared objects that this note draws, relinks in copyFromNote, and reconnects through the
 * BackUp temp stores in clone.
 */
package com.fensanex.musiccomposer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Cloneable because clone() gives each copy its own beam array, grace notes, start-side tie lines
 * and tuplet, instead of the shallow Object copy.
 */
public class Note extends BaseNote implements Cloneable{
	
	/**
	 * Values of the accidental field. drawShapFlat and its variants map each value other than
	 * ACCIDENTAL_NONE to a symbol drawn left of the head. ACCIDENTAL_NONE draws nothing.
	 */
	public static final byte ACCIDENTAL_NONE  = 0;
	public static final byte ACCIDENTAL_SHARP = 1;
	public static final byte ACCIDENTAL_FLAT  = 2;
	public static final byte ACCIDENTAL_NATURAL  = 3;
	public static final byte ACCIDENTAL_DOUBLESHARP  = 4;
	public static final byte ACCIDENTAL_FLATFLAT  = 5;
	
	/**
	 * Values stored in the beamtype array, one entry per beam level. This class allocates the
	 * array but never fills it.
	 */
	public static final byte BEAMTYPE_BEGIN = 1;
	public static final byte BEAMTYPE_CONTINUE = 2;
	public static final byte BEAMTYPE_END = 3;
	public static final byte BEAMTYPE_FORWARD = 4;
	public static final byte BEAMTYPE_BACKWARD = 5;

	/**
	 * Values of stem_toward. Only UP and DOWN produce a stem end, and getStemPos returns 0 for
	 * STEM_TOWARD_UNDEFINE.
	 */
	public static final byte STEM_TOWARD_UNDEFINE = 0;
	public static final byte STEM_TOWARD_UP = 1;
	public static final byte STEM_TOWARD_DOWN = 2;
	
	/**
	 * Values of hasGrace, which tell setGrace and drawOrn which side of the head the grace notes
	 * sit on and which slot of grace[] holds the nearest one.
	 */
	public static final byte GRACE_NONE = 0;
	public static final byte GRACE_LEFT = 1;
	public static final byte GRACE_RIGHT = 2;

	/**
	 * Values kept in isTuplet through setTuplet/setIsTuplet. This class stores them and never
	 * branches on them.
	 */
	public static final byte TUPLET_START = 1;
	public static final byte TUPLET_CONTINUE = 2;
	public static final byte TUPLET_STOP = 3;

	/**
	 * Height of the inverted (stem-down) tail bitmap. drawTails subtracts it from stem_pos so that
	 * the bottom of the tail meets the stem end.
	 */
	int notetailheight;
	int notetailheight_scoreview;

	/**
	 * Chord role of this note. A negative value skips the stem and tails and skips the measure
	 * beat-sum check in setDot. Zero makes a down stem start at this note's own head. A positive
	 * value makes it start at chordrear's head.
	 */
	byte chordcount;
	/**
	 * Another note of the same chord. An up stem runs to whichever of the two stem ends is higher
	 * (smaller y). A down stem starts from chordrear's head when chordcount is non-zero.
	 */
	Note chordrear;

	/**
	 * Written by setStepAndOctave from pitch and the clef, and read back by calculateYLoadFromFile
	 * to rebuild a y position.
	 */
	byte step;
	byte octave;

	byte alter;
	byte accidental;

	/**
	 * Number of augmentation dots, 0, 1 or 2. setDot changes beat along with it, and the draw
	 * methods place one or two dot bitmaps to the right of the head.
	 */
	byte dot;

	/**
	 * Count of beam levels for the flagged types: 1, 2 or 3 for types 4, 5 and 6. beamtype gets
	 * one slot per level.
	 */
	byte beamnumber;
	byte beamtype[];

	byte isTuplet;
	Tuplet tuplet;

	/**
	 * Top y of the accent or fermata bitmap, worked out by setOrnPos whenever the stem or the
	 * ornament flags change.
	 */
	float orn_y_onestaff;
	float orn_y_scoreview;

	byte hasGrace;
	/**
	 * Two slots. For GRACE_LEFT, index 1 is the grace note nearest the head and index 0 is farther
	 * left. For GRACE_RIGHT, index 0 is nearest and index 1 is farther right.
	 */
	GraceNote grace[];

	byte stem_toward;
	/**
	 * Y coordinate of the free end of the stem, set by the setStemToward family and by setStemPos.
	 */
	float stem_pos;
	float stem_pos_scoreview;
	/**
	 * When false, the head, its ledger lines and the "just added" head are shifted one head width
	 * right (stem up) or left (stem down). Stems, dots and accidentals stay at x.
	 */
	boolean isalignX = true;
	Bitmap tail_onestaff, tail_scoreview, tail_justadd;
	Bitmap tail_invert_onestaff, tail_invert_scoreview, tail_invert_justadd;
	/**
	 * Each row is {startX, endX, y} for one ledger line, built by setAddLine. X values exclude the
	 * draw offset, which is added when drawn.
	 */
	float[][] addline_onestaff;
	float[][] addline_scoreview;

	byte tiedtype;
	/**
	 * Slot 0 holds the tie that starts at this note and slot 1 the tie that ends here.
	 * copyFromNote and the drawing methods rely on this layout.
	 */
	TieLine ties[];
	/**
	 * Slurs touching this note. A slur's notes[0] is its start note and notes[1] its end, and the
	 * same TieLine object sits in the lists of both notes.
	 */
	ArrayList<TieLine> slurs;

	/**
	 * When true the tails are left out because a beam is drawn instead. The stem is still drawn.
	 */
	boolean isbeamjoined;
	/**
	 * Copied into measure.iswidefornote by drawDots. Together with stem direction it pushes dots,
	 * accidentals and grace notes one extra head width away.
	 */
	boolean iswide;
	
	boolean isAccent;
	boolean isFermata;
	
	/**
	 * When true, grace notes on the left are moved a further double-sharp width leftward so they
	 * clear accidentals in the chord.
	 */
	boolean hasSharpOrFlatInChords;
	
	/**
	 * Leaves every field at its default, with no bitmaps and no measure, so all of them must be
	 * filled in before any draw or position call.
	 */
	Note() {}
	
	/**
	 * Sets bitmaps, spacing, beat and beam slots by note type. Types 1 to 3 get no tails or beams,
	 * and a type outside 1 to 6 leaves bitmaps null. Beat runs 4, 2, 1, 0.5, 0.25, 0.125 for types
	 * 1 to 6.
	 */
	Note(Measure measure, byte type) {
		super(measure, type);
		switch (type) {
		case 1:
			image_onestaff = ImageUtils.Note_Whole_Onestaff;
			image_justadd = ImageUtils.Note_Whole_JustAdd;
			image_scoreview = ImageUtils.Note_Whole_ScoreView;
			// Trailing space after the note, in head widths: 11, 6, 4, 3, 2.5, 2 for types 1 to 6.
			// For example, a head width of 20 gives 220 after a type 1 note.
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * 11;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * 11;
			beat = 4;
			break;
		case 2:
			image_onestaff = ImageUtils.Note_Half_Onestaff;
			image_justadd = ImageUtils.Note_Half_JustAdd;
			image_scoreview = ImageUtils.Note_Half_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * 6;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * 6;
			beat = 2;
			break;
		case 3:
			image_onestaff = ImageUtils.Note_Quarter_Onestaff;
			image_justadd = ImageUtils.Note_Quarter_JustAdd;
			image_scoreview = ImageUtils.Note_Quarter_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * 4;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * 4;
			beat = 1;
			break;
		case 4:
			image_onestaff = ImageUtils.Note_Quarter_Onestaff;
			image_justadd = ImageUtils.Note_Quarter_JustAdd;
			image_scoreview = ImageUtils.Note_Quarter_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * 3;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * 3;
			beat = (float) 0.5;

			tail_onestaff = ImageUtils.Note_1tail_Onestaff;
			tail_justadd = ImageUtils.Note_1tail_JustAdd;
			tail_scoreview = ImageUtils.Note_1tail_ScoreView;
			tail_invert_onestaff = ImageUtils.Note_1tail_Invert_Onestaff;
			tail_invert_justadd = ImageUtils.Note_1tail_Invert_JustAdd;
			tail_invert_scoreview = ImageUtils.Note_1tail_Invert_ScoreView;
			notetailheight = ImageUtils.Note_1tail_Invert_Height_Onestaff;
			notetailheight_scoreview = ImageUtils.Note_1tail_Invert_Height_ScoreView;

			beamnumber = 1;
			// One slot per beam level, all 0 until beam layout code writes BEAMTYPE values into
			// it.
			beamtype = new byte[beamnumber];
			break;
		case 5:
			image_onestaff = ImageUtils.Note_Quarter_Onestaff;
			image_justadd = ImageUtils.Note_Quarter_JustAdd;
			image_scoreview = ImageUtils.Note_Quarter_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * (float) 2.5;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * (float) 2.5;
			beat = (float) 0.25;

			tail_onestaff = ImageUtils.Note_2tails_Onestaff;
			tail_justadd = ImageUtils.Note_2tails_JustAdd;
			tail_scoreview = ImageUtils.Note_2tails_ScoreView;
			tail_invert_onestaff = ImageUtils.Note_2tails_Invert_Onestaff;
			tail_invert_justadd = ImageUtils.Note_2tails_Invert_JustAdd;
			tail_invert_scoreview = ImageUtils.Note_2tails_Invert_ScoreView;
			notetailheight = ImageUtils.Note_2tails_Invert_Height_Onestaff;
			notetailheight_scoreview = ImageUtils.Note_2tails_Invert_Height_ScoreView;

			beamnumber = 2;
			beamtype = new byte[beamnumber];
			break;
		case 6:
			image_onestaff = ImageUtils.Note_Quarter_Onestaff;
			image_justadd = ImageUtils.Note_Quarter_JustAdd;
			image_scoreview = ImageUtils.Note_Quarter_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * 2;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * 2;
			beat = (float) 0.125;

			tail_onestaff = ImageUtils.Note_3tails_Onestaff;
			tail_justadd = ImageUtils.Note_3tails_JustAdd;
			tail_scoreview = ImageUtils.Note_3tails_ScoreView;
			tail_invert_onestaff = ImageUtils.Note_3tails_Invert_Onestaff;
			tail_invert_justadd = ImageUtils.Note_3tails_Invert_JustAdd;
			tail_invert_scoreview = ImageUtils.Note_3tails_Invert_ScoreView;
			notetailheight = ImageUtils.Note_3tails_Invert_Height_Onestaff;
			notetailheight_scoreview = ImageUtils.Note_3tails_Invert_Height_ScoreView;

			beamnumber = 3;
			beamtype = new byte[beamnumber];
			break;
		}

	}
	
	/**
	 * Builds a note that takes over the identity of ornnote, so that ties, slurs and the tuplet
	 * point at the new object afterwards.
	 */
	Note(OrnNote ornnote){
		copyFromNote(ornnote);
	}
	
	/**
	 * Same bitmap, spacing, tail and beam setup as the constructor but beat is not touched.
	 * recoverBeat sets beat from notetype separately.
	 */
	void init(byte type){
		switch (type) {
		case 1:
			image_onestaff = ImageUtils.Note_Whole_Onestaff;
			image_justadd = ImageUtils.Note_Whole_JustAdd;
			image_scoreview = ImageUtils.Note_Whole_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * 11;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * 11;
			break;
		case 2:
			image_onestaff = ImageUtils.Note_Half_Onestaff;
			image_justadd = ImageUtils.Note_Half_JustAdd;
			image_scoreview = ImageUtils.Note_Half_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * 6;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * 6;
			break;
		case 3:
			image_onestaff = ImageUtils.Note_Quarter_Onestaff;
			image_justadd = ImageUtils.Note_Quarter_JustAdd;
			image_scoreview = ImageUtils.Note_Quarter_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * 4;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * 4;
			break;
		case 4:
			image_onestaff = ImageUtils.Note_Quarter_Onestaff;
			image_justadd = ImageUtils.Note_Quarter_JustAdd;
			image_scoreview = ImageUtils.Note_Quarter_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * 3;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * 3;
			tail_onestaff = ImageUtils.Note_1tail_Onestaff;
			tail_justadd = ImageUtils.Note_1tail_JustAdd;
			tail_scoreview = ImageUtils.Note_1tail_ScoreView;
			tail_invert_onestaff = ImageUtils.Note_1tail_Invert_Onestaff;
			tail_invert_justadd = ImageUtils.Note_1tail_Invert_JustAdd;
			tail_invert_scoreview = ImageUtils.Note_1tail_Invert_ScoreView;
			notetailheight = ImageUtils.Note_1tail_Invert_Height_Onestaff;
			notetailheight_scoreview = ImageUtils.Note_1tail_Invert_Height_ScoreView;

			beamnumber = 1;
			beamtype = new byte[beamnumber];
			break;
		case 5:
			image_onestaff = ImageUtils.Note_Quarter_Onestaff;
			image_justadd = ImageUtils.Note_Quarter_JustAdd;
			image_scoreview = ImageUtils.Note_Quarter_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * (float) 2.5;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * (float) 2.5;
			tail_onestaff = ImageUtils.Note_2tails_Onestaff;
			tail_justadd = ImageUtils.Note_2tails_JustAdd;
			tail_scoreview = ImageUtils.Note_2tails_ScoreView;
			tail_invert_onestaff = ImageUtils.Note_2tails_Invert_Onestaff;
			tail_invert_justadd = ImageUtils.Note_2tails_Invert_JustAdd;
			tail_invert_scoreview = ImageUtils.Note_2tails_Invert_ScoreView;
			notetailheight = ImageUtils.Note_2tails_Invert_Height_Onestaff;
			notetailheight_scoreview = ImageUtils.Note_2tails_Invert_Height_ScoreView;
			beamnumber = 2;
			beamtype = new byte[beamnumber];
			break;
		case 6:
			image_onestaff = ImageUtils.Note_Quarter_Onestaff;
			image_justadd = ImageUtils.Note_Quarter_JustAdd;
			image_scoreview = ImageUtils.Note_Quarter_ScoreView;
			rear_offset = ImageUtils.NoteHead_Width_Onestaff * 2;
			rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView * 2;

			tail_onestaff = ImageUtils.Note_3tails_Onestaff;
			tail_justadd = ImageUtils.Note_3tails_JustAdd;
			tail_scoreview = ImageUtils.Note_3tails_ScoreView;
			tail_invert_onestaff = ImageUtils.Note_3tails_Invert_Onestaff;
			tail_invert_justadd = ImageUtils.Note_3tails_Invert_JustAdd;
			tail_invert_scoreview = ImageUtils.Note_3tails_Invert_ScoreView;
			notetailheight = ImageUtils.Note_3tails_Invert_Height_Onestaff;
			notetailheight_scoreview = ImageUtils.Note_3tails_Invert_Height_ScoreView;

			beamnumber = 3;
			beamtype = new byte[beamnumber];
			break;
		}
	}

	/**
	 * Resets beat to the undotted length for notetype, dropping any dot factor. A type outside 1
	 * to 6 leaves beat unchanged.
	 */
	@Override
	void recoverBeat() {
		switch (notetype) {
		case 1:
			beat = 4;
			break;
		case 2:
			beat = 2;
			break;
		case 3:
			beat = 1;
			break;
		case 4:
			beat = (float) 0.5;
			break;
		case 5:
			beat = (float) 0.25;
			break;
		case 6:
			beat = (float) 0.125;
			break;
		}
	}

	/**
	 * Draws in this order: head with ledger lines, dots, accidental and ornament; then tails and
	 * stem; then tie lines; then the tuplet. Later drawing is painted over earlier drawing on the
	 * canvas.
	 */
	@Override
	void drawOneStaff(Canvas canvas, float offset, Paint bitmappaint, Paint stempaint, Paint linepaint) {
		drawHead(canvas, offset, bitmappaint, stempaint, linepaint);

		// Type 1 gets no stem. Types 2 and 3 get a stem only. Types 4 to 6 get tails too, unless
		// they are beam-joined.
		switch (notetype) {
		case 2:
		case 3:
			drawStem(canvas, offset, stempaint);
			break;
		case 4:
		case 5:
		case 6:
			drawTails(canvas, offset, bitmappaint);
			drawStem(canvas, offset, stempaint);
			break;
		}

		drawTieLine(canvas);
		// Only the first note of a tuplet draws its bracket, so a tuplet shared by several notes
		// is painted once.
		if (tuplet != null) {
			if (!tuplet.notes.isEmpty() && tuplet.notes.get(0) == this) {
				// Notes of a track other than the score's current track are drawn with the alpha
				// variant of the paint.
				Paint tupletpaint = track == measure.score.track ? ImageUtils.TupletPaint : ImageUtils.TupletPaintAlpha;
				tuplet.drawOnestaff(canvas, bitmappaint, tupletpaint);
			}
		}
	}

	/**
	 * justAddWhat picks what is drawn: 1 draws the head with ledger lines, 2 the dots, 3 the
	 * accidental, and 7 the accent, fermata or grace notes. Any other value draws none of these.
	 */
	void drawHeadJustAdd(Canvas canvas, float offset, Paint bitmappaint, Paint stempaint, Paint linepaint, int justAddWhat) {
		if(justAddWhat == 1 ){
			// Same alignment rule as drawHead, using the just-added head bitmap.
			if (isalignX) {
				if (addline_onestaff != null) {
					for (float[] temp : addline_onestaff)
						canvas.drawLine(temp[0] + offset, temp[2], temp[1] + offset, temp[2], linepaint);
				}
				canvas.drawBitmap(image_justadd, x_onestaff + offset, y_onestaff, bitmappaint);
			} else {
				if (stem_toward == STEM_TOWARD_UP) {
					if (addline_onestaff != null) {
						for (float[] temp : addline_onestaff) {
							canvas.drawLine(temp[0] + offset + ImageUtils.NoteHead_Width_Onestaff, temp[2], temp[1] + offset + ImageUtils.NoteHead_Width_Onestaff, temp[2], linepaint);
						}
					}
					canvas.drawBitmap(image_justadd, x_onestaff + offset + ImageUtils.NoteHead_Width_Onestaff, y_onestaff, bitmappaint);
				} else {
					if (addline_onestaff != null) {
						for (float[] temp : addline_onestaff) {
							canvas.drawLine(temp[0] + offset - ImageUtils.NoteHead_Width_Onestaff, temp[2], temp[1] + offset - ImageUtils.NoteHead_Width_Onestaff, temp[2], linepaint);
						}
					}
					canvas.drawBitmap(image_justadd, x_onestaff + offset - ImageUtils.NoteHead_Width_Onestaff, y_onestaff, bitmappaint);
				}
			}
		}else if(justAddWhat == 2){
			drawDotsJustAdd(canvas, offset, bitmappaint);
		}else if(justAddWhat == 3){
			drawShapFlatJustAdd(canvas, offset, bitmappaint);
		}else if(justAddWhat == 7){
			this.drawOrnJustAdd(canvas, offset, bitmappaint, stempaint, linepaint);
		}
	}

	/**
	 * Same drawing order as drawOneStaff, using score-view coordinates and always the opaque
	 * tuplet paint.
	 */
	@Override
	void drawScoreView(Canvas canvas, float offset, Paint bitmappaint, Paint stempaint, Paint linepaint) {
		drawHeadScoreView(canvas, offset, bitmappaint, stempaint, linepaint);

		switch (notetype) {
		case 2:
		case 3:
			drawStemScoreView(canvas, offset, stempaint);
			break;
		case 4:
		case 5:
		case 6:
			drawTailsScoreView(canvas, offset, bitmappaint);
			drawStemScoreView(canvas, offset, stempaint);
			break;
		}

		drawTieLineScoreView(canvas);

		if (tuplet != null) {
			if (!tuplet.notes.isEmpty() && tuplet.notes.get(0) == this)
				tuplet.drawScoreView(canvas, bitmappaint, ImageUtils.TupletPaint);
		}
	}

	/**
	 * Score-view drawing with ties and slurs routed through drawTieLineImage, which hands
	 * lineDispatch to each TieLine.
	 */
	@Override
	void drawImage(Canvas canvas, float offset, Paint bitmappaint, Paint stempaint, Paint linepaint, int[] lineDispatch) {
		drawHeadScoreView(canvas, offset, bitmappaint, stempaint, linepaint);

		switch (notetype) {
		case 2:
		case 3:
			drawStemScoreView(canvas, offset, stempaint);
			break;
		case 4:
		case 5:
		case 6:
			drawTailsScoreView(canvas, offset, bitmappaint);
			drawStemScoreView(canvas, offset, stempaint);
			break;
		}

		drawTieLineImage(canvas, lineDispatch);

		if (tuplet != null) {
			if (!tuplet.notes.isEmpty() && tuplet.notes.get(0) == this)
				tuplet.drawScoreView(canvas, bitmappaint, ImageUtils.TupletPaint);
		}
	}

	/**
	 * The stem is drawn with the one-staff stem for every justAddWhat. Tails appear only when
	 * justAddWhat is 1, and the tuplet only when it is 6 and this note is the tuplet's first.
	 */
	@Override
	void drawJustAdd(Canvas canvas, float offset, Paint bitmappaint, Paint stempaint, Paint linepaint, int justAddWhat) {
		drawHeadJustAdd(canvas, offset, bitmappaint, stempaint, linepaint, justAddWhat);

		switch (notetype) {
		case 2:
		case 3:
			drawStem(canvas, offset, stempaint);
			break;
		case 4:
		case 5:
		case 6:
			if(justAddWhat == 1)drawTailsJustAdd(canvas, offset, bitmappaint);
			drawStem(canvas, offset, stempaint);
			break;
		}

		if (tuplet != null) {
			if (!tuplet.notes.isEmpty() && tuplet.notes.get(0) == this) {
				if(justAddWhat == 6)tuplet.drawJustAdd(canvas, bitmappaint, ImageUtils.TupletPaint_JustAdd);
			}
		}
	}

	/**
	 * Each slur is drawn by its start note with the start flag true and is recorded in
	 * Score.DrawedTieLine. An end note draws it with the flag false only when it is not already in
	 * that set. This method adds to the set but never clears it.
	 */
	void drawTieLine(Canvas canvas) {
		if (slurs != null) {
			java.util.Iterator<TieLine> iterator = slurs.iterator();
			Paint slurpaint = track == measure.score.track ? ImageUtils.TiePaint : ImageUtils.TiePaintAlpha;
			while (iterator.hasNext()) {
				TieLine element = iterator.next();
				// The start note always draws and records the slur, even if the end note drew it
				// earlier.
				if (element.notes[0] == this) {
					Score.DrawedTieLine.add(element);
					element.drawOnestaff(canvas, true, slurpaint);
				} else if (!Score.DrawedTieLine.contains(element)) {
					element.drawOnestaff(canvas, false, slurpaint);
				}
			}
		}
		// ties[0] begins at this note and is always drawn. ties[1] ends here and is skipped if its
		// start note already drew it.
		if (ties != null) {
			Paint tiepaint = track == measure.score.track ? ImageUtils.TiePaint : ImageUtils.TiePaintAlpha;
			if (ties[0] != null) {
				Score.DrawedTieLine.add(ties[0]);
				ties[0].drawOnestaff(canvas, true, tiepaint);
			}
			if (ties[1] != null && !Score.DrawedTieLine.contains(ties[1])) {
				ties[1].drawOnestaff(canvas, false, tiepaint);
			}
		}
	}

	/**
	 * Same start and end rule as drawTieLine in score-view coordinates, always with the opaque tie
	 * paint.
	 */
	void drawTieLineScoreView(Canvas canvas) {
		if (slurs != null) {
			java.util.Iterator<TieLine> iterator = slurs.iterator();
			while (iterator.hasNext()) {
				TieLine element = iterator.next();
				if (element.notes[0] == this) {
					Score.DrawedTieLine.add(element);
					element.drawScoreView(canvas, true, ImageUtils.TiePaint);
				} else if (!Score.DrawedTieLine.contains(element)) {
					element.drawScoreView(canvas, false, ImageUtils.TiePaint);
				}
			}
		}
		if (ties != null) {
			if (ties[0] != null) {
				Score.DrawedTieLine.add(ties[0]);
				ties[0].drawScoreView(canvas, true, ImageUtils.TiePaint);
			}
			if (ties[1] != null && !Score.DrawedTieLine.contains(ties[1])) {
				ties[1].drawScoreView(canvas, false, ImageUtils.TiePaint);
			}
		}
	}

	/**
	 * Does not consult Score.DrawedTieLine, so every tie and slur is drawn from both of its notes,
	 * once with the start flag and once without.
	 */
	void drawTieLineImage(Canvas canvas, int[] lineDispatch) {
		if (slurs != null) {
			java.util.Iterator<TieLine> iterator = slurs.iterator();
			while (iterator.hasNext()) {
				TieLine element = iterator.next();
				if (element.notes[0] == this) {
					element.drawImage(canvas, true, ImageUtils.TiePaint, lineDispatch);
				} else {
					element.drawImage(canvas, false, ImageUtils.TiePaint, lineDispatch);
				}
			}
		}
		if (ties != null) {
			if (ties[0] != null) {
				ties[0].drawImage(canvas, true, ImageUtils.TiePaint, lineDispatch);
			}
			if (ties[1] != null) {
				ties[1].drawImage(canvas, false, ImageUtils.TiePaint, lineDispatch);
			}
		}
	}

	/**
	 * Draws ledger lines before the head bitmap so the head is painted over them. Both are shifted
	 * by the same alignment amount.
	 */
	void drawHead(Canvas canvas, float offset, Paint bitmappaint, Paint stempaint, Paint linepaint) {
		if (isalignX) {
			if (addline_onestaff != null) {
				for (float[] temp : addline_onestaff)
					canvas.drawLine(temp[0] + offset, temp[2], temp[1] + offset, temp[2], linepaint);
			}
			canvas.drawBitmap(image_onestaff, x_onestaff + offset, y_onestaff, bitmappaint);
		} else {
			// Example: with a head width of 20 and isalignX false, a stem-up head is drawn at x+20
			// and a stem-down head at x-20.
			if (stem_toward == STEM_TOWARD_UP) {
				if (addline_onestaff != null) {
					for (float[] temp : addline_onestaff) {
						canvas.drawLine(temp[0] + offset + ImageUtils.NoteHead_Width_Onestaff, temp[2], temp[1] + offset + ImageUtils.NoteHead_Width_Onestaff, temp[2], linepaint);
					}
				}
				canvas.drawBitmap(image_onestaff, x_onestaff + offset + ImageUtils.NoteHead_Width_Onestaff, y_onestaff, bitmappaint);
			} else {
				if (addline_onestaff != null) {
					for (float[] temp : addline_onestaff) {
						canvas.drawLine(temp[0] + offset - ImageUtils.NoteHead_Width_Onestaff, temp[2], temp[1] + offset - ImageUtils.NoteHead_Width_Onestaff, temp[2], linepaint);
					}
				}
				canvas.drawBitmap(image_onestaff, x_onestaff + offset - ImageUtils.NoteHead_Width_Onestaff, y_onestaff, bitmappaint);
			}
		}

		// Dots run before the accidental because drawDots refreshes measure.iswidefornote, which
		// drawShapFlat then reads.
		drawDots(canvas, offset, bitmappaint);
			
		drawShapFlat(canvas, offset, bitmappaint);
		
		drawOrn(canvas, offset, bitmappaint, stempaint, linepaint);
	}

	/**
	 * Score-view version of drawHead, using addline_scoreview and the score-view head width.
	 */
	void drawHeadScoreView(Canvas canvas, float offset, Paint bitmappaint, Paint stempaint, Paint linepaint) {
		if (isalignX) {
			if (addline_scoreview != null) {
				for (float[] temp : addline_scoreview)
					canvas.drawLine(temp[0] + offset, temp[2], temp[1] + offset, temp[2], linepaint);
			}
			canvas.drawBitmap(image_scoreview, x_scoreview + offset, y_scoreview, bitmappaint);
		} else {
			if (stem_toward == STEM_TOWARD_UP) {
				if (addline_scoreview != null) {
					for (float[] temp : addline_scoreview) {
						canvas.drawLine(temp[0] + offset + ImageUtils.NoteHead_Width_ScoreView, temp[2], temp[1] + offset + ImageUtils.NoteHead_Width_ScoreView, temp[2], linepaint);
					}
				}

				canvas.drawBitmap(image_scoreview, x_scoreview + offset + ImageUtils.NoteHead_Width_ScoreView, y_scoreview, bitmappaint);
			} else {
				if (addline_scoreview != null) {
					for (float[] temp : addline_scoreview) {
						canvas.drawLine(temp[0] + offset - ImageUtils.NoteHead_Width_ScoreView, temp[2], temp[1] + offset - ImageUtils.NoteHead_Width_ScoreView, temp[2], linepaint);
					}
				}

				canvas.drawBitmap(image_scoreview, x_scoreview + offset - ImageUtils.NoteHead_Width_ScoreView, y_scoreview, bitmappaint);
			}
		}

		drawDotsScoreView(canvas, offset, bitmappaint);
		
		drawShapFlatScoreView(canvas, offset, bitmappaint);
		
		drawOrnScoreView(canvas, offset, bitmappaint, stempaint, linepaint);
	}

	/**
	 * The up stem hangs on the right edge of the head (x + head width − 1) from a third of a line
	 * gap below the head's y to the higher stem end of this note and chordrear. The down stem sits
	 * at x+1, starting two thirds of a gap below the head of this note or of chordrear.
	 */
	void drawStem(Canvas canvas, float offset, Paint stempaint) {
		if (chordcount < 0)
			return;
		if (stem_toward == STEM_TOWARD_UP) {
			// Example: with blankbtwline 30 and y 100, the up stem starts at y 110.
			canvas.drawLine(x_onestaff + ImageUtils.NoteHead_Width_Onestaff - 1 + offset, y_onestaff + measure.score.blankbtwline_onestaff / 3, x_onestaff + ImageUtils.NoteHead_Width_Onestaff - 1 + offset,
					(chordrear == null) ? stem_pos : (stem_pos <= chordrear.stem_pos ? stem_pos : chordrear.stem_pos), stempaint);
		} else {
			// Non-zero chordcount means another chord note's head is the stem's starting point.
			if (chordcount == 0) {
				canvas.drawLine(x_onestaff + 1 + offset, y_onestaff + measure.score.blankbtwline_onestaff * 2 / 3, x_onestaff + 1 + offset, stem_pos, stempaint);
			} else {
				canvas.drawLine(x_onestaff + 1 + offset, chordrear.y_onestaff + measure.score.blankbtwline_onestaff * 2 / 3, x_onestaff + 1 + offset, stem_pos, stempaint);
			}
		}
	}

	/**
	 * Same stem geometry as drawStem in score-view units, placed at x + head width or at x,
	 * without the one-pixel inset.
	 */
	void drawStemScoreView(Canvas canvas, float offset, Paint stempaint) {
		if (chordcount < 0)
			return;
		if (stem_toward == STEM_TOWARD_UP) {
			canvas.drawLine(x_scoreview + ImageUtils.NoteHead_Width_ScoreView + offset, y_scoreview + measure.score.blankbtwline_scoreview / 3, x_scoreview + ImageUtils.NoteHead_Width_ScoreView + offset,
					(chordrear == null) ? stem_pos_scoreview : (stem_pos_scoreview <= chordrear.stem_pos_scoreview ? stem_pos_scoreview : chordrear.stem_pos_scoreview), stempaint);
		} else {
			if (chordcount == 0) {
				canvas.drawLine(x_scoreview + offset, y_scoreview + measure.score.blankbtwline_scoreview * 2 / 3, x_scoreview + offset, stem_pos_scoreview, stempaint);
			} else {
				canvas.drawLine(x_scoreview + offset, chordrear.y_scoreview + measure.score.blankbtwline_scoreview * 2 / 3, x_scoreview + offset, stem_pos_scoreview, stempaint);
			}
		}
	}

	/**
	 * The up-stem tail hangs down from the stem top, taken from chordrear when there is one. The
	 * inverted tail is raised by notetailheight so that its bottom touches the down stem's end.
	 */
	void drawTails(Canvas canvas, float offset, Paint bitmappaint) {
		if (chordcount < 0 || isbeamjoined)
			return;
		if (stem_toward == STEM_TOWARD_UP) {
			canvas.drawBitmap(tail_onestaff, x_onestaff + ImageUtils.NoteHead_Width_Onestaff - 1 + offset, (chordrear == null) ? stem_pos : chordrear.stem_pos, bitmappaint);
		} else {
			canvas.drawBitmap(tail_invert_onestaff, x_onestaff + 1 + offset, stem_pos - notetailheight, bitmappaint);
		}
	}

	/**
	 * drawTails with the just-added tail bitmaps and the same one-staff coordinates.
	 */
	void drawTailsJustAdd(Canvas canvas, float offset, Paint bitmappaint) {
		if (chordcount < 0 || isbeamjoined)
			return;
		if (stem_toward == STEM_TOWARD_UP) {
			canvas.drawBitmap(tail_justadd, x_onestaff + ImageUtils.NoteHead_Width_Onestaff - 1 + offset, (chordrear == null) ? stem_pos : chordrear.stem_pos, bitmappaint);
		} else {
			canvas.drawBitmap(tail_invert_justadd, x_onestaff + 1 + offset, stem_pos - notetailheight, bitmappaint);
		}
	}

	/**
	 * drawTails in score-view coordinates with no one-pixel inset.
	 */
	void drawTailsScoreView(Canvas canvas, float offset, Paint bitmappaint) {
		if (chordcount < 0 || isbeamjoined)
			return;
		if (stem_toward == STEM_TOWARD_UP) {

			canvas.drawBitmap(tail_scoreview, x_scoreview + ImageUtils.NoteHead_Width_ScoreView + offset, (chordrear == null) ? stem_pos_scoreview : chordrear.stem_pos_scoreview, bitmappaint);
		} else {

			canvas.drawBitmap(tail_invert_scoreview, x_scoreview + offset, stem_pos_scoreview - notetailheight_scoreview, bitmappaint);
		}
	}
	
	/**
	 * Dots sit 1.5 head widths right of x minus the dot radius, plus one more head width when the
	 * measure is wide and the stem is up. Example: head width 20 and radius 3 give x+27, or x+47
	 * when wide.
	 */
	void drawDots(Canvas canvas, float offset, Paint bitmappaint) {
		// Notes with chordcount >= 0 write their wide flag into the shared measure field. Notes
		// with negative chordcount read whatever value was written last.
		if(chordcount >= 0){
			measure.iswidefornote = iswide;
		}
		float wideoffsetx = 0;
		if (measure.iswidefornote && stem_toward == Note.STEM_TOWARD_UP) {
			wideoffsetx = ImageUtils.NoteHead_Width_Onestaff;
		}
		if (dot == 1) {
			// An even pitch lifts the dot by its radius above y. An odd pitch drops it a third of
			// a line gap below y.
			if (pitch % 2 == 0) {
				canvas.drawBitmap(ImageUtils.Dot_Onestaff, x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.5f - ImageUtils.Dot_Radius_Onestaff + offset + wideoffsetx, y_onestaff
						- ImageUtils.Dot_Radius_Onestaff, bitmappaint);
			} else {
				canvas.drawBitmap(ImageUtils.Dot_Onestaff, x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.5f - ImageUtils.Dot_Radius_Onestaff + offset + wideoffsetx, y_onestaff
						+ measure.score.blankbtwline_onestaff / 3, bitmappaint);
			}
		} else if (dot == 2) {
			if (pitch % 2 == 0) {
				canvas.drawBitmap(ImageUtils.Dot2_Onestaff, x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.5f - ImageUtils.Dot_Radius_Onestaff + offset + wideoffsetx, y_onestaff
						- ImageUtils.Dot_Radius_Onestaff, bitmappaint);
			} else {
				canvas.drawBitmap(ImageUtils.Dot2_Onestaff, x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.5f - ImageUtils.Dot_Radius_Onestaff + offset + wideoffsetx, y_onestaff
						+ measure.score.blankbtwline_onestaff / 3, bitmappaint);
			}
		}
	}
	
	/**
	 * drawDots with the just-added dot bitmaps. It also refreshes measure.iswidefornote.
	 */
	void drawDotsJustAdd(Canvas canvas, float offset, Paint bitmappaint) {
		if(chordcount >= 0){
			measure.iswidefornote = iswide;
		}
		float wideoffsetx = 0;
		if (measure.iswidefornote && stem_toward == Note.STEM_TOWARD_UP) {
			wideoffsetx = ImageUtils.NoteHead_Width_Onestaff;
		}
		if (dot == 1) {
			if (pitch % 2 == 0) {
				canvas.drawBitmap(ImageUtils.Dot_JustAdd, x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.5f - ImageUtils.Dot_Radius_Onestaff + offset + wideoffsetx, y_onestaff
						- ImageUtils.Dot_Radius_Onestaff, bitmappaint);
			} else {
				canvas.drawBitmap(ImageUtils.Dot_JustAdd, x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.5f - ImageUtils.Dot_Radius_Onestaff + offset + wideoffsetx, y_onestaff
						+ measure.score.blankbtwline_onestaff / 3, bitmappaint);
			}
		} else if (dot == 2) {
			if (pitch % 2 == 0) {
				canvas.drawBitmap(ImageUtils.Dot2_JustAdd, x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.5f - ImageUtils.Dot_Radius_Onestaff + offset + wideoffsetx, y_onestaff
						- ImageUtils.Dot_Radius_Onestaff, bitmappaint);
			} else {
				canvas.drawBitmap(ImageUtils.Dot2_JustAdd, x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.5f - ImageUtils.Dot_Radius_Onestaff + offset + wideoffsetx, y_onestaff
						+ measure.score.blankbtwline_onestaff / 3, bitmappaint);
			}
		}
	}

	/**
	 * drawDots in score-view units. It writes the same measure flag as the one-staff version.
	 */
	void drawDotsScoreView(Canvas canvas, float offset, Paint bitmappaint) {
		if(chordcount >= 0){
			measure.iswidefornote = iswide;
		}
		float wideoffsetx = 0;
		if (measure.iswidefornote && stem_toward == Note.STEM_TOWARD_UP) {
			wideoffsetx = ImageUtils.NoteHead_Width_ScoreView;
		}
		if (dot == 1) {
			if (pitch % 2 == 0) {
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, x_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.5f - ImageUtils.Dot_Radius_ScoreView + offset + wideoffsetx, y_scoreview
						- ImageUtils.Dot_Radius_ScoreView, bitmappaint);
			} else {
				canvas.drawBitmap(ImageUtils.Dot_ScoreView, x_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.5f - ImageUtils.Dot_Radius_ScoreView + offset + wideoffsetx, y_scoreview
						+ measure.score.blankbtwline_scoreview / 3, bitmappaint);
			}
		} else if (dot == 2) {
			if (pitch % 2 == 0) {
				canvas.drawBitmap(ImageUtils.Dot2_ScoreView, x_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.5f - ImageUtils.Dot_Radius_ScoreView + offset + wideoffsetx, y_scoreview
						- ImageUtils.Dot_Radius_ScoreView, bitmappaint);
			} else {
				canvas.drawBitmap(ImageUtils.Dot2_ScoreView, x_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.5f - ImageUtils.Dot_Radius_ScoreView + offset + wideoffsetx, y_scoreview
						+ measure.score.blankbtwline_scoreview / 3, bitmappaint);
			}
		}
	}
	
	/**
	 * Each accidental's right edge ends 0.2 head widths left of x, or 1.2 head widths when the
	 * measure is wide and the stem points down. Example: head width 20 and sharp width 12 put the
	 * sharp at x-16, or at x-36 when shifted.
	 */
	void drawShapFlat(Canvas canvas, float offset, Paint bitmappaint) {
		// Reads measure.iswidefornote as it was last set by the dots drawing, which runs first in
		// drawHead.
		int wideShift = (measure.iswidefornote && stem_toward == STEM_TOWARD_DOWN) ? 1 : 0;
		switch (accidental) {
		case ACCIDENTAL_SHARP:
			canvas.drawBitmap(ImageUtils.Sharp_Onestaff, x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (wideShift + (float) 0.2) - ImageUtils.Sharp_Width_Onestaff + offset, y_onestaff
					- measure.score.blankbtwline_onestaff, bitmappaint);
			break;
		case ACCIDENTAL_FLAT:
			// Flats and double flats are raised 1.1 line gaps, sharps and naturals one gap, and
			// double sharps not at all, to line each bitmap up with the head.
			canvas
					.drawBitmap(ImageUtils.Flat_Onestaff, x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (wideShift + (float) 0.2) - ImageUtils.Flat_Width_Onestaff + offset,
							y_onestaff - measure.score.blankbtwline_onestaff * (float) 1.1, bitmappaint);
			break;
		case ACCIDENTAL_NATURAL:
			canvas.drawBitmap(ImageUtils.Natural_Onestaff, x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (wideShift + (float) 0.2) - ImageUtils.Natural_Width_Onestaff + offset, y_onestaff
					- measure.score.blankbtwline_onestaff, bitmappaint);
			break;
		case ACCIDENTAL_DOUBLESHARP:
			canvas.drawBitmap(ImageUtils.DoubleSharp_Onestaff, x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (wideShift + (float) 0.2) - ImageUtils.DoubleSharp_Width_Onestaff + offset,
					y_onestaff, bitmappaint);
			break;
		case ACCIDENTAL_FLATFLAT:
			canvas.drawBitmap(ImageUtils.DoubleFlat_Onestaff, x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (wideShift + (float) 0.2) - ImageUtils.DoubleFlat_Width_Onestaff + offset, y_onestaff
					- measure.score.blankbtwline_onestaff * (float) 1.1, bitmappaint);
			break;
		}
	}
	
	/**
	 * drawShapFlat with the just-added bitmaps at one-staff positions.
	 */
	void drawShapFlatJustAdd(Canvas canvas, float offset, Paint bitmappaint) {
		int wideShift = (measure.iswidefornote && stem_toward == STEM_TOWARD_DOWN) ? 1 : 0;
		switch (accidental) {
		case ACCIDENTAL_SHARP:
			canvas.drawBitmap(ImageUtils.Sharp_JustAdd, x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (wideShift + (float) 0.2) - ImageUtils.Sharp_Width_Onestaff + offset, y_onestaff
					- measure.score.blankbtwline_onestaff, bitmappaint);
			break;
		case ACCIDENTAL_FLAT:
			canvas
					.drawBitmap(ImageUtils.Flat_JustAdd, x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (wideShift + (float) 0.2) - ImageUtils.Flat_Width_Onestaff + offset,
							y_onestaff - measure.score.blankbtwline_onestaff * (float) 1.1, bitmappaint);
			break;
		case ACCIDENTAL_NATURAL:
			canvas.drawBitmap(ImageUtils.Natural_JustAdd, x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (wideShift + (float) 0.2) - ImageUtils.Natural_Width_Onestaff + offset, y_onestaff
					- measure.score.blankbtwline_onestaff, bitmappaint);
			break;
		case ACCIDENTAL_DOUBLESHARP:
			canvas.drawBitmap(ImageUtils.DoubleSharp_JustAdd, x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (wideShift + (float) 0.2) - ImageUtils.DoubleSharp_Width_Onestaff + offset,
					y_onestaff, bitmappaint);
			break;
		case ACCIDENTAL_FLATFLAT:
			canvas.drawBitmap(ImageUtils.DoubleFlat_JustAdd, x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (wideShift + (float) 0.2) - ImageUtils.DoubleFlat_Width_Onestaff + offset, y_onestaff
					- measure.score.blankbtwline_onestaff * (float) 1.1, bitmappaint);
			break;
		}
	}

	/**
	 * drawShapFlat in score-view coordinates and widths.
	 */
	void drawShapFlatScoreView(Canvas canvas, float offset, Paint bitmappaint) {
		int wideShift = (measure.iswidefornote && stem_toward == STEM_TOWARD_DOWN) ? 1 : 0;
		switch (accidental) {
		case ACCIDENTAL_SHARP:
			canvas.drawBitmap(ImageUtils.Sharp_ScoreView, x_scoreview - ImageUtils.NoteHead_Width_ScoreView * (wideShift + (float) 0.2) - ImageUtils.Sharp_Width_ScoreView + offset, y_scoreview
					- measure.score.blankbtwline_scoreview, bitmappaint);
			break;
		case ACCIDENTAL_FLAT:
			canvas.drawBitmap(ImageUtils.Flat_ScoreView, x_scoreview - ImageUtils.NoteHead_Width_ScoreView * (wideShift + (float) 0.2) - ImageUtils.Flat_Width_ScoreView + offset,
					y_scoreview - measure.score.blankbtwline_scoreview * (float) 1.1, bitmappaint);
			break;
		case ACCIDENTAL_NATURAL:
			canvas.drawBitmap(ImageUtils.Natural_ScoreView, x_scoreview - ImageUtils.NoteHead_Width_ScoreView * (wideShift + (float) 0.2) - ImageUtils.Natural_Width_ScoreView + offset, y_scoreview
					- measure.score.blankbtwline_scoreview, bitmappaint);
			break;
		case ACCIDENTAL_DOUBLESHARP:
			canvas.drawBitmap(ImageUtils.DoubleSharp_ScoreView, x_scoreview - ImageUtils.NoteHead_Width_ScoreView * (wideShift + (float) 0.2) - ImageUtils.DoubleSharp_Width_ScoreView + offset,
					y_scoreview, bitmappaint);
			break;
		case ACCIDENTAL_FLATFLAT:
			canvas.drawBitmap(ImageUtils.DoubleFlat_ScoreView, x_scoreview - ImageUtils.NoteHead_Width_ScoreView * (wideShift + (float) 0.2) - ImageUtils.DoubleFlat_Width_ScoreView + offset,
					y_scoreview - measure.score.blankbtwline_scoreview * (float) 1.1, bitmappaint);
			break;
		}
	}
	
	/**
	 * Only one ornament kind is drawn: an accent wins over a fermata, and a fermata wins over
	 * grace notes. Grace x positions are rewritten here on every draw, using the same formulas as
	 * setOrnX.
	 */
	void drawOrn(Canvas canvas, float offset, Paint bitmappaint, Paint stempaint, Paint linepaint){
		// Accent and fermata are centred on the head horizontally: x + head width/2 − symbol
		// width/2.
		if(isAccent){
			canvas.drawBitmap(ImageUtils.Accent_Onestaff, x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - ImageUtils.Accent_Width_Onestaff/2 + offset, orn_y_onestaff, bitmappaint);
		}else if(isFermata){
			canvas.drawBitmap(ImageUtils.Fermata_Onestaff, x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - ImageUtils.Fermata_Width_Onestaff/2 + offset, orn_y_onestaff, bitmappaint);
		}else if(hasGrace != GRACE_NONE){
			if(hasGrace == GRACE_LEFT){
				// Left grace notes: the nearest one (grace[1]) goes one head width left of x, or
				// two when wide with the stem down. The farther one goes one more head width left.
				// Both move a further double-sharp width when the chord has an accidental.
				grace[1].x_onestaff = x_onestaff - (iswide && stem_toward == STEM_TOWARD_DOWN ? ImageUtils.NoteHead_Width_Onestaff*2 : ImageUtils.NoteHead_Width_Onestaff) - (hasSharpOrFlatInChords ? ImageUtils.DoubleSharp_Width_Onestaff : 0);
				grace[1].drawOneStaff(canvas, offset, bitmappaint, stempaint, linepaint);
				if(grace[0] != null){
					grace[0].x_onestaff = x_onestaff - (iswide && stem_toward == STEM_TOWARD_DOWN ? ImageUtils.NoteHead_Width_Onestaff*3 : ImageUtils.NoteHead_Width_Onestaff * 2) - (hasSharpOrFlatInChords ? ImageUtils.DoubleSharp_Width_Onestaff : 0);
					grace[0].drawOneStaff(canvas, offset, bitmappaint, stempaint, linepaint);
				}
			}else{
				// Any hasGrace other than NONE and LEFT is treated as right. grace[0] starts 1.5
				// head widths right of x (2.5 when wide with the stem up), plus the single or
				// double dot width.
				grace[0].x_onestaff = x_onestaff + (iswide && stem_toward == STEM_TOWARD_UP ? ImageUtils.NoteHead_Width_Onestaff * 2.5f : ImageUtils.NoteHead_Width_Onestaff * 1.5f) + (dot == 0 ? 0 : dot == 1 ? ImageUtils.Dot_Width_Onestaff : ImageUtils.Dot2_Width_Onestaff);
				grace[0].drawOneStaff(canvas, offset, bitmappaint, stempaint, linepaint);
				if(grace[1] != null){
					grace[1].x_onestaff = x_onestaff + (iswide && stem_toward == STEM_TOWARD_UP ? ImageUtils.NoteHead_Width_Onestaff * 3.5f : ImageUtils.NoteHead_Width_Onestaff * 2.5f) + (dot == 0 ? 0 : dot == 1 ? ImageUtils.Dot_Width_Onestaff : ImageUtils.Dot2_Width_Onestaff);
					grace[1].drawOneStaff(canvas, offset, bitmappaint, stempaint, linepaint);
				}
			}
		}
	}
	
	/**
	 * drawOrn with just-added bitmaps. Grace notes are drawn with justAddWhat 0.
	 */
	void drawOrnJustAdd(Canvas canvas, float offset, Paint bitmappaint, Paint stempaint, Paint linepaint){
		if(isAccent){
			canvas.drawBitmap(ImageUtils.Accent_JustAdd, x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - ImageUtils.Accent_Width_Onestaff/2 + offset, orn_y_onestaff, bitmappaint);
		}else if(isFermata){
			canvas.drawBitmap(ImageUtils.Fermata_JustAdd, x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - ImageUtils.Fermata_Width_Onestaff/2 + offset, orn_y_onestaff, bitmappaint);
		}else if(hasGrace != GRACE_NONE){
			if(hasGrace == GRACE_LEFT){
				grace[1].x_onestaff = x_onestaff - (iswide && stem_toward == STEM_TOWARD_DOWN ? ImageUtils.NoteHead_Width_Onestaff*2 : ImageUtils.NoteHead_Width_Onestaff) - (hasSharpOrFlatInChords ? ImageUtils.DoubleSharp_Width_Onestaff : 0);
				grace[1].drawJustAdd(canvas, offset, bitmappaint, stempaint, linepaint, 0);
				if(grace[0] != null){
					grace[0].x_onestaff = x_onestaff - (iswide && stem_toward == STEM_TOWARD_DOWN ? ImageUtils.NoteHead_Width_Onestaff*3 : ImageUtils.NoteHead_Width_Onestaff * 2) - (hasSharpOrFlatInChords ? ImageUtils.DoubleSharp_Width_Onestaff : 0);
					grace[0].drawJustAdd(canvas, offset, bitmappaint, stempaint, linepaint,0);
				}
			}else{
				grace[0].x_onestaff = x_onestaff + (iswide && stem_toward == STEM_TOWARD_UP ? ImageUtils.NoteHead_Width_Onestaff * 2.5f : ImageUtils.NoteHead_Width_Onestaff * 1.5f) + (dot == 0 ? 0 : dot == 1 ? ImageUtils.Dot_Width_Onestaff : ImageUtils.Dot2_Width_Onestaff);
				grace[0].drawJustAdd(canvas, offset, bitmappaint, stempaint, linepaint,0);
				if(grace[1] != null){
					grace[1].x_onestaff = x_onestaff + (iswide && stem_toward == STEM_TOWARD_UP ? ImageUtils.NoteHead_Width_Onestaff * 3.5f : ImageUtils.NoteHead_Width_Onestaff * 2.5f) + (dot == 0 ? 0 : dot == 1 ? ImageUtils.Dot_Width_Onestaff : ImageUtils.Dot2_Width_Onestaff);
					grace[1].drawJustAdd(canvas, offset, bitmappaint, stempaint, linepaint,0);
				}
			}
		}
	}
	
	/**
	 * drawOrn in score-view coordinates, writing the grace notes' x_scoreview.
	 */
	void drawOrnScoreView(Canvas canvas, float offset, Paint bitmappaint, Paint stempaint, Paint linepaint){
		if(isAccent){
			canvas.drawBitmap(ImageUtils.Accent_ScoreView, x_scoreview + ImageUtils.NoteHead_Width_ScoreView/2 - ImageUtils.Accent_Width_ScoreView/2 + offset, orn_y_scoreview, bitmappaint);
		}else if(isFermata){
			canvas.drawBitmap(ImageUtils.Fermata_ScoreView, x_scoreview + ImageUtils.NoteHead_Width_ScoreView/2 - ImageUtils.Fermata_Width_ScoreView/2 + offset, orn_y_scoreview, bitmappaint);
		}else if(hasGrace != GRACE_NONE){
			if(hasGrace == GRACE_LEFT){
				grace[1].x_scoreview = x_scoreview - (iswide && stem_toward == STEM_TOWARD_DOWN ? ImageUtils.NoteHead_Width_ScoreView*2 : ImageUtils.NoteHead_Width_ScoreView) - (hasSharpOrFlatInChords ? ImageUtils.DoubleSharp_Width_ScoreView : 0);
				grace[1].drawScoreView(canvas, offset, bitmappaint, stempaint, linepaint);
				if(grace[0] != null){
					grace[0].x_scoreview = x_scoreview - (iswide && stem_toward == STEM_TOWARD_DOWN ? ImageUtils.NoteHead_Width_ScoreView*3 : ImageUtils.NoteHead_Width_ScoreView * 2) - (hasSharpOrFlatInChords ? ImageUtils.DoubleSharp_Width_ScoreView : 0);
					grace[0].drawScoreView(canvas, offset, bitmappaint, stempaint, linepaint);
				}
			}else{
				grace[0].x_scoreview = x_scoreview + (iswide && stem_toward == STEM_TOWARD_UP ? ImageUtils.NoteHead_Width_ScoreView * 2.5f : ImageUtils.NoteHead_Width_ScoreView * 1.5f) + (dot == 0 ? 0 : dot == 1 ? ImageUtils.Dot_Width_ScoreView : ImageUtils.Dot2_Width_ScoreView);
				grace[0].drawScoreView(canvas, offset, bitmappaint, stempaint, linepaint);
				if(grace[1] != null){
					grace[1].x_scoreview = x_scoreview + (iswide && stem_toward == STEM_TOWARD_UP ? ImageUtils.NoteHead_Width_ScoreView * 3.5f : ImageUtils.NoteHead_Width_ScoreView * 2.5f) + (dot == 0 ? 0 : dot == 1 ? ImageUtils.Dot_Width_ScoreView : ImageUtils.Dot2_Width_ScoreView);
					grace[1].drawScoreView(canvas, offset, bitmappaint, stempaint, linepaint);
				}
			}
		}
	}
	
	/**
	 * Places the grace notes in both views with the same offsets drawOrn uses, without drawing.
	 * Only the exact GRACE_LEFT and GRACE_RIGHT values move anything.
	 */
	@Override
	void setOrnX(){
		if(hasGrace == GRACE_LEFT){
			grace[1].x_onestaff = x_onestaff - (iswide && stem_toward == STEM_TOWARD_DOWN ? ImageUtils.NoteHead_Width_Onestaff*2 : ImageUtils.NoteHead_Width_Onestaff) - (hasSharpOrFlatInChords ? ImageUtils.DoubleSharp_Width_Onestaff : 0);
			grace[1].x_scoreview = x_scoreview - (iswide && stem_toward == STEM_TOWARD_DOWN ? ImageUtils.NoteHead_Width_ScoreView*2 : ImageUtils.NoteHead_Width_ScoreView) - (hasSharpOrFlatInChords ? ImageUtils.DoubleSharp_Width_ScoreView : 0);
			if(grace[0] != null){
				grace[0].x_onestaff = x_onestaff - (iswide && stem_toward == STEM_TOWARD_DOWN ? ImageUtils.NoteHead_Width_Onestaff*3 : ImageUtils.NoteHead_Width_Onestaff * 2) - (hasSharpOrFlatInChords ? ImageUtils.DoubleSharp_Width_Onestaff : 0);
				grace[0].x_scoreview = x_scoreview - (iswide && stem_toward == STEM_TOWARD_DOWN ? ImageUtils.NoteHead_Width_ScoreView*3 : ImageUtils.NoteHead_Width_ScoreView * 2) - (hasSharpOrFlatInChords ? ImageUtils.DoubleSharp_Width_ScoreView : 0);
			}
		}else if(hasGrace == GRACE_RIGHT){
			grace[0].x_onestaff = x_onestaff + (iswide && stem_toward == STEM_TOWARD_UP ? ImageUtils.NoteHead_Width_Onestaff * 2.5f : ImageUtils.NoteHead_Width_Onestaff * 1.5f) + (dot == 0 ? 0 : dot == 1 ? ImageUtils.Dot_Width_Onestaff : ImageUtils.Dot2_Width_Onestaff);
			grace[0].x_scoreview = x_scoreview + (iswide && stem_toward == STEM_TOWARD_UP ? ImageUtils.NoteHead_Width_ScoreView * 2.5f : ImageUtils.NoteHead_Width_ScoreView * 1.5f) + (dot == 0 ? 0 : dot == 1 ? ImageUtils.Dot_Width_ScoreView : ImageUtils.Dot2_Width_ScoreView);
			if(grace[1] != null){
				grace[1].x_onestaff = x_onestaff + (iswide && stem_toward == STEM_TOWARD_UP ? ImageUtils.NoteHead_Width_Onestaff * 3.5f : ImageUtils.NoteHead_Width_Onestaff * 2.5f) + (dot == 0 ? 0 : dot == 1 ? ImageUtils.Dot_Width_Onestaff : ImageUtils.Dot2_Width_Onestaff);
				grace[1].x_scoreview = x_scoreview + (iswide && stem_toward == STEM_TOWARD_UP ? ImageUtils.NoteHead_Width_ScoreView * 3.5f : ImageUtils.NoteHead_Width_ScoreView * 2.5f) + (dot == 0 ? 0 : dot == 1 ? ImageUtils.Dot_Width_ScoreView : ImageUtils.Dot2_Width_ScoreView);
			}
		}
	}

	@Override
	byte getChordCount() {
		return chordcount;
	}

	@Override
	void setChordCount(byte chordcount) {
		this.chordcount = chordcount;
	}

	/**
	 * Sets position and pitch, then stem direction and stem end, then step/octave. y_scoreview
	 * must be computed before setStemToward, because that method reads it.
	 */
	@Override
	void setY(float y) {
		y_onestaff = y;
		pitch = (byte) Math.round((y_onestaff + measure.score.halfblankbtwline_onestaff - measure.score.standardline_y_onestaff) / measure.score.halfblankbtwline_onestaff);
		// Score-view y is relative to the staff top: pitch 4 with a score-view half gap of 8 gives
		// 24.
		y_scoreview = (pitch - 1) * measure.score.halfblankbtwline_scoreview;
		// Pitch 4 or more asks for an up stem. setStemToward can still override this by voice.
		if (pitch >= 4)
			setStemToward(STEM_TOWARD_UP);
		else
			setStemToward(STEM_TOWARD_DOWN);
		setStepAndOctave();
	}

	/**
	 * Sets only position and pitch. Stem direction and step/octave are left as loaded.
	 */
	@Override
	void setYLoadFromFile(float y) {
		y_onestaff = y;
		pitch = (byte) Math.round((y_onestaff + measure.score.halfblankbtwline_onestaff - measure.score.standardline_y_onestaff) / measure.score.halfblankbtwline_onestaff);
		y_scoreview = (pitch - 1) * measure.score.halfblankbtwline_scoreview;
	}

	/**
	 * Voice 0 keeps the requested direction only when the next voice's list for this track is
	 * empty, otherwise it points up. Every other voice points down. The stem end is then three
	 * gaps above the head for an up stem, or four gaps below for a down stem.
	 */
	@Override
	void setStemToward(byte stemtoward) {
		if(this.voice == 0){
			if(measure.sv[this.track + 1].isEmpty()){
				this.stem_toward = stemtoward;
			}else{
				this.stem_toward = STEM_TOWARD_UP;
			}
		}else{
			this.stem_toward = STEM_TOWARD_DOWN;
		}
		
		if (stem_toward == STEM_TOWARD_UP) {
			stem_pos = y_onestaff - measure.score.blankbtwline_onestaff * 3;
			stem_pos_scoreview = y_scoreview - measure.score.blankbtwline_scoreview * 3;
			// A head seven or more gaps below the standard line clamps the up stem end to standard
			// line + 2 gaps. Example: standard 100, gap 20, y 260 gives stem_pos 140 instead of
			// 200.
			if (y_onestaff >= measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff * 7) {
				stem_pos = measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff * 2;
				stem_pos_scoreview = measure.score.blankbtwline_scoreview * 2;
			}
		} else if (stem_toward == STEM_TOWARD_DOWN) {
			stem_pos = y_onestaff + measure.score.blankbtwline_onestaff * 4;
			stem_pos_scoreview = y_scoreview + measure.score.blankbtwline_scoreview * 4;
			// A head four or more gaps above the standard line clamps the down stem end to the
			// same standard line + 2 gaps.
			if (y_onestaff <= measure.score.standardline_y_onestaff - measure.score.blankbtwline_onestaff * 4) {
				stem_pos = measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff * 2;
				stem_pos_scoreview = measure.score.blankbtwline_scoreview * 2;
			}
		}
		
		// Ornament height depends on stem end and direction, so it is recomputed last.
		setOrnPos();
	}

	/**
	 * Same voice override and stem-end rules as setStemToward. When the file gives no direction,
	 * voice 0 picks up for heads at or below the middle line and down for heads above it.
	 */
	@Override
	void setStemTowardLoadFromFile(byte stemtoward) {
		if(stemtoward == STEM_TOWARD_UNDEFINE){
			if(this.voice == 0){
				if(measure.sv[this.track + 1].isEmpty()){
					if(y_onestaff >= measure.score.middleline_y_onestaff)
						this.stem_toward = STEM_TOWARD_UP;
					else 
						this.stem_toward = STEM_TOWARD_DOWN;
				}else{
					this.stem_toward = STEM_TOWARD_UP;
				}
			}else{
				this.stem_toward = STEM_TOWARD_DOWN;
			}
		}else{
			if(this.voice == 0){
				if(measure.sv[this.track + 1].isEmpty()){
					this.stem_toward = stemtoward;
				}else{
					this.stem_toward = STEM_TOWARD_UP;
				}
			}else{
				this.stem_toward = STEM_TOWARD_DOWN;
			}
		}
		
		if (stem_toward == STEM_TOWARD_UP) {
			stem_pos = y_onestaff - measure.score.blankbtwline_onestaff * 3;
			stem_pos_scoreview = y_scoreview - measure.score.blankbtwline_scoreview * 3;
			if (y_onestaff >= measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff * 7) {
				stem_pos = measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff * 2;
				stem_pos_scoreview = measure.score.blankbtwline_scoreview * 2;
			}
		} else if (stem_toward == STEM_TOWARD_DOWN) {
			stem_pos = y_onestaff + measure.score.blankbtwline_onestaff * 4;
			stem_pos_scoreview = y_scoreview + measure.score.blankbtwline_scoreview * 4;
			if (y_onestaff <= measure.score.standardline_y_onestaff - measure.score.blankbtwline_onestaff * 4) {
				stem_pos = measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff * 2;
				stem_pos_scoreview = measure.score.blankbtwline_scoreview * 2;
			}
		}
		
		setOrnPos();
	}
	
	/**
	 * Direction here depends only on y, with no voice check: at or below standard line + 3 half
	 * gaps gives up. The stem end is computed before pitch is refreshed, and it uses the
	 * y_scoreview already stored.
	 */
	@Override
	void setYWhenChangingVoice(float y) {
		y_onestaff = y;
		if (y_onestaff >= measure.score.standardline_y_onestaff + measure.score.halfblankbtwline_onestaff * 3)
			setStemTowardWhenChangingVoice(STEM_TOWARD_UP);
		else
			setStemTowardWhenChangingVoice(STEM_TOWARD_DOWN);
		pitch = (byte) Math.round((y_onestaff + measure.score.halfblankbtwline_onestaff - measure.score.standardline_y_onestaff) / measure.score.halfblankbtwline_onestaff);
		setStepAndOctave();
	}
	
	/**
	 * Takes the given direction as is, ignoring voice and the second voice list, and then applies
	 * the usual stem-end clamps.
	 */
	@Override
	void setStemTowardWhenChangingVoice(byte stemtoward) {
		this.stem_toward = stemtoward;
		
		if (stem_toward == STEM_TOWARD_UP) {
			stem_pos = y_onestaff - measure.score.blankbtwline_onestaff * 3;
			stem_pos_scoreview = y_scoreview - measure.score.blankbtwline_scoreview * 3;
			if (y_onestaff >= measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff * 7) {
				stem_pos = measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff * 2;
				stem_pos_scoreview = measure.score.blankbtwline_scoreview * 2;
			}
		} else if (stem_toward == STEM_TOWARD_DOWN) {
			stem_pos = y_onestaff + measure.score.blankbtwline_onestaff * 4;
			stem_pos_scoreview = y_scoreview + measure.score.blankbtwline_scoreview * 4;
			if (y_onestaff <= measure.score.standardline_y_onestaff - measure.score.blankbtwline_onestaff * 4) {
				stem_pos = measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff * 2;
				stem_pos_scoreview = measure.score.blankbtwline_scoreview * 2;
			}
		}
		
		setOrnPos();
	}

	/**
	 * Ledger lines come from pitch/2, using Java's truncating division. Values of 5 or more add
	 * lines below the staff, and values of -1 or less add lines above it. Each line spans from
	 * half a head width left of x to 1.5 head widths right of it.
	 */
	@Override
	void setAddLine() {
		int temppitch = pitch / 2, i = 0, lower = -1;
		addline_onestaff = null;
		addline_scoreview = null;
		// Example: pitch 12 gives 6, so two lines at standard line + 6 gaps and + 5 gaps. Pitch 9
		// gives 4, so no lines.
		if (temppitch >= 5) {
			addline_onestaff = new float[(temppitch - 4)][3];
			addline_scoreview = new float[(temppitch - 4)][3];
			float startx = x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (float) 0.5;
			float endx = x_onestaff + ImageUtils.NoteHead_Width_Onestaff * (float) 1.5;
			float startxscoreview = x_scoreview - ImageUtils.NoteHead_Width_ScoreView * (float) 0.5;
			float endxscoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView * (float) 1.5;
			while (temppitch > 4) {
				addline_onestaff[i][0] = startx;
				addline_onestaff[i][1] = endx;
				addline_onestaff[i][2] = measure.score.standardline_y_onestaff + temppitch * measure.score.blankbtwline_onestaff;

				addline_scoreview[i][0] = startxscoreview;
				addline_scoreview[i][1] = endxscoreview;
				// Score-view ledger y is measured from the staff top, so the standard-line offset
				// is left out.
				addline_scoreview[i][2] = temppitch * measure.score.blankbtwline_scoreview;

				temppitch--;
				i++;
			}
		} else {
			// Example: pitch -5 gives -2, so two lines at -2 and -1 gaps. Pitch -1 truncates to 0
			// and gets no line.
			temppitch = pitch / 2;
			if (temppitch <= -1) {
				addline_onestaff = new float[Math.abs(temppitch)][3];
				addline_scoreview = new float[Math.abs(temppitch)][3];
				float startx = x_onestaff - ImageUtils.NoteHead_Width_Onestaff * (float) 0.5;
				float endx = x_onestaff + ImageUtils.NoteHead_Width_Onestaff * (float) 1.5;
				float startxscoreview = x_scoreview - ImageUtils.NoteHead_Width_ScoreView * (float) 0.5;
				float endxscoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView * (float) 1.5;
				while (temppitch < lower + 1) {
					addline_onestaff[i][0] = startx;
					addline_onestaff[i][1] = endx;
					addline_onestaff[i][2] = measure.score.standardline_y_onestaff + temppitch * measure.score.blankbtwline_onestaff;

					addline_scoreview[i][0] = startxscoreview;
					addline_scoreview[i][1] = endxscoreview;
					addline_scoreview[i][2] = temppitch * measure.score.blankbtwline_scoreview;

					temppitch++;
					i++;
				}
			}
		}
	}

	@Override
	byte getStemToward() {
		return stem_toward;
	}

	/**
	 * The up stem reports the higher end of this note and chordrear, matching what drawStem
	 * paints. The down stem reports its own end. An undefined direction returns 0.
	 */
	@Override
	float getStemPos() {
		return stem_toward == STEM_TOWARD_UP ? (chordrear == null ? stem_pos : (stem_pos <= chordrear.stem_pos ? stem_pos : chordrear.stem_pos)) : (stem_toward == STEM_TOWARD_DOWN ? stem_pos
				: (float) 0);
	}

	@Override
	float getStemPosScoreView() {
		return stem_toward == STEM_TOWARD_UP ? (chordrear == null ? stem_pos_scoreview : (stem_pos_scoreview <= chordrear.stem_pos_scoreview ? stem_pos_scoreview : chordrear.stem_pos_scoreview))
				: (stem_toward == STEM_TOWARD_DOWN ? stem_pos_scoreview : (float) 0);
	}

	/**
	 * Only the one-staff stem end triggers setOrnPos. setStemPosScoreView does not, so set the
	 * score-view end first when changing both.
	 */
	@Override
	void setStemPos(float pos) {
		stem_pos = pos;
		setOrnPos();
	}

	@Override
	void setStemPosScoreView(float pos) {
		stem_pos_scoreview = pos;
	}

	@Override
	void setAlignX(boolean alignx) {
		isalignX = alignx;
	}

	@Override
	boolean getAlignX() {
		return isalignX;
	}

	@Override
	void setIsWide(boolean iswide) {
		this.iswide = iswide;

	}

	@Override
	boolean getIsWide() {
		return iswide;
	}

	@Override
	byte[] getBeamType() {
		return beamtype;
	}

	@Override
	byte getBeamNumber() {
		return beamnumber;
	}

	@Override
	Note getChordRear() {
		return chordrear;
	}

	@Override
	void setChordRear(BaseNote note) {
		// Accepts a BaseNote but casts it to Note, so passing another subclass throws
		// ClassCastException.
		chordrear = (Note) note;

	}

	@Override
	void setIsBeamJoined(boolean isbeamjoined) {
		this.isbeamjoined = isbeamjoined;
	}

	@Override
	byte getDot() {
		return dot;
	}

	/**
	 * Changes the dot count and adjusts beat so that undotted × 1.5 or × 1.75 holds. A note in a
	 * chord with chordcount >= 0 commits only if the measure's beat total stays within beatmax;
	 * otherwise beat is rolled back and dot is kept.
	 */
	@Override
	void setDot(byte dot) {
		// Rejects double dots on type 5 and 6, any dot on type 6, and any note in a tuplet,
		// leaving both dot and beat unchanged.
		if (!((notetype >= 5 && dot == 2) || (notetype == 6 && dot > 0) || tuplet != null)) {
			float lastbeat = beat;
			if (dot == 1) {
				if (this.dot == 0) {
					// Example: a quarter note at beat 1 gets dot 1, so beat becomes 1.5 and the
					// measure total grows by 0.5.
					beat *= 1.5;
				} else if (this.dot == 2) {
					// Changing straight between one and two dots starts from getOriginalBeat, so
					// the factors do not stack.
					beat = getOriginalBeat() * 1.5f;
				}
			} else if (dot == 2) {
				if (this.dot == 0) {
					beat *= 1.75;
				} else if (this.dot == 1) {
					beat = getOriginalBeat() * 1.75f;
				}
			} else if (dot == 0) {
				beat = getOriginalBeat();
			}
			if (chordcount >= 0) {
				// The total is read from the slot of the score's current track, not of this note's
				// track.
				if (measure.beatsum[measure.score.track] + beat - lastbeat <= measure.score.beatmax) {
					measure.beatsum[measure.score.track] += (beat - lastbeat);
					this.dot = dot;
				} else
					beat = lastbeat;
			}else {
				// Notes with negative chordcount skip the capacity check and always take the new
				// dot.
				this.dot = dot;
			}
		}
	}
	
	/**
	 * Multiplies the current beat directly, with no capacity check and no regard for an existing
	 * dot. Dot 0 changes nothing.
	 */
	@Override
	void setDotInChord(byte dot) {
		if (dot == 1) {
			beat *= 1.5;
			this.dot = dot;
		} else if (dot == 2) {
			beat *= 1.75;
			this.dot = dot;
		}
	}

	/**
	 * Turns pitch into a diatonic step (0 to 6) and octave for the staff's clef. Pitch grows
	 * downward, so it is subtracted from a clef-specific base. A clef value other than 1, 2 or 4
	 * uses base 0.
	 */
	@Override
	void setStepAndOctave() {
		int temppitch = 0;
		// Two tracks share one staff, so the clef index is track >> 1.
		switch (measure.score.clef[track >> 1]) {
		case 1:
			temppitch = 10 - pitch;
			break;
		case 2:
			temppitch = -2 - pitch;
			break;
		case 4:
			temppitch = 4 - pitch;
			break;
		}
		// Java division and remainder truncate toward zero. The next two steps turn them into
		// floor behaviour for negative values.
		octave = (byte) (temppitch / 7 + 4);
		step = (byte) (temppitch % 7);
		if (step < 0)
			step += 7;
		// Example for clef 1: pitch 12 gives -2, so step -2 + 7 = 5 and octave 4 − 1 = 3. Pitch 4
		// gives 6, so step 6 and octave 4.
		if (temppitch < 0 && step != 0)
			octave--;
	}

	/**
	 * Inverse of setStepAndOctave. It rebuilds pitch from step and octave and then y from pitch.
	 * Example for clef 1: step 6, octave 4 gives 3 + 7 − 6 = 4, and y = standard line + 3 half
	 * gaps, which setYLoadFromFile turns back into pitch 4.
	 */
	@Override
	void calculateYLoadFromFile() {
		int temppitch = 0;
		// Indexed by the staff field here, while setStepAndOctave uses track >> 1.
		switch (measure.score.clef[staff]) {
		case 1:
			temppitch = 3 + (5 - octave) * 7 - step;
			break;
		case 2:
			temppitch = 5 + (3 - octave) * 7 - step;
			break;
		case 4:
			temppitch = 4 + (4 - octave) * 7 - step;
			break;
		}
		setYLoadFromFile(measure.score.standardline_y_onestaff + (temppitch - 1) * measure.score.halfblankbtwline_onestaff);
	}

	@Override
	byte getStep() {
		return step;
	}

	@Override
	byte getOctave() {
		return octave;
	}

	@Override
	byte getAccidental() {
		return accidental;
	}

	@Override
	void setAccidental(byte accidental) {
		this.accidental = accidental;
	}

	@Override
	byte getAlter() {
		return alter;
	}

	@Override
	void setAlter(byte alter) {
		this.alter = alter;
	}

	@Override
	boolean getIsAccent() {
		return isAccent;
	}

	@Override
	void setIsAccent(boolean isAccent) {
		this.isAccent = isAccent;
	}

	@Override
	boolean getIsFermata() {
		return isFermata;
	}

	@Override
	void setIsFermata(boolean isFermata) {
		this.isFermata = isFermata;
	}

	@Override
	boolean getChordsHasSharpOrFlat() {
		return hasSharpOrFlatInChords;
	}

	@Override
	void setChordsHasSharpOrFlat(boolean hassharporflat) {
		this.hasSharpOrFlatInChords = hassharporflat;
	}
	
	/**
	 * Takes every listed field from ornnote by plain assignment, so arrays, lists, bitmaps and the
	 * tuplet are shared with ornnote, not duplicated. Then every tie, slur and tuplet that named
	 * ornnote is repointed to this.
	 */
	void copyFromNote(OrnNote ornnote){
		measure = ornnote.measure;
		image_onestaff = ornnote.image_onestaff;
		image_justadd = ornnote.image_justadd;
		image_scoreview = ornnote.image_scoreview;
		notetype = ornnote.notetype;
		pitch = ornnote.pitch;
		x_onestaff = ornnote.x_onestaff;
		y_onestaff = ornnote.y_onestaff;
		x_scoreview = ornnote.x_scoreview;
		y_scoreview = ornnote.y_scoreview;
		slurs = ornnote.slurs;
		ties = ornnote.ties;
		tiedtype = ornnote.tiedtype;
		hasSharpOrFlatInChords = ornnote.hasSharpOrFlatInChords;
		track = ornnote.track;
		voice = ornnote.voice;
		staff = ornnote.staff;
		startbeat = ornnote.startbeat;
		beat = ornnote.beat;
		rear_offset = ornnote.rear_offset;
		rear_offset_scoreview = ornnote.rear_offset_scoreview;
		tail_onestaff = ornnote.tail_onestaff;
		tail_scoreview = ornnote.tail_scoreview;
		tail_invert_onestaff = ornnote.tail_invert_onestaff;
		tail_invert_scoreview = ornnote.tail_invert_scoreview;
		tail_justadd = ornnote.tail_justadd;
		tail_invert_justadd = ornnote.tail_invert_justadd;
		notetailheight = ornnote.notetailheight;
		notetailheight_scoreview = ornnote.notetailheight_scoreview;
		chordcount = ornnote.chordcount;
		chordrear = ornnote.chordrear;
		step = ornnote.step;
		octave = ornnote.octave;
		alter = ornnote.alter;
		accidental = ornnote.accidental;
		dot = ornnote.dot;
		beamnumber = ornnote.beamnumber;
		beamtype = ornnote.beamtype;
		isTuplet = ornnote.isTuplet;
		tuplet = ornnote.tuplet;
		isAccent = ornnote.isAccent;
		isFermata = ornnote.isFermata;
		orn_y_onestaff = ornnote.orn_y_onestaff;
		orn_y_scoreview = ornnote.orn_y_scoreview;
		stem_toward = ornnote.stem_toward;
		stem_pos = ornnote.stem_pos;
		stem_pos_scoreview = ornnote.stem_pos_scoreview;
		addline_onestaff = ornnote.addline_onestaff;
		addline_scoreview = ornnote.addline_scoreview;
		isalignX = ornnote.isalignX;
		iswide = ornnote.iswide;
		isbeamjoined = ornnote.isbeamjoined;
		
		if(ties != null){
			// Follows the slot layout: ties[0] starts here, so its start becomes this; ties[1]
			// ends here, so its end becomes this.
			if(ties[0] != null)ties[0].notes[0] = this;
			if(ties[1] != null)ties[1].notes[1] = this;
		}
		
		if(slurs != null){
			java.util.Iterator<TieLine> iterator = slurs.iterator();
			TieLine element;
			while(iterator.hasNext()){
				element = iterator.next();
				// A slur that does not start at ornnote is taken to end there.
				if(element.notes[0] == ornnote){
					element.notes[0] = this;
				}else{
					element.notes[1] = this;
				}
			}
		}
		
		if(tuplet != null){
			// ornnote must be in tuplet.notes. If it is missing, indexOf returns -1 and set throws
			// IndexOutOfBoundsException.
			tuplet.notes.set(tuplet.notes.indexOf(ornnote), this);
		}
	}
	
	/**
	 * Puts an accent or fermata half a line gap plus the symbol height above the stem end (stem
	 * up) or above the head (stem down, the chordrear head in a chord). The result is capped so
	 * the symbol is never lower than that distance above the standard line. With neither flag set,
	 * the old values are kept.
	 */
	@Override
	void setOrnPos(){
		if (isAccent) {
			if (stem_toward == Note.STEM_TOWARD_UP) {
				if (stem_pos > measure.score.standardline_y_onestaff) {
					orn_y_onestaff = measure.score.standardline_y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
					orn_y_scoreview = -measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
				} else {
					orn_y_onestaff = stem_pos - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
					orn_y_scoreview = stem_pos_scoreview - measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
				}
			} else {
				if (chordrear == null) {
					if (y_onestaff > measure.score.standardline_y_onestaff) {
						orn_y_onestaff = measure.score.standardline_y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
						orn_y_scoreview = -measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
					} else {
						orn_y_onestaff = y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
						orn_y_scoreview = y_scoreview - measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
					}
				} else {
					if (chordrear.y_onestaff > measure.score.standardline_y_onestaff) {
						orn_y_onestaff = measure.score.standardline_y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
						orn_y_scoreview = -measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
					} else {
						orn_y_onestaff = chordrear.y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
						orn_y_scoreview = chordrear.y_scoreview - measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
					}
				}
			}
		} else if (isFermata) {
			if (stem_toward == Note.STEM_TOWARD_UP) {
				if (stem_pos > measure.score.standardline_y_onestaff) {
					orn_y_onestaff = measure.score.standardline_y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
					orn_y_scoreview = -measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
				} else {
					orn_y_onestaff = stem_pos - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
					orn_y_scoreview = stem_pos_scoreview - measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
				}
			} else {
				if (chordrear == null) {
					if (y_onestaff > measure.score.standardline_y_onestaff) {
						orn_y_onestaff = measure.score.standardline_y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
						orn_y_scoreview = -measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
					} else {
						orn_y_onestaff = y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
						orn_y_scoreview = y_scoreview - measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
					}
				} else {
					if (chordrear.y_onestaff > measure.score.standardline_y_onestaff) {
						orn_y_onestaff = measure.score.standardline_y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
						orn_y_scoreview = -measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
					} else {
						orn_y_onestaff = chordrear.y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Accent_Height_Onestaff;
						orn_y_scoreview = chordrear.y_scoreview - measure.score.halfblankbtwline_scoreview - ImageUtils.Accent_Height_ScoreView;
					}
				}
			}
		}
	}

	@Override
	byte getHasGrace() {
		return hasGrace;
	}

	@Override
	GraceNote[] getGrace() {
		return grace;
	}

	/**
	 * Adds or clears a grace note. Adding on the same side keeps the two newest, pushing the older
	 * one outward and dropping any third. Switching side drops the other side's notes.
	 */
	@Override
	void setGrace(byte hasgrace, GraceNote gracenote) {
		if (hasgrace == GRACE_NONE) {
			grace = null;
			hasGrace = hasgrace;
		} else if (hasgrace == GRACE_LEFT) {
			if (hasGrace == GRACE_NONE) {
				grace = new GraceNote[2];
				grace[1] = gracenote;
				hasGrace = hasgrace;
			} else if (hasGrace == GRACE_LEFT) {
				// Example: adding g1 and then g2 on the left gives grace[1] = g2 beside the head
				// and grace[0] = g1 farther left.
				grace[0] = grace[1];
				grace[1] = gracenote;
			} else if (hasGrace == GRACE_RIGHT) {
				// When the side switches, the slot for the farther note is cleared so no note from
				// the old side is drawn.
				grace[0] = null;
				grace[1] = gracenote;
				hasGrace = hasgrace;
			}
		} else if (hasgrace == GRACE_RIGHT) {
			if (hasGrace == GRACE_NONE) {
				grace = new GraceNote[2];
				grace[0] = gracenote;
				hasGrace = hasgrace;
			} else if (hasGrace == GRACE_LEFT) {
				grace[0] = gracenote;
				grace[1] = null;
				hasGrace = hasgrace;
			} else if (hasGrace == GRACE_RIGHT) {
				// On the right the newest goes to index 0, next to the head, and the older moves
				// to index 1.
				grace[1] = grace[0];
				grace[0] = gracenote;
			}
		}
	}

	@Override
	boolean getIsBeamJoined() {
		return isbeamjoined;
	}

	@Override
	byte getIsTuplet() {
		return isTuplet;
	}

	@Override
	void setIsTuplet(byte istuplet) {
		this.isTuplet = istuplet;
	}

	@Override
	Tuplet getTuplet() {
		return tuplet;
	}

	@Override
	void setTuplet(byte istuplet, Tuplet tuplet) {
		this.isTuplet = istuplet;
		this.tuplet = tuplet;
	}

	@Override
	ArrayList<TieLine> getSlurs() {
		return slurs;
	}

	@Override
	void setSlurs(ArrayList<TieLine> slurs) {
		this.slurs = slurs;
	}

	@Override
	TieLine[] getTies() {
		return ties;
	}

	@Override
	void setTies(TieLine[] ties) {
		this.ties = ties;
	}
	
	/**
	 * Notes must be cloned in score order. A tie, slur or tuplet is cloned by its first note and
	 * parked in a static BackUp store until its later notes are cloned and claim it.
	 */
	@Override
	public Object clone() {
		// super.clone copies fields shallowly. The following blocks replace the shared members
		// that need their own copy.
		Note o = (Note) super.clone();
		if (beamtype != null) {
			o.beamtype = beamtype.clone();
		}
		if (grace != null) {
			// Grace notes are cloned one by one so that moving a copy's grace x does not move the
			// original's.
			o.grace = grace.clone();
			for(int i = 0; i < grace.length; ++i){
				if(grace[i] != null){
					o.grace[i] = (GraceNote) grace[i].clone();
				}
			}
		}

		// a tie line is cloned by its start note and kept in BackUp until its end note is cloned
		if (slurs != null) {
			// Starts an empty list. A slur whose end note is cloned before its start, or without
			// it, is simply missing from the copy.
			o.slurs = new ArrayList<TieLine>();
			java.util.Iterator<TieLine> iterator = slurs.iterator();
			while (iterator.hasNext()) {
				TieLine slur = iterator.next();
				if (slur != null) {
					if (slur.notes[0] == this) {
						TieLine tieline = (TieLine) slur.clone();
						tieline.notes[0] = o;
						BackUp.slurstemp.add(tieline);
						o.slurs.add(tieline);
					} else {
						// Looks for the parked clone whose end still points at this original,
						// attaches the copy to it, and removes it from the store, since both ends
						// are now set.
						java.util.Iterator<TieLine> iterator2 = BackUp.slurstemp.iterator();
						while (iterator2.hasNext()) {
							TieLine slurinbackuplist = iterator2.next();
							if (slurinbackuplist.notes[1] == this) {
								slurinbackuplist.notes[1] = o;
								o.slurs.add(slurinbackuplist);
								iterator2.remove();
							}
						}
					}
				}
			}
		}

		// Same start and end hand-off as for slurs, keeping each tie in its slot.
		if (ties != null) {
			o.ties = new TieLine[2];
			for (int i = 0; i < 2; ++i) {
				if (ties[i] != null) {
					if (ties[i].notes[0] == this) {
						TieLine tieline = (TieLine) ties[i].clone();
						tieline.notes[0] = o;
						BackUp.tiestemp.add(tieline);
						o.ties[i] = tieline;
					} else {
						java.util.Iterator<TieLine> iterator2 = BackUp.tiestemp.iterator();
						while (iterator2.hasNext()) {
							TieLine tieinbackuplist = iterator2.next();
							if (tieinbackuplist.notes[1] == this) {
								tieinbackuplist.notes[1] = o;
								o.ties[i] = tieinbackuplist;
								iterator2.remove();

							}
						}
					}
				}
			}
		}

		if (tuplet != null) {
			if (!tuplet.notes.isEmpty()) {
				if (tuplet.notes.get(0) == this) {
					o.tuplet = (Tuplet) tuplet.clone();
					// The first note's clone of the tuplet is parked so that the following notes
					// of the tuplet share it.
					BackUp.tuplettemp = o.tuplet;
				} else {
					// A later tuplet note takes the tuplet parked by the most recently cloned
					// first note. Cloning two tuplets interleaved would attach notes to the wrong
					// one.
					o.tuplet = BackUp.tuplettemp;
				}
				// Puts the copy into its own position in the tuplet's note list, using this note's
				// index in the original list.
				o.tuplet.notes.set(tuplet.notes.indexOf(this), o);
			}
		}
		
		if(this.addline_onestaff != null){
			// Clones the outer array of ledger rows.
			o.addline_onestaff = this.addline_onestaff.clone();
			for(float[] temp : o.addline_onestaff){
				if(temp != null){
					temp = temp.clone();
				}
			}
			
		}
		return o;
	}

}
