package com.fensanex.musiccomposer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * One bar of the score across all tracks: per-track notes, beams and dynamics plus the layout
 * offsets used by the one-staff, score-view and image renderings.
 */
public class Measure implements Cloneable{
    Score score;
    /**
     * Barline kinds, matched by the switches in init and resizeOffset; an unlisted value falls to
     * default and leaves the rear offsets and the next measure's start unchanged.
     */
    public static final byte BARLINE_COMMEN=(byte)0;
    public static final byte BARLINE_REPEAT_F = (byte)1;
    public static final byte BARLINE_REPEAT_B = (byte)2;
    public static final byte BARLINE_ENDING = (byte)3;
    public static final byte BARLINE_REPEAT_BF = (byte)4;

    /**
     * Signs drawn at the barline; a separate code range from the barline kinds above.
     */
    public static final byte BARLINESIGN_TWOENDING1 = (byte)1;
    public static final byte BARLINESIGN_TWOENDING2 = (byte)2;
    public static final byte BARLINESIGN_FINE = (byte)3;
    public static final byte BARLINESIGN_CODA = (byte)4;
    public static final byte BARLINESIGN_SEGNO = (byte)5;
    public static final byte BARLINESIGN_DS = (byte)6;
    public static final byte BARLINESIGN_DC = (byte)7;

    /**
     * A fresh measure is this many note-head widths wide, plus any start space beyond the default.
     */
    public static final byte DEFAULT_WIDTH_K = 12;

    static float PowerSign_Default_Y_OneStaff;
    public static float hight;

    byte barline;
    byte barlinesign;

    //this value is used to decide whether it is first measure
    boolean isfirst;//it is used for the below firstXoffset
    boolean iswidefornote;
    float firstclefoffset_onestaff, firstkeyoffset_onestaff, firstbeatoffset_onestaff,
            firstbarlineoffset_onestaff, firstnoteoffset_onestaff;

    float firstclefoffset_scoreview, firstkeyoffset_scoreview, firstbeatoffset_scoreview,
            firstbarlineoffset_scoreview, firstnoteoffset_scoreview;

    float firstclefoffset_image, firstkeyoffset_image, firstbarlineoffset_image,
            firstnoteoffset_image;

    /*
     *record propert offset,width and rear_offset
     */
    float offsetonestaff, width_scoreview, width_image, rear_offset_onestaff, rear_offset_scoreview;
    float width_onestaff[];
    float beatsum[];//the sum of beat

    float barlinesign_x, barlinesign_y, power_x;

    PowerSign powertobeadd;

    /**
     * Position in score.measuremanager, cached by init only; it goes stale if measures are
     * inserted or removed before this one, until init runs again.
     */
    int index;

    ListIterator<BaseNote> iterator;
    ListIterator<PowerSign> iterator_powersign;

    /**
     * Arrays of generic lists cannot be created with their type argument in Java, so the
     * constructor builds them raw.
     */
    LinkedList<BaseNote>[] sv;
    ArrayList<Beam>[] beamlist;
    LinkedList<PowerSign>[] powersign;

    public static final float END_LENGTH = 10;

    public static final float K_TRACK_NOTE_ALIGN = 0.3f;

    ArrayList<Wedge> wedges;

    /**
     * Sets this measure's start offsets and default width, and also writes the next measure's
     * firstnote offsets. Each call adds to score.totalwidth_*, so calling it twice on one measure
     * counts its width twice.
     */
    void init(boolean isLoadFromFile) {
        index = score.measuremanager.indexOf(this);
        //offsets of the first clef, key and beat sign
        if (score.measuremanager.get(0) == this) {
            firstclefoffset_onestaff = ImageUtils.NoteHead_Width_Onestaff;
            firstkeyoffset_onestaff = firstclefoffset_onestaff + ImageUtils.NoteHead_Width_Onestaff * 3;
            if (score.alter == 0) {
                firstbeatoffset_onestaff = firstkeyoffset_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.30f;
            } else if (score.alter > 0) {
                firstbeatoffset_onestaff = firstkeyoffset_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.30f
                        + ImageUtils.Sharp_Width_Onestaff * score.alter + ImageUtils.Blank_Btw_Sharp_Onestaff * (score.alter - 1);
            } else {
                firstbeatoffset_onestaff = firstkeyoffset_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.30f
                        + ImageUtils.Flat_Width_Onestaff * (-score.alter) + ImageUtils.Blank_Btw_Flat_Onestaff * (-score.alter - 1);
            }

            // A repeat at the start moves the barline one note head right and leaves room after it
            // for three half line gaps and a dot radius.
            if (score.isFirstMeasureRepeat) {
                firstbarlineoffset_onestaff = firstbeatoffset_onestaff + ImageUtils.Beat_Width_Onestaff + ImageUtils.NoteHead_Width_Onestaff;
                firstnoteoffset_onestaff = firstbarlineoffset_onestaff
                        + ImageUtils.NoteHead_Width_Onestaff * 1.5f + 3 * score.halfblankbtwline_onestaff
                        + ImageUtils.Dot_Radius_Onestaff;
            } else {
                firstbarlineoffset_onestaff = firstbeatoffset_onestaff + ImageUtils.Beat_Width_Onestaff;
                firstnoteoffset_onestaff = firstbarlineoffset_onestaff
                        + ImageUtils.NoteHead_Width_Onestaff * 1.5f;
            }

            firstclefoffset_scoreview = ImageUtils.NoteHead_Width_ScoreView;
            firstkeyoffset_scoreview = firstclefoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 3;
            if (score.alter == 0) {
                firstbeatoffset_scoreview = firstkeyoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.30f;
            } else if (score.alter > 0) {
                firstbeatoffset_scoreview = firstkeyoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.30f
                        + ImageUtils.Sharp_Width_ScoreView * score.alter + ImageUtils.Blank_Btw_Sharp_ScoreView * (score.alter - 1);
            } else {
                firstbeatoffset_scoreview = firstkeyoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.30f
                        + ImageUtils.Flat_Width_ScoreView * (-score.alter) + ImageUtils.Blank_Btw_Flat_ScoreView * (-score.alter - 1);
            }

            if (score.isFirstMeasureRepeat) {
                firstbarlineoffset_scoreview = firstbeatoffset_scoreview + ImageUtils.Beat_Width_ScoreView + ImageUtils.NoteHead_Width_ScoreView;
                firstnoteoffset_scoreview = firstbarlineoffset_scoreview
                        + ImageUtils.NoteHead_Width_ScoreView * 1.5f + 3 * score.halfblankbtwline_scoreview
                        + ImageUtils.Dot_Radius_ScoreView;
            } else {
                firstbarlineoffset_scoreview = firstbeatoffset_scoreview + ImageUtils.Beat_Width_ScoreView;
                firstnoteoffset_scoreview = firstbarlineoffset_scoreview
                        + ImageUtils.NoteHead_Width_ScoreView * 1.5f;
            }

            isfirst = true;
        } else {
            // When loading, a non-first measure keeps the start offset that the previous measure's
            // init wrote into it, so measures must be initialized in list order.
            if (!isLoadFromFile) {
                firstnoteoffset_onestaff = ImageUtils.FirstNoteOffset_Onestaff;
                firstnoteoffset_scoreview = ImageUtils.FirstNoteOffset_ScoreView;
            }
        }


        // The barline sets this measure's rear space and the next measure's start space: a
        // backward repeat adds room at the rear, a forward repeat adds room at the start of the
        // next measure, and BF does both. The last measure has no next one to update.
        switch (barline) {
            case Measure.BARLINE_COMMEN: {
                rear_offset_onestaff = 0;
                rear_offset_scoreview = 0;
                // Same value as the field index; re-read here from the list.
                int index = score.measuremanager.indexOf(this);
                if (index < score.measuremanager.size() - 1) {
                    score.measuremanager.get(index + 1).firstnoteoffset_onestaff = ImageUtils.FirstNoteOffset_Onestaff;
                    score.measuremanager.get(index + 1).firstnoteoffset_scoreview = ImageUtils.FirstNoteOffset_ScoreView;
                }
                break;
            }
            case Measure.BARLINE_REPEAT_F: {
                rear_offset_onestaff = 0;
                rear_offset_scoreview = 0;
                int index = score.measuremanager.indexOf(this);
                if (index < score.measuremanager.size() - 1) {
                    score.measuremanager.get(index + 1).firstnoteoffset_onestaff = ImageUtils.FirstNoteOffset_Onestaff
                            + 3 * score.halfblankbtwline_onestaff + ImageUtils.Dot_Radius_Onestaff;
                    score.measuremanager.get(index + 1).firstnoteoffset_scoreview = ImageUtils.FirstNoteOffset_ScoreView
                            + 3 * score.halfblankbtwline_scoreview + ImageUtils.Dot_Radius_ScoreView;
                }
                break;
            }
            case Measure.BARLINE_REPEAT_B: {
                rear_offset_onestaff = 3 * score.halfblankbtwline_onestaff + ImageUtils.Dot_Radius_Onestaff;
                rear_offset_scoreview = 3 * score.halfblankbtwline_scoreview + ImageUtils.Dot_Radius_ScoreView;
                int index = score.measuremanager.indexOf(this);
                if (index < score.measuremanager.size() - 1) {
                    score.measuremanager.get(index + 1).firstnoteoffset_onestaff = ImageUtils.FirstNoteOffset_Onestaff;
                    score.measuremanager.get(index + 1).firstnoteoffset_scoreview = ImageUtils.FirstNoteOffset_ScoreView;
                }
                break;
            }
            case Measure.BARLINE_REPEAT_BF: {
                rear_offset_onestaff = 3 * score.halfblankbtwline_onestaff + ImageUtils.Dot_Radius_Onestaff;
                rear_offset_scoreview = 3 * score.halfblankbtwline_scoreview + ImageUtils.Dot_Radius_ScoreView;
                int index = score.measuremanager.indexOf(this);
                if (index < score.measuremanager.size() - 1) {
                    score.measuremanager.get(index + 1).firstnoteoffset_onestaff = ImageUtils.FirstNoteOffset_Onestaff
                            + 3 * score.halfblankbtwline_onestaff + ImageUtils.Dot_Radius_Onestaff;
                    score.measuremanager.get(index + 1).firstnoteoffset_scoreview = ImageUtils.FirstNoteOffset_ScoreView
                            + 3 * score.halfblankbtwline_scoreview + ImageUtils.Dot_Radius_ScoreView;
                }
                break;
            }
            default:
                break;
        }

        for (int i = 0; i < score.staffcount; i++) {
            // The width grows by any start space beyond the default; with the default first-note
            // offset it is exactly 12 note-head widths.
            width_onestaff[i] = ImageUtils.NoteHead_Width_Onestaff * DEFAULT_WIDTH_K + firstnoteoffset_onestaff - ImageUtils.FirstNoteOffset_Onestaff;
            score.totalwidth_onestaff[i] += width_onestaff[i];
        }
        width_scoreview = ImageUtils.NoteHead_Width_ScoreView * DEFAULT_WIDTH_K + firstnoteoffset_scoreview - ImageUtils.FirstNoteOffset_ScoreView;
        score.totalwidth_scoreview += width_scoreview;
    }

    /**
     * Recomputes the first measure's offsets from its existing clef offset and reapplies the
     * barline spacing, for use after the key, repeat flag or line spacing change.
     */
    void resizeOffset() {
        if (isfirst) {
            firstkeyoffset_onestaff = firstclefoffset_onestaff + ImageUtils.NoteHead_Width_Onestaff * 3;
            if (score.alter == 0) {
                firstbeatoffset_onestaff = firstkeyoffset_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.30f;
            } else if (score.alter > 0) {
                firstbeatoffset_onestaff = firstkeyoffset_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.30f
                        + ImageUtils.Sharp_Width_Onestaff * score.alter + ImageUtils.Blank_Btw_Sharp_Onestaff * (score.alter - 1);
            } else {
                firstbeatoffset_onestaff = firstkeyoffset_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.30f
                        + ImageUtils.Flat_Width_Onestaff * (-score.alter) + ImageUtils.Blank_Btw_Flat_Onestaff * (-score.alter - 1);
            }

            if (score.isFirstMeasureRepeat) {
                firstbarlineoffset_onestaff = firstbeatoffset_onestaff + ImageUtils.Beat_Width_Onestaff + ImageUtils.NoteHead_Width_Onestaff;
                firstnoteoffset_onestaff = firstbarlineoffset_onestaff
                        + ImageUtils.NoteHead_Width_Onestaff * 1.5f + 3 * score.halfblankbtwline_onestaff
                        + ImageUtils.Dot_Radius_Onestaff;
            } else {
                firstbarlineoffset_onestaff = firstbeatoffset_onestaff + ImageUtils.Beat_Width_Onestaff;
                firstnoteoffset_onestaff = firstbarlineoffset_onestaff
                        + ImageUtils.NoteHead_Width_Onestaff * 1.5f;
            }

            firstkeyoffset_scoreview = firstclefoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 3;
            if (score.alter == 0) {
                firstbeatoffset_scoreview = firstkeyoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.30f;
            } else if (score.alter > 0) {
                firstbeatoffset_scoreview = firstkeyoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.30f
                        + ImageUtils.Sharp_Width_ScoreView * score.alter + ImageUtils.Blank_Btw_Sharp_ScoreView * (score.alter - 1);
            } else {
                firstbeatoffset_scoreview = firstkeyoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.30f
                        + ImageUtils.Flat_Width_ScoreView * (-score.alter) + ImageUtils.Blank_Btw_Flat_ScoreView * (-score.alter - 1);
            }

            if (score.isFirstMeasureRepeat) {
                firstbarlineoffset_scoreview = firstbeatoffset_scoreview + ImageUtils.Beat_Width_ScoreView + ImageUtils.NoteHead_Width_ScoreView;
                firstnoteoffset_scoreview = firstbarlineoffset_scoreview
                        + ImageUtils.NoteHead_Width_ScoreView * 1.5f + 3 * score.halfblankbtwline_scoreview
                        + ImageUtils.Dot_Radius_ScoreView;
            } else {
                firstbarlineoffset_scoreview = firstbeatoffset_scoreview + ImageUtils.Beat_Width_ScoreView;
                firstnoteoffset_scoreview = firstbarlineoffset_scoreview
                        + ImageUtils.NoteHead_Width_ScoreView * 1.5f;
            }
        }

        switch (barline) {
            case Measure.BARLINE_COMMEN: {
                rear_offset_onestaff = 0;
                rear_offset_scoreview = 0;
                int index = score.measuremanager.indexOf(this);
                if (index < score.measuremanager.size() - 1) {
                    score.measuremanager.get(index + 1).firstnoteoffset_onestaff = ImageUtils.FirstNoteOffset_Onestaff;
                    score.measuremanager.get(index + 1).firstnoteoffset_scoreview = ImageUtils.FirstNoteOffset_ScoreView;
                }
                break;
            }
            case Measure.BARLINE_REPEAT_F: {
                rear_offset_onestaff = 0;
                rear_offset_scoreview = 0;
                int index = score.measuremanager.indexOf(this);
                if (index < score.measuremanager.size() - 1) {
                    score.measuremanager.get(index + 1).firstnoteoffset_onestaff = ImageUtils.FirstNoteOffset_Onestaff
                            + 3 * score.halfblankbtwline_onestaff + ImageUtils.Dot_Radius_Onestaff;
                    score.measuremanager.get(index + 1).firstnoteoffset_scoreview = ImageUtils.FirstNoteOffset_ScoreView
                            + 3 * score.halfblankbtwline_scoreview + ImageUtils.Dot_Radius_ScoreView;
                }
                break;
            }
            case Measure.BARLINE_REPEAT_B: {
                rear_offset_onestaff = 3 * score.halfblankbtwline_onestaff + ImageUtils.Dot_Radius_Onestaff;
                rear_offset_scoreview = 3 * score.halfblankbtwline_scoreview + ImageUtils.Dot_Radius_ScoreView;
                int index = score.measuremanager.indexOf(this);
                if (index < score.measuremanager.size() - 1) {
                    score.measuremanager.get(index + 1).firstnoteoffset_onestaff = ImageUtils.FirstNoteOffset_Onestaff;
                    score.measuremanager.get(index + 1).firstnoteoffset_scoreview = ImageUtils.FirstNoteOffset_ScoreView;
                }
                break;
            }
            case Measure.BARLINE_REPEAT_BF: {
                rear_offset_onestaff = 3 * score.halfblankbtwline_onestaff + ImageUtils.Dot_Radius_Onestaff;
                rear_offset_scoreview = 3 * score.halfblankbtwline_scoreview + ImageUtils.Dot_Radius_ScoreView;
                int index = score.measuremanager.indexOf(this);
                if (index < score.measuremanager.size() - 1) {
                    score.measuremanager.get(index + 1).firstnoteoffset_onestaff = ImageUtils.FirstNoteOffset_Onestaff
                            + 3 * score.halfblankbtwline_onestaff + ImageUtils.Dot_Radius_Onestaff;
                    score.measuremanager.get(index + 1).firstnoteoffset_scoreview = ImageUtils.FirstNoteOffset_ScoreView
                            + 3 * score.halfblankbtwline_scoreview + ImageUtils.Dot_Radius_ScoreView;
                }
                break;
            }
            default:
                break;
        }
        // The layout updates below run only after every offset above has been set.
        updateXStaff(-1);
        resizeMeasure();
        updateXAll();
        resizeMeasureScoreView();
    }

    /**
     * Computes the image-only offsets. lineDispatch holds a line number per measure index, and
     * equal neighbours share a line. For a non-first measure index must be at least 1.
     */
    void resizeOffsetImage(int lineDispatch[]) {

        // Cleared each call, so a measure that does not start a line keeps no clef, key or barline
        // space from an earlier layout.
        firstclefoffset_image = 0;
        firstkeyoffset_image = 0;
        firstbarlineoffset_image = 0;
        firstnoteoffset_image = ImageUtils.FirstNoteOffset_ScoreView;


        if (isfirst) {
            firstkeyoffset_scoreview = firstclefoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 3;
            // Every pass computes the same value, since the formula does not depend on i.
            for (int i = 0; i < score.staffcount; i++) {
                if (score.alter == 0) {
                    firstbeatoffset_scoreview = firstkeyoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.30f;
                } else if (score.alter > 0) {
                    firstbeatoffset_scoreview = firstkeyoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.30f
                            + ImageUtils.Sharp_Width_ScoreView * score.alter + ImageUtils.Blank_Btw_Sharp_ScoreView * (score.alter - 1);
                } else {
                    firstbeatoffset_scoreview = firstkeyoffset_scoreview + ImageUtils.NoteHead_Width_ScoreView * 1.30f
                            + ImageUtils.Flat_Width_ScoreView * (-score.alter) + ImageUtils.Blank_Btw_Flat_ScoreView * (-score.alter - 1);
                }
            }

            if (score.isFirstMeasureRepeat) {
                firstbarlineoffset_scoreview = firstbeatoffset_scoreview + ImageUtils.Beat_Width_ScoreView + ImageUtils.NoteHead_Width_ScoreView;
                firstnoteoffset_scoreview = firstbarlineoffset_scoreview
                        + ImageUtils.NoteHead_Width_ScoreView * 1.5f + 3 * score.halfblankbtwline_scoreview
                        + ImageUtils.Dot_Radius_ScoreView;
            } else {
                firstbarlineoffset_scoreview = firstbeatoffset_scoreview + ImageUtils.Beat_Width_ScoreView;
                firstnoteoffset_scoreview = firstbarlineoffset_scoreview
                        + ImageUtils.NoteHead_Width_ScoreView * 1.5f;
            }

        } else {
            // a measure that starts a new line redraws clef and key
            if (lineDispatch[index] != lineDispatch[index - 1]) {

                firstclefoffset_image = ImageUtils.NoteHead_Width_ScoreView;
                firstkeyoffset_image = firstclefoffset_image + ImageUtils.NoteHead_Width_ScoreView * 3;
                float tempf[] = new float[score.staffcount];
                for (int i = 0; i < score.staffcount; i++) {
                    tempf[i] = firstkeyoffset_image;
                    if (score.alter == 0) {
                        tempf[i] += ImageUtils.NoteHead_Width_ScoreView * 1.30f;
                    } else if (score.alter > 0) {
                        tempf[i] += ImageUtils.NoteHead_Width_ScoreView * 1.30f
                                + ImageUtils.Sharp_Width_ScoreView * score.alter + ImageUtils.Blank_Btw_Sharp_ScoreView * (score.alter - 1);
                    } else {
                        tempf[i] += ImageUtils.NoteHead_Width_ScoreView * 1.30f
                                + ImageUtils.Flat_Width_ScoreView * (-score.alter) + ImageUtils.Blank_Btw_Flat_ScoreView * (-score.alter - 1);
                    }
                }

                Measure pre = score.measuremanager.get(index - 1);
                // The previous measure's forward repeat dots sit at the start of this line, so the
                // barline shifts one note head right and the notes leave room for the dots.
                if (pre.barline == Measure.BARLINE_REPEAT_F || pre.barline == Measure.BARLINE_REPEAT_BF) {
                    firstbarlineoffset_image = ImageUtils.getMaxFloat(tempf) + ImageUtils.NoteHead_Width_ScoreView;
                    //Note.FirstNoteOffset + blank + dot + line put in image
                    firstnoteoffset_image = firstbarlineoffset_image
                            + ImageUtils.NoteHead_Width_ScoreView * 1.5f + 3 * score.halfblankbtwline_scoreview
                            + ImageUtils.Dot_Radius_ScoreView;
                } else {
                    firstbarlineoffset_image = ImageUtils.getMaxFloat(tempf);
                    // Without repeat dots the notes start 2.5 note heads after the key signature.
                    firstnoteoffset_image = firstbarlineoffset_image + ImageUtils.NoteHead_Width_ScoreView * 2.5f;
                }
            }
        }
        updateXAllAndResizeMeasureImage(lineDispatch);
    }

    /**
     * Measures that continue a line reuse the score-view width. The isfirst test comes first, so
     * the first measure never reads lineDispatch[index - 1].
     */
    void updateXAllAndResizeMeasureImage(int lineDispatch[]) {
        if (isfirst || lineDispatch[index] == lineDispatch[index - 1]) {
            width_image = width_scoreview;
        } else {
            // With default offset D = 10, width_scoreview = 100 and firstnoteoffset_image = 40,
            // the image width is 100 + 40 - 20 = 120.
            width_image = width_scoreview + firstnoteoffset_image - 2 * ImageUtils.FirstNoteOffset_ScoreView;
        }
    }

    Measure(Score score) {
        this.score = score;
        int totaltrack = score.totaltrack;
        // One note list and one beam list per track; beatsum likewise has one entry per track.
        sv = new LinkedList[totaltrack];
        beamlist = new ArrayList[totaltrack];
        for (int i = 0; i < totaltrack; i++) {
            sv[i] = new LinkedList<BaseNote>();
            beamlist[i] = new ArrayList<Beam>();
        }
        beatsum = new float[totaltrack];//record total beat
        // One dynamics list per pair of tracks: 4 tracks give 2 lists, and an odd count such as 5
        // also gives 2, so the last track has no list of its own.
        powersign = new LinkedList[totaltrack >> 1];
        for (int i = 0; i < totaltrack / 2; i++) {
            powersign[i] = new LinkedList<PowerSign>();
        }
        // Sized by staff count, matching the per-staff loop in init.
        width_onestaff = new float[score.staffcount];
    }
}
