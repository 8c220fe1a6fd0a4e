/*
 * Robolectric tests of the settings screen reached from the start screen. They check that
 * unchecked boxes are stored, read back after a simulated restart, and change what the editor
 * draws and shows. They also check that the tutorial box brings the editor's first-time overlays
 * back and that restoring example files returns a deleted example to the Open list. The last test
 * checks that dragging either scale bar offers the pro version with a market link.
 */
package com.fensanex.musiccomposer;

import static com.fensanex.musiccomposer.UserSteps.drawnTexts;
import static com.fensanex.musiccomposer.UserSteps.launch;
import static com.fensanex.musiccomposer.UserSteps.openScore;
import static com.fensanex.musiccomposer.UserSteps.tap;
import static com.fensanex.musiccomposer.UserSteps.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @Test
    public void uncheckedBoxesStayUncheckedAfterARestartAndTheEditorFollowsThem() throws Exception {
        // Every box is expected to start checked on a fresh install; each is clicked once to
        // uncheck it.
        SettingsActivity settings = tap(launch(), R.id.main_settings, SettingsActivity.class);
        for (CheckBox box : boxes(settings)) {
            assertTrue(box.isChecked());
            box.performClick();
        }
        // A restart: the statics, which the boxes and the editor read, hold other values until
        // Settings.init reads the stored ones.
        Settings.PromptToneWhenAddNote = Settings.AutomaticallyScrollWhenAddNote = Settings.HighlightNewStuff = true;
        Settings.DrawTouchLine = Settings.DisplayMeasureNumber = true;
        // The second launch stands for the restarted app; its boxes must all show unchecked, read
        // from what was stored rather than from the statics set just above.
        MusicComposerActivity main = launch();
        for (CheckBox box : boxes(tap(main, R.id.main_settings, SettingsActivity.class))) {
            assertFalse(box.isChecked());
        }
        EditActivity edit = openScore(tap(main, R.id.main_open, OpenActivity.class), 0);
        // With measure numbers off the editor draws no text at all, and with the tutorial box off
        // the score view's first-time overlay is never attached.
        assertEquals("no measure numbers", Collections.emptyList(), drawnTexts(edit));
        assertNull(edit.firsttime_scoreview.getParent());
    }

    @Test
    public void tutorialBoxBringsTheEditorsFirstTimeOverlaysBack() throws Exception {
        MusicComposerActivity main = launch();
        OpenActivity open = tap(main, R.id.main_open, OpenActivity.class);
        EditActivity edit = openScore(open, 0);
        // Both first-time overlays are dismissed by clicking them, after which the tutorial box is
        // expected to read unchecked.
        edit.firsttime_scoreview.performClick();
        editSecondMeasure(edit);
        edit.firsttime_editview.performClick();

        SettingsActivity settings = tap(main, R.id.main_settings, SettingsActivity.class);
        assertFalse(settings.tutorial.isChecked());
        // Checking the box and opening the score again must attach both overlays to the editor's
        // root view once more.
        settings.tutorial.performClick();
        edit = openScore(open, 0);
        assertSame(edit.root, edit.firsttime_scoreview.getParent());
        editSecondMeasure(edit);
        assertSame(edit.root, edit.firsttime_editview.getParent());
    }

    @Test
    public void restoreBringsADeletedExampleBackIntoOpensList() throws Exception {
        MusicComposerActivity main = launch();
        OpenActivity open = tap(main, R.id.main_open, OpenActivity.class);
        ListAdapter list = open.getListAdapter();
        // getView builds a fresh row for position 0 and its delete button is clicked; the
        // confirmation's positive button deletes the example, and idling the main looper runs what
        // the click posted.
        list.getView(0, null, open.getListView()).findViewById(R.id.open_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A newly opened list must hold only the other example.
        assertEquals(Arrays.asList("The Butterfly Lovers(recomposed)"), tap(main, R.id.main_open, OpenActivity.class).items);

        // After restore both examples are listed, and the restored entry's path must be readable
        // on disk.
        tap(main, R.id.main_settings, SettingsActivity.class).restoreScoreFiles.performClick();
        open = tap(main, R.id.main_open, OpenActivity.class);
        assertTrue(open.items.contains("A Comme Amour(recomposed)"));
        assertEquals(2, open.items.size());
        assertTrue(new File(open.paths.get(open.items.indexOf("A Comme Amour(recomposed)"))).canRead());
    }

    @Test
    public void scaleBarsOfferTheProVersion() {
        MusicComposerActivity main = launch();
        SettingsActivity settings = tap(main, R.id.main_settings, SettingsActivity.class);
        for (SeekBar bar : new SeekBar[] {settings.scaleOneStaff, settings.scaleScoreView}) {
            long now = SystemClock.uptimeMillis();
            // A touch down at x 20 and a move to x 120 on the same row 50 ms later drags 100
            // pixels along the bar, which must open the offer dialog with the pro title.
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 5, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 5, 0));
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            assertEquals(main.getString(R.string.dialog_buy_pro_title), shadowOf(offer).getTitle().toString());
            // Buying must start an activity whose data is the market_googleplay string.
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent market = shadowOf(settings).getNextStartedActivity();
            assertEquals(main.getString(R.string.market_googleplay), market.getDataString());
        }
    }

    /**
     * The six boxes in a fixed order, so the tests can check or click them all alike.
     */
    private static CheckBox[] boxes(SettingsActivity s) {
        return new CheckBox[] {s.tutorial, s.promtToneWhenAddNote, s.automaticallyScrollWhenAddNote,
                s.highlightNewStuff, s.drawTouchLine, s.displayMeasureNumber};
    }

    /** Selects the second measure of the score view, then taps it again to edit it. */
    private static void editSecondMeasure(EditActivity edit) {
        // The same point is tapped twice; state_view 1 is what the editor must report afterwards.
        tapAt(edit, 230, 150);
        tapAt(edit, 230, 150);
        assertEquals(1, edit.score.state_view);
    }
}
