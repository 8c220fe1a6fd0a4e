/*
 * Launches the start screen under Robolectric and checks that its four buttons are visible with
 * their labels. It also checks that the stored score list names the two example scores by title,
 * and that every file in that list holds MusicXML partwise content.
 */
package com.fensanex.musiccomposer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Test
    public void firstLaunchShowsTheButtonsAndImportsTheExamples() throws Exception {
        // setup() runs the activity through create, start and resume, so its layout is inflated
        // before the buttons are looked up.
        Activity activity = Robolectric.buildActivity(MusicComposerActivity.class).setup().get();
        int[] ids = {R.id.main_new, R.id.main_open, R.id.main_settings, R.id.main_proversion};
        String[] texts = {"New", "Open", "Settings", "Pro version"};
        // ids and texts are matched by index, so both arrays must keep the same order and length.
        for (int i = 0; i < ids.length; i++) {
            Button button = activity.findViewById(ids[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(texts[i], button.getText().toString());
        }
        Map<String, ?> listed = activity.getSharedPreferences(ScoreXml.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).getAll();
        assertEquals("A Comme Amour(recomposed)", listed.get("Music Composer_-A Comme Amour(recomposed).xml"));
        assertEquals("The Butterfly Lovers(recomposed)", listed.get("Music Composer_-The Butterfly Lovers(recomposed).xml"));
        // Each key is read back as a file from the app's private files directory through
        // getFileStreamPath.
        for (String name : listed.keySet()) {
            String text = new String(java.nio.file.Files.readAllBytes(activity.getFileStreamPath(name).toPath()), "UTF-8");
            // The file name is the failure message, so a failing check names the file without a
            // score-partwise element.
            assertTrue(name, text.contains("<score-partwise"));
        }
    }
}
