package com.fensanex.musiccomposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffEditingTest {
    EditActivity activity;
    Score score;

    /** A new piano score as the wizard's Finish starts it, with its first measure open on the staff. */
    @Before
    public void openFirstMeasure() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication().getFilesDir()
                + "/" + PromptTone.PROMPTTONE), new ShadowMediaPlayer.MediaInfo(600, 0));
        Intent intent = UserSteps.newScore("Test", new ArrayList<Byte>(), (byte) 0);
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        for (int i = 0; i < 500 && activity.editview == null; i++) { // images load on a worker thread
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        score = activity.score;
        frame();
        tap(200, 300); // the first-time hints of the score view
        tap(60, 120); // selects the first measure
        tap(60, 120); // opens it on the staff
        tap(200, 300); // the first-time hints of the staff
        assertEquals(Score.STATE_EDITVIEW_ONESTAFF, score.state_view);
    }

    /** Draws the screen, and again as time passes while the view scrolls by itself. */
    Bitmap frame() {
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        for (int i = 0; i < 100 && (score.isScrollingWhenAddNote || score.isScrollingWhenFling); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(picture));
        }
        return picture;
    }

    /** Scrolls the staff by a slow drag below it until measure i starts near the left edge. */
    void show(int i) {
        for (float last = Float.NaN; Math.abs(m(i).offsetonestaff - 30) > 1 && m(i).offsetonestaff != last; ) {
            last = m(i).offsetonestaff;
            float dx = Math.max(-300, Math.min(300, m(i).offsetonestaff - 30));
            float x = dx > 0 ? 400 : 50, y = score.h - 20;
            long down = SystemClock.uptimeMillis();
            touch(MotionEvent.ACTION_DOWN, x, y, down);
            for (int k = 1; k <= 10; k++) {
                touch(MotionEvent.ACTION_MOVE, x - dx * k / 10, y, down);
            }
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            touch(MotionEvent.ACTION_MOVE, x - dx, y, down);
            touch(MotionEvent.ACTION_UP, x - dx, y, down);
            frame();
        }
    }

    void touch(int action, float x, float y, long down) {
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
    }

    void drag(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x1, y1, down);
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, down);
        }
        touch(MotionEvent.ACTION_UP, x2, y2, down);
        frame();
    }

    void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, down);
        touch(MotionEvent.ACTION_UP, x, y, down);
        frame();
    }

    /** Opens a tool group's dropdown and picks one of its items. */
    void pick(int group, int item) {
        activity.findViewById(group).performClick();
        activity.findViewById(item).performClick();
    }

    /** Staff position p: 0 is the top line, 8 the bottom line, in half gaps. */
    float y(int p) {
        return score.standardline_y_onestaff + p * score.halfblankbtwline_onestaff;
    }

    Measure m(int i) {
        return score.measuremanager.get(i);
    }

    /** Touches in measure i at fraction f of its width. */
    void write(int i, float f, int p) {
        tap(m(i).offsetonestaff + f * m(i).width_onestaff[0], y(p));
    }

    /** Touches the i-th note of track 0 in measure mi. */
    void onNote(int mi, int i) {
        BaseNote n = m(mi).sv[score.track].get(i);
        tap(m(mi).offsetonestaff + n.x_onestaff + ImageUtils.NoteHead_Width_Onestaff / 2,
                n.y_onestaff + score.halfblankbtwline_onestaff);
    }

    /** Drags along the staff from the i-th to the j-th note of measure mi. */
    void dragNotes(int mi, int i, int j) {
        BaseNote a = m(mi).sv[score.track].get(i), b = m(mi).sv[score.track].get(j);
        float o = m(mi).offsetonestaff + ImageUtils.NoteHead_Width_Onestaff / 2;
        drag(o + a.x_onestaff - 2, a.y_onestaff + score.halfblankbtwline_onestaff,
                o + b.x_onestaff + 2, b.y_onestaff + score.halfblankbtwline_onestaff);
    }

    /** Drags along measure mi from fraction f1 to f2 of its width at staff position p. */
    void dragOver(int mi, float f1, float f2, int p) {
        drag(m(mi).offsetonestaff + f1 * m(mi).width_onestaff[0], y(p), m(mi).offsetonestaff + f2 * m(mi).width_onestaff[0], y(p));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        frame();
    }

    @Test
    public void touchesWriteThreeQuarterNotesAndUndoTakesTheLastBack() throws Exception {
        for (int p : new int[] {8, 6, 4}) {
            write(0, 0.9f, p);
        }
        int[][] expected = {{2, 4}, {4, 4}, {6, 4}}; // E4, G4, B4 as step and octave
        for (int i = 0; i < 3; i++) {
            Note n = (Note) m(0).sv[0].get(i);
            assertEquals(BaseNote.NOTETYPE_QUARTER, n.notetype);
            assertEquals(expected[i][0], n.getStep());
            assertEquals(expected[i][1], n.getOctave());
            assertEquals(i, n.startbeat, 0f);
        }
        assertEquals(3f, m(0).beatsum[0], 0f);
        // The last note shows: its head is dark on a light staff.
        Bitmap screen = frame();
        int x = (int) (m(0).offsetonestaff + m(0).sv[0].get(2).x_onestaff + ImageUtils.NoteHead_Width_Onestaff / 2);
        assertTrue(Color.luminance(screen.getPixel(x, (int) y(4))) < 0.25f);
        assertTrue(Color.luminance(screen.getPixel(x, (int) y(-4))) > 0.75f);
        // The last note sounded: its prompt tone holds a note-on of B4 (MIDI 71).
        byte[] tone = java.nio.file.Files.readAllBytes(activity.getFileStreamPath(PromptTone.PROMPTTONE).toPath());
        assertTrue(new String(tone, "ISO-8859-1").contains(new String(new byte[] {(byte) 0x90, 71, 0x50}, "ISO-8859-1")));
        click(R.id.btn_back);
        assertEquals(2, m(0).sv[0].size());
        assertEquals(2f, m(0).beatsum[0], 0f);
    }

    @Test
    public void aNoteInsertedBetweenTiedNotesCutsTheTieWhole() {
        write(0, 0.9f, 4);
        write(0, 0.9f, 4);
        pick(R.id.btn_addone_group, R.id.btn_tie);
        dragNotes(0, 0, 1);
        Note left = (Note) m(0).sv[0].get(0), right = (Note) m(0).sv[0].get(1);
        assertEquals(1, left.tiedtype);
        pick(R.id.btn_note_group, R.id.btn_note_quarter);
        tap(m(0).offsetonestaff + (left.x_onestaff + right.x_onestaff) / 2 + ImageUtils.NoteHead_Width_Onestaff / 2, y(6));
        assertEquals(3, m(0).sv[0].size());
        assertEquals(0, left.tiedtype);
        assertEquals(0, right.tiedtype);
        click(R.id.btn_eraser);
        onNote(0, 0); // threw NullPointerException in removeTies
        assertEquals(2, m(0).sv[0].size());
    }

    @Test
    public void aTieDraggedInAnEmptyMeasureTiesNothingAfterIt() {
        show(1);
        write(1, 0.5f, 4);
        write(1, 0.9f, 4);
        show(0);
        int undoable = BackUp.list.size();
        pick(R.id.btn_addone_group, R.id.btn_tie);
        dragOver(0, 0.5f, 0.9f, 4);
        assertEquals(0, ((Note) m(1).sv[0].get(0)).tiedtype);
        assertEquals(undoable, BackUp.list.size());
    }

    @Test
    public void aNoteChangedToAnotherLengthKeepsItsLedgerLineAndMovesTheNextNote() {
        show(1);
        pick(R.id.btn_note_group, R.id.btn_note_half);
        write(1, 0.5f, -2);
        pick(R.id.btn_note_group, R.id.btn_note_quarter);
        write(1, 0.9f, 4);
        show(0);
        write(0, 0.9f, -2); // A5, one ledger line above the staff
        write(0, 0.9f, 4);
        pick(R.id.btn_note_group, R.id.btn_note_half);
        onNote(0, 0);
        Note changed = (Note) m(0).sv[0].get(0);
        assertEquals(BaseNote.NOTETYPE_HALF, changed.notetype);
        assertEquals(1, changed.addline_onestaff.length);
        // The next note stands as far after it as after the half note written so in measure 2.
        assertEquals(m(1).sv[0].get(1).x_onestaff - m(1).sv[0].get(0).x_onestaff,
                m(0).sv[0].get(1).x_onestaff - changed.x_onestaff, 0.01f);
    }

    @Test
    public void aSharpGetsItsRoomInVoiceTwoAlone() {
        click(R.id.btn_voiceswitcher);
        write(0, 0.9f, 6);
        pick(R.id.btn_addone_group, R.id.btn_sign_sharp);
        onNote(0, 0);
        BaseNote sharp = m(0).sv[1].get(0);
        assertEquals(1, sharp.getAccidental());
        assertEquals(m(0).firstnoteoffset_onestaff + ImageUtils.DoubleSharp_Width_Onestaff, sharp.x_onestaff, 0.01f);
    }

    @Test
    public void aSharpKeepsItsRoomWhenAnOrnamentIsAddedOrTakenOff() {
        write(0, 0.9f, 4);
        pick(R.id.btn_addone_group, R.id.btn_sign_sharp);
        onNote(0, 0);
        float x = m(0).sv[0].get(0).x_onestaff;
        pick(R.id.btn_orn_group, R.id.btn_orn_trill); // the note becomes an OrnNote
        onNote(0, 0);
        pick(R.id.btn_note_group, R.id.btn_note_quarter);
        write(0, 0.9f, 6); // lays the measure out again
        assertEquals(x, m(0).sv[0].get(0).x_onestaff, 0.01f);
        pick(R.id.btn_orn_group, R.id.btn_orn_accent); // and a plain Note again
        onNote(0, 0);
        pick(R.id.btn_note_group, R.id.btn_note_quarter);
        write(0, 0.9f, 8);
        assertEquals(x, m(0).sv[0].get(0).x_onestaff, 0.01f);
    }

    @Test
    public void undoRestoresTheTupletCountAndTheScoreViewWidth() {
        for (int i = 0; i < 3; i++) {
            write(0, 0.9f, 4);
        }
        pick(R.id.btn_addone_group, R.id.btn_tuplet);
        dragNotes(0, 0, 2);
        assertNotNull(m(0).sv[0].get(0).getTuplet());
        assertEquals(1, score.threeTupletCount[0]);
        click(R.id.btn_back);
        assertNull(m(0).sv[0].get(0).getTuplet());
        assertEquals(0, score.threeTupletCount[0]);
        click(R.id.btn_back);
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Score.STATE_SCOREVIEW, score.state_view);
        float sum = 0;
        for (Measure measure : score.measuremanager) {
            sum += measure.width_scoreview;
        }
        assertEquals(sum, score.totalwidth_scoreview, 0.01f);
    }
}
