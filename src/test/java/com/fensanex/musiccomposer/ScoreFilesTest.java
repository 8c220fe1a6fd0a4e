/*
 * Checks saving, listing, opening and deleting scores, and the two bundled examples. Each test
 * begins by launching the main activity once, after which the Open list shows the two examples. It
 * also keeps two SharedPreferences stores, both keyed by file name: one maps a name to a title,
 * the other to a time shown in the list. Each score's music is reduced to a layout-free string so
 * that a file and a reopened score compare directly. The score is written back through ScoreXml,
 * and music then keeps chosen element names, some attributes and leaf texts. until polls with real
 * sleeps and main-looper idles, because opening and saving finish only while time passes.
 */
package com.fensanex.musiccomposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Save in the editor, the Open list, opening, deleting, and the examples. */
@RunWith(RobolectricTestRunner.class)
public class ScoreFilesTest {
    private Context app;
    /**
     * File name to title, the name the Open list shows.
     */
    private SharedPreferences titles;
    /**
     * File name to the time shown in the list; its size counts the scores listed.
     */
    private SharedPreferences times;

    @Before
    public void firstLaunch() {
        // Launching the main activity first leaves the two examples in the files and listed.
        Robolectric.buildActivity(MusicComposerActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        titles = app.getSharedPreferences(ScoreXml.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        times = app.getSharedPreferences(ScoreXml.SHAREDPREFERENCES_TIME, Context.MODE_PRIVATE);
    }

    @Test
    public void savedScoreIsListedAndReopensAsItWas() throws Exception {
        // Copied into the cache dir so it is opened from a file URI, as from another app, and not
        // from the app's own list.
        File original = new File(app.getCacheDir(), "every-element.xml");
        try (InputStream in = getClass().getResourceAsStream("every-element.xml")) {
            Files.copy(in, original.toPath());
        }
        EditActivity outside = edit(new Intent(Intent.ACTION_VIEW, Uri.fromFile(original)));
        assertEquals(R.drawable.btn_bg_normal, shadowOf(outside.btn_save_scoreview.getBackground()).getCreatedFromResId());
        outside.findViewById(R.id.btn_save_scoreview).performClick();
        // The two examples plus the new save make three entries.
        until(() -> times.getAll().size() == 3);

        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        int row = open.items.indexOf("Every element");
        assertEquals("Every element", shown(open, row, R.id.open_filename));
        // Year-month-day hour:minute:second and a trailing space.
        assertTrue(shown(open, row, R.id.open_item_time).matches("\\d{4}-\\d+-\\d+ \\d+:\\d+:\\d+ "));
        EditActivity reopened = edit(tap(open, row));

        assertEquals(music(original), music(reopened.score));
        // The triplet's notes are marked first, middle and last, as the editor marks a new one.
        StringBuilder triplet = new StringBuilder();
        // subList(1, 4) takes the three notes after the first of measure 2.
        for (BaseNote note : reopened.score.measuremanager.get(1).sv[0].subList(1, 4)) {
            triplet.append(note.getIsTuplet());
        }
        assertEquals("123", triplet.toString());
    }

    @Test
    public void backWithChangesAsksAndYesSaves() throws Exception {
        CreateActivity create = Robolectric.buildActivity(CreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.editText_Title)).setText("New tune");
        ExpandableListView instruments = create.findViewById(R.id.create_instrument_list);
        instruments.expandGroup(0);
        // With group 0 expanded, flat position 0 is its header and 1 its first instrument.
        instruments.performItemClick(instruments.getChildAt(1), 1, 0);
        create.findViewById(R.id.create_finish).performClick();
        EditActivity edit = edit(shadowOf(create).getNextStartedActivity());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_want_save), shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(edit::isFinishing);
        String saved = null;
        // Finds the file whose title is "New tune"; if several had it, the last seen would be
        // kept.
        for (String name : titles.getAll().keySet()) {
            saved = titles.getString(name, "").equals("New tune") ? name : saved;
        }
        String text = new String(Files.readAllBytes(app.getFileStreamPath(saved).toPath()), "UTF-8");
        assertTrue(text.contains("<movement-title>New tune</movement-title>"));
    }

    @Test
    @Config(shadows = ShadowManagedDialogs.class)
    public void filesThatCannotBeReadShowWhy() throws Exception {
        register("plain.xml", "<?xml version=\"1.0\"?><note>not a score</note>");
        register("broken.xml", "<score-partwise><part>");
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        String[] names = {"plain.xml", "broken.xml"};
        // The broken file's reason begins with the XML parser's message for the tag left open.
        String[] reasons = {app.getString(R.string.ts_not_musicxml_file), "expected: END_TAG {}part"};
        for (int i = 0; i < names.length; i++) {
            Intent request = tap(open, open.items.indexOf(names[i]));
            EditActivity edit = edit(request);
            assertTrue(edit.isFinishing());
            // Passes the editor's result back to the Open screen, which shows the reason in a
            // dialog once the looper is idle.
            shadowOf(open).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertTrue(shown, shown.startsWith(reasons[i]));
        }
    }

    @Test
    public void aPianoScoreFromElsewhereOpensWithEachDynamicAndGraceOnItsOwnStaff() throws Exception {
        // The end of a whole note on staff 2; the replacements make it an eighth for the grace or
        // move it to staff 1.
        String staff2 = "<voice>1</voice><type>whole</type><staff>2</staff></note>";
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE score-partwise PUBLIC \"-//Recordare//DTD MusicXML 3.0 Partwise//EN\""
            + " \"http://www.musicxml.org/dtds/partwise.dtd\"><score-partwise><part-list><score-part id=\"P1\"><part-name>Piano</part-name>"
            + "<midi-instrument id=\"I1\"><midi-channel>1</midi-channel><midi-program>1</midi-program></midi-instrument></score-part></part-list>"
            + "<part id=\"P1\"><measure number=\"1\" width=\"200\"><attributes><divisions>1</divisions><key><fifths>0</fifths></key>"
            + "<time><beats>4</beats><beat-type>4</beat-type></time><staves>2</staves></attributes>"
            // A grace D3 on the bass staff, and a p without default-y there before an f on the treble staff.
            + "<note default-x=\"30\"><grace slash=\"yes\"/><pitch><step>D</step><octave>3</octave></pitch>" + staff2.replace("whole", "eighth")
            + "<direction><direction-type><dynamics><p/></dynamics></direction-type><staff>2</staff></direction>"
            + "<note default-x=\"40\"><pitch><step>C</step><octave>3</octave></pitch><duration>4</duration>" + staff2
            + "<backup><duration>4</duration></backup><direction><direction-type><dynamics default-y=\"-80\"><f/></dynamics></direction-type>"
            + "<staff>1</staff></direction><note default-x=\"40\"><pitch><step>C</step><octave>5</octave></pitch><duration>4</duration>"
            + staff2.replace("2</staff>", "1</staff>")
            // The last barline has an ending but no bar-style.
            + "</measure><measure number=\"2\" width=\"200\"><barline location=\"right\"><ending number=\"1\" type=\"stop\"/></barline>"
            + "</measure></part></score-partwise>";
        File file = new File(app.getCacheDir(), "piano.xml");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        Measure first = edit(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).score.measuremanager.get(0);
        // The f comes second in the file but lands on staff 1, index 0.
        assertEquals(2, first.powersign[0].getFirst().signtype); // f
        // The p, written first and without default-y, lands on the bass staff from its own
        // <staff>2.
        assertEquals(6, first.powersign[1].getFirst().signtype); // p
        // The bass C3's grace array; index 1 holds the D3: step 1 with C as 0, octave 3.
        GraceNote grace = ((Note) first.sv[2].getFirst()).grace[1];
        assertEquals("1 3", grace.getStep() + " " + grace.getOctave());
    }

    @Test
    public void deleteAsksThenRemovesFileAndEntry() throws Exception {
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        // The file name of the first listed score, the key in both stores.
        String name = new File(open.paths.get(0)).getName();
        open.getListView().getChildAt(0).findViewById(R.id.open_delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_delete_file), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getFileStreamPath(name).exists());
        assertFalse(titles.contains(name));
        assertFalse(times.contains(name));
        // One of the two examples remains.
        assertEquals(1, open.getListAdapter().getCount());
    }

    @Test
    public void bothExamplesAreListedAndOpenFully() throws Exception {
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        assertEquals(2, open.getListView().getChildCount());
        assertTrue(open.items.containsAll(Arrays.asList("A Comme Amour(recomposed)", "The Butterfly Lovers(recomposed)")));
        for (int row = 0; row < 2; row++) {
            assertEquals(open.items.get(row), shown(open, row, R.id.open_filename));
            EditActivity edit = edit(tap(open, row));
            // No messages were queued while the example was read.
            assertTrue(open.items.get(row), XmlScore.toastStrings.isEmpty());
            assertEquals(music(new File(open.paths.get(row))), music(edit.score));
        }
    }

    /** The text a row of the Open list shows in the given view. */
    private static String shown(OpenActivity open, int row, int id) {
        return ((TextView) open.getListView().getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Taps a row of the Open list and returns the intent it started. */
    private static Intent tap(OpenActivity open, int row) {
        ListView list = open.getListView();
        // The row index is passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(open).getNextStartedActivity();
    }

    /** Starts the editor and waits until its score is shown or it has finished. */
    private static EditActivity edit(Intent intent) throws InterruptedException {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // A score that fails to load finishes the editor and never shows the view, so either ends
        // the wait.
        until(() -> edit.findViewById(R.id.editview) != null || edit.isFinishing());
        return edit;
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds 20 ms apart, about 30 s; the sleep lets time pass and the idle runs
        // what was posted to the main thread.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Writes a file into the app's files and lists it as ScoreXml does. */
    private void register(String name, String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes("UTF-8"));
        }
        // The name is its own title and the time is fixed, in the format the list shows.
        titles.edit().putString(name, name).commit();
        times.edit().putString(name, "2024-1-1 0:0:0 ").commit();
    }

    /** The music of a score, as the app writes it into a file. */
    private static String music(Score score) throws Exception {
        ScoreXml xml = new ScoreXml(score);
        // Writes the score as the app would save it, then deleteXmlInfo trims the text before it
        // is reduced.
        xml.writeScoretoString();
        return music(ScoreXml.deleteXmlInfo(xml.sb.toString()));
    }

    private static String music(File file) throws Exception {
        return music(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /**
     * The music of a MusicXML text, without layout: key and mode, time, pitches, types, dots, rests, chords,
     * graces, ties, slurs, tuplets, dynamics, wedges and barlines in document order, a line per
     * measure.
     */
    private static String music(String xml) throws Exception {
        NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getElementsByTagName("*");
        // Padded with spaces so only whole names match: " type " does not match inside " beat-type
        // ".
        String kept = " measure grace chord rest step alter octave type dot tie tied slur tuplet actual-notes"
                + " wedge repeat bar-style ending fifths mode beats beat-type ";
        StringBuilder music = new StringBuilder();
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String name = e.getTagName();
            // Whatever is inside dynamics is kept by its name, such as " dynamics:f".
            if (e.getParentNode().getNodeName().equals("dynamics")) {
                music.append(" dynamics:").append(name);
            } else if (kept.contains(" " + name + " ")) {
                // Each measure starts a new line beginning with "|".
                music.append(name.equals("measure") ? "\n|" : " " + name);
                for (String attribute : new String[] {"type", "slash", "steal-time-previous", "direction"}) {
                    if (e.hasAttribute(attribute)) {
                        music.append('@').append(e.getAttribute(attribute));
                    }
                }
                // Only leaf text is kept: <step>C</step> gives " step=C".
                if (e.getElementsByTagName("*").getLength() == 0 && !e.getTextContent().isEmpty()) {
                    music.append('=').append(e.getTextContent());
                }
            }
        }
        return music.toString();
    }
}
