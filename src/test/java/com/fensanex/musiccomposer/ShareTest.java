/*
 * Robolectric tests of the score view's share menu and of opening MusicXML sent from other apps.
 * Each test starts with external storage mounted and checks files under the app's Music Composer
 * folder there. They cover images and MusicXML sent by mail through a chooser, MusicXML saved to
 * the card with an overwrite question, and a toast with nothing sent when writing fails. They also
 * cover offers of the pro version for the other share targets. Helpers pick menu items by id,
 * confirm dialogs and idle the main looper, wait for the chooser intent, and check a written
 * file's title and measure count.
 */
package com.fensanex.musiccomposer;

import static com.fensanex.musiccomposer.UserSteps.launch;
import static com.fensanex.musiccomposer.UserSteps.openScore;
import static com.fensanex.musiccomposer.UserSteps.showEditor;
import static com.fensanex.musiccomposer.UserSteps.tap;
import static com.fensanex.musiccomposer.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * Title of the bundled example; file names, the mail subject and the asset read by example are
     * all built from it.
     */
    static final String TITLE = "A Comme Amour(recomposed)";
    File appDir;

    @Before
    public void mountStorage() {
        // Every test begins with storage mounted; a test that needs it gone changes the state
        // after opening the score.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        appDir = new File(Environment.getExternalStorageDirectory(), "Music Composer");
    }

    @Test
    public void imageByMailMakesJpegPagesAndSendsThem() throws Exception {
        EditActivity edit = openExample();
        chooseShareItem(edit, EditActivity.CONTEXT_SHARE_IMAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareimage_mail).performClick();
        Intent mail = sent(edit);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(TITLE, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> pages = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly one page is expected, written as image/<title>.jpg under appDir.
        assertEquals(Arrays.asList(Uri.fromFile(new File(appDir, "image/" + TITLE + ".jpg"))), pages);
        BitmapFactory.Options page = new BitmapFactory.Options();
        // Decoding with options fills in the page's MIME type and size, which pin the format and
        // the page height.
        BitmapFactory.decodeFile(pages.get(0).getPath(), page);
        assertEquals("image/jpeg", page.outMimeType);
        assertEquals(1754, page.outHeight);
    }

    @Test
    public void imageByMailWithoutStorageSaysSoAndSendsNothing() throws Exception {
        EditActivity edit = openExample();
        // Storage is removed only after the example is open, so only the share step sees it
        // missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        chooseShareItem(edit, EditActivity.CONTEXT_SHARE_IMAGE);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareimage_mail).performClick();
        // Waits for the spinner to close, then gives the worker the time noted below before idling
        // the main looper, so any toast or mail it posted is handled.
        waitFor(() -> !edit.mProgressDialog.isShowing());
        Thread.sleep(200); // the worker sends the mail, if it does, right after it closes the spinner
        ShadowLooper.idleMainLooper();
        assertEquals(edit.getString(R.string.toast_cannot_savetoSD), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void musicXmlToSdCardWritesTheScoreAndAsksBeforeOverwriting() throws Exception {
        EditActivity edit = openExample();
        File file = new File(appDir, TITLE + ".xml");
        chooseShareItem(edit, EditActivity.CONTEXT_XML2SD);
        // The first save must show one toast and leave a file with the example's title and six
        // measures.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertScore(file);

        // With a file already there, the same item must ask first, naming the file in the dialog
        // title, and leave the old contents untouched until the positive button is pressed.
        Files.write(file.toPath(), "old".getBytes());
        chooseShareItem(edit, EditActivity.CONTEXT_XML2SD);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.dialog_overwrite_file, TITLE + ".xml"), shadowOf(ask).getTitle().toString());
        assertEquals("old", new String(Files.readAllBytes(file.toPath())));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertScore(file);

        // A folder of that name can't be written over: the app says so instead of "Saved".
        assertTrue(file.delete() && file.mkdir());
        // The name still exists, so the overwrite question comes up again and is confirmed; the
        // third toast must be the failure text.
        chooseShareItem(edit, EditActivity.CONTEXT_XML2SD);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(edit.getString(R.string.toast_cannot_savetoSD), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicXmlByMailWritesTheScoreUnderSendAndSendsIt() throws Exception {
        EditActivity edit = openExample();
        chooseShareItem(edit, EditActivity.CONTEXT_EMAIL_XML);
        Intent mail = sent(edit);
        // Mail sends one file, written under the send folder, as a single stream.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File file = new File(appDir, "send/" + TITLE + ".xml");
        assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertScore(file);

        // Where the file can't be written, the app says so and sends nothing.
        assertTrue(file.delete() && file.mkdir());
        chooseShareItem(edit, EditActivity.CONTEXT_EMAIL_XML);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(edit.getString(R.string.toast_cannot_savetoSD), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void musicXmlFromAnotherAppOpensInTheEditorAndSavesAsANewScore() throws Exception {
        // One copy, retitled From files, is offered as a file URI; another, retitled From mail and
        // with its composer credit turned into lyricist, as a content URI whose stream the shadow
        // resolver serves.
        String xml = example();
        Uri attachment = Uri.parse("content://mail/attachment/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(attachment,
                new ByteArrayInputStream(xml.replace(TITLE, "From mail") // and with no composer
                        .replace("type=\"composer\"", "type=\"lyricist\"").getBytes(StandardCharsets.UTF_8)));
        for (Uri uri : new Uri[] {download(xml.replace(TITLE, "From files")), attachment}) {
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/xml");
            // A text/xml view intent must resolve to EditActivity first.
            assertEquals(EditActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(view, 0).get(0).activityInfo.name);
            EditActivity edit = showEditor(view);
            assertEquals(uri == attachment ? "From mail" : "From files", edit.score.title);
            // Both copies must load all six measures, and saving must write a non-empty file in
            // the app's files dir under the name the score gets.
            assertEquals(6, edit.score.measuremanager.size());
            edit.btn_save_scoreview.performClick();
            waitFor(() -> edit.score.fileFullName != null && edit.getFileStreamPath(edit.score.fileFullName).length() > 0);
        }
        // A new Open list must show both saved titles; on failure the message prints the list.
        OpenActivity open = tap(launch(), R.id.main_open, OpenActivity.class);
        assertTrue(open.items.toString(), open.items.containsAll(Arrays.asList("From files", "From mail")));
    }

    /** Opened from outside, so no start screen has set the link that the offer's buy button opens. */
    @Test
    public void midiRingtoneAndOtherImageTargetsOfferTheProVersionInAnEditorOpenedFromOutside() throws Exception {
        EditActivity edit = showEditor(new Intent(Intent.ACTION_VIEW).setDataAndType(download(example()), "text/xml"));
        // Each of the three MIDI and ringtone items, then the image targets SD card and notice,
        // must open the offer; declining it moves on to the next.
        for (int item : new int[] {EditActivity.CONTEXT_MIDI2SD, EditActivity.CONTEXT_EMAIL_MIDI, EditActivity.CONTEXT_RINGTONE}) {
            chooseShareItem(edit, item);
            press(assertOffer(edit), DialogInterface.BUTTON_NEGATIVE);
        }
        for (int target : new int[] {R.id.shareimage_sd, R.id.shareimage_notice}) {
            chooseShareItem(edit, EditActivity.CONTEXT_SHARE_IMAGE);
            ShadowDialog.getLatestDialog().findViewById(target).performClick();
            press(assertOffer(edit), DialogInterface.BUTTON_NEGATIVE);
        }
        // None of the declined targets may have written into appDir, which may not exist at all.
        assertTrue(appDir.list() == null || appDir.list().length == 0);
        chooseShareItem(edit, EditActivity.CONTEXT_MIDI2SD);
        // Accepting the offer must start an activity whose data is the market_googleplay link.
        press(assertOffer(edit), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse(edit.getString(R.string.market_googleplay)), shadowOf(edit).getNextStartedActivity().getData());
    }

    private static AlertDialog assertOffer(EditActivity edit) {
        // Idling first lets a dialog shown through a posted step appear before the latest dialog
        // is read.
        ShadowLooper.idleMainLooper();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(edit.getString(R.string.dialog_buy_pro_title), shadowOf(offer).getTitle().toString());
        return offer;
    }

    /**
     * Clicks a dialog button and idles the main looper so work the click posts has run before the
     * test goes on.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the first entry of the Open list reached from a freshly launched start screen.
     */
    private EditActivity openExample() throws Exception {
        return openScore(tap(launch(), R.id.main_open, OpenActivity.class), 0);
    }

    private static String example() throws Exception {
        // The example asset is stored under an .mp3 name but read here as UTF-8 XML text.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(TITLE + ".mp3")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A file that another app has saved, such as a download. */
    private static Uri download(String xml) throws Exception {
        // The same cache file is used on each call, so a call replaces the contents the last call
        // wrote.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    /** Presses the score view's share button and picks an item of the menu it opens (listed in id order). */
    private static void chooseShareItem(EditActivity edit, int itemId) {
        edit.btn_share_scoreview.performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Menu position is the item id minus one, so an item id of 1 is the first row; this holds
        // only while ids run from 1 in menu order.
        shadowOf(menu).performItemClick(itemId - 1);
        ShadowLooper.idleMainLooper();
    }

    /** The intent the app hands to the chooser it starts. */
    private static Intent sent(EditActivity edit) throws Exception {
        Intent[] chooser = new Intent[1];
        // A one-element array holds the intent because the lambda cannot assign a local; waitFor
        // polls until the app has started an activity.
        waitFor(() -> (chooser[0] = shadowOf(edit).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertScore(File file) throws Exception {
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<movement-title>" + TITLE + "</movement-title>"));
        // Counts measure start tags: split yields one more piece than there are matches, so six
        // matches give seven pieces.
        assertEquals(6, xml.split("<measure ").length - 1);
    }
}
