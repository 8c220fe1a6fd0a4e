/*
 * Builds MusicXML scores in memory, opens them in the editor and presses the play buttons. It then
 * reads back, with javax.sound.midi, the MIDI file the media player was given. open writes the XML
 * and calls start, which sets the shared activity and score fields. edit and play read those
 * fields, so every test opens or starts a score first. notes turns a track into a string of
 * key@on-off entries, so one assertion covers a track's order, pitches and timing. Other checks
 * follow the red line through score.playingnote, score.redline_x and activity.play.mb, and the
 * prompt tone through the shadowed MediaPlayers.
 */
package com.fensanex.musiccomposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Play in the score view and in the one-staff view, read back from PlayMusic.mid with
 * javax.sound.midi, and the prompt tone of an added note. Tempo 120 and 480 ticks a beat, so a
 * quarter note is 480 ticks and 500 ms.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
    /**
     * Markup passed as a note's extra text, so it lands after the note's type inside the note
     * element.
     */
    static final String TIE_START = "<tie type=\"start\"/><notations><tied type=\"start\"/></notations>";
    static final String TIE_STOP = "<tie type=\"stop\"/><notations><tied type=\"stop\"/></notations>";
    static final String REPEAT_END = "<barline location=\"right\"><repeat direction=\"backward\"/></barline>";
    static final String REPEAT_START = "<barline location=\"left\"><repeat direction=\"forward\"/></barline>";
    /**
     * A format string taking step and octave; the grace note has no duration.
     */
    static final String GRACE = "<note><grace/><pitch><step>%s</step><octave>%s</octave></pitch><voice>1</voice><type>eighth</type></note>";

    /**
     * Set by start; edit and play read it, so a test must call open or start first.
     */
    EditActivity activity;
    Score score;

    /** A note of voice 1 such as "F#4" or "Db4"; extra follows its type. */
    static String n(String pitch, String type, String extra) {
        // Three characters means an accidental: '#' gives +1 and anything else -1; "F#4" gives 1,
        // "Db4" gives -1, "C4" gives 0. The octave is the last character, so it is one digit only.
        int alter = pitch.length() == 3 ? (pitch.charAt(1) == '#' ? 1 : -1) : 0;
        // Every note gets duration 1 whatever its type; the expected ticks in these tests follow
        // the type, a quarter being 480.
        return "<note><pitch><step>" + pitch.charAt(0) + "</step>" + (alter != 0 ? "<alter>" + alter + "</alter>" : "")
                + "<octave>" + pitch.charAt(pitch.length() - 1) + "</octave></pitch><duration>1</duration><voice>1</voice><type>"
                + type + "</type>" + extra + "</note>";
    }

    static String rest(String type) {
        return "<note><rest/><duration>1</duration><voice>1</voice><type>" + type + "</type></note>";
    }

    /**
     * Puts <chord/> before the pitch, which makes the note sound with the one before it.
     */
    static String chord(String note) {
        return note.replace("<pitch>", "<chord/><pitch>");
    }

    /**
     * Moves every note in the string to voice 2, so one call can move a run of notes.
     */
    static String v2(String notes) {
        return notes.replace("<voice>1</voice>", "<voice>2</voice>");
    }

    static String orn(String ornament) {
        return "<notations><ornaments>" + ornament + "</ornaments></notations>";
    }

    /** Opens a MusicXML score through the app's open path (OpenActivity's extras), one violin per part. */
    void open(String[]... parts) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE score-partwise PUBLIC"
                + " \"-//Recordare//DTD MusicXML 2.0 Partwise//EN\" \"http://www.musicxml.org/dtds/partwise.dtd\">\n"
                + "<score-partwise version=\"2.0\"><part-list>");
        // One score-part per array of measures, ids P0, P1 and so on, each with MIDI program 41.
        for (int p = 0; p < parts.length; p++) {
            xml.append("<score-part id=\"P" + p + "\"><part-name>Violin</part-name><midi-instrument id=\"I" + p
                    + "\"><midi-channel>1</midi-channel><midi-program>41</midi-program></midi-instrument></score-part>");
        }
        xml.append("</part-list>");
        for (int p = 0; p < parts.length; p++) {
            xml.append("<part id=\"P" + p + "\">");
            for (int m = 0; m < parts[p].length; m++) {
                // Only the first measure carries the attributes: 2 divisions, no sharps or flats,
                // 4/4, treble clef and tempo 120.
                xml.append("<measure number=\"" + (m + 1) + "\">").append(m > 0 ? "" : "<attributes><divisions>2</divisions>"
                        + "<key><fifths>0</fifths></key><time><beats>4</beats><beat-type>4</beat-type></time>"
                        + "<clef><sign>G</sign><line>2</line></clef></attributes><sound tempo=\"120\"/>");
                xml.append(parts[p][m]).append("</measure>");
            }
            xml.append("</part>");
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "score.xml");
        Files.write(file.toPath(), xml.append("</score-partwise>").toString().getBytes("UTF-8"));
        // Uses the extras the open path passes: createorload false and the file's path.
        start(new Intent().putExtra("createorload", false).putExtra("Xmlpath", file.getPath()));
    }

    void start(Intent intent) throws Exception {
        activity = UserSteps.showEditor(intent.setClass(RuntimeEnvironment.getApplication(), EditActivity.class));
        score = activity.score;
    }

    /**
     * Asserts the condition again after waiting, so a wait that ends without it becoming true
     * fails the test.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        UserSteps.waitFor(condition);
        assertTrue(condition.call());
    }

    /** Opens the one-staff view of a staff at a measure: a tap selects the measure, a second tap opens it. */
    void edit(int staff, int measure) throws Exception {
        // The middle of the target measure in the score view: half its width plus every earlier
        // width. With widths 300 and 200, measure 1 gives 100 + 300 = 400.
        float x = score.measuremanager.get(measure).width_scoreview / 2;
        for (int i = 0; i < measure; i++) {
            x += score.measuremanager.get(i).width_scoreview;
        }
        // Two line gaps below the staff's standard line.
        float y = score.standardline_y_scoreview[staff] + 2 * score.blankbtwline_scoreview;
        UserSteps.tapAt(activity, x, y);
        UserSteps.tapAt(activity, x, y);
        // After the two taps, the tests expect state_view 1, which they use as the one-staff view.
        assertEquals(1, score.state_view);
    }

    /** Presses a play button and reads back the MIDI file that the player was given. */
    Sequence play(View button) throws Exception {
        File midi = new File(activity.getFilesDir(), Play.PLAYMUSIC);
        // The shadow player needs media info for this data source or it fails to prepare; 20000 ms
        // outlasts every score here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(midi).toString()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        button.performClick();
        // Once playing has started, the MIDI file is read from disk.
        until(() -> score.isplaying);
        assertTrue(activity.media.isPlaying());
        return MidiSystem.getSequence(midi);
    }

    Track track(View button, int track) throws Exception {
        // Track 1 holds the first part and track 2 the second in these tests.
        return play(button).getTracks()[track];
    }

    /** Each note of a track as key@on-off in the order of its note-ons; a note-off of no sounding key reads key@-off. */
    static String notes(Track track) {
        // Each entry is {key, on tick, off tick}, with -1 where a tick is not known.
        List<long[]> notes = new ArrayList<>();
        for (int i = 0; i < track.size(); i++) {
            if (!(track.get(i).getMessage() instanceof ShortMessage)) {
                continue;
            }
            ShortMessage m = (ShortMessage) track.get(i).getMessage();
            long tick = track.get(i).getTick();
            // A note-on with velocity 0 counts as a note-off, as in MIDI.
            if (m.getCommand() == ShortMessage.NOTE_ON && m.getData2() > 0) {
                notes.add(new long[] {m.getData1(), tick, -1});
            } else if (m.getCommand() == ShortMessage.NOTE_OFF || m.getCommand() == ShortMessage.NOTE_ON) {
                // Ends the earliest note of the same key that has started and not yet ended; if
                // there is none, adds an entry with no on tick, printed as key@-off.
                long[] sounding = notes.stream().filter(x -> x[0] == m.getData1() && x[2] < 0 && x[1] >= 0).findFirst()
                        .orElseGet(() -> { notes.add(new long[] {m.getData1(), -1, -1}); return notes.get(notes.size() - 1); });
                sounding[2] = tick;
            }
        }
        StringBuilder s = new StringBuilder();
        for (long[] x : notes) {
            // {60, 0, 480} prints as "60@0-480" and a note still sounding prints as "60@0-".
            s.append(s.length() > 0 ? " " : "").append(x[0] + "@" + (x[1] < 0 ? "" : x[1]) + "-" + (x[2] < 0 ? "" : x[2]));
        }
        return s.toString();
    }

    @Test
    public void scoreViewPlaysTheScoreFromAMidiFileAndTheRedLineFollowsTheNotes() throws Exception {
        // A chord on beat three, a D tied across the barline, a backward repeat after measure 2,
        // and a third measure whose voice 2 rests, then plays D4.
        open(new String[] {
            n("C4", "quarter", "") + rest("quarter") + n("E4", "quarter", "") + chord(n("G4", "quarter", "")) + n("D4", "quarter", TIE_START),
            n("D4", "quarter", TIE_STOP) + n("F4", "quarter", "") + n("A4", "half", "") + REPEAT_END,
            n("B4", "whole", "") + v2(rest("half") + n("D4", "half", ""))});
        Sequence midi = play(activity.btn_play_scoreview);

        // Measures 1 and 2 are played twice, then measure 3: five 4/4 measures at 2 s each, 9600
        // ticks, 10 s.
        assertEquals(10_000_000, midi.getMicrosecondLength());
        // The tied D4 sounds once from 1440 to 2400, and the repeat restarts the first two
        // measures at 3840.
        assertEquals("60@0-480 64@960-1440 67@960-1440 62@1440-2400 65@2400-2880 69@2880-3840"
                + " 60@3840-4320 64@4800-5280 67@4800-5280 62@5280-6240 65@6240-6720 69@6720-7680"
                + " 71@7680-9600 62@8640-9600", notes(midi.getTracks()[1]));
        BaseNote first = score.measuremanager.get(0).sv[0].get(0);
        // Index 2 after the C4 and the rest is the E4 of the chord, which starts at 960 ticks, one
        // second in.
        BaseNote chordAtOneSecond = score.measuremanager.get(0).sv[0].get(2);
        assertSame(first, score.playingnote);
        // Moves the main looper's clock one second on so the red line's scheduled step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        until(() -> score.playingnote == chordAtOneSecond);
        until(() -> score.redline_x == chordAtOneSecond.measure.offsetonestaff + chordAtOneSecond.x_scoreview);
        // Runs well past the 10 s the music lasts, after which playing has stopped and the more
        // button shows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertFalse(score.isplaying);
        assertEquals(View.VISIBLE, activity.btn_scoreview_more.getVisibility());
    }

    @Test
    public void oneStaffViewPlaysThatStaffUntilATapOrBack() throws Exception {
        // Two parts: a whole C5 on the first and E4, G4 halves on the second, whose measure is
        // opened.
        open(new String[] {n("C5", "whole", "")}, new String[] {n("E4", "half", "") + n("G4", "half", "")});
        edit(1, 0);
        Sequence midi = play(activity.btn_play_onestaff);

        // Only the opened staff is written, so a single part track follows track 0.
        assertEquals(2, midi.getTracks().length);
        assertEquals("64@0-960 67@960-1920", notes(midi.getTracks()[1]));
        BaseNote first = score.measuremanager.get(0).sv[2].get(0);
        until(() -> score.redline_x == first.measure.offsetonestaff + first.x_onestaff);
        // A tap inside the staff while playing stops the music and brings back the top buttons.
        UserSteps.tapAt(activity, first.measure.offsetonestaff + first.x_onestaff, score.h / 2f);
        assertFalse(score.isplaying);
        assertFalse(activity.media.isPlaying());
        assertEquals(View.VISIBLE, activity.editview_topbtn_group.getVisibility());
        play(activity.btn_play_onestaff);
        // Back during playback stops it but stays in the one-staff view, state 1.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(score.isplaying);
        assertFalse(activity.media.isPlaying());
        assertEquals(1, score.state_view);
    }

    @Test
    public void addingANoteSoundsItsPitch() throws Exception {
        ArrayList<Byte> violin = new ArrayList<>(Arrays.asList((byte) 40));
        // A new score with no title, one violin (program byte 40) and no sharps or flats.
        start(UserSteps.newScore("", violin, (byte) 0));
        File tone = new File(activity.getFilesDir(), PromptTone.PROMPTTONE);
        // The prompt tone's player needs media info for its file, 500 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records each player created, so the last one in the list is the prompt tone's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        edit(0, 0);
        Measure m = score.measuremanager.get(0);
        float x = m.offsetonestaff + m.width_onestaff[0] / 2;
        // Each half gap down from the standard line is one step lower: 4 gives B4, 5 A4 and 6 G4,
        // step 4 in octave 4, key 67.
        float g4 = score.standardline_y_onestaff + 6 * score.halfblankbtwline_onestaff;
        UserSteps.tapAt(activity, x, g4);

        Note added = (Note) m.sv[0].get(0);
        assertEquals(4, added.step);
        assertEquals(4, added.octave);
        assertEquals("67@0-480", notes(MidiSystem.getSequence(tone).getTracks()[1]));
        assertEquals(DataSource.toDataSource(tone.getPath()), shadowOf(players.get(players.size() - 1)).getDataSource());
        assertTrue(players.get(players.size() - 1).isPlaying());
        // 600 ms passes the 500 ms tone, after which its player has been let go, state END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());

        // A tone that cannot be read is not started, the note stays, and its player is let go too.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tone.getPath()), new java.io.IOException("unreadable"));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // The shadow responds to calls made in a wrong state as a device player would.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        // A quarter of the measure further right, where a second note goes.
        UserSteps.tapAt(activity, x + m.width_onestaff[0] / 4, g4);
        assertEquals(2, m.sv[0].size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void aGraceNoteTouchedOntoALineTheKeyAltersPlaysWithThatAlter() throws Exception {
        // An empty instrument list and alter -1.
        start(UserSteps.newScore("", new ArrayList<Byte>(), (byte) -1)); // F major
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(activity.getFilesDir(), PromptTone.PROMPTTONE).getPath()),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        edit(0, 0);
        Measure m = score.measuremanager.get(0);
        float x = m.offsetonestaff + m.width_onestaff[0] / 2;
        UserSteps.tapAt(activity, x, score.standardline_y_onestaff + 5 * score.halfblankbtwline_onestaff); // A4
        activity.findViewById(R.id.btn_orn_group).performClick();
        activity.findViewById(R.id.btn_orn_grace).performClick();
        BaseNote a4 = m.sv[0].get(0);
        // Two pixels left of the A4, on the B line, with grace mode on; the key's flat makes it
        // key 70.
        UserSteps.tapAt(activity, m.offsetonestaff + a4.x_onestaff - 2, score.standardline_y_onestaff + 4 * score.halfblankbtwline_onestaff); // B line
        String notes = notes(track(activity.btn_play_onestaff, 1));
        assertTrue(notes, notes.startsWith("70@0-")); // B flat, then the A
    }

    @Test
    public void aMordentsMiddleNoteLastsItsOrnamentTime() throws Exception {
        // Each ornament note takes 60 ticks and the main note the rest: 480 - 120 = 360, from 120
        // to 480. The mordent goes up to 74 and the inverted mordent down to 71.
        open(new String[] {n("C5", "quarter", orn("<mordent/>")) + n("C5", "quarter", orn("<inverted-mordent/>")) + n("E5", "half", "")});
        assertEquals("72@0-60 74@60-120 72@120-480 72@480-540 71@540-600 72@600-960 76@960-1920",
                notes(track(activity.btn_play_scoreview, 1)));
    }

    @Test
    public void aChordEndsWhereTheNextNotesGraceOrnamentOrStaccatoBegins() throws Exception {
        // One measure of a chord, a D5 grace before G5, a chord and a G5 with a mordent; the other
        // of a chord, a staccato G5 and a half A5. Voice 2 plays the same an octave lower.
        String first = n("C5", "quarter", "") + chord(n("E5", "quarter", "")) + String.format(GRACE, "D", 5) + n("G5", "quarter", "")
                + n("C5", "quarter", "") + chord(n("E5", "quarter", "")) + n("G5", "quarter", orn("<mordent/>"));
        String second = n("C5", "quarter", "") + chord(n("E5", "quarter", ""))
                + n("G5", "quarter", "<notations><articulations><staccato/></articulations></notations>") + n("A5", "half", "");
        open(new String[] {first + v2(first.replace("<octave>5", "<octave>4")), second + v2(second.replace("<octave>5", "<octave>4"))});
        // Each chord ends at the tick where the grace or ornament note starts, 480 and 1440; the
        // staccato G5 sounds for half its 480 ticks, 2400 to 2640.
        assertEquals("72@0-480 76@0-480 60@0-480 64@0-480 74@480-540 62@480-540 79@540-960 67@540-960"
                + " 72@960-1440 76@960-1440 60@960-1440 64@960-1440 79@1440-1500 67@1440-1500 81@1500-1560 69@1500-1560"
                + " 79@1560-1920 67@1560-1920 72@1920-2400 76@1920-2400 60@1920-2400 64@1920-2400 79@2400-2640 67@2400-2640"
                + " 81@2880-3840 69@2880-3840", notes(track(activity.btn_play_scoreview, 1)));
    }

    @Test
    public void aTiedLastNoteEndsWithTheTrackWhileTheSecondVoiceGoesOn() throws Exception {
        // A whole C5 tied into the next measure while voice 2 plays E4 whole, then E4 and F4
        // halves.
        open(new String[] {n("C5", "whole", TIE_START) + v2(n("E4", "whole", "")),
            n("C5", "whole", TIE_STOP) + v2(n("E4", "half", "") + n("F4", "half", ""))});
        // The tied C5 sounds once, 0 to 3840, the whole track's length.
        assertEquals("72@0-3840 64@0-1920 64@1920-2880 65@2880-3840", notes(track(activity.btn_play_scoreview, 1)));
    }

    @Test
    public void aChordEndingOneStaffIsNotEndedAgainOnTheNext() throws Exception {
        // The first part ends on a chord; a second note-off for it would show in part 2's track as
        // an extra key@-off entry.
        open(new String[] {n("C5", "half", "") + n("E5", "half", "") + chord(n("G5", "half", ""))}, new String[] {n("C4", "whole", "")});
        assertEquals("60@0-1920", notes(track(activity.btn_play_scoreview, 2)));
    }

    @Test
    public void chordsWithAGraceNoteOrAnOrnamentKeepTheirAccidentals() throws Exception {
        open(new String[] {
            String.format(GRACE, "D", 4) + n("F#4", "half", "") + chord(n("A#4", "half", ""))
                + n("F#4", "half", orn("<mordent/>")) + chord(n("A#4", "half", "")),
            rest("whole") + v2(String.format(GRACE, "A", 3) + n("Bb3", "half", "") + chord(n("Db4", "half", ""))
                + n("Bb3", "half", orn("<mordent/>")) + chord(n("Db4", "half", "")))});
        Track track = track(activity.btn_play_scoreview, 1);
        List<Integer> keys = new ArrayList<>();
        // Collects the key of every note-on in track order.
        for (int i = 0; i < track.size(); i++) {
            if (track.get(i).getMessage() instanceof ShortMessage && ((ShortMessage) track.get(i).getMessage()).getCommand() == ShortMessage.NOTE_ON) {
                keys.add(((ShortMessage) track.get(i).getMessage()).getData1());
            }
        }
        // Each chord: the copied lower note, the grace note or ornament notes on the upper one.
        assertEquals(Arrays.asList(66, 62, 70, 66, 70, 72, 70, 58, 57, 61, 58, 61, 63, 61), keys);
    }

    @Test
    public void playingFromAMeasureAfterTheFirstRepeatKeepsTheLaterRepeats() throws Exception {
        // A backward repeat after measures 1 and 4, a forward one before measure 3; play starts
        // from measure 2 (index 1) of staff 0.
        open(new String[] {n("C5", "whole", "") + REPEAT_END, n("D5", "whole", ""), REPEAT_START + n("E5", "whole", ""),
            n("F5", "whole", "") + REPEAT_END, n("G5", "whole", "")});
        edit(0, 1);
        // The repeat before the start is skipped, and measures 3 and 4 are played twice: D5, E5,
        // F5, E5, F5, G5, 1920 ticks each.
        assertEquals("74@0-1920 76@1920-3840 77@3840-5760 76@5760-7680 77@7680-9600 79@9600-11520",
                notes(track(activity.btn_play_onestaff, 1)));
        List<String> redLine = new ArrayList<>();
        // Each entry holds a time in ms and the note the red line moves to; measures here are 2000
        // ms apart.
        for (Object[] o : activity.play.mb) {
            redLine.add(o[0] + "ms:" + ((BaseNote) o[1]).measure.index);
        }
        assertEquals(Arrays.asList("0ms:1", "2000ms:2", "4000ms:3", "6000ms:2", "8000ms:3", "10000ms:4"), redLine);
    }

    @Test
    public void aRepeatEndingOnAMeasureEmptyInThePlayedStaffStillRepeats() throws Exception {
        // Staff 0's second measure holds only a backward repeat and no notes, while the other part
        // has notes there.
        open(new String[] {n("C5", "whole", ""), REPEAT_END, ""},
            new String[] {n("C4", "whole", ""), n("D4", "whole", "") + REPEAT_END, n("E4", "whole", "")});
        edit(0, 0);
        // The C5 sounds twice and the empty measure takes no time between them.
        assertEquals("72@0-1920 72@1920-3840", notes(track(activity.btn_play_onestaff, 1)));
        List<String> redLine = new ArrayList<>();
        for (Object[] o : activity.play.mb) {
            redLine.add(o[0] + "ms:" + ((BaseNote) o[1]).measure.index);
        }
        assertEquals(Arrays.asList("0ms:0", "2000ms:0"), redLine);
    }

    @Test
    public void threeTripletsTakeExactlyTheirBeats() throws Exception {
        // Three notes in the time of two.
        String triplet = "<time-modification><actual-notes>3</actual-notes><normal-notes>2</normal-notes></time-modification>";
        String three = n("C5", "eighth", triplet + "<notations><tuplet type=\"start\"/></notations>") + n("D5", "eighth", triplet)
            + n("E5", "eighth", triplet + "<notations><tuplet type=\"stop\"/></notations>");
        // Each triplet eighth lasts 480 * 2 / 3 / 2 = 160 ticks, so three groups fill 1440 ticks
        // and the F5 fills the last beat.
        open(new String[] {three + three + three + n("F5", "quarter", "")});
        String notes = notes(track(activity.btn_play_scoreview, 1));
        assertTrue(notes, notes.endsWith(" 77@1440-1920"));
    }

    @Test
    public void aTremoloOnATripletNotePlays() throws Exception {
        String triplet = "<time-modification><actual-notes>3</actual-notes><normal-notes>2</normal-notes></time-modification>";
        // Triplet quarters each last 320 ticks, and a one-stroke tremolo splits the first into two
        // 160-tick eighths.
        open(new String[] {n("C5", "quarter", triplet + "<notations><tuplet type=\"start\"/><ornaments><tremolo>1</tremolo></ornaments></notations>")
            + n("D5", "quarter", triplet) + n("E5", "quarter", triplet + "<notations><tuplet type=\"stop\"/></notations>") + n("F5", "half", "")});
        String notes = notes(track(activity.btn_play_scoreview, 1));
        assertTrue(notes, notes.startsWith("72@0-160 72@160-320 74@320-")); // two triplet eighths
    }
}
