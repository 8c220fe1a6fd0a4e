/*
 * Drives the new-score wizard from the start screen into the editor under Robolectric, then checks
 * the editor's score. Native graphics mode lets it check drawn pixels as well. The flow taps New
 * on the main activity and builds the create activity from the intent that tap started. It fills
 * in the title, instruments, key, beat and tempo, and finishes into an editor built the same way.
 * It then checks the score fields and the staff lines on screenshots taken through picture.
 * assertStaffLineShows compares pixel brightness at a staff line and half a gap below it. tapRow
 * scrolls an expandable list from its top to find a row by its text.
 */
package com.fensanex.musiccomposer;

import static com.fensanex.musiccomposer.UserSteps.drag;
import static com.fensanex.musiccomposer.UserSteps.idle;
import static com.fensanex.musiccomposer.UserSteps.picture;
import static com.fensanex.musiccomposer.UserSteps.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewScoreWizardTest {

    /** New on the start screen, the wizard filled in as a user would, Finish: the editor's score. */
    @Test
    public void wizardBuildsTheChosenScoreInTheEditor() throws Exception {
        Activity main = Robolectric.buildActivity(MusicComposerActivity.class).setup().get();
        main.findViewById(R.id.main_new).performClick();
        // Built from the intent the New click started, so the wizard gets whatever extras the
        // start screen put on it.
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) create.findViewById(R.id.editText_Title)).setText("Night Song");
        tap(create.findViewById(R.id.create_next));
        ExpandableListView list = create.findViewById(R.id.create_instrument_list);
        tapRow(list, "SOLO STRINGS");
        tapRow(list, "Violin");
        tapRow(list, "PIANO");
        tapRow(list, "Acoustic Grand Piano");
        tapRow(list, "Violin"); // a second violin, taken off again by its row's delete button
        ViewGroup shown = create.findViewById(R.id.create_instrument_showview);
        // Child index 2 is the third row shown: the second violin, added last after the violin and
        // the piano.
        tap(shown.getChildAt(2).findViewById(R.id.create_instrument_item_delete));
        assertEquals(2, shown.getChildCount());

        tap(create.findViewById(R.id.create_next));
        // One tap down from the starting key gives one flat: the minor label reads D minor, the
        // relative of F major, which matches alter -1 later.
        tap(create.findViewById(R.id.create_key_down));
        TextView minor = create.findViewById(R.id.create_minor);
        assertEquals("D minor", minor.getText().toString());
        tap(minor);
        tap(create.findViewById(R.id.create_beat_34));
        SeekBar tempo = create.findViewById(R.id.create_tempo_value);
        // Drags from the bar's left padding to a third of its width at mid height; the shown tempo
        // is progress plus 60, and over 90 proves the thumb really moved.
        drag(tempo, tempo.getPaddingLeft(), tempo.getHeight() / 2f, tempo.getWidth() / 3f, 0);
        int chosenTempo = tempo.getProgress() + 60;
        assertTrue(chosenTempo > 90);
        assertEquals(String.valueOf(chosenTempo), ((TextView) create.findViewById(R.id.create_tempo_text)).getText().toString());
        KeySelectView key = create.findViewById(R.id.create_keyview);
        // Checks the key view's staff: its standard_y is the line and a note head's height is the
        // gap.
        assertStaffLineShows(create, key, key.standard_y, ImageUtils.NoteHead_Height_ScoreView, "new-score-key.png");
        tap(create.findViewById(R.id.create_finish));

        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                shadowOf(create).getNextStartedActivity()).setup().get();
        // Lets posted work run so the editor's score is filled before it is read.
        idle();
        Score score = edit.score;
        assertEquals("Night Song", score.title);
        // Violin is program byte 40 and the piano 0; the piano gives two entries, so two
        // instruments make three, as in the clef array.
        assertArrayEquals(new byte[] {40, 0, 0}, score.instrument);
        assertArrayEquals(new byte[] {1, 1, 2}, score.clef);
        assertEquals(-1, score.alter);
        assertEquals(3, score.beats);
        assertEquals(4, score.beattype);
        assertEquals(chosenTempo, score.tempo);
        // The mode is not a Score field, so it is read back by translating part 0, measure 0 into
        // a PartXml.
        PartXml part = new PartXml();
        part.fetchAndtranslatePart(0, 0, score);
        assertEquals("minor", part.mode);

        tap(edit.editview); // takes the first-time hints away
        // The staff line's y in the view is the first staff's standard line less the vertical
        // scroll offset; the gap is the space between lines.
        assertStaffLineShows(edit, edit.editview, score.standardline_y_scoreview[0] - score.offset_y_SV,
                score.blankbtwline_scoreview, "new-score-editor.png");
        // Drags from near the left edge across the whole width at mid height, then keeps a
        // screenshot of what that shows.
        drag(edit.editview, 10, edit.editview.getHeight() / 2f, edit.editview.getWidth(), 0);
        picture(edit, "new-score-title.png");
    }

    /** On the screen, the top line of the staff drawn in view stands out dark from the paper half a gap below it. */
    static void assertStaffLineShows(Activity activity, View view, float line, float gap, String picture) throws Exception {
        Bitmap shown = picture(activity, picture);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Three quarters across the view, at the line's offset from the view's top, in window
        // coordinates to match the screenshot.
        int x = at[0] + view.getWidth() * 3 / 4, y = at[1] + (int) line;
        // Either the pixel on the line or the one above may be dark, so a line drawn one pixel off
        // still passes; dark means an average under 160.
        assertTrue(Math.min(brightness(shown.getPixel(x, y - 1)), brightness(shown.getPixel(x, y))) < 160);
        // Half a gap below the line lies between two lines, where the paper must be bright, over
        // 200.
        assertTrue(brightness(shown.getPixel(x, y + (int) (gap / 2))) > 200);
    }

    /**
     * Mean of the three channels, 0 to 255; pure red (255, 0, 0) gives 85.
     */
    static int brightness(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    /** A tap on the list row showing text, scrolling the list from its top until it comes into sight. */
    static void tapRow(ExpandableListView list, String text) {
        // Scrolls back to the top first, so the search doesn't depend on where an earlier tap left
        // the list.
        while (list.canScrollList(-1)) {
            list.scrollListBy(-list.getHeight());
            idle();
        }
        // At most 20 half-page scrolls before giving up.
        for (int scrolls = 0; scrolls < 20; scrolls++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Only a text row lying wholly inside the list is tapped, so the tap lands on the
                // row and not past the list's edge.
                if (row instanceof TextView && ((TextView) row).getText().toString().equals(text)
                        && row.getBottom() <= list.getHeight()) {
                    tap(row);
                    return;
                }
            }
            // Half a page at a time, so a row cut off at the bottom comes fully into sight on the
            // next pass.
            list.scrollListBy(list.getHeight() / 2);
            idle();
        }
        throw new AssertionError("no row " + text);
    }
}
