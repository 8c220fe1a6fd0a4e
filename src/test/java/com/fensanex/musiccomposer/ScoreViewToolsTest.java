/*
 * Robolectric tests that drive the score editor as a user does, by tapping its buttons and the
 * drawn score, then check the score model the editor holds. One test opens a bundled example
 * through the start screen and Open list, then checks the measure list and barlines that the
 * delete, insert and repeat tools leave. The other creates a two-instrument score from an intent,
 * selects a staff in the overlay, edits title and tempo in the details dialog, and checks the
 * saved file. The helpers wait for the score view, tap at a measure's computed middle and snapshot
 * notes.
 */
package com.fensanex.musiccomposer;

import static com.fensanex.musiccomposer.UserSteps.drag;
import static com.fensanex.musiccomposer.UserSteps.frame;
import static com.fensanex.musiccomposer.UserSteps.idle;
import static com.fensanex.musiccomposer.UserSteps.picture;
import static com.fensanex.musiccomposer.UserSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode has Robolectric render real pixels, so the screenshots taken along the way
 * show the drawn score.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowManagedDialogs.class)
public class ScoreViewToolsTest {

    /** The bar's four tools on a written score: the measures and barlines they leave. */
    @Test
    public void measureToolsDeleteInsertAndSetRepeats() throws Exception {
        EditActivity edit = openExample();
        Score score = edit.score;
        // A copy of the measure list taken before any tool runs; each step below edits this
        // expected list as the tool should edit the score, then compares the two.
        List<Measure> measures = new ArrayList<>(score.measuremanager);
        // Notes of every original measure, keyed by the Measure object itself, so after the insert
        // each surviving measure is checked against its own snapshot whatever its new index.
        Map<Measure, List<List<BaseNote>>> notes = new HashMap<>();
        for (Measure m : measures) {
            notes.put(m, notesOf(m));
        }

        tapMeasure(edit, 1);
        tap(edit.findViewById(R.id.btn_delete_measure));
        measures.remove(1);
        assertEquals(measures, score.measuremanager);

        // After the delete, index 1 holds what was the third measure; inserting there puts a new
        // measure ahead of it, which is read back from the score and placed into the expected list
        // at the same index.
        tapMeasure(edit, 1);
        tap(edit.findViewById(R.id.btn_insert_measure));
        Measure inserted = score.measuremanager.get(1);
        measures.add(1, inserted);
        assertEquals(measures, score.measuremanager);
        // The new measure's first track must hold no notes.
        assertTrue(inserted.sv[0].isEmpty());
        // Inserting must not move notes between measures: every other measure still equals its
        // snapshot, compared element by element through List equality.
        for (Measure m : score.measuremanager) {
            if (m != inserted) {
                assertEquals(notes.get(m), notesOf(m));
            }
        }

        // The repeat tools act on the measure selected at index 2; the assertions pin the barline
        // codes the two taps leave on indexes 1 and 2.
        tapMeasure(edit, 2);
        tap(edit.findViewById(R.id.btn_repeat_f));
        tap(edit.findViewById(R.id.btn_repeat_b));
        assertEquals(1, score.measuremanager.get(1).barline);
        assertEquals(2, score.measuremanager.get(2).barline);
        picture(edit, "measure-tools.png");
    }

    /** The staff overlay selects a staff; its details button and a tap before the first measure open the details. */
    @Test
    public void staffOverlaySelectsStavesAndDetailsChangeTitleAndTempo() throws Exception {
        // A new score is created straight from an intent: createorload true, a title, two
        // instrument bytes, and empty strings for the other text fields.
        Intent create = new Intent().putExtra("createorload", true).putExtra("title", "Night Song")
                .putExtra("instruments", new ArrayList<>(Arrays.asList((byte) 40, (byte) 0)));
        for (String extra : new String[] {"subtitle", "composer", "rights", "encoder", "source"}) {
            create.putExtra(extra, "");
        }
        // shown waits for the score view and taps the first-time hints away before any other step.
        EditActivity edit = shown(Robolectric.buildActivity(EditActivity.class,
                create.setClassName("com.fensanex.musiccomposer", EditActivity.class.getName())).setup().get());
        Score score = edit.score;
        tap(edit.findViewById(R.id.btn_editmeasure_more));
        tap(edit.findViewById(R.id.btn_staffconfig_scoreview));
        ViewGroup rows = edit.staffConfig.findViewById(R.id.staffconfig_root);
        // With two instruments the overlay is expected to list three rows; tapping the score area
        // of the last row must make that row the selected one.
        assertEquals(3, rows.getChildCount());
        tap(rows.getChildAt(2).findViewById(R.id.staffconfig_score));
        assertSame(rows.getChildAt(2), edit.selectedStaffConfig);
        picture(edit, "staff-overlay.png");

        tap(edit.staffConfig.findViewById(R.id.staffconfig_meta));
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.modify_title)).setText("Evening");
        // The tempo bar lies below the dialog's fold on the 320-pixel-high screen, and under
        // Robolectric the dialog's scroll view springs back to the focused title, so the bar is
        // set where a drag would leave it.
        SeekBar tempo = details.findViewById(R.id.modify_tempo_value);
        // The test expects the editor to store progress plus 60 as the tempo, so the midpoint
        // gives the chosen tempo; for example a maximum of 200 gives progress 100 and an expected
        // tempo of 160.
        tempo.setProgress(tempo.getMax() / 2);
        int chosen = tempo.getMax() / 2 + 60;
        picture(details.getWindow().getDecorView(), "details-dialog.png");
        tap(details.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Evening", score.title);
        assertEquals(chosen, score.tempo);

        // Back must close the staff overlay, leaving staffConfig null.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(edit.staffConfig);
        drag(edit.editview, 10, edit.editview.getHeight() / 2f, edit.editview.getWidth(), 0);
        picture(edit, "details-title.png");
        tap(edit.findViewById(R.id.btn_save_scoreview)); // the file is written on a worker thread, then listed
        SharedPreferences listed = edit.getSharedPreferences(ScoreXml.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        // Polls up to 100 times, 50 ms apart (about 5 s), until the score has a file name and that
        // name is a key in the app's shared preferences.
        for (int i = 0; i < 100 && (score.fileFullName == null || !listed.contains(score.fileFullName)); i++) {
            Thread.sleep(50);
        }
        // The saved file sits in the app's private files dir and must carry the new title and the
        // chosen tempo as a sound element.
        String saved = new String(Files.readAllBytes(edit.getFileStreamPath(score.fileFullName).toPath()), "UTF-8");
        assertTrue(saved.contains("<movement-title>Evening</movement-title>"));
        assertTrue(saved.contains("<sound tempo=\"" + chosen + "\"/>"));

        // The same dialog object is expected to come back, already showing the edited title.
        tap(edit.editview); // on the title page, before the first measure
        assertTrue(details.isShowing());
        assertEquals("Evening", ((EditText) details.findViewById(R.id.modify_title)).getText().toString());
        tap(details.getButton(DialogInterface.BUTTON_POSITIVE));
        // After the unchanged details are confirmed, the save button is expected to show the
        // normal background and the back button a different one.
        assertEquals(R.drawable.btn_bg_normal, shadowOf(edit.btn_save_scoreview.getBackground()).getCreatedFromResId());
        assertNotEquals(R.drawable.btn_bg_normal, shadowOf(edit.btn_back.getBackground()).getCreatedFromResId());
    }

    /** The first example score, opened from the start screen's Open list as a user does. */
    private static EditActivity openExample() throws Exception {
        // The start screen's Open button only records the intent under Robolectric, so
        // OpenActivity is built from that intent by hand.
        Activity main = Robolectric.buildActivity(MusicComposerActivity.class).setup().get();
        main.findViewById(R.id.main_open).performClick();
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // The row is found by the title's index in items, and the list view's child at that index
        // is tapped; getChildAt counts only rows that are laid out on screen.
        tap(open.getListView().getChildAt(open.items.indexOf("A Comme Amour(recomposed)")));
        return shown(Robolectric.buildActivity(EditActivity.class,
                shadowOf(open).getNextStartedActivity()).setup().get());
    }

    /** Waits for the editor to build its score view (a worker thread may set it up), then taps the first-time hints away. */
    private static EditActivity shown(EditActivity edit) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 s), calling idle between checks, until
        // editview is set.
        for (int i = 0; i < 200 && edit.editview == null; i++) {
            Thread.sleep(50);
            idle();
        }
        tap(edit.editview);
        return edit;
    }

    private static void tapMeasure(EditActivity edit, int index) {
        Score score = edit.score;
        frame(edit.editview.getRootView());
        Measure m = score.measuremanager.get(index);
        // Taps the horizontal middle of the measure, two line gaps below the first staff's
        // standardline_y_scoreview, minus offset_y_SV; for example offsetonestaff 100 and
        // width_scoreview 80 give x = 140.
        tap(edit.editview, m.offsetonestaff + m.width_scoreview / 2,
                score.standardline_y_scoreview[0] + 2 * score.blankbtwline_scoreview - score.offset_y_SV);
    }

    /**
     * Copies each track into a new list so later edits to the measure's own lists cannot change
     * the snapshot; the BaseNote objects themselves are shared.
     */
    private static List<List<BaseNote>> notesOf(Measure m) {
        List<List<BaseNote>> tracks = new ArrayList<>();
        for (LinkedList<BaseNote> track : m.sv) {
            tracks.add(new ArrayList<>(track));
        }
        return tracks;
    }
}
