/*
 * Draws a single staff preview as an Android view: five staff lines, a clef bitmap, a key
 * signature of sharps or flats, an optional "1" or "2" label, and a highlight frame. The view must
 * be inflated inside an EditActivity, whose score height sets the label size and whose
 * selectedStaffConfig decides the frame. Callers give clef, key and type through the setters, and
 * onMeasure caches the size and the top staff line. onDraw then paints, in order: lines, clef, key
 * signature, label, and the frame last so it sits on top.
 */
package com.fensanex.musiccomposer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * All geometry comes from the shared ImageUtils sizes and bitmaps, so changing those values
 * rescales every preview.
 */
public class StaffConfigItemView extends View {

    //参数
    static final byte TYPE_ONESTAFF = 0;
    /**
     * TYPE_TWOSTAFF_1 and TYPE_TWOSTAFF_2 add a numeric label at the right end and shorten the
     * staff lines to make room for it; TYPE_ONESTAFF draws no label.
     */
    static final byte TYPE_TWOSTAFF_1 = 1;
    static final byte TYPE_TWOSTAFF_2 = 2;
    /**
     * Label size and label gap are both K_TEXT_SIZE * score.h / 48; for example score.h = 480
     * gives 2.5 * 10 = 25 px.
     */
    static final float K_TEXT_SIZE = 2.5f;

    //内部参数
    EditActivity activity;
    /**
     * pText draws the staff label in black at the scaled text size.
     */
    Paint pSelect,pText;
    /**
     * Both are zero until the first onMeasure pass, and onDraw relies on them being set by then.
     */
    int viewWidth,viewHeight;
    /**
     * clef is drawn only for 1, 2 and 4; any other value draws neither a clef nor a key signature.
     * key is a count of sharps when positive and of flats when negative, and only magnitudes 1 to
     * 7 draw anything.
     */
    byte clef,key,type;
    /**
     * Y of the top staff line, chosen so the middle line falls on the view's vertical center.
     */
    float standard_y;

    public StaffConfigItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast fails with ClassCastException unless the hosting context is an EditActivity.
        activity = (EditActivity)context;
        //内部参数配置
        pSelect = new Paint();
        pSelect.setColor(Color.CYAN);
        pSelect.setStrokeWidth(4);
        pText = new Paint();
        pText.setColor(Color.BLACK);
        // Reads activity.score.h at construction, so the score must already exist when this view
        // is inflated.
        pText.setTextSize(K_TEXT_SIZE * activity.score.h /48f);
    }

    void setClefAndKey(byte clef, byte key) {
        this.clef = clef;
        this.key = key;
    }

    void setType(byte type) {
        this.type = type;
    }

    /**
     * Draws five lines one note head height apart, starting at standard_y, with a one note head
     * width margin on the left.
     */
    void drawLine(Canvas canvas)
    {
        float startx = ImageUtils.NoteHead_Width_ScoreView;
        float stopx;
        // For two-staff types the right end is pulled in by the label size; with width 400, note
        // width 20 and label size 25, stopx is 355 instead of 380.
        if (type == TYPE_ONESTAFF)
            stopx = viewWidth - ImageUtils.NoteHead_Width_ScoreView;
        else
            stopx = viewWidth - ImageUtils.NoteHead_Width_ScoreView - K_TEXT_SIZE*activity.score.h /48f;
        // The remaining lines step down by 1 to 4 note head heights, so with note height 20 and
        // standard_y 60 the lines sit at 60, 80, 100, 120 and 140.
        canvas.drawLine(startx, standard_y, stopx, standard_y, ImageUtils.linepaint);
        canvas.drawLine(startx, standard_y + ImageUtils.NoteHead_Height_ScoreView, stopx, standard_y + ImageUtils.NoteHead_Height_ScoreView, ImageUtils.linepaint);
        canvas.drawLine(startx, standard_y + 2 * ImageUtils.NoteHead_Height_ScoreView, stopx, standard_y + 2 * ImageUtils.NoteHead_Height_ScoreView, ImageUtils.linepaint);
        canvas.drawLine(startx, standard_y + 3 * ImageUtils.NoteHead_Height_ScoreView, stopx, standard_y + 3 * ImageUtils.NoteHead_Height_ScoreView, ImageUtils.linepaint);
        canvas.drawLine(startx, standard_y + 4 * ImageUtils.NoteHead_Height_ScoreView, stopx, standard_y + 4 * ImageUtils.NoteHead_Height_ScoreView, ImageUtils.linepaint);
    }

    /**
     * The frame appears only when the activity's selected object is this view's parent, compared
     * by reference, so selection is tracked on the container rather than on this view.
     */
    void drawSelectRect(Canvas canvas)
    {
        if(activity.selectedStaffConfig == this.getParent() )
        {
            // The rectangle is inset by half a note head width on every side so the border stays
            // inside the view bounds.
            canvas.drawRect(ImageUtils.NoteHead_Width_ScoreView/2, ImageUtils.NoteHead_Width_ScoreView/2, viewWidth-ImageUtils.NoteHead_Width_ScoreView/2, viewHeight-ImageUtils.NoteHead_Width_ScoreView/2, ImageUtils.aimpaintblueborderselected);
        }
    }

    /**
     * The label's x is viewWidth minus the label size, so it starts one note head width past the
     * shortened staff lines.
     */
    void drawText(Canvas canvas)
    {
        float dis = K_TEXT_SIZE* activity.score.h /48f;
        // The baseline is the vertical center plus a third of the text size; with height 200 and
        // size 25 it lands at (200 + 16.67) / 2 ≈ 108.3, which visually centers the digit.
        if (type == TYPE_TWOSTAFF_1)
            canvas.drawText("1", viewWidth - dis, (viewHeight+dis*2/3f)/2, pText);
        else if (type == TYPE_TWOSTAFF_2)
            canvas.drawText("2", viewWidth - dis, (viewHeight+dis*2/3f)/2, pText);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the default measurement and only caches the result, recalculating the cached
        // values on every measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // Example: height 200 and note height 20 give 100 − 40 = 60, which puts the third line at
        // y = 100.
        standard_y = viewHeight/2f - ImageUtils.NoteHead_Height_ScoreView *2;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clef starts two note head widths from the left edge, which is one width past where
        // the staff lines begin.
        float offsetX = ImageUtils.NoteHead_Width_ScoreView*2;

        //画5线谱
        drawLine(canvas);

        //画谱号
        if (clef == 1)
        {
            // The G clef bitmap is raised 1.5 note heights above the top line so it extends above
            // the staff.
            canvas.drawBitmap(ImageUtils.Clef_G_ScoreView, offsetX, standard_y - 1.5f*ImageUtils.NoteHead_Height_ScoreView, null);
            // Each clef branch advances offsetX by the clef width plus one note head width, so the
            // key signature begins just after the clef that was drawn.
            offsetX += ImageUtils.Clef_G_Width_ScoreView + ImageUtils.NoteHead_Width_ScoreView;

        }
        else if (clef == 4)
        {
            canvas.drawBitmap(ImageUtils.Clef_C_ScoreView, offsetX, standard_y, null);
            offsetX += ImageUtils.Clef_C_Width_ScoreView + ImageUtils.NoteHead_Width_ScoreView;
        }
        else if (clef == 2)
        {
            canvas.drawBitmap(ImageUtils.Clef_F_ScoreView, offsetX, standard_y, null);
            offsetX += ImageUtils.Clef_F_Width_ScoreView + ImageUtils.NoteHead_Width_ScoreView;
        }

        //画调号
        switch(clef)
        {
            // Key signature positions depend on the clef, and only clefs 1, 2 and 4 have a case
            // here.
            case 1:
                if (key>0)
                {
                    // The cases deliberately fall through without breaks, so entering at case n
                    // draws accidental slot n−1 and every lower slot down to 0. For example, key =
                    // 3 draws the sharps at slots 2, 1 and 0. Slot i sits at offsetX + i * (sharp
                    // width + gap), and values above 7 go straight to default and draw nothing.
                    switch(key)
                    {
                        case 7:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 6*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y+ImageUtils.NoteHead_Height_ScoreView/2, null);
                        case 6:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 5*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y-ImageUtils.NoteHead_Height_ScoreView, null);
                        case 5:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 4*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y+ImageUtils.NoteHead_Height_ScoreView, null);
                        case 4:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 3*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y-ImageUtils.NoteHead_Height_ScoreView/2, null);
                        case 3:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 2*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y-2*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 2:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 1*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y, null);
                        case 1:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 0*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y-1.5f*ImageUtils.NoteHead_Height_ScoreView, null);
                        default:
                            break;
                    }
                }
                else if (key<0)
                {
                    // Negating the byte gives an int flat count, and the same fall-through draws
                    // that many flats from the highest slot downward.
                    switch(-key)
                    {
                        case 7:
                            // Each flat y is 0.1 note height above a half-note-height step, for
                            // example 0.4 = 0.5 − 0.1, whereas sharps sit exactly on those steps.
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 6*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+1.9f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 6:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 5*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y-0.1f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 5:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 4*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+1.4f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 4:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 3*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y-0.6f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 3:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 2*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+0.9f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 2:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 1*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y-1.1f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 1:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 0*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+0.4f*ImageUtils.NoteHead_Height_ScoreView, null);
                        default:
                            break;
                    }
                }
                break;
            // Every sharp and flat y for clef 2 is the matching clef 1 value plus one note height;
            // for example, the first sharp moves from −1.5 to −0.5 and the first flat from 0.4 to
            // 1.4.
            case 2:
                if (key>0)
                {
                    // Same fall-through scheme as the clef 1 sharps: slot i is drawn for every
                    // slot below the starting case.
                    switch(key)
                    {
                        case 7:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 6*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y+ImageUtils.NoteHead_Height_ScoreView*3/2.f, null);
                        case 6:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 5*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y, null);
                        case 5:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 4*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y+ImageUtils.NoteHead_Height_ScoreView*2, null);
                        case 4:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 3*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y+ImageUtils.NoteHead_Height_ScoreView/2.f, null);
                        case 3:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 2*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y-ImageUtils.NoteHead_Height_ScoreView, null);
                        case 2:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 1*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y+ImageUtils.NoteHead_Height_ScoreView, null);
                        case 1:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 0*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y-ImageUtils.NoteHead_Height_ScoreView/2.f, null);
                        default:
                            break;
                    }
                }
                else if (key<0)
                {
                    // Same fall-through scheme for flats, here using the clef 2 vertical offsets.
                    switch(-key)
                    {
                        case 7:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 6*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+2.9f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 6:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 5*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+0.9f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 5:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 4*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+2.4f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 4:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 3*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+0.4f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 3:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 2*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+1.9f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 2:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 1*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y-0.1f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 1:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 0*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+1.4f*ImageUtils.NoteHead_Height_ScoreView, null);
                        default:
                            break;
                    }
                }
                break;
            // Every y for clef 4 is the matching clef 1 value plus half a note height; for
            // example, the first sharp moves from −1.5 to −1.0 and the first flat from 0.4 to 0.9.
            case 4:
                if (key>0)
                {
                    // Same fall-through scheme: a key of 5 draws slots 4 down to 0.
                    switch(key)
                    {
                        case 7:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 6*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y+ImageUtils.NoteHead_Height_ScoreView, null);
                        case 6:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 5*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y-ImageUtils.NoteHead_Height_ScoreView/2.f, null);
                        case 5:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 4*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y+ImageUtils.NoteHead_Height_ScoreView*3/2.f, null);
                        case 4:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 3*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y, null);
                        case 3:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 2*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y-ImageUtils.NoteHead_Height_ScoreView*3/2.f, null);
                        case 2:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 1*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y+ImageUtils.NoteHead_Height_ScoreView/2.f, null);
                        case 1:
                            canvas.drawBitmap(ImageUtils.Sharp_ScoreView, offsetX + 0*(ImageUtils.Sharp_Width_ScoreView+ImageUtils.Blank_Btw_Sharp_ScoreView), standard_y-ImageUtils.NoteHead_Height_ScoreView, null);
                        default:
                            break;
                    }
                }
                else if (key<0)
                {
                    // Flats for clef 4 follow the same fall-through order, each placed 0.5 note
                    // height below its clef 1 position.
                    switch(-key)
                    {
                        case 7:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 6*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+2.4f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 6:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 5*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+0.4f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 5:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 4*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+1.9f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 4:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 3*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y-0.1f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 3:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 2*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+1.4f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 2:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 1*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y-0.6f*ImageUtils.NoteHead_Height_ScoreView, null);
                        case 1:
                            canvas.drawBitmap(ImageUtils.Flat_ScoreView, offsetX + 0*(ImageUtils.Flat_Width_ScoreView+ImageUtils.Blank_Btw_Flat_ScoreView), standard_y+0.9f*ImageUtils.NoteHead_Height_ScoreView, null);
                        default:
                            break;
                    }
                }
                // There is no default case, so any other clef value leaves the key signature
                // blank, although the label and selection frame are still drawn.
                break;

        }

        //画文字
        drawText(canvas);

        //画选中状态
        drawSelectRect(canvas);

    }

}
