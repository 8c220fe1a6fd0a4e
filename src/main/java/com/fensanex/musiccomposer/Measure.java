package com.fensanex.musiccomposer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

/**
 * One bar of the score. It holds note and beam lists per track and sign lists per staff, and draws
 * itself in the score view.
 */

/**
 * One measure of a score. It holds per-track notes and beams, per-staff power signs, the right bar
 * line code, and the horizontal offsets of the line-start clef, key and time signature used when
 * drawing.
 */

/**
 * One bar of the score. sv and beamlist hold one list per track and are indexed by score.track.
 * width_onestaff, powersign and the clef lookup are indexed by score.track>>1, so tracks 2k and
 * 2k+1 share one staff entry.
 */

/**
 * One measure of the score: notes per track, beat totals, beams and power signs, laid out in
 * one-staff units.
 */

/**
 * Holds a note list (sv) and a beam list (beamlist) per track. Beam layout for a track works on
 * that track's lists, except that an even track also checks whether the next track's list is
 * empty.
 */

/**
 * Holds one measure's notes, dynamics and beams. sv, beatsum and beamlist are indexed by track,
 * and powersign by staff; tracks 2k and 2k+1 share staff k.
 */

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

    // 0:regular	1:start repeat	2:end repeat	3:final barline		4:start end repeat
    /**
     * Right-hand bar line code, used by the switch at the end of drawImage. 0 is plain, 1 is start
     * repeat, 2 is end repeat, 3 is final, and 4 is end repeat followed by start repeat. Any other
     * value draws no right bar line.
     */
    /**
     * Barline style at the right edge. 0 is a single line, 1 is a thick bar with a thin line and
     * dots to the right, and 2 is the same mirrored to the left. 3 is a thick bar with a thin line
     * to the left, and 4 adds dots on both sides to the case 3 lines. Any other value draws
     * nothing.
     */
    byte barline;
    byte barlinesign;

    /**标记本小节是否为第一小节*/
    //this value is used to decide whether it is first measure
    boolean isfirst;//it is used for the below firstXoffset
    boolean iswidefornote;
    float firstclefoffset_onestaff, firstkeyoffset_onestaff, firstbeatoffset_onestaff,
            firstbarlineoffset_onestaff, firstnoteoffset_onestaff;

    // offsets of the clef, key signature, time signature and first bar line
    float firstclefoffset_scoreview, firstkeyoffset_scoreview, firstbeatoffset_scoreview,
            firstbarlineoffset_scoreview, firstnoteoffset_scoreview;

    float firstclefoffset_image, firstkeyoffset_image, firstbarlineoffset_image,
            firstnoteoffset_image;

    // horizontal offset this measure was last drawn at in the score view
    /**
     * Copy of the offset passed to the most recent drawImage call. It is used only by the
     * first-line bar and repeat drawing.
     */
    //Parameters of one staff.
    //小节元素在原始大小五线谱中的偏移
    // 小节起始位置偏移
    /**
     * The right bar line is drawn at x + width_scoreview, so this must include any trailing space.
     */
    /*
     *record propert offset,width and rear_offset
     */
    float offsetonestaff, width_scoreview, width_image, rear_offset_onestaff, rear_offset_scoreview;
    float width_onestaff[];
    /**每轨音符的节拍数，最终时应为拍号里的值；两个轨道为一个五线谱*/
    // 已赋值的拍数之和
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
     * Indexed by track. Two tracks share one staff, so track i belongs to staff i >> 1.
     */
    // notes of each track
    /**
     * sv is indexed by score.track, while width_onestaff and powersign use score.track >> 1, so
     * tracks 2 and 3 share index 1.
     */
    /**
     * Note lists per track; each two tracks form one staff.
     */
    // Two voices per staff: staff i uses sv[i << 1] and sv[(i << 1) + 1]
    // 记录音符的list
    /**
     * Arrays of generic lists cannot be created with their type argument in Java, so the
     * constructor builds them raw.
     */
    LinkedList<BaseNote>[] sv;
    // beams of each track
    // 用以维护符干和符尾
    ArrayList<Beam>[] beamlist;
    /**
     * Indexed by staff, not by track.
     */
    /**
     * Indexed by staff, 0..staffcount-1, unlike sv and beamlist, which are indexed by track.
     */
    // 力度记号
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


	void drawStringsImage(Canvas canvas) {

		// Draws braces, brackets and short instrument names for the image output.
		if (offsetonestaff > 0) {
			for (int i = 0; i < score.staffcount; i++) {
				// Each translate is undone by the matching restore, so staff offsets do not add up
				// from one iteration to the next.
				canvas.save();
				canvas.translate(offsetonestaff, score.standardline_y_scoreview[i]
						- score.offset_y_SV);
				// For these instruments, only the staff whose clef is 1 draws the brace and name.
				// The other staves of the instrument draw nothing.
				if (Instrument.Clef[score.instrument[i]] == 3) {
					if (score.clef[i] == 1) {
						canvas.drawBitmap(ImageUtils.Brace_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2, 0,
								ImageUtils.BitmapPaint);
						canvas.drawText(
								Instrument.ShortName[score.instrument[i]],
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView * 1.1f,
								ImageUtils.NoteHead_Height_ScoreView * 8.8f,
								ImageUtils.InstrumentNamePaintImage);
					}
				} else {
					if (score.bracket[i] == Score.BRACKET_TOP) {
						canvas.drawBitmap(ImageUtils.Bracket_Top_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								-ImageUtils.Bracket_Height_scoreView
								- score.halfblankbtwline_scoreview,
								ImageUtils.BitmapPaint);

						// find the staff that closes this bracket
						int j = i;
						// This scan assumes a BRACKET_BUTTOM entry exists at index i or after it.
						// If none exists, j runs past the end of score.bracket and throws.
						while (score.bracket[j] != Score.BRACKET_BUTTOM) {
							j++;
						}
						int span = j - i;
						// This is four line gaps for the last staff plus twelve gaps per staff
						// below i. For example, with span 2 and a gap of 10, bottom is 40 + 240 =
						// 280.
						float bottom = score.blankbtwline_scoreview * 4
								+ span * score.blankbtwline_scoreview * 12;
						canvas.drawRect(
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								-ImageUtils.Bracket_Height_scoreView,
								-ImageUtils.Brace_Width_ScoreView,
								score.halfblankbtwline_scoreview + bottom,
								ImageUtils.BracketTrunkPaint);

						canvas.drawBitmap(ImageUtils.Bracket_Buttom_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								score.blankbtwline_scoreview * 4
								+ span * score.blankbtwline_scoreview * 12
								+ score.halfblankbtwline_scoreview,
								ImageUtils.BitmapPaint);
					}
					// Every staff outside that case draws its name, whether or not it is
					// bracketed.
					canvas.drawText(
							Instrument.ShortName[score.instrument[i]],
							-ImageUtils.Brace_Width_ScoreView
							- ImageUtils.NoteHead_Width_ScoreView * 1.1f,
							ImageUtils.NoteHead_Height_ScoreView * 2.8f,
							ImageUtils.InstrumentNamePaintImage);
				}
				canvas.restore();
			}
		}
	}

	void drawStringsScoreView(Canvas canvas) {

		// Draws braces, brackets and full instrument names for the score view.
		if (offsetonestaff > 0) {
			for (int i = 0; i < score.staffcount; i++) {
				canvas.save();
				// After this, y is measured from the staff's reference line, shifted by the
				// current scroll offset.
				canvas.translate(offsetonestaff, score.standardline_y_scoreview[i]
						- score.offset_y_SV);
				if (Instrument.Clef[score.instrument[i]] == 3) {
					if (score.clef[i] == 1) {
						canvas.drawBitmap(ImageUtils.Brace_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2, 0,
								ImageUtils.BitmapPaint);
						canvas.drawText(Instrument.Name[score.instrument[i]],
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView * 2,
								ImageUtils.NoteHead_Height_ScoreView * 8.8f,
								ImageUtils.InstrumentNamePaintScoreView);
					}
				} else {
					if (score.bracket[i] == Score.BRACKET_TOP) {
						canvas.drawBitmap(ImageUtils.Bracket_Top_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								-ImageUtils.Bracket_Height_scoreView
								- score.halfblankbtwline_scoreview,
								ImageUtils.BitmapPaint);

						// find the staff that closes this bracket
						int j = i;
						while (score.bracket[j] != Score.BRACKET_BUTTOM) {
							j++;
						}
						int span = j - i;
						// This uses the same span-based height as the image version. Change both
						// together so brackets stay in the same place.
						float bottom = score.blankbtwline_scoreview * 4
								+ span * score.blankbtwline_scoreview * 12;
						canvas.drawRect(
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								-ImageUtils.Bracket_Height_scoreView,
								-ImageUtils.Brace_Width_ScoreView,
								score.halfblankbtwline_scoreview + bottom,
								ImageUtils.BracketTrunkPaint);

						canvas.drawBitmap(ImageUtils.Bracket_Buttom_ScoreView,
								-ImageUtils.Brace_Width_ScoreView
								- ImageUtils.NoteHead_Width_ScoreView / 2,
								score.blankbtwline_scoreview * 4
								+ span * score.blankbtwline_scoreview * 12
								+ score.halfblankbtwline_scoreview,
								ImageUtils.BitmapPaint);
					}
					canvas.drawText(
							Instrument.Name[score.instrument[i]],
							-ImageUtils.Brace_Width_ScoreView
							- ImageUtils.NoteHead_Width_ScoreView * 2,
							ImageUtils.NoteHead_Height_ScoreView * 2.8f,
							ImageUtils.InstrumentNamePaintScoreView);
				}
				canvas.restore();
			}
		}
	}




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

	
	void drawAim(Canvas canvas, MotionEvent event) {
		float mx = event.getX();
		float x1 = mx - score.halfblankbtwline_onestaff;
		float x2 = mx + score.halfblankbtwline_onestaff;
		RectF rect1, rect2; //xrect, yrect
		Paint paint1, paint2; //xpaint, ypaint
		// A horizontal band spanning the staff, one half line gap above and below the row of
		// pitchtemp.
		rect2 = new RectF(offsetonestaff, score.standardline_y_onestaff + (score.pitchtemp - 1) * score.halfblankbtwline_onestaff, offsetonestaff + width_onestaff[score.track >> 1], score.standardline_y_onestaff + (score.pitchtemp + 1) * score.halfblankbtwline_onestaff);
		
		if (score.write_state != 0) { 
			if (score.isalignnote) {
				rect1 = score.alignxrect;
				paint1 = ImageUtils.aimpaintblueselected;
				paint2 = ImageUtils.aimpaintred;
				if (score.hasnote) {
					paint2 = ImageUtils.aimpaintblue;
				}
			} else {
				rect1 = new RectF(x1, 0, x2, score.h);
				paint1 = ImageUtils.aimpaintred;
				paint2 = ImageUtils.aimpaintred;
			}
			canvas.drawRect(rect1, paint1);
			canvas.drawRect(rect2, paint2);
		} else if (score.isnote_down) {
			drawAddLine(canvas, x1, x2);
			if (score.isfull) {
				if (score.isalignnote) {
					rect1 = score.alignxrect;
					paint1 = ImageUtils.aimpaintblueselected;
					paint2 = ImageUtils.aimpaintblue;
					if (score.hasnote) {
						paint2 = ImageUtils.aimpaintred;
					} else {
						if (score.ischangingnote) {
							paint2 = ImageUtils.aimpaintblue;
							if (score.isnotchangeable) {
								paint1 = ImageUtils.aimpaintred;
								paint2 = ImageUtils.aimpaintred;
							}
						} else {
							if (score.isdifferentfromchordbase) {
								paint1 = ImageUtils.aimpaintred;
								paint2 = ImageUtils.aimpaintred;
							}
						}
					}
				} else {
					rect1 = new RectF(x1, 0, x2, score.h);
					paint1 = ImageUtils.aimpaintred;
					paint2 = ImageUtils.aimpaintred;
				}
			} else {
				paint2 = ImageUtils.aimpaintblue;
				paint1 = ImageUtils.aimpaintblueselected;
				if (score.isalignnote) {
					if (score.hasnote) {
						paint2 = ImageUtils.aimpaintred;
					} else {
						if (score.ischangingnote) {
							paint2 = ImageUtils.aimpaintblue;
							if (score.isnotchangeable) {
								paint2 = ImageUtils.aimpaintred;
								paint1 = ImageUtils.aimpaintred;
							}
						} else{
							if (score.isdifferentfromchordbase) {
								paint2 = ImageUtils.aimpaintred;
								paint1 = ImageUtils.aimpaintred;
							}
						}
					}
					rect1 = score.alignxrect;
				} else {
					rect1 = new RectF(x1, 0, x2, score.h);
					paint1 = ImageUtils.aimpaintblue;
				}
			}
			canvas.drawRect(rect1, paint1);
			canvas.drawRect(rect2, paint2);
		} else if (score.isaddone_down) {
			if (score.isalignnote) {
				rect1 = score.alignxrect;
				// Selections 1 and 2 do not depend on pitch, so only the column is drawn. Higher
				// selections compare pitches and also draw the pitch band.
				if (score.addone_selected <= 2) {
					if (score.iscannotadddot) {
						paint1 = ImageUtils.aimpaintred;
					} else {
						paint1 = ImageUtils.aimpaintblueselected;
					}
					canvas.drawRect(rect1, paint1);
				} else {
					if (score.hasnote) {
						paint2 = ImageUtils.aimpaintblueselected;
					} else {
						paint2 = ImageUtils.aimpaintred;
					}
					paint1 = ImageUtils.aimpaintblue;
					canvas.drawRect(rect1, paint1);
					canvas.drawRect(rect2, paint2);
				}
			} else {
				rect1 = new RectF(x1, 0, x2, score.h);
				if (score.addone_selected <= 2) {
					paint1 = ImageUtils.aimpaintred;
					canvas.drawRect(rect1, paint1);
				} else {
					paint1 = ImageUtils.aimpaintred;
					paint2 = ImageUtils.aimpaintred;
					canvas.drawRect(rect1, paint1);
					canvas.drawRect(rect2, paint2);
				}
			}
		} else if (score.isorn_down) {
			if (score.isalignnote) {
				if (score.orntype_selected != -1) {
					rect1 = score.alignxrect;
					if (score.iscanaddorn) {
						paint1 = ImageUtils.aimpaintblueselected;
					} else {
						paint1 = ImageUtils.aimpaintredselected;
					}
					canvas.drawRect(rect1, paint1);
				} else if (score.isNormalNote) {
					if (score.iscanaddorn) {
						if (score.graceaimLR) {
							GraceNote.AimRectBlueR.setBounds(score.gracexrect);
							GraceNote.AimRectBlueR.draw(canvas);
						} else {
							GraceNote.AimRectBlueL.setBounds(score.gracexrect);
							GraceNote.AimRectBlueL.draw(canvas);
						}
						paint2 = ImageUtils.aimpaintblue;
					} else {
						if (score.graceaimLR) {
							GraceNote.AimRectRedR.setBounds(score.gracexrect);
							GraceNote.AimRectRedR.draw(canvas);
						} else {
							GraceNote.AimRectRedL.setBounds(score.gracexrect);
							GraceNote.AimRectRedL.draw(canvas);
						}
						paint2 = ImageUtils.aimpaintred;
					}
					canvas.drawRect(rect2, paint2);
				} else {
					rect1 = new RectF(x1, 0, x2, score.h);
					paint1 = ImageUtils.aimpaintred;
					canvas.drawRect(rect1, paint1);
				}
			} else {
				rect1 = new RectF(x1, 0, x2, score.h);
				paint1 = ImageUtils.aimpaintred;
				canvas.drawRect(rect1, paint1);
			}
		} else if (score.ispower_down && score.power_selected < 9) {
			paint1 = ImageUtils.aimpaintblue;
			canvas.drawLine(mx, 0, mx, score.h, paint1);
		}
	}
	
	void drawAddLine(Canvas canvas, float x1, float x2) {
		if (score.pitchtemp >= 10) {
			int hei;
			float y1;
			// Only even positions carry a line, so an odd pitch starts one step closer to the
			// staff. For example, 13 draws lines at 12 and 10.
			if (score.pitchtemp % 2 == 0) {
				hei = score.pitchtemp;
			} else {
				hei = score.pitchtemp - 1;
			}
			for (int i = hei; i >= 10; i = i - 2) {
				y1 = score.standardline_y_onestaff + i * score.halfblankbtwline_onestaff;
				canvas.drawLine(x1 - ImageUtils.NoteHead_Width_Onestaff * 5, y1, x2 + ImageUtils.NoteHead_Width_Onestaff * 5, y1, ImageUtils.linepaint);
			}
		} else if (score.pitchtemp <= -2) {
			int hei;
			float y1;
			// In Java, -5 % 2 is -1, so odd negative pitches round up here. For example, -5 draws
			// lines at -4 and -2.
			if (score.pitchtemp % 2 == 0) {
				hei = score.pitchtemp;
			} else {
				hei = score.pitchtemp + 1;
			}
			for (int i = hei; i <= -2; i = i + 2) {
				y1 = score.standardline_y_onestaff + i * score.halfblankbtwline_onestaff;
				canvas.drawLine(x1 - ImageUtils.NoteHead_Width_Onestaff * 5, y1, x2 + ImageUtils.NoteHead_Width_Onestaff * 5, y1, ImageUtils.linepaint);
			}
		}
	}
	
	PowerSign trackPowerBorder(MotionEvent event) {
		PowerSign powersign_rect = null;
		// Only x is shifted to staff coordinates, since sign rects hold staff-relative x. Returns
		// the first sign hit, or null if none is hit.
		float x = event.getX() - offsetonestaff, y = event.getY();
		Iterator<PowerSign> it = powersign[score.track >> 1].iterator();
		while (it.hasNext()) {
			PowerSign iterator_p = it.next();
			if (iterator_p.rect.contains(x, y)) {
				powersign_rect = iterator_p;
				powersign_rect.istracking = true;
				powersign_rect.istrackinside = true;
				break;
			}
		}
		return powersign_rect;
	}
	
	void removePower(PowerSign powersign_rect, MotionEvent event) {
		// The sign is removed only if the touch is still inside it. Otherwise its tracking flags
		// are cleared.
		if (powersign_rect.istrackinside) {
			powersign[score.track >> 1].remove(powersign_rect);
		} else {
			powersign_rect.istracking = false;
			powersign_rect.istrackinside = false;
		}
	}

	void locatePower(MotionEvent event) {
		powertobeadd = new PowerSign(score.power_selected, score.track >> 1);
		power_x = event.getX() - offsetonestaff;
		boolean flag = true;
		// Each existing sign's zone is widened by half the new sign's width on both sides. The
		// cursor stops just before the first sign that is past the touch or overlaps it. This
		// method only ever sets isalignpower to true.
		while (iterator_powersign.hasNext() && flag) {
			PowerSign point = iterator_powersign.next();
			if (power_x < point.x_onestaff - powertobeadd.width_onestaff / 2) {
				flag = false;
				iterator_powersign.previous();
			} else if (power_x <= point.x_onestaff + point.width_onestaff + powertobeadd.width_onestaff / 2) {
				flag = false;
				score.isalignpower = true;
				iterator_powersign.previous();
			}
		}
	}
	
	void trackPower(MotionEvent event, float eventx_last, float eventy_last) {
		power_x = event.getX() - offsetonestaff;
		if (power_x != eventx_last) {
			// Steps back one sign so the one passed last is checked again after the move.
			if (iterator_powersign.hasPrevious()) {
				PowerSign point = iterator_powersign.previous();
			}
			boolean flag = true;
			while (iterator_powersign.hasNext() && flag) {
				PowerSign point = iterator_powersign.next();
				if (power_x < point.x_onestaff - powertobeadd.width_onestaff / 2) {
					flag = false;
					score.isalignpower = false;
					iterator_powersign.previous();
				} else if (power_x <= point.x_onestaff + point.width_onestaff + powertobeadd.width_onestaff / 2) {
					flag = false;
					score.isalignpower = true;
					iterator_powersign.previous();
				} else {
					score.isalignpower = false;
				}
			}
		}
	}

	void locateNote(MotionEvent event) {
		boolean locate = true;
		float x = event.getX() - offsetonestaff, left, right;
		while (iterator.hasNext() && locate) {
			BaseNote currnote = iterator.next();
			left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 0.3f;
			right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.3f;
			if (x < left) {
				locate = false;
			} else if (x <= right) {
				score.isalignnote = true;
				score.alignxrect = new RectF(offsetonestaff + currnote.x_onestaff, 0, offsetonestaff + currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff, score.h);
				locate = false;
			}
		}
		// eventx_last is 0.1 less than the real x, so the "nothing moved" check in trackNote
		// cannot return early. Because the iterator is now set, trackNote does not call back into
		// locateNote.
		trackNote(event, event.getX() - 0.1f, 1);
	}
	
	/**
	 * Returns at once when neither coordinate changed. On return the cursor sits just before the
	 * note under the touch, so the trackNoteAlign methods can read it with next().
	 */
	void trackNote(MotionEvent event, float eventx_last, float eventy_last) {
		float y = event.getY(), x = event.getX() - offsetonestaff, left, right;
		if (event.getX() == eventx_last && y == eventy_last) {
			return;		// nothing moved
		} else {
			if (sv[score.track].isEmpty()) {
				return;		// no-note-checking mode.
			} else {
				boolean flag = true, flashback = false;		//Used to determine whether back to previous is needed.
				score.isalignnote = false;
				BaseNote currnote = sv[score.track].getFirst();
				if (iterator == null) {
					iterator = sv[score.track].listIterator();
					locateNote(event);
				}
				// step back to the base note of the current chord
				while (iterator.hasPrevious()) {
					currnote = iterator.previous();
					if (currnote.getChordCount() >= 0) {
						break;
					}
				}
				if (currnote.getChordCount() == 0 || !currnote.getIsWide()) {
					left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 0.3f;
					right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.3f;
				} else {
					if (currnote.getStemToward() == 1) {
						left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 0.3f;
						right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 2.3f;
					} else {
						left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 1.3f;
						right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.3f;
					}
				}
				while (iterator.hasNext() && flag) {
					if (x > right) {
						currnote = iterator.next();
						if (currnote.getChordCount() == 0 || !currnote.getIsWide()) {
							left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 0.3f;
							right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.3f;
						} else {
							if (currnote.getStemToward() == 1) {
								left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 0.3f;
								right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 2.3f;
							} else {
								left = currnote.x_onestaff - ImageUtils.NoteHead_Width_Onestaff * 1.3f;
								right = currnote.x_onestaff + ImageUtils.NoteHead_Width_Onestaff * 1.3f;
							}
						}
						flashback = true;
					} else if (x >= left) {
						score.isalignnote = true;
						// Left and right were widened by 0.3 head widths for hit testing, so this
						// removes that margin. A narrow note gets x to x+w, a wide stem-up chord x
						// to x+2w, and a stem-down chord x-w to x+w.
						score.alignxrect = new RectF(offsetonestaff + left + ImageUtils.NoteHead_Width_Onestaff * 0.3f, 0, offsetonestaff + right - ImageUtils.NoteHead_Width_Onestaff * 0.3f, score.h);
						flag = false;
						// The note under the touch was already returned by next(), so step back
						// once to put the cursor before it again.
						if (flashback) {
							iterator.previous();
						}
						if (score.write_state != 0) {
							trackNoteAlign_Note(y);
						} else {
							if (score.isnote_down) {
								trackNoteAlign_Note(y);
							} else if (score.isaddone_down) {
								trackNoteAlign_Addone(y);
							} else if (score.isorn_down) {
								trackNoteAlign_Orn(x, left, right);
							}
						}
					} else {
						flag = false;
						if (flashback) {
							iterator.previous();
						}
					}
				}
				
				// Reached when the forward loop ran out of notes, leaving the last note as the
				// candidate.
				if (!sv[score.track].isEmpty() && currnote == sv[score.track].getLast() && !(x > right)) {
					if (x >= left) {
						if (!iterator.hasNext()) {
							iterator.previous();
						}
						score.isalignnote = true;
						score.alignxrect = new RectF(offsetonestaff + left + ImageUtils.NoteHead_Width_Onestaff * 0.3f, 0, offsetonestaff + right - ImageUtils.NoteHead_Width_Onestaff * 0.3f, score.h);
						if (score.write_state != 0) {
							trackNoteAlign_Note(y);
						} else {
							if (score.isnote_down) {
								trackNoteAlign_Note(y);
								return;
							} else if (score.isaddone_down) {
								trackNoteAlign_Addone(y);
								return;
							} else if (score.isorn_down) {
								trackNoteAlign_Orn(x, left, right);
								return;
							}
						}
					} else {
						if (!iterator.hasNext()) {
							iterator.previous();
						}
						return;
					}
				}
			}
		}
	}

	void trackNoteAlign_Note(float y) {
		int chordcount;
		BaseNote notetemp = iterator.next();
		chordcount = notetemp.getChordCount();
		if (notetemp.notetype != score.note.notetype) {
			if (chordcount == 0) {
				score.ischangingnote = true;
				// Swapping the note's beat for the selected one must not push the track's beat sum
				// past beatmax. This limit is only enforced when write_state is 0.
				if (score.note.beat - notetemp.beat + beatsum[score.track] > score.beatmax && score.write_state == 0) {	
					score.isnotchangeable = true;
				} else {
					score.isnotchangeable = false;
				}
				score.isdifferentfromchordbase = false;
			} else if (chordcount != 0) {
				score.ischangingnote = false;
				score.isdifferentfromchordbase = true;
			}
		} else {
			if (score.note.notetype > 0 && score.note.notetype <= 6) {
				score.ischangingnote = false;
				score.isdifferentfromchordbase = false;
				if (notetemp.pitch == score.pitchtemp) {
					score.hasnote = true;
				} else {
					// look through the other notes of the chord
					if (chordcount > 0) {
						if (y < notetemp.y_onestaff + score.halfblankbtwline_onestaff) {
							score.hasnote = false;
							int j = 0;
							while (chordcount > 0) {
								chordcount --;
								notetemp = iterator.next();
								j ++;
								if (notetemp.pitch == score.pitchtemp) {
									score.hasnote = true;
									break;
								}
							}
							for (; j > 0; j --) {
								iterator.previous();
							}
							iterator.previous();
							return;
						}
					}
					score.hasnote = false;		//update the hasnote state.
				}
			} else {
				score.ischangingnote = false;
				score.isdifferentfromchordbase = false;
			}
		}
		// Puts the cursor back before the base note that next() read above.
		iterator.previous();
	}
	
	void trackNoteAlign_Addone(float y) {
		int iterator_c = 0;
		BaseNote notetemp = iterator.next();
		switch (score.addone_selected) {
		case 1:
			score.iscannotadddot = false;
			if (notetemp.notetype == 6 || notetemp.notetype == 12) {
				score.iscannotadddot = true;
				break;
			}
			// A first dot adds half of the note's beat. Flag it when that would push the track
			// past beatmax.
			if (notetemp.getDot() == 0 && beatsum[score.track] + notetemp.beat * 0.5f > score.beatmax) {
				score.iscannotadddot = true;
			}
			break;
		case 2:
			score.iscannotadddot = false;
			if (notetemp.notetype == 6 || notetemp.notetype == 12 || notetemp.notetype == 5 || notetemp.notetype == 11) {
				score.iscannotadddot = true;
				break;
			}
			// Going straight from no dot to two dots adds 0.75 of the beat.
			if (notetemp.getDot() == 0 && beatsum[score.track] + notetemp.beat * 0.75f > score.beatmax) {
				score.iscannotadddot = true;
			} else if (notetemp.getDot() == 1 && beatsum[score.track] + notetemp.beat / 6.0f > score.beatmax) {
				score.iscannotadddot = true;
			}
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			// Only note types up to 6 are compared by pitch. The matching note is kept in
			// notetoaddsharpflat.
			if (notetemp.notetype <= 6) {
				if (score.pitchtemp == notetemp.pitch) {
					score.hasnote = true;
					score.notetoaddsharpflat = notetemp;
				} else {
					// look through the other notes of the chord
					score.hasnote = false;
					// Checks the chord notes after the base note, then steps back over each one so
					// the cursor ends before the base note.
					for (byte i = (byte) notetemp.getChordCount(); i > 0; i --) {
						iterator_c ++;
						notetemp = iterator.next();
						if (score.pitchtemp == notetemp.pitch) {
							score.hasnote = true;
							score.notetoaddsharpflat = notetemp;
							break;
						}
					}
					for (; iterator_c > 0; iterator_c --) {
						notetemp = iterator.previous();
					}
				}
			}
			break;
		default:
			break;
		}
		iterator.previous();
	}

	
	/**根据所选装饰音类型，判断当前音符能否添加该装饰音*/
	void trackNoteAlign_Orn(float x,float leftnote_x_onestaff,float rightnote_x_onestaff){
		BaseNote chordbasenote;
		// Peeks at the next note and steps back at the end, so the cursor is unchanged; the
		// iterator must have a next element.
		chordbasenote=iterator.next();
		switch(score.orntype_selected){
		case -3:
			if(chordbasenote.getIsFermata()||chordbasenote.notetype<=0) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case -2:
			if(chordbasenote.notetype>6||chordbasenote.getIsAccent()||chordbasenote.notetype<=0) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case -1:
			if(chordbasenote.notetype>6) score.isNormalNote=false;
			else {
				score.isNormalNote=true;
				// Picks the grace note side by the midpoint of the neighbouring notes. Example:
				// left 100, right 140, offset 20 gives a left region 100 to 140 and a right one
				// 140 to 180, at full score height.
				if(x<=(leftnote_x_onestaff+rightnote_x_onestaff)/2f){
					if(chordbasenote.notetype>6) score.iscanaddorn=false;
					else score.iscanaddorn=true;
					score.graceaimLR=false;
					//为了绘图
					score.gracexrect=new Rect((int) (leftnote_x_onestaff-(rightnote_x_onestaff-leftnote_x_onestaff)/2+offsetonestaff), 0, (int) ((leftnote_x_onestaff+rightnote_x_onestaff)/2+offsetonestaff), score.h);
				}else{
					if(chordbasenote.notetype>6) score.iscanaddorn=false;
					else score.iscanaddorn=true;
					score.graceaimLR=true;
					score.gracexrect=new Rect((int) ((leftnote_x_onestaff+rightnote_x_onestaff)/2+offsetonestaff), 0, (int) ((rightnote_x_onestaff-leftnote_x_onestaff)/2+rightnote_x_onestaff+offsetonestaff), score.h);
				}
			}
			break;
		case 1:
			// Ornament types 1 to 9 need notetype 1 to 6 and cannot repeat the ornament the note
			// already has.
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==1) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 2:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==2) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 3:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==3) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 4:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==4) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 5:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==5) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 6:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==6) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 7:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==7) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 8:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==8) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		case 9:
			if(chordbasenote.notetype>6||chordbasenote.notetype<=0||chordbasenote.getOrnType()==9) score.iscanaddorn=false;
			else score.iscanaddorn=true;
			break;
		}
		iterator.previous();
	}
	
	void onEditStart(){
        int temp1,temp2;
        // Works on the staff pair holding score.track: the even track and the one after it.
        if(score.track%2==0){
			temp1=score.track;
		}else{
			temp1=score.track-1;
		}
        temp2=temp1+1;
        
        beamlist[temp1].clear();
        beamlist[temp2].clear();
        
        Iterator<BaseNote> it;
		// Chord alignment is recomputed only while the second track is empty.
		if(sv[temp2].isEmpty()){
			BaseNote lastnote=null,chordbase=null;
			ArrayList<BaseNote> speciallist=new ArrayList<BaseNote>();
			it = sv[temp1].iterator();
			while(it.hasNext()){
				BaseNote note=it.next();
				note.setIsBeamJoined(false);

				if(note.getChordCount()==0){
					note.setYWhenChangingVoice(note.y_onestaff);
				}else if(note.getChordCount()>0){
					chordbase=note;
					// When the mean pitch of the base and rear notes is below 4, the stem gets
					// direction 2 and the rear note is anchored; otherwise direction 1 with the
					// base anchored.
					if((chordbase.pitch+chordbase.getChordRear().pitch)/2<4){
						chordbase.setStemTowardWhenChangingVoice((byte) 2);
						chordbase.getChordRear().setAlignX(true);
						speciallist.add(chordbase);
					}else{
						chordbase.setStemTowardWhenChangingVoice((byte) 1);
						chordbase.setAlignX(true);
						lastnote=note;
					}
				}else{
					// A negative chord count marks a member that follows its chord base in the
					// list and takes the base's stem direction, so a member must never come before
					// a base.
					note.setStemTowardWhenChangingVoice(chordbase.getStemToward());
					if(chordbase.getStemToward()==1){
						// Neighbouring chord notes a pitch step or less apart alternate sides,
						// walking up from the base.
						if(Math.abs(lastnote.pitch-note.pitch)<=1) note.setAlignX(!lastnote.getAlignX());
						lastnote=note;
					}else if(chordbase.getStemToward()==2){
						speciallist.add(note);
						if(note==chordbase.getChordRear()){
							note.setAlignX(true);
							//计算speciallist中的音符对齐
							for(int i=speciallist.size()-1;i>0;i--){
								if(Math.abs(speciallist.get(i-1).pitch-speciallist.get(i).pitch)<=1)
									speciallist.get(i-1).setAlignX(!speciallist.get(i).getAlignX());
							}
							speciallist.clear();
						}
					}
				}
				// Grace notes lose their beam and return to their staff y before beams are
				// rebuilt.
				if(note.getHasGrace()!=0&&(note.getGrace()[0]!=null&note.getGrace()[1]!=null)){
					note.getGrace()[0].isbeam=false;
					note.getGrace()[0].setY(note.getGrace()[0].y_onestaff);
					note.getGrace()[1].isbeam=false;
					note.getGrace()[1].setY(note.getGrace()[1].y_onestaff);
				}
			}
		}else{
			it = sv[temp1].iterator();
			while(it.hasNext()){
				BaseNote note=it.next();
				note.setIsBeamJoined(false);

				if(note.getHasGrace()!=0&&(note.getGrace()[0]!=null&note.getGrace()[1]!=null)){
					note.getGrace()[0].isbeam=false;
					note.getGrace()[0].setY(note.getGrace()[0].y_onestaff);
					note.getGrace()[1].isbeam=false;
					note.getGrace()[1].setY(note.getGrace()[1].y_onestaff);
				}
			}
			it = sv[temp2].iterator();
			while(it.hasNext()){
				BaseNote note=it.next();
				note.setIsBeamJoined(false);

				if(note.getHasGrace()!=0&&(note.getGrace()[0]!=null&note.getGrace()[1]!=null)){
					note.getGrace()[0].isbeam=false;
					note.getGrace()[0].setY(note.getGrace()[0].y_onestaff);
					note.getGrace()[1].isbeam=false;
					note.getGrace()[1].setY(note.getGrace()[1].y_onestaff);
				}
			}
		}
	}
	
	void onEditEnd(boolean isLoadFromFile){
		int temp1,temp2;
		
		if(isLoadFromFile){
			for(temp1=0;temp1<score.totaltrack;temp1++){
				for(BaseNote note:this.sv[temp1]){
					// Chord members (negative chord count) add no beats; each beat is rounded to 5
					// decimals to keep float error out of the sum.
					if(note.getChordCount()>=0)
						this.beatsum[temp1] += new BigDecimal(note.beat).setScale(
								5, BigDecimal.ROUND_HALF_UP).floatValue();
				}
			}
		}

		// A pickup first measure is padded only to its longest track, not to the time signature;
		// that length is kept in score.pickupbeatmax.
		if(isfirst&&score.isFirstMeasurePickUp){
			//对各声部小节内不足部分进行补全
			float beatmax=0f;
			for(temp1=0;temp1<score.totaltrack;temp1++){
				beatmax=Math.max(beatmax, beatsum[temp1]);
			}
			score.pickupbeatmax=beatmax;
			
			for(temp1=0;temp1<score.totaltrack;temp1++){
				if(temp1%2==0){
					// The first track of a staff is also filled when it is empty but the second
					// track or the staff's power signs hold anything; the second track is filled
					// only when partly filled.
					if((beatsum[temp1]!=0&&beatsum[temp1]<beatmax)||!sv[temp1+1].isEmpty()||!this.powersign[temp1>>1].isEmpty())
						fillWithRestNote(temp1, beatmax-beatsum[temp1], score.pickupbeatmax);
				}else{
					if(beatsum[temp1]!=0&&beatsum[temp1]<beatmax)
						fillWithRestNote(temp1, beatmax-beatsum[temp1], score.pickupbeatmax);
				}
			}
		}else{
			// Staff n uses tracks 2n and 2n+1, while powersign and width_onestaff are indexed by
			// staff.
			for(temp1=0;temp1<score.staffcount;temp1++){
				temp2=temp1<<1;
				float blankbeat=score.beatmax-beatsum[temp2];
				if((beatsum[temp2]!=0&&beatsum[temp2]<score.beatmax)||!sv[temp2+1].isEmpty()||!powersign[temp1].isEmpty())
					fillWithRestNote(temp2, blankbeat, score.beatmax);
				temp2++;blankbeat=score.beatmax-beatsum[temp2];
				if(beatsum[temp2]!=0&&beatsum[temp2]<score.beatmax)
					fillWithRestNote(temp2, blankbeat, score.beatmax);
			}
		}

		// Rests are added before start beats, layout and beams are rebuilt, so the filler rests
		// are counted in each.
		for(int i=0;i<score.totaltrack;i++) setStartBeat(i);
		// Notes loaded from a file keep their stored stem directions.
		if(!isLoadFromFile)
			setStemTowardOnEditEnd();

		updateXStaff(-1);
		resizeMeasure();
		updateXAll();
		resizeMeasureScoreView();
		for(int i=0;i<score.totaltrack;i++){
			joinBeamForTrack(i);
			initBeam(i);
		}
		
		Iterator<PowerSign> itps;Iterator<Wedge> itwedge;
		PowerSign power;Wedge wedge;BaseNote notetemp;
		for(int j = 0; j < score.staffcount; j++){
			itps=powersign[j].iterator();
			while (itps.hasNext()) {
				power=itps.next();
				// Power signs whose centre lies past the staff width are dropped first; x
				// conversion and y placement then run only on those kept.
				if(power.x_onestaff+power.width_onestaff/2<width_onestaff[j]){
					setPowerY(power);
				}else itps.remove();
			}
			itps=powersign[j].iterator();
			while (itps.hasNext())
				itps.next().calculateXtoSV();
			itps=powersign[j].iterator();
			while (itps.hasNext())
				setPowerYScoreView(itps.next());
			
			//重新计算渐强渐弱标记的高度
			itwedge = score.wedgemanager[j].iterator();
			notetemp = null;boolean isfind=false;
			while(itwedge.hasNext()){
				wedge = itwedge.next();
				// Wedges are taken to be ordered by starting measure; after a match here, one that
				// starts later ends the scan.
				if(isfind&&wedge.measures[0].index>index)break;
				if(wedge.measures[0]==this&&wedge.measures[1]==this){
					isfind=true;
					//x位置
					Iterator<BaseNote> itnote = sv[j<<1].iterator();
					while (itnote.hasNext()) {
						notetemp=itnote.next();
						if((notetemp.x_onestaff+ImageUtils.NoteHead_Width_Onestaff >= wedge
								.x_start_onestaff) && (notetemp.x_onestaff <= wedge.x_stop_onestaff)){
							//Y位置
							if(notetemp.getStemToward() == 1){
								// Math.min keeps the wedge at least Wedge_Spread above every stem
								// (direction 1) or note head (direction 2) in its range.
								wedge.y_onestaff=Math.min(notetemp.getStemPos()-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
							}else if(notetemp.getStemToward() == 2){
								wedge.y_onestaff=Math.min(notetemp.y_onestaff-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
							}
						}
					}
				}else if(wedge.measures[0]==this){
						isfind=true;
						//x位置
						Iterator<BaseNote> itnote = sv[j<<1].iterator();
						while (itnote.hasNext()) {
							notetemp=itnote.next();
							if((notetemp.x_onestaff+ImageUtils.NoteHead_Width_Onestaff >= wedge
									.x_start_onestaff)){
								//Y位置
								if(notetemp.getStemToward() == 1){
									wedge.y_onestaff=Math.min(notetemp.getStemPos()-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
								}else if(notetemp.getStemToward() == 2){
									wedge.y_onestaff=Math.min(notetemp.y_onestaff-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
								}
							}
						}
						// Only one wedge starting in this measure is adjusted; the scan stops
						// after it.
						break;
				}else if(wedge.measures[1]==this){
						isfind=true;
						//x位置
						Iterator<BaseNote> itnote = sv[j<<1].iterator();
						while (itnote.hasNext()) {
							notetemp=itnote.next();
							if(notetemp.x_onestaff <= wedge.x_stop_onestaff){
								//Y位置
								if(notetemp.getStemToward() == 1){
									wedge.y_onestaff=Math.min(notetemp.getStemPos()-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
								}else if(notetemp.getStemToward() == 2){
									wedge.y_onestaff=Math.min(notetemp.y_onestaff-Wedge.Wedge_Spread_Onestaff,wedge.y_onestaff);
								}
							}
						}
					continue;
				}
			}
		}
	}
	
	/**按拍将本轨音符分组，并对每组重新连梁*/
	void joinBeamForTrack(int track){
		beamlist[track].clear();
		BaseNote note,lastnote;
		float beat=0f;
		Iterator<BaseNote> it = sv[track].iterator();
		ArrayList<BaseNote> noteinbeat=new ArrayList<BaseNote>();
		lastnote=null;
		boolean isTotalTime=false;
		while(it.hasNext()){
			note=it.next();
			if(note.getChordCount()>=0){
				// A tuplet is counted once, at its first note, as original beat times (count - 1);
				// for example a count of 3 at 0.5 gives 1.0.
				if (note.getTuplet()!=null&&note.getTuplet().notes.get(0)==note) {
					beat += note.getOriginalBeat() * (note.getTuplet().tupletcount - 1);
				}else if(note.getTuplet()==null) {
					beat += note.beat;
				}
				noteinbeat.add(note);
				//其他连音符
				if(lastnote!=null&&lastnote.getTuplet()!=note.getTuplet()){//新的音符不在前一个音符作为第一个音符的单连音中
					noteinbeat.remove(note);
					joinBeam(noteinbeat);
					beat=new BigDecimal(beat%score.beatInBeam).setScale(
							5, BigDecimal.ROUND_HALF_UP).floatValue();;
					noteinbeat.clear();noteinbeat.add(note);
				}else if (beat > score.beatInBeam&&((lastnote!=null&&lastnote.getTuplet()==null&&note.getTuplet()==null)||(lastnote==null&&note.getTuplet()==null))&&(note.getTuplet() == null)) {
					noteinbeat.remove(note);
					joinBeam(noteinbeat);
					beat=new BigDecimal(beat%score.beatInBeam).setScale(
							5, BigDecimal.ROUND_HALF_UP).floatValue();;
					noteinbeat.clear();
				} else if (beat == score.beatInBeam&&((lastnote!=null&&lastnote.getTuplet()==null&&note.getTuplet()==null)||(lastnote==null&&note.getTuplet()==null))&&(note.getTuplet() == null)) {
					joinBeam(noteinbeat);
					beat=new BigDecimal(beat%score.beatInBeam).setScale(
							5, BigDecimal.ROUND_HALF_UP).floatValue();;
					noteinbeat.clear();
				} else if(!it.hasNext()){
					// Marks the last group as joined so the call after the loop is skipped.
					isTotalTime=true;
					//最后一个音符
					joinBeam(noteinbeat);
					beat=new BigDecimal(beat%score.beatInBeam).setScale(
							5, BigDecimal.ROUND_HALF_UP).floatValue();;
					noteinbeat.clear();
				}
				//处理倚音中的连音线
				if(note.getHasGrace()!=0&&note.getGrace()[0]!=null&&note.getGrace()[1]!=null){
					GraceNote left=note.getGrace()[0],right=note.getGrace()[1];
					left.beamtype[0]=1;
					left.beamtype[1]=1;
					right.beamtype[0]=3;
					right.beamtype[1]=3;
					//参数为开始结束两个倚音
					initGraceBeam(left, right);
				}
				lastnote=note;
			}
		}

		if(!isTotalTime){
			joinBeam(noteinbeat);
		}
	}
	/**用休止符填满小节内没有音符的空间*/
	void fillWithRestNote(int track,float blankbeat,float beatmax){
		BaseNote newnote,lastnote;
		float beatdistance=blankbeat;
		
		int wholecount=(int) (beatdistance/4f);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 7, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		beatdistance-=wholecount*4f;
		wholecount=(int) (beatdistance/2f);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 8, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		beatdistance-=wholecount*2f;
		wholecount=(int) (beatdistance);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 9, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		beatdistance-=wholecount;
		wholecount=(int) (beatdistance*2);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 10, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		beatdistance-=wholecount/2f;
		wholecount=(int) (beatdistance*4);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 11, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		beatdistance-=wholecount/4f;
		wholecount=(int) (beatdistance*8);
		for(int i=0;i<wholecount;i++){
			newnote=new RestNote(this, (byte) 12, track);
			lastnote= sv[track].isEmpty()?null:sv[track].getLast();
			newnote.x_onestaff = lastnote == null ? firstnoteoffset_onestaff
					: (lastnote.x_onestaff + lastnote.rear_offset);
			sv[track].add(newnote);
		}

		// Any remainder under 1/8 beat stays unfilled and is subtracted, so beatsum can end
		// slightly below beatmax.
		beatsum[track]=beatmax-(beatdistance-wholecount/8f);
	}


	// 串符梁，将一组音符以一个梁连接
	void joinBeam(ArrayList<BaseNote> noteinbeat) {
		// Writes the per-level codes read by initBeam into getBeamType() for a run of notes. With
		// fewer than two notes nothing changes.
		int size = noteinbeat.size();
		if (size == 2) {
			BaseNote note_left = noteinbeat.get(0);
			BaseNote note_right = noteinbeat.get(1);
			byte number_of_beam_left = note_left.getBeamNumber();
			byte number_of_beam_right = note_right.getBeamNumber();
			if (number_of_beam_left > 0 && number_of_beam_right > 0) {
				number_of_beam_left = note_left.getBeamNumber();
				number_of_beam_right = note_right.getBeamNumber();
				if (number_of_beam_left == number_of_beam_right) {
					for (int i = 0; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 1;
						note_right.getBeamType()[i] = 3;
					}
				} else if (number_of_beam_left > number_of_beam_right) {
					int i = 0;
					for (i = 0; i < number_of_beam_right; i++) {
						note_left.getBeamType()[i] = 1;
						note_right.getBeamType()[i] = 3;
					}
					for (; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 4;
					}
				} else if (number_of_beam_left < number_of_beam_right) {
					int i = 0;
					for (i = 0; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 1;
						note_right.getBeamType()[i] = 3;
					}
					for (; i < number_of_beam_right; i++) {
						note_right.getBeamType()[i] = 5;
					}
				}
			}
		} else if (size > 2) {
			// True when the previous note had no beams. The current note's shared levels then open
			// (1) instead of continuing (2).
			boolean flag_previous_nobeam = false;
			BaseNote note_left = noteinbeat.get(0);
			BaseNote note_right = noteinbeat.get(1);
			byte number_of_beam_left = note_left.getBeamNumber();
			byte number_of_beam_right = note_right.getBeamNumber();

			// Only the first note is written here. Its right neighbour is written later, as the
			// left note of the next step.
			if (number_of_beam_left > 0 && number_of_beam_right > 0) {
				if (number_of_beam_left <= number_of_beam_right) {
					for (int i = 0; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 1;
					}
				} else {
					int i = 0;
					for (i = 0; i < number_of_beam_right; i++) {
						note_left.getBeamType()[i] = 1;
					}
					for (; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 4;
					}
				}
			} else {
				if (number_of_beam_left == 0)
					flag_previous_nobeam = true;
			}

			// Holds the previous note's beam count, which decides how many of the current note's
			// levels continue an open beam.
			byte temp_number_of_beam_left = number_of_beam_left;

			int index_beat = 1;
			// The loop covers notes 1 to size - 3, and the last pair is handled after it. For
			// example, with 4 notes the loop handles note 1, then notes 2 and 3 are done after it;
			// with 3 notes the loop is skipped.
			while (index_beat <= size - 3) {
				note_left = noteinbeat.get(index_beat);
				note_right = noteinbeat.get(index_beat + 1);
				number_of_beam_left = note_left.getBeamNumber();
				number_of_beam_right = note_right.getBeamNumber();
				
				if (number_of_beam_left > 0 && number_of_beam_right > 0) {
					if (number_of_beam_left > number_of_beam_right) {
						if(flag_previous_nobeam)
						{
							int i = 0;
							for (i = 0; i < number_of_beam_right; i++) {
								note_left.getBeamType()[i] = 1;
							}
							for (; i < number_of_beam_left; i++) {
								note_left.getBeamType()[i] = 4;
							}
						}
						else{
							int i = 0;
							// Levels below the previous note's count continue (2) or close (3).
							// Levels above it open (1) or stand alone (4 or 5).
							if (number_of_beam_right >= temp_number_of_beam_left) {
								for (i = 0; i < number_of_beam_right; i++) {
									if (i < temp_number_of_beam_left) {
										note_left.getBeamType()[i] = 2;
									} else {
										note_left.getBeamType()[i] = 1;
									}
								}
								for (; i < number_of_beam_left; i++) {
									if (i < temp_number_of_beam_left) {
										note_left.getBeamType()[i] = 3;
									} else {
										note_left.getBeamType()[i] = 4;
									}
								}
							} else {
								for (i = 0; i < number_of_beam_right; i++) {
									if (i < temp_number_of_beam_left) {
										note_left.getBeamType()[i] = 2;
									} else {
										note_left.getBeamType()[i] = 1;
									}
								}
								for (; i < number_of_beam_left; i++) {
									if (i < temp_number_of_beam_left) {
										note_left.getBeamType()[i] = 3;
									} else {
										note_left.getBeamType()[i] = 5;
									}
								}
							}
						}
					} else // (number_of_beam_left <=number_of_beam_right)
					{
						if (flag_previous_nobeam) {
							for (int i = 0; i < number_of_beam_left; i++) {
								note_left.getBeamType()[i] = 1;
							}
						} else {
							for (int i = 0; i < number_of_beam_left; i++) {
								if (i < temp_number_of_beam_left) {
									note_left.getBeamType()[i] = 2;
								} else {
									note_left.getBeamType()[i] = 1;
								}
							}
						}
					}
					flag_previous_nobeam = false;
				} else if (number_of_beam_left == 0) {
					flag_previous_nobeam = true;
				} else if (number_of_beam_right == 0) {
					int i = 0;
					for (i = 0; i < temp_number_of_beam_left; i++) {
						if (i < number_of_beam_left) {
							note_left.getBeamType()[i] = 3;
						}
					}
					for (; i < number_of_beam_left; i++) {
						note_left.getBeamType()[i] = 5;
					}

					flag_previous_nobeam = false;
				}
				index_beat++;

				// This is updated even when the note had no beams, so the next note sees a count
				// of 0.
				temp_number_of_beam_left = number_of_beam_left;
			}
			note_left = noteinbeat.get(index_beat);
			note_right = noteinbeat.get(index_beat + 1);
			number_of_beam_left = note_left.getBeamNumber();
			number_of_beam_right = note_right.getBeamNumber();
			if(number_of_beam_left > 0 && number_of_beam_right > 0)
			{
				if (number_of_beam_left <= number_of_beam_right) {
					if (flag_previous_nobeam) {
						int i = 0;
						for (i = 0; i < number_of_beam_left; i++) {
							note_left.getBeamType()[i] = 1;
							note_right.getBeamType()[i] = 3;
						}
						for (; i < number_of_beam_right; i++) {
							note_right.getBeamType()[i] = 5;
						}
					} else {
						int i = 0;
						for (i = 0; i < number_of_beam_left; i++) {
							if (i < temp_number_of_beam_left) {
								note_left.getBeamType()[i] = 2;
							} else {
								note_left.getBeamType()[i] = 1;
							}
							note_right.getBeamType()[i] = 3;
						}
						for (; i < number_of_beam_right; i++) {
							note_right.getBeamType()[i] = 5;
						}
					}
				} else // (number_of_beam_left >number_of_beam_right)
				{
					if (flag_previous_nobeam) {
						int i = 0;
						for (i = 0; i < number_of_beam_right; i++) {
							note_left.getBeamType()[i] = 1;
							note_right.getBeamType()[i] = 3;
						}
						for (; i < number_of_beam_left; i++) {
							note_left.getBeamType()[i] = 4;
						}
					} else {

						int i = 0;
						if (number_of_beam_right >= temp_number_of_beam_left) {
							for (i = 0; i < number_of_beam_right; i++) {
								if (i < temp_number_of_beam_left) {
									note_left.getBeamType()[i] = 2;
								} else {
									note_left.getBeamType()[i] = 1;
								}
								note_right.getBeamType()[i] = 3;
							}
							for (; i < number_of_beam_left; i++) {
								if (i < temp_number_of_beam_left) {
									note_left.getBeamType()[i] = 3;
								} else {
									note_left.getBeamType()[i] = 4;
								}
							}
						} else {
							for (i = 0; i < number_of_beam_right; i++) {
								if (i < temp_number_of_beam_left) {
									note_left.getBeamType()[i] = 2;
								} else {
									note_left.getBeamType()[i] = 1;
								}
								note_right.getBeamType()[i] = 3;
							}
							for (; i < number_of_beam_left; i++) {
								if (i < temp_number_of_beam_left) {
									note_left.getBeamType()[i] = 3;
								} else {
									note_left.getBeamType()[i] = 5;
								}
							}
						}
					}
				}
			}
			else if(number_of_beam_left == 0)
			{
				// When the second-to-last note has no beams, the last note's levels are left
				// unwritten.
				return;
			}
			else if(number_of_beam_right == 0)
			{
				// When the last note has no beams, levels carried over from the previous note
				// close (3) and any extra levels become right-only beams (5).
				int i = 0;
				for (i = 0; i < temp_number_of_beam_left; i++) {
					if (i < number_of_beam_left) {
						note_left.getBeamType()[i] = 3;
					}
				}
				for (; i < number_of_beam_left; i++) {
					note_left.getBeamType()[i] = 5;
				}

				return;
			}
		} else {
			return;
		}
	}

	// 初始化梁，设置符干位置和方向
	void initBeam(int track_num) {
		int i = 0;
		boolean emptystack = false;
		Iterator<BaseNote> iterator_list = sv[track_num].iterator();
		ArrayList<Beam> stack_beam = new ArrayList<Beam>();
		boolean flag_pushstack = false;
		ArrayList<BaseNote> notegroup = new ArrayList<BaseNote>();
		int beamcount = 0;
		while (iterator_list.hasNext()) {
			i = 0;
			flag_pushstack = false;
			BaseNote notetemp = (BaseNote) iterator_list.next();
			byte[] buf = notetemp.getBeamType();
			int beamnumber = notetemp.getBeamNumber();
			if (buf == null) {
				continue;
			}

			if (notetemp.getChordCount() < 0) {
				continue;
			}

			emptystack = false;

			while (i < beamnumber) {

				// Per-level beam codes as read here: 1 opens a beam pushed on the stack, 2
				// continues an open beam, 3 closes the most recently opened beam, 4 makes a beam
				// with only a left note, and 5 makes one with only a right note.
				switch (buf[i]) {
				case 1:
					Beam temp1 = new Beam(notetemp);
					stack_beam.add(temp1);
					flag_pushstack = true;
					break;
				case 2:
					flag_pushstack = true;
					break;
				case 3:
					int size = stack_beam.size();
					int index = size;
					index -= 1;
					// A close with no open beam is ignored, so this level adds nothing.
					if (index >= 0) {
						Beam temp3 = stack_beam.remove(index);
						temp3.right = notetemp;
						// The closed beam's stack position becomes its level, so nested beams get
						// 0, 1, 2 in the order they were opened.
						temp3.index = index;
						beamlist[track_num].add(temp3);
						beamcount++;
						flag_pushstack = true;
						if (stack_beam.isEmpty())
							emptystack = true;
					}
					break;
				case 4:
					Beam temp4 = new Beam();
					temp4.left = notetemp;
					temp4.index = i;
					beamlist[track_num].add(temp4);
					beamcount++;
					flag_pushstack = true;
					break;
				case 5:
					Beam temp5 = new Beam();
					temp5.right = notetemp;
					temp5.index = i;
					beamlist[track_num].add(temp5);
					beamcount++;
					flag_pushstack = true;
					break;
				default:
					break;
				}
				i++;
			}
			// A note joins the group when any of its levels touched a beam.
			if (flag_pushstack)
				notegroup.add(notetemp);

			// Every opened beam is closed, so the group is finished. It gets one stem direction
			// and one slope, and only the beams added since the last group are laid out.
			if (emptystack) {
				int max_index = 0;
				int min_index = 0;
				// Both bounds start off the staff so the first note always replaces them.
				float maxy = -100;
				float miny = score.h + 100;

				int size = notegroup.size();
				for (int j = 0; j < size; j++) {
					notetemp = (BaseNote) notegroup.get(j);
					notetemp.setIsBeamJoined(true);
					if (notetemp.y_onestaff > maxy) {
						maxy = notetemp.y_onestaff;
						max_index = j;
					}

					// The smallest y is taken from a chord's rear note, while the largest y comes
					// from the base note.
					if (notetemp.getChordRear() != null) {
						notetemp = notetemp.getChordRear();
					}

					if (notetemp.y_onestaff < miny) {
						miny = notetemp.y_onestaff;
						min_index = j;
					}
				}

				BaseNote maxbasenote = notegroup.get(max_index);
				BaseNote minbasenote = notegroup.get(min_index);
				byte stemtoward = 0;

				BaseNote tempnote;
				float distance_to_midline_max = Math.abs(maxbasenote.y_onestaff
						+ score.halfblankbtwline_onestaff - score.middleline_y_onestaff);
				float distance_to_midline_min;

				if (minbasenote.getChordRear() == null)
					distance_to_midline_min = Math.abs(minbasenote.y_onestaff
							+ score.halfblankbtwline_onestaff - score.middleline_y_onestaff);
				else
					distance_to_midline_min = Math.abs(minbasenote.getChordRear().y_onestaff
							+ score.halfblankbtwline_onestaff - score.middleline_y_onestaff);
				// Stem direction follows whichever extreme is farther from the middle line. On a
				// tie it follows the note with the largest y.
				if (distance_to_midline_max >= distance_to_midline_min) {

					stemtoward = maxbasenote.getStemToward();

					// tempnote is the reference note whose stem end stays fixed. The other notes'
					// stem ends are placed on a line through it.
					if (track_num % 2 == 1) {
						tempnote = (BaseNote) maxbasenote;
					} else {
						tempnote = (BaseNote) minbasenote;
					}

					if (tempnote.getStemToward() != stemtoward) {
						tempnote.setStemToward(stemtoward);

						if (tempnote.getChordCount() > 0) {
							// Chord members must follow their base note directly in sv. The
							// sublist end is exclusive, hence the + 1; for example, a base at
							// index 5 with chord count 2 gives entries 5 to 7.
							int base_note_position = sv[track_num].indexOf(tempnote);
							List<BaseNote> notelist = sv[track_num].subList(base_note_position,
									base_note_position + tempnote.getChordCount() + 1);
							ListIterator<BaseNote> it = notelist.listIterator();
							setNoteAlign(tempnote, it);
						}

						BaseNote rear = tempnote.getChordRear();
						if (rear != null) {
							rear.setStemToward(stemtoward);
							tempnote.setStemPos(rear.getStemPos());
						}
					}

				} else {
					stemtoward = minbasenote.getStemToward();
					if (track_num % 2 == 0) {
						// For an even track this reads the next track, so sv needs an entry at
						// track_num + 1.
						if (!sv[track_num + 1].isEmpty()) {
							tempnote = (BaseNote) minbasenote;
						}

						else {
							tempnote = (BaseNote) maxbasenote;
						}
					} else {
						tempnote = (BaseNote) maxbasenote;
					}

					if (tempnote.getStemToward() != stemtoward) {

						tempnote.setStemToward(stemtoward);

						if (tempnote.getChordCount() > 0) {
							int base_note_position = sv[track_num].indexOf(tempnote);
							List<BaseNote> notelist = sv[track_num].subList(base_note_position,
									base_note_position + tempnote.getChordCount() + 1);
							ListIterator<BaseNote> it = notelist.listIterator();
							setNoteAlign(tempnote, it);
						}

					}
				}

				// 处理符杆位置，符尾方向
				int trend = 0;
				int max_trend = 0;
				float tan = 0.0f;
				float tan_scoreview = 0.0f;

				BaseNote note0 = (BaseNote) notegroup.get(0);
				BaseNote notex = (BaseNote) notegroup.get(size - 1);

				if (size == 2) {
					BaseNote notei = note0;
					BaseNote notej = notex;
					if (stemtoward == 1) {
						if (notei.getChordRear() != null)
							notei = notei.getChordRear();

						if (notej.getChordRear() != null)
							notej = notej.getChordRear();
					}
					// Equal heights leave tan at 0, which gives a flat beam. Otherwise the beam
					// rises or falls by half a line gap across the pair.
					if (notej.y_onestaff > notei.y_onestaff) {
						tan = (float) score.halfblankbtwline_onestaff / (notej.x_onestaff - notei.x_onestaff);
						tan_scoreview = (float) score.halfblankbtwline_scoreview
								/ (notej.x_scoreview - notei.x_scoreview);
					} else if (notej.y_onestaff < notei.y_onestaff) {
						tan = (float) -score.halfblankbtwline_onestaff / (notej.x_onestaff - notei.x_onestaff);

						tan_scoreview = (float) -score.halfblankbtwline_scoreview
								/ (notej.x_scoreview - notei.x_scoreview);
					}

					for (i = 0; i < size; i++) {
						BaseNote noteresize = (BaseNote) notegroup.get(i);
						if (noteresize != tempnote) {

							if (noteresize.getStemToward() != stemtoward) {
								noteresize.setStemToward(stemtoward);
								if (noteresize.getChordCount() > 0) {
									int base_note_position = sv[track_num].indexOf(noteresize);
									List<BaseNote> notelist = sv[track_num].subList(base_note_position,
											base_note_position + noteresize.getChordCount() + 1);
									ListIterator<BaseNote> it = notelist.listIterator();
									setNoteAlign(noteresize, it);
								}
							}

							noteresize.setStemPos(
									tempnote.getStemPos() + (noteresize.x_onestaff - tempnote.x_onestaff) * tan);
							noteresize.setStemPosScoreView(tempnote.getStemPosScoreView()
									+ (noteresize.x_scoreview - tempnote.x_scoreview) * tan_scoreview);
						}
					}
				} else {

					// This is the threshold for a sloped beam, two thirds of the group size. With
					// 4 notes it is 2.67, so three notes moving in one direction (2 steps, 3 after
					// the bump below) slope the beam, and two do not.
					float top_middle_trend_fa = (float) (size * 2) / 3;

					for (i = 1; i < size; i++) {
						BaseNote notei = (BaseNote) notegroup.get(i);
						BaseNote notej = (BaseNote) notegroup.get(i - 1);

						if (stemtoward == 1) {
							if (notei.getChordRear() != null)
								notei = notei.getChordRear();

							if (notej.getChordRear() != null)
								notej = notej.getChordRear();
						}

						// trend counts consecutive steps in one direction. It restarts at ±1 when
						// the direction changes and at 0 on equal heights. max_trend keeps the
						// longest run together with its sign.
						if (notei.y_onestaff > notej.y_onestaff) {
							if (trend >= 0)
								trend += 1;
							else {
								trend = 1;
							}

						} else if (notei.y_onestaff < notej.y_onestaff) {
							if (trend <= 0)
								trend -= 1;
							else {
								trend = -1;
							}
						} else {
							trend = 0;
						}

						if (Math.abs(trend) > Math.abs(max_trend))
							max_trend = trend;
					}

					// Turns a count of steps into a count of notes.
					if (max_trend > 0)
						max_trend++;
					else if (max_trend < 0) {
						max_trend--;
					}

					// However long the run, the slope spans the whole group from the first note to
					// the last by half a line gap.
					if (max_trend > top_middle_trend_fa) {
						tan = (float) score.halfblankbtwline_onestaff / (notex.x_onestaff - note0.x_onestaff);
						tan_scoreview = (float) score.halfblankbtwline_scoreview
								/ (notex.x_scoreview - note0.x_scoreview);
					} else if (max_trend < -top_middle_trend_fa) {
						tan = (float) -score.halfblankbtwline_onestaff / (notex.x_onestaff - note0.x_onestaff);

						tan_scoreview = (float) -score.halfblankbtwline_scoreview
								/ (notex.x_scoreview - note0.x_scoreview);
					}

					for (i = 0; i < size; i++) {
						BaseNote noteresize = (BaseNote) notegroup.get(i);
						if (noteresize != tempnote) {

							if (noteresize.getStemToward() != stemtoward) {
								noteresize.setStemToward(stemtoward);
								if (noteresize.getChordCount() > 0) {
									int base_note_position = sv[track_num].indexOf(noteresize);
									List<BaseNote> notelist = sv[track_num].subList(base_note_position,
											base_note_position + noteresize.getChordCount() + 1);
									ListIterator<BaseNote> it = notelist.listIterator();
									setNoteAlign(noteresize, it);
								}
							}

							noteresize.setStemPos(
									tempnote.getStemPos() + (noteresize.x_onestaff - tempnote.x_onestaff) * tan);
							noteresize.setStemPosScoreView(tempnote.getStemPosScoreView()
									+ (noteresize.x_scoreview - tempnote.x_scoreview) * tan_scoreview);
						}
					}
				}

				i = 0;
				size = beamlist[track_num].size();

				// This group's beams are the last beamcount entries of beamlist, so they are laid
				// out here with the group's slope.
				while (i < beamcount) {
					beamlist[track_num].get(size - i - 1).calculate(tan);
					beamlist[track_num].get(size - i - 1).calculateScoreView(tan_scoreview);
					i++;
				}

				// Reset so the next group starts empty.
				notegroup.clear();
				beamcount = 0;
			}

		}

	}

	/**
	 * Joins two grace notes with two beam levels. With stem 1 the note with the smaller y keeps
	 * its stem end; otherwise the one with the larger y keeps it. The other stem end is moved onto
	 * the slope, and equal heights change neither note.
	 */
	void initGraceBeam(GraceNote note0, GraceNote notex) {
		float tan = 0.0f;
		float tan_scoreview = 0.0f;

		if (notex.y_onestaff > note0.y_onestaff) {
			tan = (float) score.halfblankbtwline_onestaff / (notex.x_onestaff - note0.x_onestaff);
			tan_scoreview = (float) score.halfblankbtwline_scoreview / (notex.x_scoreview - note0.x_scoreview);
		} else if (notex.y_onestaff < note0.y_onestaff) {
			tan = (float) -score.halfblankbtwline_onestaff / (notex.x_onestaff - note0.x_onestaff);

			tan_scoreview = (float) -score.halfblankbtwline_scoreview / (notex.x_scoreview - note0.x_scoreview);
		}

		if (note0.stem_toward == 1) {
			if (notex.y_onestaff > note0.y_onestaff) {
				notex.stem_pos = note0.stem_pos + (notex.x_onestaff - note0.x_onestaff) * tan;

				notex.stem_pos_scoreview = note0.stem_pos_scoreview
						+ (notex.x_scoreview - note0.x_scoreview) * tan_scoreview;
			} else if (notex.y_onestaff < note0.y_onestaff) {
				note0.stem_pos = notex.stem_pos + (note0.x_onestaff - notex.x_onestaff) * tan;

				note0.stem_pos_scoreview = notex.stem_pos_scoreview
						+ (note0.x_scoreview - notex.x_scoreview) * tan_scoreview;
			}
		} else {
			if (notex.y_onestaff > note0.y_onestaff) {
				note0.stem_pos = notex.stem_pos + (note0.x_onestaff - notex.x_onestaff) * tan;

				note0.stem_pos_scoreview = notex.stem_pos_scoreview + (note0.x_scoreview - notex.x_scoreview) * tan_scoreview;
			} else if (notex.y_onestaff < note0.y_onestaff) {
				notex.stem_pos = note0.stem_pos + (notex.x_onestaff - note0.x_onestaff) * tan;

				notex.stem_pos_scoreview = note0.stem_pos_scoreview + (notex.x_scoreview - note0.x_scoreview) * tan_scoreview;
			}
		}

		Beam temp1 = new Beam(note0, notex);
		temp1.index = 0;
		temp1.calculate(tan);

		temp1.calculateScoreView(tan_scoreview);
		// Both beams go into the list of note0's track.
		beamlist[note0.track].add(temp1);

		Beam temp2 = new Beam(note0, notex);
		temp2.index = 1;
		temp2.calculate(tan);
		temp2.calculateScoreView(tan_scoreview);
		beamlist[note0.track].add(temp2);

		note0.isbeam = true;
		notex.isbeam = true;
	}

	/**
	 * it must yield the chord's base note followed by getChordCount() members. Stem 1 walks the
	 * pairs in list order and takes the stem position from the last member. Stem 2 first sets
	 * every member's direction and then walks the pairs in reverse. Any other value only clears
	 * the wide flag, and the flag is set again if any pair call returns true.
	 */
	void setNoteAlign(BaseNote notetemp, ListIterator<BaseNote> it) {
		notetemp.setIsWide(false);
		if (notetemp.getStemToward() == 1) {
			notetemp.setAlignX(true);
			BaseNote notelast = (BaseNote) it.next();
			byte i = notetemp.getChordCount();
			while (i-- > 0) {
				BaseNote buttom = notelast;
				BaseNote top = (BaseNote) it.next();
				top.setStemToward((byte) 1);
				top.setAlignX(true);
				if (score.setNoteAlignXWhenStemUp(buttom, top))
					notetemp.setIsWide(true);
				notelast = top;
			}
			notetemp.setStemPos(notelast.getStemPos());
		}
		// down
		else if (notetemp.getStemToward() == 2) // down
		{
			it.next();
			byte i = notetemp.getChordCount();
			while (i-- > 0) {
				BaseNote notetemp0 = it.next();
				notetemp0.setStemToward((byte) 2);

			}
			// After the forward pass the iterator sits past the last member. previous() therefore
			// returns the last member first, and the loop ends on the base note.
			i = notetemp.getChordCount();
			BaseNote top = it.previous();
			top.setAlignX(true);
			BaseNote notetemp0;
			while (i-- > 0) {
				notetemp0 = it.previous();
				notetemp0.setAlignX(true);
				BaseNote buttom = notetemp0;
				if (score.setNoteAlignXWhenStemDown(buttom, top))
					notetemp.setIsWide(true);
				top = buttom;
			}
		}
	}


	/**
	 * Each staff's width is the farther right edge of its two voices, never less than twelve note
	 * heads past the first note offset, plus the rear offset. The score total changes by the
	 * difference only, so it must already include this measure's previous width.
	 */
	void resizeMeasure() {
		for (int i = 0; i < score.staffcount; i++) {
			float beforechange = width_onestaff[i];
			float temp1 = 0;
			float temp2 = 0;
			if (!sv[i << 1].isEmpty()) {
				temp1 = sv[i << 1].getLast().x_onestaff
						+ sv[i << 1].getLast().rear_offset;
			}
			if (!sv[(i << 1) + 1].isEmpty()) {
				temp2 = sv[(i << 1) + 1].getLast().x_onestaff
						+ sv[(i << 1) + 1].getLast().rear_offset;
			}
			width_onestaff[i] = Math.max(temp1, temp2);
			if (width_onestaff[i] < ImageUtils.NoteHead_Width_Onestaff * 12
					+ firstnoteoffset_onestaff
					- ImageUtils.FirstNoteOffset_Onestaff) {
				width_onestaff[i] = ImageUtils.NoteHead_Width_Onestaff * 12
						+ firstnoteoffset_onestaff
						- ImageUtils.FirstNoteOffset_Onestaff;
			}
			width_onestaff[i] += rear_offset_onestaff;
			score.totalwidth_onestaff[i] += width_onestaff[i] - beforechange;
			// Scrollbar ends scale the view width w by fractions of the total. For example, active
			// width 500 of a total of 2000 with w 400 gives x1 100 and x2 180.
			score.scrollbar_x1 = score.activewidth_onestaff
					/ score.totalwidth_onestaff[i] * score.w;
			score.scrollbar_x2 = score.scrollbar_x1 + score.w
					/ score.totalwidth_onestaff[i] * score.w;
		}
	}

	/**
	 * Like resizeMeasure, but one width over all voices for the score view.
	 */
	void resizeMeasureScoreView() {
		float beforechange = width_scoreview;
		float max = 0;
		for (LinkedList<BaseNote> list : sv) {
			if (!list.isEmpty()) {
				float x_scoreview = list.getLast().x_scoreview;
				max = Math.max(max, x_scoreview
						+ list.getLast().rear_offset_scoreview);
			}
		}
		max = Math.max(max, ImageUtils.NoteHead_Width_ScoreView * 12
				+ firstnoteoffset_scoreview
				- ImageUtils.FirstNoteOffset_ScoreView);
		width_scoreview = max + rear_offset_scoreview;
		score.totalwidth_scoreview += (width_scoreview - beforechange);
		score.scrollbar_x1 = score.activewidth_scoreview
				/ score.totalwidth_scoreview * score.w;
		score.scrollbar_x2 = score.scrollbar_x1 + score.w
				/ score.totalwidth_scoreview * score.w;
	}

	/**
	 * Notes with a chord count of 0 or more advance the running beat. Chord members (negative
	 * count) copy their base's start beat, so a list must not begin with a member or chordbase is
	 * null.
	 */
	void setStartBeat(int track) {
		BaseNote chordbase = null;
		Iterator<BaseNote> it = sv[track].iterator();
		float startbeat = 0;
		while (it.hasNext()) {
			BaseNote notetemp = it.next();
			if (notetemp.getChordCount() >= 0) {
				// rounded to 4 decimals to avoid float drift when summing beats
				notetemp.startbeat = new BigDecimal(startbeat).setScale(4,
						BigDecimal.ROUND_HALF_UP).floatValue();
				// The running sum stays unrounded; only the stored value is rounded.
				startbeat += notetemp.beat;
				chordbase = notetemp;
			} else {
				// chord members share the start beat of their base note
				notetemp.startbeat = chordbase.startbeat;
			}
		}
	}

	/**
	 * Staff -1 lays out every staff, and any other value lays out only that staff. The two voices
	 * of a staff are merged by start beat so that simultaneous notes share an x.
	 */
	void updateXStaff(int staff) {
		int start = (staff == -1) ? 0 : staff;
		int stop = (staff == -1) ? score.staffcount : start + 1;
		LinkedList<BaseNote> notesInSameStartBeat = new LinkedList<BaseNote>();
		for (int i = start; i < stop; i++) {
			if (!sv[i << 1].isEmpty()
					&& !sv[(i << 1) + 1].isEmpty()) {
				ListIterator<BaseNote> it = sv[i << 1].listIterator();
				ListIterator<BaseNote> itother = sv[(i << 1) + 1]
						.listIterator();
				BaseNote last = it.next(), lastother = itother.next();
				float frontoffset = this.calculateFrontOffsetOnestaff(last);
				last.x_onestaff = firstnoteoffset_onestaff + frontoffset;
				frontoffset = this.calculateFrontOffsetOnestaff(lastother);
				lastother.x_onestaff = firstnoteoffset_onestaff + frontoffset;
				// Both voices' first notes start at the larger of their two positions.
				last.x_onestaff = Math.max(last.x_onestaff,
						lastother.x_onestaff);
				lastother.x_onestaff = last.x_onestaff;
				last.setOrnX();
				last.setAddLine();
				lastother.setOrnX();
				lastother.setAddLine();
				BaseNote note, noteother, nextnote;
				BaseNote lastthis, lastdiffer;
				BaseNote chordbase = last, chordbaseother = lastother;
				while (true) {
					note = null;
					noteother = null;
					boolean hasnext = false, hasnextother = false;
					if (it.hasNext()) {
						note = it.next();
						if (note.getChordCount() > 0) {
							chordbase = note;
						}
						hasnext = true;
					}
					if (itother.hasNext()) {
						noteother = itother.next();
						if (noteother.getChordCount() > 0) {
							chordbaseother = noteother;
						}
						hasnextother = true;
					}
					if (hasnext && hasnextother) {
						// This is a two-way merge by start beat. The voice not chosen is stepped
						// back so its note is read again next round, and on a tie the first voice
						// goes first.
						if (note.startbeat <= noteother.startbeat) {
							nextnote = note;
							itother.previous();
						} else {
							nextnote = noteother;
							it.previous();
						}
					} else if (hasnext) {
						nextnote = note;
					} else if (hasnextother) {
						nextnote = noteother;
					} else {
						break;
					}
					// Once the start beat changes, all notes collected at the previous beat move
					// to the rightmost x among them so they line up vertically.
					if (!notesInSameStartBeat.isEmpty()
							&& notesInSameStartBeat.getLast().startbeat != nextnote.startbeat) {
						float max = 0;
						for (BaseNote notetemp : notesInSameStartBeat) {
							max = Math.max(max, notetemp.x_onestaff);
						}
						for (BaseNote notetemp : notesInSameStartBeat) {
							notetemp.x_onestaff = max;
							notetemp.setOrnX();
							notetemp.setAddLine();
						}
						notesInSameStartBeat.clear();
					}
					if (nextnote != null) {
						notesInSameStartBeat.add(nextnote);
					}
					if (nextnote.track == last.track) {
						lastthis = last;
						lastdiffer = lastother;
					} else {
						lastthis = lastother;
						lastdiffer = last;
					}
					if (nextnote.getChordCount() >= 0) {
						float rearoffsetother = this
								.calculateRearOffsetOnestaff(lastdiffer);
						float rearoffsetthis = this
								.calculateRearOffsetOnestaff(lastthis);
						frontoffset = this.calculateFrontOffsetOnestaff(nextnote);
						// When the next note starts while the other voice's last note is still
						// sounding, it is placed proportionally inside that note's span. For
						// example, if the other note starts at beat 0 and lasts 1 beat, a next
						// note at beat 0.5 lands halfway across it, plus offsets. It is also never
						// placed left of its own voice's previous note.
						if (nextnote.startbeat < (lastdiffer.startbeat + lastdiffer.beat)) {
							nextnote.x_onestaff = Math
									.max(
											lastdiffer.x_onestaff
													+ (rearoffsetother
															+ frontoffset + lastdiffer.rear_offset)
													* Math.abs(lastdiffer.startbeat
															- nextnote.startbeat)
													/ lastdiffer.beat,
											frontoffset + rearoffsetthis
													+ lastthis.x_onestaff
													+ lastthis.rear_offset);
						} else {
							nextnote.x_onestaff = frontoffset
									+ Math
											.max(
													lastthis.x_onestaff
															+ rearoffsetthis
															+ lastthis.rear_offset,
													lastdiffer.x_onestaff
															+ rearoffsetother
															+ lastdiffer.rear_offset);
						}
					} else {
						if (nextnote.track == last.track) {
							nextnote.x_onestaff = chordbase.x_onestaff;
						} else {
							nextnote.x_onestaff = chordbaseother.x_onestaff;
						}
					}
					nextnote.setOrnX();
					nextnote.setAddLine();
					if (last.track == nextnote.track) {
						last = nextnote;
					} else {
						lastother = nextnote;
					}
				}
			} else if (!sv[i << 1].isEmpty()) {
				Iterator<BaseNote> it = sv[i << 1].iterator();
				BaseNote note, nextnote, last = note = it.next();
				float frontoffset = this.calculateFrontOffsetOnestaff(note);
				note.x_onestaff = firstnoteoffset_onestaff + frontoffset;
				note.setOrnX();
				note.setAddLine();
				while (it.hasNext()) {
					nextnote = it.next();
					if (nextnote.getChordCount() >= 0) {
						float rearoffsetthis = this
								.calculateRearOffsetOnestaff(last);
						frontoffset = this
								.calculateFrontOffsetOnestaff(nextnote);
						nextnote.x_onestaff = rearoffsetthis
								+ frontoffset
								+ last.x_onestaff + last.rear_offset;
						last = nextnote;
					} else {
						nextnote.x_onestaff = last.x_onestaff;
					}
					nextnote.setOrnX();
					nextnote.setAddLine();
				}
			} else if (!sv[(i << 1) + 1].isEmpty()) {
				Iterator<BaseNote> it = sv[(i << 1) + 1].iterator();
				BaseNote note, nextnote, last = note = it.next();
				float frontoffset = this.calculateFrontOffsetOnestaff(note);
				note.x_onestaff = firstnoteoffset_onestaff + frontoffset;
				note.setOrnX();
				note.setAddLine();
				while (it.hasNext()) {
					nextnote = it.next();
					if (nextnote.getChordCount() >= 0) {
						float rearoffsetthis = this
								.calculateRearOffsetOnestaff(last);
						frontoffset = this
								.calculateFrontOffsetOnestaff(nextnote);
						nextnote.x_onestaff = rearoffsetthis
								+ frontoffset
								+ last.x_onestaff + last.rear_offset;
						last = nextnote;
					} else {
						nextnote.x_onestaff = last.x_onestaff;
					}
					nextnote.setOrnX();
					nextnote.setAddLine();
				}
			}

			// The group at the final start beat is aligned here, since the loop only aligns a
			// group when a later beat appears.
			if (!notesInSameStartBeat.isEmpty()) {
				float max = 0;
				for (BaseNote notetemp : notesInSameStartBeat) {
					max = Math.max(max, notetemp.x_onestaff);
				}
				for (BaseNote notetemp : notesInSameStartBeat) {
					notetemp.x_onestaff = max;
					notetemp.setOrnX();
					notetemp.setAddLine();
				}
			}
			notesInSameStartBeat.clear();
		}
	}

	/**
	 * The room before a note is a double sharp width if any chord note has an accidental, plus one
	 * note head per leading grace note (hasGrace 1). grace[0] counts only when grace[1] is
	 * present.
	 */
	private float calculateFrontOffsetOnestaff(BaseNote note) {

		float result = note.getChordsHasSharpOrFlat() ? ImageUtils.DoubleSharp_Width_Onestaff
				: 0;
		if (note.getHasGrace() == 1 && note.getGrace() != null) {
			if (note.getGrace()[1] != null) {
				result += ImageUtils.NoteHead_Width_Onestaff;
				if (note.getGrace()[0] != null) {
					result += ImageUtils.NoteHead_Width_Onestaff;
				}
			}
		}
		return result;
	}

	/**
	 * The room after a note is a dot width (0 means none, 1 single, any other value double) plus
	 * one note head per trailing grace note (hasGrace 2). grace[1] counts only when grace[0] is
	 * present.
	 */
	private float calculateRearOffsetOnestaff(BaseNote note) {
		float result;

		if (note.getDot() == 0) {
			result = 0;
		} else if (note.getDot() == 1) {
			result = ImageUtils.Dot_Width_Onestaff;
		} else {
			result = ImageUtils.Dot2_Width_Onestaff;
		}

		if (note.getHasGrace() == 2 && note.getGrace() != null) {
			if (note.getGrace()[0] != null) {
				result += ImageUtils.NoteHead_Width_Onestaff;
				if (note.getGrace()[1] != null) {
					result += ImageUtils.NoteHead_Width_Onestaff;
				}
			}
		}
		return result;
	}

	/**
	 * This is the score-view layout across all non-empty voices of all staves, merged by start
	 * beat as in updateXStaff. It returns at once when every voice is empty.
	 */
	void updateXAll() {
		LinkedList<BaseNote> notesInSameStartBeat = new LinkedList<BaseNote>();
		int i = 0;
		for (LinkedList<BaseNote> list : sv) {
			if (!list.isEmpty()) {
				i++;
			}
		}
		if (i == 0) {
			return;
		}

		int[] hasnote = new int[i];
		i = 0;
		for (LinkedList<BaseNote> list : sv) {
			if (!list.isEmpty()) {
				// The first note's track is used as the index into sv, so each note's track must
				// equal the index of its list.
				hasnote[i++] = list.getFirst().track;
			}
		}
		BaseNote nextnote = null;
		ListIterator<BaseNote>[] it = new ListIterator[hasnote.length];
		i = 0;
		for (int j : hasnote) {
			it[i++] = sv[j].listIterator();
		}
		BaseNote[] last = new BaseNote[hasnote.length], note = null;
		for (i = 0; i < hasnote.length; i++) {
			last[i] = it[i].next();
		}
		float frontoffset = 0;
		// All first notes take the largest front offset so they start at one x.
		for (i = 0; i < hasnote.length; i++) {
			frontoffset = Math.max(this.calculateFrontOffsetScoreView(last[i]),
					frontoffset);
		}
		for (i = 0; i < hasnote.length; i++) {
			last[i].x_scoreview = firstnoteoffset_scoreview + frontoffset;
			last[i].setOrnX();
			last[i].setAddLine();
		}

		BaseNote[] chordbase = new BaseNote[hasnote.length];

		for (i = 0; i < hasnote.length; i++) {
			chordbase[i] = last[i];
		}
		while (true) {
			note = new BaseNote[hasnote.length];
			boolean[] hasnext = new boolean[hasnote.length];
			for (i = 0; i < hasnote.length; i++) {
				if (it[i].hasNext()) {
					note[i] = it[i].next();
					if (note[i].getChordCount() > 0) {
						chordbase[i] = note[i];
					}
					hasnext[i] = true;
				}
			}
			// Start beats at or above 100 are never picked, so such notes end the loop as if every
			// voice were exhausted.
			float minstartbeat = 100;
			int where = -1;
			for (i = 0; i < hasnote.length; i++) {
				if (hasnext[i] && note[i].startbeat < minstartbeat) {
					minstartbeat = note[i].startbeat;
					where = i;
					nextnote = note[i];
				}
			}
			if (!notesInSameStartBeat.isEmpty()
					&& notesInSameStartBeat.getLast().startbeat != nextnote.startbeat) {
				float max = 0;
				for (BaseNote notetemp : notesInSameStartBeat) {
					max = Math.max(max, notetemp.x_scoreview);
				}
				for (BaseNote notetemp : notesInSameStartBeat) {
					notetemp.x_scoreview = max;
					notetemp.setOrnX();
					notetemp.setAddLine();
				}
				notesInSameStartBeat.clear();
			}
			if (nextnote != null) {
				notesInSameStartBeat.add(nextnote);
			}
			if (where < 0) {
				if (!notesInSameStartBeat.isEmpty()) {
					float max = 0;
					for (BaseNote notetemp : notesInSameStartBeat) {
						max = Math.max(max, notetemp.x_scoreview);
					}
					for (BaseNote notetemp : notesInSameStartBeat) {
						notetemp.x_scoreview = max;
						notetemp.setOrnX();
						notetemp.setAddLine();
					}
				}
				notesInSameStartBeat.clear();
				break;
			}

			// step back the iterators whose note was not chosen this round
			for (i = 0; i < hasnote.length; i++) {
				if (hasnext[i] && i != where) {
					it[i].previous();
				}
			}
			// Chord members (negative count) take the x of their voice's current chord base
			// instead of being spaced.
			if (nextnote.getChordCount() >= 0) {
				float rearoffsetother = this
						.calculateRearOffsetScoreView(last[where]);
				frontoffset = this.calculateFrontOffsetScoreView(nextnote);
				float max = frontoffset + rearoffsetother + last[where].x_scoreview + last[where].rear_offset_scoreview;
				for (i = 0; i < hasnote.length; i++) {
					if (nextnote.track != last[i].track) {
						float rearoffsetthis = this
								.calculateRearOffsetScoreView(last[i]);
						rearoffsetother = this
								.calculateRearOffsetScoreView(last[where]);
						if (nextnote.startbeat < (last[i].startbeat + last[i].beat)) {
							max = Math
									.max(
											last[i].x_scoreview
													+ (frontoffset
															+ rearoffsetthis + last[i].rear_offset_scoreview)
													* Math.abs(last[i].startbeat
															- nextnote.startbeat)
													/ last[i].beat,
											rearoffsetother + frontoffset
													+ last[where].x_scoreview
													+ last[where].rear_offset_scoreview);
						} else {
							max = frontoffset
									+ Math
											.max(
													last[where].x_scoreview
															+ rearoffsetother
															+ last[where].rear_offset_scoreview,
													last[i].x_scoreview
															+ rearoffsetthis
															+ last[i].rear_offset_scoreview);
						}
					}
				}
				nextnote.x_scoreview = max;
			} else {
				nextnote.x_scoreview = chordbase[where].x_scoreview;
			}
			nextnote.setOrnX();
			nextnote.setAddLine();
			last[where] = nextnote;
		}
	}

	private float calculateFrontOffsetScoreView(BaseNote note) {

		float result = note.getChordsHasSharpOrFlat() ? ImageUtils.DoubleSharp_Width_ScoreView
				: 0;
		if (note.getHasGrace() == 1 && note.getGrace() != null) {
			if (note.getGrace()[1] != null) {
				result += ImageUtils.NoteHead_Width_ScoreView;
				if (note.getGrace()[0] != null) {
					result += ImageUtils.NoteHead_Width_ScoreView;
				}
			}
		}
		return result;
	}

	private float calculateRearOffsetScoreView(BaseNote note) {
		float result;

		if (note.getDot() == 0) {
			result = 0;
		} else if (note.getDot() == 1) {
			result = ImageUtils.Dot_Width_ScoreView;
		} else {
			result = ImageUtils.Dot2_Width_ScoreView;
		}

		if (note.getHasGrace() == 2 && note.getGrace() != null) {
			if (note.getGrace()[0] != null) {
				result += ImageUtils.NoteHead_Width_ScoreView;
				if (note.getGrace()[1] != null) {
					result += ImageUtils.NoteHead_Width_ScoreView;
				}
			}
		}
		return result;
	}

	/**
	 * This acts only when one voice of the pair is empty. If the current track is odd and empty,
	 * the other voice's notes get stems up. If the current track is even and its partner is empty,
	 * each chord's stem is chosen from its pitches.
	 */
	void setStemTowardWhenChangingVoice() {
		if (score.track % 2 == 1) {
			if (sv[score.track].isEmpty()) {
				Iterator<BaseNote> it = sv[score.othertrack]
						.iterator();
				BaseNote note, lastnote = null;
				while (it.hasNext()) {
					note = it.next();
					note.upRestNoteYInV1();
					note.setStemTowardWhenChangingVoice((byte) 1);
					if (note.getChordCount() > 0) {
						lastnote = note;
						note.setAlignX(true);
					} else if (note.getChordCount() == -1) {
						// Chord notes one step apart alternate sides so their heads do not
						// overlap. lastnote is set by the chord base, so a member must follow one.
						if (lastnote.pitch - note.pitch == 1
								|| lastnote.pitch - note.pitch == -1) {
							note.setAlignX(!lastnote.getAlignX());
						} else {
							note.setAlignX(true);
						}
						lastnote = note;
					}
				}
				return;
			}
		} else {
			if (sv[score.othertrack].isEmpty()) {
				Iterator<BaseNote> it = sv[score.track].iterator();
				BaseNote note, chordbase = null, lastnote = null;
				ArrayList<BaseNote> list = new ArrayList<BaseNote>();
				while (it.hasNext()) {
					note = it.next();
					note.resetRestNoteYInV1();
					if (note.getChordCount() == 0) {
						note.setYWhenChangingVoice(note.y_onestaff);
					} else if (note.getChordCount() > 0) {
						chordbase = note;
						// This takes the integer average of base and rear pitch. For example, 3
						// and 6 give 4, so the stem goes up; 3 and 4 give 3, so it goes down.
						if ((chordbase.pitch + chordbase.getChordRear().pitch) / 2 >= 4) {
							chordbase.setStemTowardWhenChangingVoice((byte) 1);
							chordbase.setAlignX(true);
							lastnote = note;
						} else {
							chordbase.setStemTowardWhenChangingVoice((byte) 2);
							chordbase.getChordRear().setAlignX(true);
							list.clear();
							list.add(chordbase);
						}
					} else {
						note.setStemTowardWhenChangingVoice(chordbase
								.getStemToward());
						if (chordbase.getStemToward() == 1) {
							if (lastnote.pitch - note.pitch == 1
									|| lastnote.pitch - note.pitch == -1) {
								note.setAlignX(!lastnote.getAlignX());
							} else {
								note.setAlignX(true);
							}
							lastnote = note;
						} else if (chordbase.getStemToward() == 2) {
							list.add(note);
							// With the stem down, sides are settled from the rear note backward
							// once the whole chord has been collected.
							if (note == chordbase.getChordRear()) {
								note.setAlignX(true);
								for (int i = list.size() - 1; i > 0; i--) {
									if (Math.abs(list.get(i - 1).pitch
											- list.get(i).pitch) == 1) {
										list.get(i - 1).setAlignX(
												!list.get(i).getAlignX());
									} else {
										list.get(i - 1).setAlignX(true);
									}
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * When an odd track is still empty at the end of an edit, this gives the even track's notes
	 * their own stem direction again. It assumes each chord's member notes (chord count below
	 * zero) come after their base in list order, because chordbase and lastnote are taken from
	 * that base.
	 */
	void setStemTowardOnEditEnd() {
		if (score.track % 2 == 1 && sv[score.track].isEmpty()) {
			Iterator<BaseNote> iter = sv[score.track - 1].iterator();
			BaseNote chordbase = null;
			BaseNote lastnote = null;
			ArrayList<BaseNote> list = new ArrayList<BaseNote>();

			while (iter.hasNext()) {
				BaseNote n = iter.next();
				n.resetRestNoteYInV1();

				if (n.getChordCount() == 0) {
					n.setYWhenChangingVoice(n.y_onestaff);
				} else if (n.getChordCount() > 0) {
					chordbase = n;
					// The midpoint of the base and rear pitch decides the direction: 4 or more
					// gives stem 1, anything lower gives stem 2.
					if ((chordbase.pitch + chordbase.getChordRear().pitch) / 2 >= 4) {
						chordbase.setStemTowardWhenChangingVoice((byte) 1);
						chordbase.setAlignX(true);
						lastnote = n;
					} else {
						chordbase.setStemTowardWhenChangingVoice((byte) 2);
						chordbase.getChordRear().setAlignX(true);
						list.clear();
						list.add(chordbase);
					}
				} else {
					n.setStemTowardWhenChangingVoice(chordbase.getStemToward());
					if (chordbase.getStemToward() == 1) {
						// With stem 1, alignment alternates going forward from the base, so
						// neighbouring notes one step apart are drawn on opposite sides of the
						// stem.
						if (Math.abs(lastnote.pitch - n.pitch) == 1) {
							n.setAlignX(!lastnote.getAlignX());
						} else {
							n.setAlignX(true);
						}
						lastnote = n;
					} else if (chordbase.getStemToward() == 2) {
						// With stem 2 the rear note is the anchor, so members are collected up to
						// the rear and aligned only once the rear is reached.
						list.add(n);
						if (n == chordbase.getChordRear()) {
							n.setAlignX(true);
							// This walks back from the rear. A note one step from its successor
							// takes the opposite alignment, and any other note resets to true. For
							// example, pitches 5,6,7 with rear 7 give 7=true, 6=false, 5=true.
							for (int i = list.size() - 1; i > 0; i--) {
								if (Math.abs((list.get(i - 1).pitch - list.get(i).pitch)) == 1) {
									list.get(i - 1).setAlignX(
											!list.get(i).getAlignX());
								} else {
									list.get(i - 1).setAlignX(true);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Before the first note goes into an empty odd track, every note of the other track is forced
	 * to stem 1. Single notes keep their alignment, and chord members alternate as in
	 * setStemTowardOnEditEnd. This relies on the same rule that each base comes before its
	 * members.
	 */
	void setStemTowardBeforeAddNote() {
		if (score.track % 2 == 1 && sv[score.track].isEmpty()) {
			Iterator<BaseNote> iter = sv[score.othertrack].iterator();
			BaseNote lastnote = null;

			while (iter.hasNext()) {
				BaseNote n = iter.next();
				n.upRestNoteYInV1();
				n.setStemTowardWhenChangingVoice((byte) 1);

				if (n.getChordCount() > 0) {
					lastnote = n;
					n.setAlignX(true);
				} else if (n.getChordCount() == -1) {
					if (lastnote.pitch - n.pitch == 1
							|| lastnote.pitch - n.pitch == -1) {
						n.setAlignX(!lastnote.getAlignX());
					} else {
						n.setAlignX(true);
					}
					lastnote = n;
				}
			}
		}
	}

	/**
	 * The dynamic goes below the lower of the two voices on the sign's staff. Canvas y grows
	 * downward, so the larger value wins.
	 */
	void setPowerY(PowerSign p) {
		float temp1, temp2;

		temp1 = powerLargeY(sv[p.staff << 1].iterator(), p);
		temp2 = powerLargeY(sv[(p.staff << 1) + 1].iterator(), p);

		p.setY(temp1 > temp2 ? temp1 : temp2);
	}

	private float powerLargeY(Iterator<BaseNote> iter, PowerSign p) {
		float result = score.standardline_y_onestaff + score.blankbtwline_onestaff * 6;

		while (iter.hasNext()) {
			BaseNote n = iter.next();
			if (Math.abs((p.x_onestaff + p.width_onestaff / 2)
					- (n.x_onestaff + ImageUtils.NoteHead_Width_Onestaff / 2)) <= (p.width_onestaff / 2 + ImageUtils.NoteHead_Width_Onestaff / 2)) {
				if (n.getStemToward() == 2) {
					if (n.getStemPos() > score.standardline_y_onestaff + score.blankbtwline_onestaff * 6) {
						result = n.getStemPos() + score.blankbtwline_onestaff;
					} else {
						result = score.standardline_y_onestaff + score.blankbtwline_onestaff * 6;
					}
				} else {
					if (n.y_onestaff + score.blankbtwline_onestaff > score.standardline_y_onestaff + score.blankbtwline_onestaff * 6) {
						result = n.y_onestaff + score.blankbtwline_onestaff * 2;
					} else {
						result = score.standardline_y_onestaff + score.blankbtwline_onestaff * 6;
					}
				}
				// Only the first overlapping note decides, even if later notes also overlap.
				break;
			}
		}

		return result;
	}

	/**
	 * staff<<1 and (staff<<1)+1 are the two tracks drawn on that staff.
	 */
	void setPowerYScoreView(PowerSign p) {
		float temp1, temp2;

		temp1 = powerLargeYScoreView(sv[p.staff << 1].iterator(), p);
		temp2 = powerLargeYScoreView(sv[(p.staff << 1) + 1].iterator(), p);

		p.y_scoreview = (temp1 > temp2 ? temp1 : temp2);
	}

	private float powerLargeYScoreView(Iterator<BaseNote> iter, PowerSign p) {
		// Here the floor is measured from 0, with no standard-line offset as in the one-staff
		// version.
		float result = score.blankbtwline_scoreview * 6;

		while (iter.hasNext()) {
			BaseNote n = iter.next();
			if (Math.abs((p.x_scoreview + p.width_scoreview / 2)
					- (n.x_scoreview + ImageUtils.NoteHead_Width_ScoreView / 2)) <= (p.width_scoreview / 2 + ImageUtils.NoteHead_Width_ScoreView / 2)) {
				if (n.getStemToward() == 2) {
					if (n.getStemPosScoreView() > score.blankbtwline_scoreview * 6) {
						result = n.getStemPosScoreView() + score.blankbtwline_scoreview;
					} else {
						result = score.blankbtwline_scoreview * 6;
					}
				} else {
					if (n.y_scoreview + score.blankbtwline_scoreview > score.blankbtwline_scoreview * 6) {
						result = n.y_scoreview + score.blankbtwline_scoreview * 2;
					} else {
						result = score.blankbtwline_scoreview * 6;
					}
				}
				break;
			}
		}

		return result;
	}

	/**
	 * Only notes with chord count 0 or more add beats, so a chord counts once through its base and
	 * its members add nothing.
	 */
	void setBeatSum(int track) {
		Iterator<BaseNote> iter = sv[track].iterator();
		beatsum[track] = 0;
		while (iter.hasNext()) {
			BaseNote n = iter.next();
			if (n.getChordCount() >= 0) {
				beatsum[track] += n.beat;
			}
		}
	}

	@Override
	public Object clone() {
		// Measure implements Cloneable, so super.clone does not throw here. o would stay null only
		// if it did.
		Measure o = null;
		try {
			o = (Measure) super.clone();
			// The array is copied first and then each slot is given a new list, so the copy's note
			// lists never alias the source's.
			o.sv = (LinkedList<BaseNote>[]) sv.clone();
			for (int i = 0; i < score.totaltrack; i++) {
				o.sv[i] = new LinkedList<BaseNote>();

				BaseNote chordbase = null;
				BaseNote chordbasecloned = null;

				for (BaseNote n : sv[i]) {
					BaseNote cloned = (BaseNote) n.clone();
					// Cloned notes are pointed at the new measure.
					cloned.measure = o;
					o.sv[i].add(cloned);

					if (n.getChordCount() == 0) {
						chordbase = null;
						chordbasecloned = null;
					} else if (n.getChordCount() > 0) {
						chordbase = n;
						chordbasecloned = cloned;
					} else {
						if (chordbase.getChordRear() == n) {
							// The cloned base's rear is set to the cloned rear, so chord links
							// stay inside the copy.
							chordbasecloned.setChordRear(cloned);
							chordbase = null;
							chordbasecloned = null;
						}
					}
				}
			}

			o.powersign = (LinkedList<PowerSign>[]) powersign.clone();
			for (int i = 0; i < score.staffcount; i++) {
				o.powersign[i] = new LinkedList<PowerSign>();
				for (PowerSign p : powersign[i]) {
					PowerSign cloned = (PowerSign) p.clone();
					o.powersign[i].add(cloned);
				}
			}

			o.beatsum = (float[]) beatsum.clone();
			o.width_onestaff = (float[]) width_onestaff.clone();
			o.beamlist = (ArrayList<Beam>[]) beamlist.clone();
			for (int i = 0; i < score.totaltrack; i++) {
				o.beamlist[i] = new ArrayList<Beam>();
				for (Beam b : beamlist[i]) {
					o.beamlist[i].add((Beam) b.clone());
				}
			}

		} catch (CloneNotSupportedException e) {
		}

		return o;
	}

	void setOffset(float offset) {
		this.offsetonestaff = offset;
	}

	class Beam implements Cloneable {
		Path path;
		Path path_scoreview;

		float xstart;
		float ystart;
		float xend;
		float yend;

		float xstart_scoreview;
		float ystart_scoreview;
		float xend_scoreview;
		float yend_scoreview;

		/**
		 * The index also sets the vertical offset: each further beam sits index * step away from
		 * the stem end.
		 */
		int index; // index表示在符干的第几根符尾

		BaseNote left;
		BaseNote right;

		@Override
		public Object clone() {
			Beam o = null;
			try {
				o = (Beam) super.clone();
				// Paths are copied so that later beam calculations on one measure do not change
				// the other's drawing.
				o.path = new Path(path);
				o.path_scoreview = new Path(path_scoreview);
			} catch (CloneNotSupportedException e) {
			}

			return o;
		}

		Beam() {
			path = new Path();
			path_scoreview = new Path();
		}

		Beam(BaseNote left) {
			this.left = left;
			path = new Path();
			path_scoreview = new Path();
		}

		Beam(BaseNote left, BaseNote right) {
			this.left = left;
			this.right = right;
			path = new Path();
			path_scoreview = new Path();
		}

		/**
		 * Right null draws a stub from left's stem going right, and left null draws one from
		 * right's stem going left. Only these stubs use slope; full beams join the two stem ends.
		 * Stem 1 puts the stem at the notehead's right edge and stacks beams downward, while the
		 * other direction uses the left edge and stacks upward. For example, halfblank 4 gives a
		 * beam step of 6 with 4-thick beams, which leaves a gap of 2.
		 */
		void calculate(float slope) {
			float blank = score.halfblankbtwline_onestaff * 1.5f;
			float graceblank = score.halfblankbtwline_onestaff;

			if (right == null) {
				if (left.getStemToward() == 1) {
					xstart = left.x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
					ystart = left.getStemPos() + index * blank;
					xend = xstart + ImageUtils.NoteHead_Width_Onestaff * 2 / 3f;
					yend = ystart + (xend - xstart) * slope;
					initPathStemUp(xstart, ystart, xend, yend);
				} else {
					xstart = left.x_onestaff;
					ystart = left.getStemPos() - index * blank;
					xend = xstart + ImageUtils.NoteHead_Width_Onestaff * 2 / 3f;
					yend = ystart + (xend - xstart) * slope;
					initPathStemDown(xstart, ystart, xend, yend);
				}
			} else if (left == null) {
				if (right.getStemToward() == 1) {
					xstart = right.x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
					ystart = right.getStemPos() + index * blank;
					xend = xstart - ImageUtils.NoteHead_Width_Onestaff * 2 / 3f;
					yend = ystart + (xend - xstart) * slope;
					initPathStemUp(xstart, ystart, xend, yend);
				} else {
					xstart = right.x_onestaff;
					ystart = right.getStemPos() - index * blank;
					xend = xstart - ImageUtils.NoteHead_Width_Onestaff * 2 / 3f;
					yend = ystart + (xend - xstart) * slope;
					initPathStemDown(xstart, ystart, xend, yend);
				}
			} else if (left.notetype > 0) {
				if (left.getStemToward() == 1) {
					xstart = left.x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
					ystart = left.getStemPos() + index * blank;
					xend = right.x_onestaff + ImageUtils.NoteHead_Width_Onestaff;
					yend = right.getStemPos() + index * blank;
					initPathStemUp(xstart, ystart, xend, yend);
				} else {
					xstart = left.x_onestaff;
					ystart = left.getStemPos() - index * blank;
					xend = right.x_onestaff;
					yend = right.getStemPos() - index * blank;
					initPathStemDown(xstart, ystart, xend, yend);
				}
			} else {
				// A notetype of 0 or below takes the grace layout, with a stem at the notehead
				// centre, a step of halfblank and a thickness of halfblank/2.
				if (left.getStemToward() == 1) {
					xstart = left.x_onestaff + ImageUtils.NoteHead_Width_Onestaff / 2f;
					ystart = left.getStemPos() + index * graceblank;
					xend = right.x_onestaff + ImageUtils.NoteHead_Width_Onestaff / 2f;
					yend = right.getStemPos() + index * graceblank;
					initPathStemUpGrace(xstart, ystart, xend, yend);
				} else {
					xstart = left.x_onestaff;
					ystart = left.getStemPos() - index * graceblank;
					xend = right.x_onestaff;
					yend = right.getStemPos() - index * graceblank;
					initPathStemDownGrace(xstart, ystart, xend, yend);
				}
			}
		}

		void calculateScoreView(float slope) {
			float blank = score.halfblankbtwline_scoreview * 1.5f;
			float graceblank = score.halfblankbtwline_scoreview;

			if (right == null) {
				if (left.getStemToward() == 1) {
					xstart_scoreview = left.x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
					ystart_scoreview = left.getStemPosScoreView() + index * blank;
					xend_scoreview = xstart_scoreview + ImageUtils.NoteHead_Width_ScoreView * 2 / 3f;
					yend_scoreview = ystart_scoreview + (xend_scoreview - xstart_scoreview) * slope;
					initPathStemUpSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				} else {
					xstart_scoreview = left.x_scoreview;
					ystart_scoreview = left.getStemPosScoreView() - index * blank;
					xend_scoreview = xstart_scoreview + ImageUtils.NoteHead_Width_ScoreView * 2 / 3f;
					yend_scoreview = ystart_scoreview + (xend_scoreview - xstart_scoreview) * slope;
					initPathStemDownSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				}
			} else if (left == null) {
				if (right.getStemToward() == 1) {
					xstart_scoreview = right.x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
					ystart_scoreview = right.getStemPosScoreView() + index * blank;
					xend_scoreview = xstart_scoreview - ImageUtils.NoteHead_Width_ScoreView * 2 / 3f;
					yend_scoreview = ystart_scoreview + (xend_scoreview - xstart_scoreview) * slope;
					initPathStemUpSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				} else {
					xstart_scoreview = right.x_scoreview;
					ystart_scoreview = right.getStemPosScoreView() - index * blank;
					xend_scoreview = xstart_scoreview - ImageUtils.NoteHead_Width_ScoreView * 2 / 3f;
					yend_scoreview = ystart_scoreview + (xend_scoreview - xstart_scoreview) * slope;
					initPathStemDownSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				}
			} else if (left.notetype > 0) {
				if (left.getStemToward() == 1) {
					xstart_scoreview = left.x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
					ystart_scoreview = left.getStemPosScoreView() + index * blank;
					xend_scoreview = right.x_scoreview + ImageUtils.NoteHead_Width_ScoreView;
					yend_scoreview = right.getStemPosScoreView() + index * blank;
					initPathStemUpSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				} else {
					xstart_scoreview = left.x_scoreview;
					ystart_scoreview = left.getStemPosScoreView() - index * blank;
					xend_scoreview = right.x_scoreview;
					yend_scoreview = right.getStemPosScoreView() - index * blank;
					initPathStemDownSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				}
			} else {
				if (left.getStemToward() == 1) {
					xstart_scoreview = left.x_scoreview + ImageUtils.NoteHead_Width_ScoreView / 2f;
					ystart_scoreview = left.getStemPosScoreView() + index * graceblank;
					xend_scoreview = right.x_scoreview + ImageUtils.NoteHead_Width_ScoreView / 2f;
					yend_scoreview = right.getStemPosScoreView() + index * graceblank;
					initPathStemUpGraceSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				} else {
					xstart_scoreview = left.x_scoreview;
					ystart_scoreview = left.getStemPosScoreView() - index * graceblank;
					xend_scoreview = right.x_scoreview;
					yend_scoreview = right.getStemPosScoreView() - index * graceblank;
					initPathStemDownGraceSV(xstart_scoreview, ystart_scoreview, xend_scoreview, yend_scoreview);
				}
			}
		}

		/**
		 * This draws a filled quadrilateral running from the stem end toward the noteheads, with a
		 * vertical thickness of halfblank.
		 */
		void initPathStemUp(float xstart, float ystart, float xend, float yend) {
			path.moveTo(xstart, ystart);
			path.lineTo(xend, yend);
			path.lineTo(xend, score.halfblankbtwline_onestaff + yend);
			path.lineTo(xstart, score.halfblankbtwline_onestaff + ystart);
			path.close();
		}

		void initPathStemUpSV(float xstart, float ystart, float xend, float yend) {
			path_scoreview.moveTo(xstart, ystart);
			path_scoreview.lineTo(xend, yend);
			path_scoreview.lineTo(xend, score.halfblankbtwline_scoreview + yend);
			path_scoreview.lineTo(xstart, score.halfblankbtwline_scoreview + ystart);
			path_scoreview.close();
		}

		void initPathStemDown(float xstart, float ystart, float xend, float yend) {
			path.moveTo(xstart, ystart);
			path.lineTo(xend, yend);
			path.lineTo(xend, yend - score.halfblankbtwline_onestaff);
			path.lineTo(xstart, ystart - score.halfblankbtwline_onestaff);
			path.close();
		}

		void initPathStemDownSV(float xstart, float ystart, float xend, float yend) {
			path_scoreview.moveTo(xstart, ystart);
			path_scoreview.lineTo(xend, yend);
			path_scoreview.lineTo(xend, yend - score.halfblankbtwline_scoreview);
			path_scoreview.lineTo(xstart, ystart - score.halfblankbtwline_scoreview);
			path_scoreview.close();
		}

		void initPathStemUpGrace(float xstart, float ystart, float xend, float yend) {
			path.moveTo(xstart, ystart);
			path.lineTo(xend, yend);
			path.lineTo(xend, score.halfblankbtwline_onestaff / 2f + yend);
			path.lineTo(xstart, score.halfblankbtwline_onestaff / 2f + ystart);
			path.close();
		}

		void initPathStemUpGraceSV(float xstart, float ystart, float xend, float yend) {
			path_scoreview.moveTo(xstart, ystart);
			path_scoreview.lineTo(xend, yend);
			path_scoreview.lineTo(xend, score.halfblankbtwline_scoreview / 2f + yend);
			path_scoreview.lineTo(xstart, score.halfblankbtwline_scoreview / 2f + ystart);
			path_scoreview.close();
		}

		void initPathStemDownGrace(float xstart, float ystart, float xend, float yend) {
			path.moveTo(xstart, ystart);
			path.lineTo(xend, yend);
			path.lineTo(xend, yend - score.halfblankbtwline_onestaff / 2f);
			path.lineTo(xstart, ystart - score.halfblankbtwline_onestaff / 2f);
			path.close();
		}

		void initPathStemDownGraceSV(float xstart, float ystart, float xend, float yend) {
			path_scoreview.moveTo(xstart, ystart);
			path_scoreview.lineTo(xend, yend);
			path_scoreview.lineTo(xend, yend - score.halfblankbtwline_scoreview / 2f);
			path_scoreview.lineTo(xstart, ystart - score.halfblankbtwline_scoreview / 2f);
			path_scoreview.close();
		}

		/**
		 * The paths are in measure-local x. The translate moves them into place, and save/restore
		 * leaves the caller's canvas transform unchanged.
		 */
		void drawOneStaff(Canvas g, float offset, Paint beampaint) {
			g.save();
			g.translate(offset, 0);
			g.drawPath(path, beampaint);
			g.restore();
		}

		void drawScoreView(Canvas g, float offset, Paint beampaint) {
			g.save();
			g.translate(offset, 0);
			g.drawPath(path_scoreview, beampaint);
			g.restore();
		}
	}


 // PowerSign
 public class PowerSign implements Cloneable {
  byte signtype;// 强弱符号类型
  RectF rect = new RectF();// 强弱符号Border矩形
  Bitmap image_onestaff;// 在单行原始视图中的强弱符号大图
  Bitmap image_justadd;// 在单行原始视图中的添加提示图
  int width_onestaff;// 在单行原始视图中的强弱符号图片宽度
  int height_onestaff;// 在单行原始视图中的强弱符号图片高度
  float x_onestaff;// 在单行原始视图中的image_onestaff位置x值
  float y_onestaff;// 在单行原始视图中的image_onestaff位置y值
  Bitmap image_scoreview;// 在支持多行显示的缩小视图中的强弱符号小图
  int width_scoreview;// 在支持多行显示的缩小视图中的强弱符号小图片宽度
  float x_scoreview;// 在支持多行显示的缩小视图中的image_scoreview位置x值
  float y_scoreview;// 在支持多行显示的缩小视图中的image_scoreview位置y值
  boolean istracking;// 是否处于被跟踪状态
  boolean istrackinside;// 手指是否处于内部
  BaseNote note;// 强弱符号依附的音符（note偏移一般是0或正值，alignnote偏移一般是负值）
  Measure measure;// 当前依附音符的parent Measure, 用于load时使用
  int staff;
  int note_track;
  float beatoffset;
  float note_default_x;

  @Override
  public Object clone() {
   final PowerSign o;
   try {
    o = (PowerSign) super.clone();
    // The rect is copied so that moving the clone does not move the original's border. The bitmaps
    // stay shared.
    o.istrackinside = false;
    o.rect = new RectF(rect);
   } catch (CloneNotSupportedException e) {
    // This should never happen
    return null;
   }
   return o;
  }

  /**
   * Codes 1 to 8 select mf, f, ff, fff, mp, p, pp, ppp. Any other code leaves the images and sizes
   * unchanged.
   */
  public void init(byte sign) {
   signtype = sign;
   switch (sign) {
    case 1:
     image_onestaff = ImageUtils.PowerSign_MF_Onestaff;
     image_justadd = ImageUtils.PowerSign_MF_JustAdd;
     width_onestaff = ImageUtils.PowerSign_MF_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_MF_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_MF_ScoreView;
     width_scoreview = ImageUtils.PowerSign_MF_Width_ScoreView;
     break;
    case 2:
     image_onestaff = ImageUtils.PowerSign_F_Onestaff;
     image_justadd = ImageUtils.PowerSign_F_JustAdd;
     width_onestaff = ImageUtils.PowerSign_F_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_F_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_F_ScoreView;
     width_scoreview = ImageUtils.PowerSign_F_Width_ScoreView;
     break;
    case 3:
     image_onestaff = ImageUtils.PowerSign_FF_Onestaff;
     image_justadd = ImageUtils.PowerSign_FF_JustAdd;
     width_onestaff = ImageUtils.PowerSign_FF_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_FF_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_FF_ScoreView;
     width_scoreview = ImageUtils.PowerSign_FF_Width_ScoreView;
     break;
    case 4:
     image_onestaff = ImageUtils.PowerSign_FFF_Onestaff;
     image_justadd = ImageUtils.PowerSign_FFF_JustAdd;
     width_onestaff = ImageUtils.PowerSign_FFF_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_FFF_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_FFF_ScoreView;
     width_scoreview = ImageUtils.PowerSign_FFF_Width_ScoreView;
     break;
    case 5:
     image_onestaff = ImageUtils.PowerSign_MP_Onestaff;
     image_justadd = ImageUtils.PowerSign_MP_JustAdd;
     width_onestaff = ImageUtils.PowerSign_MP_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_MP_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_MP_ScoreView;
     width_scoreview = ImageUtils.PowerSign_MP_Width_ScoreView;
     break;
    case 6:
     image_onestaff = ImageUtils.PowerSign_P_Onestaff;
     image_justadd = ImageUtils.PowerSign_P_JustAdd;
     width_onestaff = ImageUtils.PowerSign_P_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_P_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_P_ScoreView;
     width_scoreview = ImageUtils.PowerSign_P_Width_ScoreView;
     break;
    case 7:
     image_onestaff = ImageUtils.PowerSign_PP_Onestaff;
     image_justadd = ImageUtils.PowerSign_PP_JustAdd;
     width_onestaff = ImageUtils.PowerSign_PP_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_PP_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_PP_ScoreView;
     width_scoreview = ImageUtils.PowerSign_PP_Width_ScoreView;
     break;
    case 8:
     image_onestaff = ImageUtils.PowerSign_PPP_Onestaff;
     image_justadd = ImageUtils.PowerSign_PPP_JustAdd;
     width_onestaff = ImageUtils.PowerSign_PPP_Width_Onestaff;
     height_onestaff = ImageUtils.PowerSign_PPP_Height_Onestaff;
     image_scoreview = ImageUtils.PowerSign_PPP_ScoreView;
     width_scoreview = ImageUtils.PowerSign_PPP_Width_ScoreView;
     break;
   }
  }

  PowerSign(byte sign, int staff1) {
   staff = staff1;
   // init must run before setX/setY, because both read the widths and heights that it sets.
   init(sign);
  }

  void setX(float in) {// 根据传进来的x值，修改OnestaffX 和矩形的x值
   x_onestaff = in;
   rect.left = in;
   rect.right = in + width_onestaff;
  }

  void setY(float in) {// 根据传进来的y值, 修改Onestaff Y 和矩形的y值
   y_onestaff = in;
   rect.top = in;
   rect.bottom = in + height_onestaff;
  }

  // 根据Onestaff位置计算缩小视图中的x值
  void calculateXtoSV() {
   BaseNote notealign = null;
   // The staff's notes live at index staff*2 of sv; the sign is placed against the first note
   // whose x lies past the sign's center. width_onestaff / 2 is integer division, so a width of 25
   // gives 12.
   final ListIterator<BaseNote> bli = sv[staff << 1].listIterator();
   if (!sv[staff << 1].isEmpty()) {
    // 找出强弱符号Onestaff位置属于哪个音符所有
    while (bli.hasNext()) {
     notealign = bli.next();
     if (x_onestaff + width_onestaff / 2 < notealign.x_onestaff) {
      // Steps back so hasPrevious() below reports whether any note comes before the one found.
      bli.previous();
      break;
     }
    }
    if (!bli.hasPrevious()) {// 如果找到任何音符都大，则认为是在第一个音符之前
     // Before the first note, the offset is scaled by the first-note offset ratio of the two
     // views, then shifted left by half the small image so it is centered.
     x_scoreview = (x_onestaff + width_onestaff / 2) / firstnoteoffset_onestaff * firstnoteoffset_scoreview
       - width_scoreview / 2;
    } else {
     // 找出notealign的非和弦音符作为note
     while (notealign.getChordCount() < 0)
      notealign = bli.previous();
     // Linear mapping from the anchor note, e.g. center 50, note x 40, rear_offset 20,
     // rear_offset_scoreview 10, note x_scoreview 30, width_scoreview 8 gives 10/20*10+30-4 = 31.
     x_scoreview = (x_onestaff + width_onestaff / 2 - notealign.x_onestaff) / notealign.rear_offset
       * notealign.rear_offset_scoreview + notealign.x_scoreview - width_scoreview / 2;
    }
    return;
   }
   // With no notes on the staff, the x is scaled by the ratio of the two image widths.
   x_scoreview = (x_onestaff + width_onestaff / 2) / width_onestaff * width_scoreview - width_scoreview / 2;
  }

  void loadFromFile() {
   BaseNote notetemp, notealign;
   if (beatoffset >= 0) {
    // Non-negative offsets count forward from note's start as a fraction of its beat, e.g. beat 4,
    // beatoffset 1, rear_offset 80 adds 20.
    setX(note.x_onestaff + beatoffset / note.beat * note.rear_offset);
   } else {// beatoffset<0时，note是alignnote
    if (note == null) {// note为空则在最后显示不分配音符
     notealign = this.measure.sv[staff << 1].getLast();
     // Negative offsets count back from the end of the anchor note, e.g. beat 4, beatoffset -1
     // gives 3/4 of rear_offset. getLast() throws if the staff list is empty.
     setX(notealign.x_onestaff + (notealign.beat + beatoffset) / notealign.beat * notealign.rear_offset);
    } else if (note != note.measure.sv[note.track].getFirst()) {
     final ListIterator<BaseNote> bli = note.measure.sv[note.track].listIterator();
     notetemp = null;
     while (bli.hasNext()) {
      if (bli.next() == note) {
       bli.previous();
       break;
      }
     }
     // Walks back from note to the nearest earlier note that is not a chord member.
     while (bli.hasPrevious()) {
      notetemp = bli.previous();
      if (notetemp.getChordCount() >= 0) {
       break;
      }
     }
     setX(notetemp.x_onestaff + (notetemp.beat + beatoffset) / notetemp.beat * notetemp.rear_offset);
    } else {
     setX(note.x_onestaff);
    }
   }
   // The sign always sits six line gaps below the standard line.
   setY(score.standardline_y_onestaff + 6 * score.blankbtwline_onestaff);
  }

  // 在一行中显示
  void drawOnestaff(Canvas canvas, float offs) {
   canvas.drawBitmap(image_onestaff, x_onestaff + offs, y_onestaff, ImageUtils.BitmapPaint);
   if (score.write_state == 1)
    drawBorder(canvas, offs);
  }

  void drawJustAdd(Canvas canvas, float offsetonestaff1) {
   canvas.drawBitmap(image_justadd, x_onestaff + offsetonestaff1, y_onestaff, ImageUtils.BitmapPaint);
   if (score.write_state == 1)
    drawBorder(canvas, offsetonestaff1);
  }

  // 在多行显示的缩小版中调用此方法绘制强弱符号
  void drawScoreView(Canvas canvas, float offsetscoreview1) {
   canvas.drawBitmap(image_scoreview, x_scoreview + offsetscoreview1, y_scoreview, ImageUtils.BitmapPaint);
  }

  void drawBorder(Canvas canvas, float offsetonestaff1) {
   if (istracking) {
    if (istrackinside)
     canvas.drawRect(rect.left + offsetonestaff1, rect.top, rect.right + offsetonestaff1, rect.bottom,
       ImageUtils.aimpaintblueborderselectedfill);
    // The outline is drawn over the fill, so the border stays visible while the finger is inside.
    canvas.drawRect(rect.left + offsetonestaff1, rect.top, rect.right + offsetonestaff1, rect.bottom,
      ImageUtils.aimpaintblueborderselected);
   } else {
    canvas.drawRect(rect.left + offsetonestaff1, rect.top, rect.right + offsetonestaff1, rect.bottom,
      ImageUtils.aimpaintblueborder);
   }
  }

  boolean isAimInRect(MotionEvent event) {// 判断点是否在强弱符号的rect内
   // Touch x is shifted into measure coordinates; y is used as is. istrackinside is updated as a
   // side effect.
   if (rect.contains(event.getX() - offsetonestaff, event.getY())) {
    istrackinside = true;
    return true;
   } else {
    istrackinside = false;
    return false;
   }
  }
 }
}
