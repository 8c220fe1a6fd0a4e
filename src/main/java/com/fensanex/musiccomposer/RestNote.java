/*
 * Models a rest symbol that can be drawn in three modes: one-staff, just-added and score view. The
 * constructors and init pick the bitmaps, trailing space, beat length and height from the rest
 * type, which runs from 7 to 12. An even-track rest is lifted three line spaces when the next
 * track in the measure has content, and an odd-track rest is always dropped three line spaces.
 * Pitch is then derived from that height. The draw methods paint the body, then the dots at ydot,
 * then the fermata at the heights setOrnPos stored, and finally the tuplet bracket, which only the
 * tuplet's first member draws. setDot changes the beat and the measure's beat sum together, and
 * clone uses BackUp.tuplettemp so that the cloned notes of one tuplet share one copied Tuplet.
 */
package com.fensanex.musiccomposer;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RestNote extends BaseNote implements Cloneable
{
    /**
     * Number of augmentation dots; setDot takes 0, 1 or 2, and the draw methods draw a single or
     * double dot only for 1 or 2.
     */
    byte dot;
    /**
     * Top-left of the dot bitmap in one-staff coordinates, also used by the just-added view; ydot
     * is fixed whenever the height is set, while xdot is recomputed from x_onestaff on every draw.
     */
    float xdot;
    float ydot;
    /**
     * Top of the fermata bitmap in one-staff coordinates, written only by setOrnPos while
     * isFermata is true; otherwise it keeps whatever value it last had.
     */
    float orn_y_onestaff;
    /**
     * Tuplet marker and the group this rest belongs to, both written together by setTuplet; a
     * non-null tuplet makes setDot refuse any change.
     */
    byte isTuplet;
    Tuplet tuplet;
    byte display_step;
    byte display_octave;

    /**
     * Only a flag; the fermata's height comes from setOrnPos, which must run after this turns
     * true.
     */
    boolean isFermata;

    /**
     * Score-view counterparts of the dot and fermata positions; score-view heights are measured
     * from zero rather than from standardline_y_onestaff, as the type-12 base height of 0 shows.
     */
    float xdot_scoreview;
    float ydot_scoreview;
    float orn_y_scoreview;

    /**
     * Re-derives track from staff and voice and redoes the per-type layout the constructors
     * perform, but leaves beat untouched, so a dotted or tuplet length already in beat survives.
     * For an even track the rest is lifted three line spaces only when track + 1 in measure.sv has
     * content; an odd-track rest is always dropped three line spaces.
     */
    void init(byte notetyp)
    {
        // Example: staff 1, voice 1 gives track 3, an odd track, so the parity test below takes
        // the lowering branch.
        track = (byte)(staff*2 + voice);
        // rest types 7..12: whole, half, quarter, eighth, 16th, 32nd
        switch(notetyp)
        {
            // Whole rest: trailing space of 11 note-head widths, base top one line space below
            // standardline (larger y is lower on an Android Canvas).
            case 7:
                image_onestaff = ImageUtils.Note_Rest_Whole_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Whole_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Whole_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *11;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *11;
                y_onestaff = measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                // Even track: lift only when the next track has notes, moving this rest away from
                // that track's rests, which are always dropped by the same three spaces; an empty
                // partner leaves it at its base height.
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    // Odd track: dropped unconditionally, whether or not the even track beside it
                    // has content.
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                // drawBitmap positions by the top edge, so subtracting the dot radius centres a
                // dot of that radius half a line space below the rest's top.
                ydot = y_onestaff+measure.score.halfblankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.halfblankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            // Half rest: 6 head widths, base top three half-spaces below standardline, and unlike
            // the other types its dot is centred on the rest's own top.
            case 8:
                image_onestaff = ImageUtils.Note_Rest_Half_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Half_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Half_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *6;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *6;
                y_onestaff = measure.score.standardline_y_onestaff+3*measure.score.halfblankbtwline_onestaff;
                y_scoreview = 3*measure.score.halfblankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            // Quarter rest: 4 head widths, base top half a space below standardline, with its dot
            // centred a full line space below the rest's top.
            case 9:
                image_onestaff = ImageUtils.Note_Rest_Quarter_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Quarter_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Quarter_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *4;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *4;
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.halfblankbtwline_onestaff;
                y_scoreview = measure.score.halfblankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.blankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.blankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            // Eighth rest: 3 head widths, base top one line space below standardline, dot half a
            // space below the top.
            case 10:
                image_onestaff = ImageUtils.Note_Rest_Eighth_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Eighth_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Eighth_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *3;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *3;
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.halfblankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.halfblankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            // 16th rest: 2.5 head widths, the same height and dot offset as the eighth rest.
            case 11:
                image_onestaff = ImageUtils.Note_Rest_16th_Onestaff;
                image_justadd = ImageUtils.Note_Rest_16th_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_16th_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *2.5f;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *2.5f;
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.halfblankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.halfblankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            // 32nd rest: 2 head widths and base top on standardline itself; no dot height is set
            // because setDot never allows a dot on type 12.
            case 12:
                image_onestaff = ImageUtils.Note_Rest_32nd_Onestaff;
                image_justadd = ImageUtils.Note_Rest_32nd_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_32nd_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *2;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *2;
                y_onestaff = measure.score.standardline_y_onestaff;
                y_scoreview = 0;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                break;

        }
        // Pitch counts half-spaces from standardline, plus one. Example with standardline 100 and
        // halfblankbtwline 10: a quarter rest at y 110 gives round((110 + 10 - 100) / 10) = 2, and
        // a 32nd rest at y 100 gives 1. It therefore moves with the lift or drop applied above,
        // and the result is narrowed to a byte.
        pitch = (byte)Math.round((y_onestaff + measure.score.halfblankbtwline_onestaff - measure.score.standardline_y_onestaff)/measure.score.halfblankbtwline_onestaff);
    }

    /**
     * Builds a rest of type notetyp in measure m after BaseNote's constructor has run, with the
     * same layout as init plus the undotted beat. It does not apply init's staff * 2 + voice
     * derivation; the parity test reads the track field as it stands after super(m, notetyp).
     */
    RestNote(Measure m, byte notetyp)
    {
        super(m, notetyp);
        switch(notetyp)
        {
            case 7:
                image_onestaff = ImageUtils.Note_Rest_Whole_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Whole_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Whole_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *11;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *11;
                // Beat is measured in quarter-rest units: whole 4, half 2, quarter 1, eighth 0.5,
                // 16th 0.25, 32nd 0.125, matching recoverBeat.
                beat = 4;
                y_onestaff = measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.halfblankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.halfblankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            case 8:
                image_onestaff = ImageUtils.Note_Rest_Half_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Half_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Half_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *6;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *6;
                beat = 2;
                y_onestaff = measure.score.standardline_y_onestaff+3*measure.score.halfblankbtwline_onestaff;
                y_scoreview = 3*measure.score.halfblankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            case 9:
                image_onestaff = ImageUtils.Note_Rest_Quarter_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Quarter_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Quarter_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *4;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *4;
                beat = 1;
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.halfblankbtwline_onestaff;
                y_scoreview = measure.score.halfblankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.blankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.blankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            case 10:
                image_onestaff = ImageUtils.Note_Rest_Eighth_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Eighth_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Eighth_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *3;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *3;
                beat = 0.5f;
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.halfblankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.halfblankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            case 11:
                image_onestaff = ImageUtils.Note_Rest_16th_Onestaff;
                image_justadd = ImageUtils.Note_Rest_16th_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_16th_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *2.5f;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView*2.5f;
                beat = 0.25f;
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.halfblankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.halfblankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            case 12:
                image_onestaff = ImageUtils.Note_Rest_32nd_Onestaff;
                image_justadd = ImageUtils.Note_Rest_32nd_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_32nd_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *2;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView*2;
                beat = 0.125f;
                y_onestaff = measure.score.standardline_y_onestaff;
                y_scoreview = 0;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                break;
        }
        pitch = (byte)Math.round((y_onestaff + measure.score.halfblankbtwline_onestaff - measure.score.standardline_y_onestaff)/measure.score.halfblankbtwline_onestaff);
    }

    /**
     * Variant with an explicit track. The switch reads the notetype field rather than notetyp, and
     * inside this constructor the parity test and the measure.sv lookup use the track parameter,
     * which shadows the field.
     */
    RestNote(Measure m, byte notetyp, int track)
    {
        super(m, notetyp, track);
        switch(notetype)
        {
            case 7:
                image_onestaff = ImageUtils.Note_Rest_Whole_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Whole_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Whole_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *11;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *11;
                beat = 4;
                y_onestaff = measure.score.standardline_y_onestaff + measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                // This track is the parameter; an even value reads measure.sv[track + 1] to decide
                // on the lift.
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.halfblankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.halfblankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            case 8:
                image_onestaff = ImageUtils.Note_Rest_Half_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Half_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Half_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *6;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *6;
                beat = 2;
                y_onestaff = measure.score.standardline_y_onestaff+3*measure.score.halfblankbtwline_onestaff;
                y_scoreview = 3*measure.score.halfblankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            case 9:
                image_onestaff = ImageUtils.Note_Rest_Quarter_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Quarter_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Quarter_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *4;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *4;
                beat = 1;
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.halfblankbtwline_onestaff;
                y_scoreview = measure.score.halfblankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.blankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.blankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            case 10:
                image_onestaff = ImageUtils.Note_Rest_Eighth_Onestaff;
                image_justadd = ImageUtils.Note_Rest_Eighth_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_Eighth_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *3;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *3;
                beat = 0.5f;
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.halfblankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.halfblankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            case 11:
                image_onestaff = ImageUtils.Note_Rest_16th_Onestaff;
                image_justadd = ImageUtils.Note_Rest_16th_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_16th_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *2.5f;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *2.5f;
                beat = 0.25f;
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                ydot = y_onestaff+measure.score.halfblankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
                ydot_scoreview = y_scoreview+measure.score.halfblankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
                break;
            case 12:
                image_onestaff = ImageUtils.Note_Rest_32nd_Onestaff;
                image_justadd = ImageUtils.Note_Rest_32nd_JustAdd;
                image_scoreview = ImageUtils.Note_Rest_32nd_ScoreView;
                rear_offset = ImageUtils.NoteHead_Width_Onestaff *2;
                rear_offset_scoreview = ImageUtils.NoteHead_Width_ScoreView *2;
                beat = 0.125f;
                y_onestaff = measure.score.standardline_y_onestaff;
                y_scoreview = 0;
                if(track%2 == 0)
                {
                    if(!measure.sv[track+1].isEmpty())
                    {
                        y_onestaff -= 3*measure.score.blankbtwline_onestaff;
                        y_scoreview -= 3*measure.score.blankbtwline_scoreview;
                    }
                }
                else
                {
                    y_onestaff += 3*measure.score.blankbtwline_onestaff;
                    y_scoreview += 3*measure.score.blankbtwline_scoreview;
                }
                break;
        }
        pitch = (byte)Math.round((y_onestaff + measure.score.halfblankbtwline_onestaff - measure.score.standardline_y_onestaff)/measure.score.halfblankbtwline_onestaff);
    }

    /**
     * Rests have no stem, so the loaded direction is ignored and this only positions the fermata
     * from the height already set.
     */
    @Override
    void setStemTowardLoadFromFile(byte direction)
    {
        setOrnPos();
    }

    /**
     * Resets beat to the undotted length for the rest type, discarding any dot or tuplet scaling;
     * dot and measure.beatsum are left as they are, and an unknown type leaves beat unchanged.
     */
    @Override
    void recoverBeat()
    {
        switch(notetype)
        {
            case 7:
                beat = 4;
                break;
            case 8:
                beat = 2;
                break;
            case 9:
                beat = 1;
                break;
            case 10:
                beat = 0.5f;
                break;
            case 11:
                beat = 0.25f;
                break;
            case 12:
                beat = 0.125f;
                break;
        }
    }

    /**
     * Draws each layer shifted horizontally by offset_x, in a fixed order so that later layers
     * paint over earlier ones: body, dots, fermata, then tuplet bracket.
     */
    @Override
    void drawOneStaff(Canvas canvas, float offset_x, Paint paintbitmap, Paint paintline_stem, Paint paintline)
    {
        //画体
        canvas.drawBitmap(image_onestaff, x_onestaff+offset_x, y_onestaff, paintbitmap);
        //画符点
        drawDots(canvas, offset_x, paintbitmap);
        //画修饰
        drawOrn(canvas, offset_x, paintbitmap);
        //画连音
        if(tuplet!=null && !tuplet.notes.isEmpty()&&tuplet.notes.get(0)==this)
        {
            // Only the tuplet's first note draws the bracket, so a group is drawn once; a rest on
            // a track other than measure.score.track gets the faded alpha paint.
            Paint paint = ImageUtils.TupletPaint;
            if(track!=measure.score.track)
            {
                paint = ImageUtils.TupletPaintAlpha;
            }
            tuplet.drawOnestaff(canvas,  paintbitmap, paint);
        }
    }

    /**
     * Draws one layer per call, selected by just_add: 1 body, 2 dots, 7 fermata, 6 tuplet bracket
     * (first member only). Any other value draws nothing from this rest. Positions are the
     * one-staff ones.
     */
    @Override
    void drawJustAdd(Canvas canvas, float offset_x, Paint paintbitmap, Paint paintline_stem, Paint paintline, int just_add)
    {
        //画体
        if(just_add==1)
            canvas.drawBitmap(image_justadd, x_onestaff+offset_x, y_onestaff, paintbitmap);
            //画符点
        else if(just_add==2)
            drawDotsJustAdd(canvas, offset_x, paintbitmap);
            //画修饰
        else if(just_add==7)
            drawOrnJustAdd(canvas, offset_x, paintbitmap);
        //画连音
        if(tuplet!=null && !tuplet.notes.isEmpty()&&tuplet.notes.get(0)==this && just_add==6)
            tuplet.drawJustAdd(canvas,  paintbitmap, ImageUtils.TupletPaint_JustAdd);
    }

    /**
     * Score-view counterpart of drawOneStaff using x_scoreview, y_scoreview and the score-view dot
     * and fermata positions; the bracket always uses TupletPaint, with no fading by track.
     */
    @Override
    void drawScoreView(Canvas canvas, float offset_x, Paint paintbitmap, Paint paintline_stem, Paint paintline)
    {
        //画体
        canvas.drawBitmap(image_scoreview, x_scoreview+offset_x, y_scoreview, paintbitmap);
        //画符点
        drawDotsScoreView(canvas, offset_x, paintbitmap);
        //画修饰
        drawOrnScoreView(canvas, offset_x, paintbitmap);
        //画连音
        if(tuplet!=null && !tuplet.notes.isEmpty()&&tuplet.notes.get(0)==this)
        {
            tuplet.drawScoreView(canvas,  paintbitmap, ImageUtils.TupletPaint);
        }
    }

    /**
     * Recomputes xdot on each draw so the dot follows the rest when x_onestaff changes: 1.5 head
     * widths right of the rest, minus the dot radius. Example with x 50, head width 20 and radius
     * 3: xdot = 50 + 30 - 3 = 77. Single and double dots share this x; only the bitmap differs.
     */
    void drawDots(Canvas canvas, float offset_x, Paint paintbitmap)
    {
        if(dot==1)
        {
            xdot = x_onestaff+ImageUtils.NoteHead_Width_Onestaff*1.5f-ImageUtils.Dot_Radius_Onestaff;
            canvas.drawBitmap(ImageUtils.Dot_Onestaff, xdot+offset_x, ydot, paintbitmap);
        }
        else if(dot==2)
        {
            xdot = x_onestaff+ImageUtils.NoteHead_Width_Onestaff*1.5f-ImageUtils.Dot_Radius_Onestaff;
            canvas.drawBitmap(ImageUtils.Dot2_Onestaff, xdot+offset_x, ydot, paintbitmap);
        }
    }

    /**
     * Same placement as drawDots with the just-added bitmaps, and it also overwrites xdot.
     */
    void drawDotsJustAdd(Canvas canvas, float offset_x, Paint paintbitmap)
    {
        if(dot==1)
        {
            xdot = x_onestaff+ImageUtils.NoteHead_Width_Onestaff*1.5f-ImageUtils.Dot_Radius_Onestaff;
            canvas.drawBitmap(ImageUtils.Dot_JustAdd, xdot+offset_x, ydot, paintbitmap);
        }
        else if(dot==2)
        {
            xdot = x_onestaff+ImageUtils.NoteHead_Width_Onestaff*1.5f-ImageUtils.Dot_Radius_Onestaff;
            canvas.drawBitmap(ImageUtils.Dot2_JustAdd, xdot+offset_x, ydot, paintbitmap);
        }
    }

    /**
     * Score-view placement using score-view head width and radius, writing xdot_scoreview.
     */
    void drawDotsScoreView(Canvas canvas, float offset_x, Paint paintbitmap)
    {
        if(dot==1)
        {
            xdot_scoreview = x_scoreview+ImageUtils.NoteHead_Width_ScoreView*1.5f-ImageUtils.Dot_Radius_ScoreView;
            canvas.drawBitmap(ImageUtils.Dot_ScoreView, xdot_scoreview+offset_x, ydot_scoreview, paintbitmap);
        }
        else if(dot==2)
        {
            xdot_scoreview = x_scoreview+ImageUtils.NoteHead_Width_ScoreView*1.5f-ImageUtils.Dot_Radius_ScoreView;
            canvas.drawBitmap(ImageUtils.Dot2_ScoreView, xdot_scoreview+offset_x, ydot_scoreview, paintbitmap);
        }
    }
    /**
     * Centres the fermata on the first head width of the rest, at x + head width / 2 - fermata
     * width / 2, at the height setOrnPos last stored.
     */
    void drawOrn(Canvas canvas, float offset_x, Paint paintbitmap)
    {
        if(isFermata)
        {
            canvas.drawBitmap(ImageUtils.Fermata_Onestaff, x_onestaff+ImageUtils.NoteHead_Width_Onestaff/2-ImageUtils.Fermata_Width_Onestaff/2+offset_x, orn_y_onestaff, paintbitmap);
        }
    }

    /**
     * Uses one-staff widths and orn_y_onestaff with the just-added fermata bitmap.
     */
    void drawOrnJustAdd(Canvas canvas, float offset_x, Paint paintbitmap)
    {
        if(isFermata)
        {
            canvas.drawBitmap(ImageUtils.Fermata_JustAdd, x_onestaff+ImageUtils.NoteHead_Width_Onestaff/2-ImageUtils.Fermata_Width_Onestaff/2+offset_x, orn_y_onestaff, paintbitmap);
        }
    }

    /**
     * Score-view version, reading orn_y_scoreview.
     */
    void drawOrnScoreView(Canvas canvas, float offset_x, Paint paintbitmap)
    {
        if(isFermata)
        {
            canvas.drawBitmap(ImageUtils.Fermata_ScoreView, x_scoreview+ImageUtils.NoteHead_Width_ScoreView/2-ImageUtils.Fermata_Width_ScoreView/2+offset_x, orn_y_scoreview, paintbitmap);
        }
    }

    @Override
    byte getDot()
    {
        return dot;
    }

    /**
     * Changes the dot count and beat together and charges the difference to measure.beatsum for
     * measure.score.track, the score's current track, rather than this rest's track field. When
     * the type or tuplet guard rejects the request, or the new total would exceed beatmax, neither
     * dot nor beat changes.
     */
    @Override
    void setDot(byte dot)
    {
        // 16th rests take at most one dot, 32nd rests none; tuplet members none
        if (!((notetype >= 11 && dot == 2) || (notetype == 12 && dot > 0)) && tuplet == null)
        {
            // Saved so the measure is charged only the change, and so beat can be put back on
            // refusal.
            float lastbeat = beat;
            if (dot == 1)
            {
                // From no dot the current beat is scaled; from a double dot it restarts from
                // getOriginalBeat. Asking for the dot count already held leaves beat unchanged, so
                // the charge is zero. Example: a quarter's beat 1 becomes 1.5, and from 1.75 it
                // becomes 1 × 1.5 = 1.5.
                if (this.dot == 0)
                    beat *= 1.5f;
                else if (this.dot == 2)
                    beat = getOriginalBeat() * 1.5f;
            } else if (dot == 2)
            {
                // A double dot adds three quarters of the length: a quarter goes from 1 to 1.75,
                // or from 1.5 (single dot) to getOriginalBeat() × 1.75 = 1.75.
                if (this.dot == 0)
                    beat *= 1.75f;
                else if (this.dot == 1)
                    beat = getOriginalBeat() * 1.75f;
            } else if (dot == 0)
                beat = getOriginalBeat();
            // Example: with beatmax 4 and beatsum 3.5, single-dotting a quarter adds 0.5 and
            // reaches exactly 4, which passes. Double-dotting it from none adds 0.75, reaching
            // 4.25, so the request is refused, beat is restored and dot is unchanged.
            if (measure.beatsum[measure.score.track] + beat - lastbeat <= measure.score.beatmax)
            {
                measure.beatsum[measure.score.track] += (beat - lastbeat);
                this.dot = dot;
            } else
                beat = lastbeat;
        }
    }

    @Override
    boolean getIsFermata()
    {
        return isFermata;
    }

    /**
     * Stores the flag only; orn_y_onestaff and orn_y_scoreview keep their old values until
     * setOrnPos runs, so that call has to follow turning a fermata on.
     */
    @Override
    void setIsFermata(boolean isFermata)
    {
        this.isFermata = isFermata;
    }

    /**
     * Does nothing without a fermata. A rest whose top lies below standardline gets the fermata at
     * a fixed height, half a space plus the fermata's height above standardline, so low rests do
     * not pull it down; otherwise it sits the same distance above the rest's own top. Example with
     * standardline 100, half-space 10 and fermata height 15: a rest at y 110 gets 75, and a rest
     * lifted to y 50 gets 25. The score view uses zero in place of standardline.
     */
    @Override
    void setOrnPos()
    {
        if(isFermata)
        {
            if(y_onestaff>measure.score.standardline_y_onestaff)
            {
                orn_y_onestaff = measure.score.standardline_y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Fermata_Height_Onestaff;
                orn_y_scoreview = -measure.score.halfblankbtwline_scoreview - ImageUtils.Fermata_Height_ScoreView;
            }
            else
            {
                orn_y_onestaff = y_onestaff - measure.score.halfblankbtwline_onestaff - ImageUtils.Fermata_Height_Onestaff;
                orn_y_scoreview = y_scoreview - measure.score.halfblankbtwline_scoreview - ImageUtils.Fermata_Height_ScoreView;
            }
        }
    }

    @Override
    byte getIsTuplet()
    {
        return isTuplet;
    }

    @Override
    void setIsTuplet(byte isTuplet)
    {
        this.isTuplet = isTuplet;
    }

    @Override
    Tuplet getTuplet()
    {
        return tuplet;
    }

    /**
     * Sets the marker and the group together; a non-null group blocks setDot, and clone relies on
     * this reference and its note list.
     */
    @Override
    void setTuplet(byte isTuplet, Tuplet tuplet)
    {
        this.isTuplet = isTuplet;
        this.tuplet = tuplet;
    }

    /**
     * Moves the rest to its lifted height: each type's base height from the constructors minus
     * three line spaces, where an even-track rest sits when the next track has content. Dot height
     * and pitch are refreshed; beat, track and the fermata position are not, so setOrnPos must
     * follow if a fermata should move with it.
     */
    @Override
    void upRestNoteYInV1()
    {
        switch(notetype)
        {
            case 7:
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff - 3*measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview - 3*measure.score.blankbtwline_scoreview;
                break;
            case 8:
                y_onestaff = measure.score.standardline_y_onestaff+3*measure.score.halfblankbtwline_onestaff - 3*measure.score.blankbtwline_onestaff;
                y_scoreview = 3*measure.score.halfblankbtwline_scoreview - 3*measure.score.blankbtwline_scoreview;
                break;
            case 9:
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.halfblankbtwline_onestaff - 3*measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.halfblankbtwline_scoreview - 3*measure.score.blankbtwline_scoreview;
                break;
            case 10:
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff- 3*measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview - 3*measure.score.blankbtwline_scoreview;
                break;
            case 11:
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff - 3*measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview - 3*measure.score.blankbtwline_scoreview;
                break;
            case 12:
                y_onestaff = measure.score.standardline_y_onestaff - 3*measure.score.blankbtwline_onestaff;
                y_scoreview = 0 - 3*measure.score.blankbtwline_scoreview;
                break;
        }
        setDotYAndPitch();
    }

    /**
     * Inverse of upRestNoteYInV1: restores the unshifted base height for the type, then refreshes
     * dot height and pitch. Example with standardline 100, half-space 10 and line space 20: a
     * lifted quarter at y 50 has pitch round((50 + 10 - 100) / 10) = -4, and after reset it is at
     * 110 with pitch 2.
     */
    @Override
    void resetRestNoteYInV1()
    {
        switch(notetype)
        {
            case 7:
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                break;
            case 8:
                y_onestaff = measure.score.standardline_y_onestaff+3*measure.score.halfblankbtwline_onestaff;
                y_scoreview = 3*measure.score.halfblankbtwline_scoreview;
                break;
            case 9:
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.halfblankbtwline_onestaff;
                y_scoreview = measure.score.halfblankbtwline_scoreview;
                break;
            case 10:
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                break;
            case 11:
                y_onestaff = measure.score.standardline_y_onestaff+measure.score.blankbtwline_onestaff;
                y_scoreview = measure.score.blankbtwline_scoreview;
                break;
            case 12:
                y_onestaff = measure.score.standardline_y_onestaff;
                y_scoreview = 0;
                break;

        }
        setDotYAndPitch();
    }

    /**
     * Puts the dot at the same per-type offset as the constructors do, and recomputes pitch for
     * the current height.
     */
    private void setDotYAndPitch()
    {
        // Half a space below the top is the default; the two branches below override it, and every
        // other type, the 32nd rest included, keeps it.
        ydot = y_onestaff+measure.score.halfblankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
        ydot_scoreview = y_scoreview+measure.score.halfblankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
        if(notetype==NOTETYPE_REST_HALF)
        {
            ydot = y_onestaff - ImageUtils.Dot_Radius_Onestaff;
            ydot_scoreview = y_scoreview - ImageUtils.Dot_Radius_ScoreView;
        }
        else if(notetype==NOTETYPE_REST_QUARTER)
        {
            ydot = y_onestaff+measure.score.blankbtwline_onestaff - ImageUtils.Dot_Radius_Onestaff;
            ydot_scoreview = y_scoreview+measure.score.blankbtwline_scoreview - ImageUtils.Dot_Radius_ScoreView;
        }
        pitch = (byte)Math.round((y_onestaff + measure.score.halfblankbtwline_onestaff - measure.score.standardline_y_onestaff)/measure.score.halfblankbtwline_onestaff);
    }

    /**
     * Copies the rest through BaseNote's clone, then rebinds its tuplet so all clones from one
     * group share a single copied Tuplet. The first member clones the Tuplet and parks it in
     * BackUp.tuplettemp, and later members pick it up from there. A group's notes must therefore
     * be cloned starting with its first note, with no other group cloned in between.
     */
    @Override
    public Object clone()
    {
        RestNote o = null;
        o = (RestNote) super.clone();
        if(tuplet!=null)
        {
            if(tuplet.notes.get(0)==this)
            {
                o.tuplet = (Tuplet) tuplet.clone();
                BackUp.tuplettemp = o.tuplet;
            }
            else
            {
                // Not the first member: reuse the Tuplet cloned for the group's first note.
                o.tuplet = BackUp.tuplettemp;
            }
            // Puts the clone into o.tuplet's note list at the index this rest holds in the
            // original group's list, so the copied group points at the cloned notes.
            o.tuplet.notes.set(tuplet.notes.indexOf(this), o);
        }
        return o;
    }
}
