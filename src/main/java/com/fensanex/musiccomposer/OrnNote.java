/*
 * Models a note that carries one ornament mark, drawn with the note in a one-staff view, a score
 * view and a just-added preview. An OrnNote is built from an existing Note by copying its fields
 * and pointing the ties, slurs and tuplet that held the old note at the new object, so it can take
 * the old note's place. setOrnType picks the ornament bitmaps and sizes. setOrnX and setOrnPos
 * then place the ornament relative to the note head, the stem or the chord partner in both views.
 * They read the widths and heights that setOrnType stores, so setOrnType must run first, and the
 * draw methods paint the stored bitmaps at the stored positions.
 */
package com.fensanex.musiccomposer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Iterator;

/**
 * Each placement method writes the one-staff and score-view coordinates together, so the two views
 * stay in step for the same ornament.
 */
public class OrnNote extends Note
		implements Cloneable
{
	/**
	 * Ornament codes kept in orntype. The three switches below have no default branch, so any
	 * other value, including 0, leaves the previous images, sizes and positions as they were.
	 */
	public static final byte ORN_SHORTSTACCATO		= 1;
	public static final byte ORN_STACCATO 			= 2;
	public static final byte ORN_TREMOLO1 			= 3;
	public static final byte ORN_TREMOLO2 			= 4;
	public static final byte ORN_TRILL_MARK 		= 5;
	public static final byte ORN_MORDENT 			= 6;
	public static final byte ORN_INVERTED_MORDENT	= 7;
	public static final byte ORN_TURN 				= 8;
	public static final byte ORN_INVERTED_TURN	 	= 9;
	
	/**
	 * Current ornament code, one of the ORN_ constants.
	 */
	byte orntype;
	/**
	 * Ornament bitmaps for the one-staff view and the just-added preview. setOrnPos may swap them
	 * for inverted variants for the short staccato.
	 */
	Bitmap orn_image_onestaff;
	Bitmap orn_image_justadd;
	/**
	 * Top-left corner of the ornament in one-staff coordinates. At draw time the caller's offset
	 * is added to x only.
	 */
	float orn_pos_x_onestaff;
	float orn_pos_y_onestaff;
	Bitmap orn_image_scoreview;
	float orn_pos_x_scoreview;
	float orn_pos_y_scoreview;
	/**
	 * Ornament bitmap width and height per view, filled by setOrnType. The x placement halves the
	 * width to center the image, and the upward y placements subtract the height so the image ends
	 * above its reference.
	 */
	int w_onestaff;
	int h_onestaff;
	int w_scoreview;
	int h_scoreview;
	
	byte accidental_mark;
	
	/**
	 * Copies all note state before setOrnType runs, because setOrnType computes the first
	 * one-staff x from the copied x_onestaff; in the other order it would center on an unset
	 * position.
	 */
	OrnNote(Note _note, byte _type)
	{
		this.copyFromNote(_note);
		setOrnType(_type);
	}
	
	/**
	 * Resets the base note through Note.init, then reapplies the ornament images and sizes for the
	 * given code.
	 */
	void init(byte _type, byte _ornType) 
	{
		super.init(_type);
		setOrnType(_ornType);
	}
	
	/**
	 * Chooses bitmaps and sizes for both views. The tremolo cases set no x here, because their x
	 * depends on note type and stem direction, which setOrnX and setOrnPos handle. No case sets
	 * the score-view x; only setOrnX and the tremolo part of setOrnPos write it.
	 */
	@Override
	void setOrnType(byte _ornType) 
	{
		orntype = _ornType;
		
		switch (orntype)
		{
		case ORN_SHORTSTACCATO:
			orn_image_onestaff = ImageUtils.ShortStaccato_Onestaff;
			orn_image_justadd = ImageUtils.ShortStaccato_JustAdd;
			w_onestaff = ImageUtils.ShortStaccato_Width_Onestaff;
			h_onestaff = ImageUtils.ShortStaccato_Height_Onestaff;
			// Centers the ornament over the note head. With x_onestaff 100, head width 20 and
			// ornament width 8, x = 100 + 10 - 4 = 106. Integer division drops the half pixel for
			// odd widths.
			orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
			
			orn_image_scoreview = ImageUtils.ShortStaccato_ScoreView;
			w_scoreview = ImageUtils.ShortStaccato_Width_ScoreView;
			h_scoreview = ImageUtils.ShortStaccato_Height_ScoreView;
			break;
		
		case ORN_STACCATO:
			orn_image_onestaff = ImageUtils.Dot_Onestaff;
			orn_image_justadd = ImageUtils.Dot_JustAdd;
			// The dot image is a circle, so its width and height are both its diameter.
			w_onestaff = ImageUtils.Dot_Radius_Onestaff*2;
			h_onestaff = w_onestaff;
			orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
			
			orn_image_scoreview = ImageUtils.Dot_ScoreView;
			w_scoreview = ImageUtils.Dot_Radius_ScoreView*2;
			h_scoreview = w_scoreview;
			break;
		
		case ORN_TREMOLO1:
			orn_image_onestaff = ImageUtils.Tremolo1_Onestaff;
			orn_image_justadd = ImageUtils.Tremolo1_JustAdd;
			w_onestaff = ImageUtils.Tremolo1_Width_Onestaff;
			h_onestaff = ImageUtils.Tremolo1_Height_Onestaff;
			
			orn_image_scoreview = ImageUtils.Tremolo1_ScoreView;
			w_scoreview = ImageUtils.Tremolo1_Width_ScoreView;
			h_scoreview = ImageUtils.Tremolo1_Height_ScoreView;
			break;
			
		case ORN_TREMOLO2:
			orn_image_onestaff = ImageUtils.Tremolo2_Onestaff;
			orn_image_justadd = ImageUtils.Tremolo2_JustAdd;
			w_onestaff = ImageUtils.Tremolo2_Width_Onestaff;
			h_onestaff = ImageUtils.Tremolo2_Height_Onestaff;
			
			orn_image_scoreview = ImageUtils.Tremolo2_ScoreView;
			w_scoreview = ImageUtils.Tremolo2_Width_ScoreView;
			h_scoreview = ImageUtils.Tremolo2_Height_ScoreView;
			break;
			
		case ORN_TRILL_MARK:
			orn_image_onestaff = ImageUtils.Trill_Onestaff;
			orn_image_justadd = ImageUtils.Trill_JustAdd;
			w_onestaff = ImageUtils.Trill_Width_Onestaff;
			h_onestaff = ImageUtils.Trill_Height_Onestaff;
			orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
			
			orn_image_scoreview = ImageUtils.Trill_ScoreView;
			w_scoreview = ImageUtils.Trill_Width_ScoreView;
			h_scoreview = ImageUtils.Trill_Height_ScoreView;
			break;
			
		case ORN_MORDENT:
			orn_image_onestaff = ImageUtils.Mordent_Onestaff;
			orn_image_justadd = ImageUtils.Mordent_JustAdd;
			w_onestaff = ImageUtils.Mordent_Width_Onestaff;
			h_onestaff = ImageUtils.Mordent_Height_Onestaff;
			orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
			
			orn_image_scoreview = ImageUtils.Mordent_ScoreView;
			w_scoreview = ImageUtils.Mordent_Width_ScoreView;
			h_scoreview = ImageUtils.Mordent_Height_ScoreView;
			break;
			
		case ORN_INVERTED_MORDENT:
			orn_image_onestaff = ImageUtils.InvertedMordent_Onestaff;
			orn_image_justadd = ImageUtils.InvertedMordent_JustAdd;
			w_onestaff = ImageUtils.InvertedMordent_Width_Onestaff;
			h_onestaff = ImageUtils.InvertedMordent_Height_Onestaff;
			orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
			
			orn_image_scoreview = ImageUtils.InvertedMordent_ScoreView;
			w_scoreview = ImageUtils.InvertedMordent_Width_ScoreView;
			h_scoreview = ImageUtils.InvertedMordent_Height_ScoreView;
			break;
			
		case ORN_TURN:
			orn_image_onestaff = ImageUtils.Turn_Onestaff;
			orn_image_justadd = ImageUtils.Turn_JustAdd;
			w_onestaff = ImageUtils.Turn_Width_Onestaff;
			h_onestaff = ImageUtils.Turn_Height_Onestaff;
			orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
			
			orn_image_scoreview = ImageUtils.Turn_ScoreView;
			w_scoreview = ImageUtils.Turn_Width_ScoreView;
			h_scoreview = ImageUtils.Turn_Height_ScoreView;
			break;
			
		case ORN_INVERTED_TURN:
			orn_image_onestaff = ImageUtils.InvertedTurn_Onestaff;
			orn_image_justadd = ImageUtils.InvertedTurn_JustAdd;
			w_onestaff = ImageUtils.InvertedTurn_Width_Onestaff;
			h_onestaff = ImageUtils.InvertedTurn_Height_Onestaff;
			orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
			
			orn_image_scoreview = ImageUtils.InvertedTurn_ScoreView;
			w_scoreview = ImageUtils.InvertedTurn_Width_ScoreView;
			h_scoreview = ImageUtils.InvertedTurn_Height_ScoreView;
			break;
		}
	}

	/**
	 * Recomputes the ornament x in both views from the note's current x, using the widths from
	 * setOrnType.
	 */
	@Override
	void setOrnX() 
	{		
		switch (orntype)
		{
		case ORN_SHORTSTACCATO:
		case ORN_STACCATO:
			orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
			orn_pos_x_scoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView/2 - w_scoreview/2;
			break;
			
		case ORN_TREMOLO1:
			// For notetype above 1 the tremolo is centered on the head's right edge when
			// stem_toward is 1 and on its left edge otherwise. With x 100, head 20 and width 10
			// this gives 115 or 95. For notetype 1 or below it is centered on the head, giving
			// 105.
			if(notetype>1)
			{
				if(stem_toward == 1)
				{
					orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff - w_onestaff/2;
					orn_pos_x_scoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView - w_scoreview/2;
				}
				else
				{
					orn_pos_x_onestaff = x_onestaff - w_onestaff/2;
					orn_pos_x_scoreview = x_scoreview - w_scoreview/2;
				}
			}
			else
			{
				orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
				orn_pos_x_scoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView/2 - w_scoreview/2;
			}
			break;
			
		case ORN_TREMOLO2:
			if(notetype>1)
			{
				if(stem_toward == 1)
				{
					orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff - w_onestaff/2;
					orn_pos_x_scoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView - w_scoreview/2;
				}
				else
				{
					orn_pos_x_onestaff = x_onestaff - w_onestaff/2;
					orn_pos_x_scoreview = x_scoreview - w_scoreview/2;
				}
			}
			else
			{
				orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
				orn_pos_x_scoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView/2 - w_scoreview/2;
			}
			break;
			
		case ORN_TRILL_MARK:
		case ORN_MORDENT:
		case ORN_INVERTED_MORDENT:
		case ORN_TURN:
		case ORN_INVERTED_TURN:
			orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
			orn_pos_x_scoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView/2 - w_scoreview/2;
			break;
		}
	}
	
	/**
	 * Sets the ornament y in both views. For tremolos it also sets x again, and for the short
	 * staccato it sets the image variant. It reads stem_pos, chordrear and the spacing values in
	 * measure.score, so measure must be set and the stem computed first.
	 */
	@Override
	void setOrnPos()
	{
		switch (orntype)
		{
		case ORN_SHORTSTACCATO:
			// With stem_toward 1 the inverted short staccato goes three half line gaps below the
			// note's y. Its score-view image is swapped as well.
			if(stem_toward==1)
			{
				orn_image_onestaff = ImageUtils.ShortStaccato_Onestaff_Inverted;
				orn_image_justadd = ImageUtils.ShortStaccato_Inverted_JustAdd;
				orn_pos_y_onestaff = y_onestaff + measure.score.halfblankbtwline_onestaff*3;
				
				orn_image_scoreview = ImageUtils.ShortStaccato_ScoreView_Inverted;
				orn_pos_y_scoreview = y_scoreview + measure.score.halfblankbtwline_scoreview*3;
			}
			else
			{
				// Restores the upright images, because an earlier call with stem_toward 1 may have
				// left the inverted ones in place.
				orn_image_onestaff = ImageUtils.ShortStaccato_Onestaff;
				orn_image_justadd = ImageUtils.ShortStaccato_JustAdd;
				
				orn_image_scoreview = ImageUtils.ShortStaccato_ScoreView;
				// When chordrear is set, the mark sits above that note's y instead of this one.
				// The image bottom ends half a gap above the reference: with y 200, half gap 5 and
				// height 6, y = 200 - 5 - 6 = 189.
				if(chordrear==null)
				{
					orn_pos_y_onestaff = y_onestaff - measure.score.halfblankbtwline_onestaff - h_onestaff;
					orn_pos_y_scoreview = y_scoreview - measure.score.halfblankbtwline_scoreview - h_scoreview;
				}
				else
				{
					orn_pos_y_onestaff = chordrear.y_onestaff - measure.score.halfblankbtwline_onestaff - h_onestaff;
					orn_pos_y_scoreview = chordrear.y_scoreview - measure.score.halfblankbtwline_scoreview - h_scoreview;
				}
			}
			break;
			
		case ORN_STACCATO:
			if(stem_toward==1)
			{
				// Staccato keeps the same dot image in both directions; only y changes. With y 200
				// and half gap 5 the dot goes below at 200 + 15 = 215.
				orn_pos_y_onestaff = y_onestaff + measure.score.halfblankbtwline_onestaff*3;
				orn_pos_y_scoreview = y_scoreview + measure.score.halfblankbtwline_scoreview*3;
			}
			else
			{
				if(chordrear==null)
				{
					orn_pos_y_onestaff = y_onestaff - measure.score.halfblankbtwline_onestaff - h_onestaff;
					orn_pos_y_scoreview = y_scoreview - measure.score.halfblankbtwline_scoreview - h_scoreview;
				}
				else
				{
					orn_pos_y_onestaff = chordrear.y_onestaff - measure.score.halfblankbtwline_onestaff - h_onestaff;
					orn_pos_y_scoreview = chordrear.y_scoreview - measure.score.halfblankbtwline_scoreview - h_scoreview;
				}
			}
			break;
			
		case ORN_TREMOLO1:
			// Repeats the tremolo x rule from setOrnX, so a call to setOrnPos alone also moves the
			// tremolo sideways.
			if(notetype>1)
			{
				if(stem_toward == 1)
				{
					orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff - w_onestaff/2;
					orn_pos_x_scoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView - w_scoreview/2;
				}
				else
				{
					orn_pos_x_onestaff = x_onestaff - w_onestaff/2;
					orn_pos_x_scoreview = x_scoreview - w_scoreview/2;
				}
			}
			else
			{
				orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
				orn_pos_x_scoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView/2 - w_scoreview/2;
			}
			
			// With stem_toward 1, tremolo y is measured down from chordrear's stem when chordrear
			// is set, else from this note's stem. The offset is a line gap scaled by notetype: 1
			// up to 3, 1.5 for 4, 2 for 5 and 2.2 for 6. A notetype above 6 leaves y unchanged.
			if(stem_toward == 1)
			{
				if(notetype <= 3)
				{
					orn_pos_y_onestaff = (chordrear==null ? stem_pos : chordrear.stem_pos) + measure.score.blankbtwline_onestaff;
					orn_pos_y_scoreview = (chordrear==null ? stem_pos_scoreview : chordrear.stem_pos_scoreview) + measure.score.blankbtwline_scoreview;
				}
				else if(notetype == 4)
				{
					orn_pos_y_onestaff = (chordrear==null ? stem_pos : chordrear.stem_pos) + measure.score.blankbtwline_onestaff*1.5f;
					orn_pos_y_scoreview = (chordrear==null ? stem_pos_scoreview : chordrear.stem_pos_scoreview) + measure.score.blankbtwline_scoreview*1.5f;
				}
				else if(notetype == 5)
				{
					orn_pos_y_onestaff = (chordrear==null ? stem_pos : chordrear.stem_pos) + measure.score.blankbtwline_onestaff*2;
					orn_pos_y_scoreview = (chordrear==null ? stem_pos_scoreview : chordrear.stem_pos_scoreview) + measure.score.blankbtwline_scoreview*2;
				}
				else if(notetype == 6)
				{
					orn_pos_y_onestaff = (chordrear==null ? stem_pos : chordrear.stem_pos) + measure.score.blankbtwline_onestaff*2.2f;
					orn_pos_y_scoreview = (chordrear==null ? stem_pos_scoreview : chordrear.stem_pos_scoreview) + measure.score.blankbtwline_scoreview*2.2f;
				}
			}
			else
			{
				// Here the offset goes up from this note's own stem_pos, without looking at
				// chordrear. The image height is subtracted so the bottom edge sits at the offset,
				// and notetype 6 uses the same factor 2 as notetype 5.
				if(notetype <= 3)
				{
					orn_pos_y_onestaff = stem_pos - measure.score.blankbtwline_onestaff - h_onestaff;
					orn_pos_y_scoreview = stem_pos_scoreview - measure.score.blankbtwline_scoreview - h_scoreview;
				}
				else if(notetype == 4)
				{
					orn_pos_y_onestaff = stem_pos - measure.score.blankbtwline_onestaff*1.5f - h_onestaff;
					orn_pos_y_scoreview = stem_pos_scoreview - measure.score.blankbtwline_scoreview*1.5f - h_scoreview;
				}
				else if(notetype == 5)
				{
					orn_pos_y_onestaff = stem_pos - measure.score.blankbtwline_onestaff*2 - h_onestaff;
					orn_pos_y_scoreview = stem_pos_scoreview - measure.score.blankbtwline_scoreview*2 - h_scoreview;
				}
				else if(notetype == 6)
				{
					orn_pos_y_onestaff = stem_pos - measure.score.blankbtwline_onestaff*2 - h_onestaff;
					orn_pos_y_scoreview = stem_pos_scoreview - measure.score.blankbtwline_scoreview*2 - h_scoreview;
				}
			}
			break;
			
		case ORN_TREMOLO2:
			if(notetype>1)
			{
				if(stem_toward == 1)
				{
					orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff - w_onestaff/2;
					orn_pos_x_scoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView - w_scoreview/2;
				}
				else
				{
					orn_pos_x_onestaff = x_onestaff - w_onestaff/2;
					orn_pos_x_scoreview = x_scoreview - w_scoreview/2;
				}
			}
			else
			{
				orn_pos_x_onestaff = x_onestaff + ImageUtils.NoteHead_Width_Onestaff/2 - w_onestaff/2;
				orn_pos_x_scoreview = x_scoreview + ImageUtils.NoteHead_Width_ScoreView/2 - w_scoreview/2;
			}
			
			// Tremolo2 uses smaller downward offsets than tremolo1: 1.5 half gaps up to notetype
			// 3, then 1.1, 1.5 and 1.5 line gaps for notetypes 4, 5 and 6.
			if(stem_toward == 1)
			{
				if(notetype <= 3)
				{
					orn_pos_y_onestaff = (chordrear==null ? stem_pos : chordrear.stem_pos) + measure.score.halfblankbtwline_onestaff*1.5f;
					orn_pos_y_scoreview = (chordrear==null ? stem_pos_scoreview : chordrear.stem_pos_scoreview) + measure.score.halfblankbtwline_scoreview*1.5f;
				}
				else if(notetype == 4)
				{
					orn_pos_y_onestaff = (chordrear==null ? stem_pos : chordrear.stem_pos) + measure.score.blankbtwline_onestaff*1.1f;
					orn_pos_y_scoreview = (chordrear==null ? stem_pos_scoreview : chordrear.stem_pos_scoreview) + measure.score.blankbtwline_scoreview*1.1f;
				}
				else if(notetype == 5)
				{
					orn_pos_y_onestaff = (chordrear==null ? stem_pos : chordrear.stem_pos) + measure.score.blankbtwline_onestaff*1.5f;
					orn_pos_y_scoreview = (chordrear==null ? stem_pos_scoreview : chordrear.stem_pos_scoreview) + measure.score.blankbtwline_scoreview*1.5f;
				}
				else if(notetype == 6)
				{
					orn_pos_y_onestaff = (chordrear==null ? stem_pos : chordrear.stem_pos) + measure.score.blankbtwline_onestaff*1.5f;
					orn_pos_y_scoreview = (chordrear==null ? stem_pos_scoreview : chordrear.stem_pos_scoreview) + measure.score.blankbtwline_scoreview*1.5f;
				}
			}
			else
			{
				// The same factors applied upward from this note's stem_pos, with the image height
				// subtracted: 1.5 half gaps, then 1, 1.5 and 1.5 line gaps.
				if(notetype <= 3)
				{
					orn_pos_y_onestaff = stem_pos - measure.score.halfblankbtwline_onestaff*1.5f - h_onestaff;
					orn_pos_y_scoreview = stem_pos_scoreview - measure.score.halfblankbtwline_scoreview*1.5f - h_scoreview;
				}
				else if(notetype == 4)
				{
					orn_pos_y_onestaff = stem_pos - measure.score.blankbtwline_onestaff - h_onestaff;
					orn_pos_y_scoreview = stem_pos_scoreview - measure.score.blankbtwline_scoreview - h_scoreview;
				}
				else if(notetype == 5)
				{
					orn_pos_y_onestaff = stem_pos - measure.score.blankbtwline_onestaff*1.5f - h_onestaff;
					orn_pos_y_scoreview = stem_pos_scoreview - measure.score.blankbtwline_scoreview*1.5f - h_scoreview;
				}
				else if(notetype == 6)
				{
					orn_pos_y_onestaff = stem_pos - measure.score.blankbtwline_onestaff*1.5f - h_onestaff;
					orn_pos_y_scoreview = stem_pos_scoreview - measure.score.blankbtwline_scoreview*1.5f - h_scoreview;
				}
			}
			break;
			
		case ORN_TRILL_MARK:
		case ORN_MORDENT:
		case ORN_INVERTED_MORDENT:
		case ORN_TURN:
		case ORN_INVERTED_TURN:
			// Trill, mordent and turn marks always go above. The reference is the stem end when
			// stem_toward is 1; otherwise it is the note, or its chord partner when chordrear is
			// set.
			if(stem_toward == 1)
			{	
				// Canvas y grows downward, so a reference below standardline_y_onestaff is clamped
				// to that line. The mark then sits half a gap plus its height above the line. Only
				// the one-staff values are compared, and in the clamped case the score-view y is
				// computed with 0 in place of the line.
				if(stem_pos > measure.score.standardline_y_onestaff)
				{
					orn_pos_y_onestaff = measure.score.standardline_y_onestaff - measure.score.halfblankbtwline_onestaff - h_onestaff;
					orn_pos_y_scoreview = -measure.score.halfblankbtwline_scoreview - h_scoreview;
				}
				else
				{
					orn_pos_y_onestaff = stem_pos - measure.score.halfblankbtwline_onestaff - h_onestaff;
					orn_pos_y_scoreview = stem_pos_scoreview - measure.score.halfblankbtwline_scoreview - h_scoreview;
				}
			}
			else
			{
				// Same clamp as the stem case, applied to the note head's y, or to chordrear's y
				// when a chord partner exists.
				if(chordrear==null)
				{
					if(y_onestaff > measure.score.standardline_y_onestaff)
					{
						orn_pos_y_onestaff = measure.score.standardline_y_onestaff - measure.score.halfblankbtwline_onestaff - h_onestaff;
						orn_pos_y_scoreview = -measure.score.halfblankbtwline_scoreview - h_scoreview;
					}
					else
					{
						orn_pos_y_onestaff = y_onestaff - measure.score.halfblankbtwline_onestaff - h_onestaff;
						orn_pos_y_scoreview = y_scoreview - measure.score.halfblankbtwline_scoreview - h_scoreview;
					}
				}
				else
				{
					if(chordrear.y_onestaff > measure.score.standardline_y_onestaff)
					{
						orn_pos_y_onestaff = measure.score.standardline_y_onestaff - measure.score.halfblankbtwline_onestaff - h_onestaff;
						orn_pos_y_scoreview = -measure.score.halfblankbtwline_scoreview - h_scoreview;
					}
					else
					{
						orn_pos_y_onestaff = chordrear.y_onestaff - measure.score.halfblankbtwline_onestaff - h_onestaff;
						orn_pos_y_scoreview = chordrear.y_scoreview - measure.score.halfblankbtwline_scoreview - h_scoreview;
					}
				}
			}
			break;
		}
	}	
	
	/**
	 * Java assignment shares object fields such as measure, slurs, ties, tuplet, chordrear and the
	 * bitmaps with _note rather than duplicating them. After the copy, the links held in ties,
	 * slurs and tuplet are moved from _note to this object so those structures see the
	 * replacement.
	 */
	void copyFromNote(Note _note)
	{
		//copy all from _note
		measure = _note.measure;
		image_onestaff = _note.image_onestaff;
		image_justadd = _note.image_justadd;
		image_scoreview = _note.image_scoreview;
		notetype = _note.notetype;
		pitch = _note.pitch;
		x_onestaff = _note.x_onestaff;
		y_onestaff = _note.y_onestaff;
		x_scoreview = _note.x_scoreview;
		y_scoreview = _note.y_scoreview;
		slurs = _note.slurs;
		ties = _note.ties;
		tiedtype = _note.tiedtype;
		hasSharpOrFlatInChords = _note.hasSharpOrFlatInChords;
		track = _note.track;
		voice = _note.voice;
		staff = _note.staff;
		startbeat = _note.startbeat;
		beat = _note.beat;
		rear_offset = _note.rear_offset;
		rear_offset_scoreview = _note.rear_offset_scoreview;
		tail_onestaff = _note.tail_onestaff;
		tail_scoreview = _note.tail_scoreview;
		tail_invert_onestaff = _note.tail_invert_onestaff;
		tail_invert_scoreview = _note.tail_invert_scoreview;
		tail_justadd = _note.tail_justadd;
		tail_invert_justadd = _note.tail_invert_justadd;
		notetailheight = _note.notetailheight;
		notetailheight_scoreview = _note.notetailheight_scoreview;
		chordcount =_note.chordcount;
		chordrear = _note.chordrear;
		step = _note.step;
		octave = _note.octave;
		alter = _note.alter;
		accidental = _note.accidental;
		dot = _note.dot;
		beamnumber = _note.beamnumber;
		beamtype = _note.beamtype;
		isTuplet = _note.isTuplet;
		tuplet = _note.tuplet;
		isAccent = _note.isAccent;
		isFermata = _note.isFermata;
		orn_y_onestaff = _note.orn_y_onestaff;
		orn_y_scoreview = _note.orn_y_scoreview;
		stem_toward = _note.stem_toward;
		stem_pos = _note.stem_pos;
		stem_pos_scoreview = _note.stem_pos_scoreview;
		addline_onestaff = _note.addline_onestaff;
		addline_scoreview = _note.addline_scoreview;
		
		isalignX = _note.isalignX;
		iswide = _note.iswide;	
		isbeamjoined = _note.isbeamjoined;
		
		// The tie in ties[0] gets this note in its first slot and the tie in ties[1] in its
		// second; null ties are skipped.
		if(ties!=null)
		{
			if(ties[0]!=null)
			{
				ties[0].notes[0] = this;
			}
			if(ties[1]!=null)
			{
				ties[1].notes[1] = this;
			}
		}
		
		if(slurs!=null)
		{
			Iterator<TieLine> it_slur = slurs.iterator();
			TieLine slur;
			while(it_slur.hasNext())
			{
				slur = it_slur.next();
				// A slur whose first note is not _note has its second note replaced. Each slur in
				// the list is therefore expected to hold _note in one of its two slots.
				if(slur.notes[0]==_note)
				{
					slur.notes[0] = this;
				}
				else
				{
					slur.notes[1] = this;
				}
			}
		}
		
		if(tuplet!=null)
		{
			// _note must be in tuplet.notes: otherwise indexOf returns -1 and set throws
			// IndexOutOfBoundsException. Replacing at the same index keeps the note's order within
			// the tuplet.
			int index = tuplet.notes.indexOf(_note);
			tuplet.notes.set(index, this);
		}
	}
	
	/**
	 * Draws the note through Note first so the ornament is painted over it. Only x is shifted by
	 * _offset_x; y is used as stored.
	 */
	@Override
	void drawOneStaff(Canvas _canvas, float _offset_x, Paint _bitmappaint, Paint _tailpaint, Paint _linepaint) 
	{
		super.drawOneStaff(_canvas, _offset_x, _bitmappaint, _tailpaint, _linepaint);
		_canvas.drawBitmap(orn_image_onestaff, orn_pos_x_onestaff+_offset_x, orn_pos_y_onestaff, _bitmappaint);
	}
	
	/**
	 * Draws only the ornament's just-added bitmap at the one-staff position, without the note
	 * itself. _tailpaint, _linepaint and _note_option are not used here.
	 */
	@Override
	void drawJustAdd(Canvas _canvas, float _offset_x, Paint _bitmappaint, Paint _tailpaint, Paint _linepaint, int _note_option) 
	{
		_canvas.drawBitmap(orn_image_justadd, orn_pos_x_onestaff+_offset_x, orn_pos_y_onestaff, _bitmappaint);
	}
	
	/**
	 * Same layering as the one-staff draw, using the score-view bitmap and coordinates.
	 */
	@Override
	void drawScoreView(Canvas _canvas, float _offset_x, Paint _bitmappaint, Paint _tailpaint, Paint _linepaint) 
	{
		super.drawScoreView(_canvas, _offset_x, _bitmappaint, _tailpaint, _linepaint);
		_canvas.drawBitmap(orn_image_scoreview, orn_pos_x_scoreview+_offset_x, orn_pos_y_scoreview, _bitmappaint);
	}

	/**
	 * Overrides Note's accessor, so code holding a plain Note reference can read the ornament
	 * code.
	 */
	@Override
	byte getOrnType()
	{
		return orntype;
	}

	/**
	 * The cast relies on the superclass clone returning an object whose runtime class is OrnNote.
	 * Nothing is copied here beyond what that call produces.
	 */
	@Override
	public Object clone()
	{
		OrnNote o = (OrnNote) super.clone();
		return o; 
	}
}
