package com.fensanex.musiccomposer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** What a user does across the app's screens, shared by the tests of the settings and share jobs. */
final class UserSteps {
    private UserSteps() {}

    static MusicComposerActivity launch() {
        return Robolectric.buildActivity(MusicComposerActivity.class).setup().get();
    }

    /** Taps a button of the start screen and starts the screen it asks for. */
    static <T extends Activity> T tap(Activity from, int buttonId, Class<T> screen) {
        from.findViewById(buttonId).performClick();
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Opens the row-th score of Open's list in the editor and waits until it is shown. */
    static EditActivity openScore(OpenActivity open, int row) throws Exception {
        shadowOf(open.getListView()).performItemClick(row);
        return showEditor(shadowOf(open).getNextStartedActivity());
    }

    static EditActivity showEditor(Intent intent) throws Exception {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        waitFor(() -> edit.findViewById(R.id.editview) != null);
        drawnTexts(edit);
        return edit;
    }

    /** Runs the main looper until the worker threads the app starts have brought about what is awaited. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the editor's score and lets the screen draw it again, which places the measures. */
    static void tapAt(EditActivity edit, float x, float y) {
        long now = SystemClock.uptimeMillis();
        edit.editview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        edit.editview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        drawnTexts(edit);
    }

    /** Draws the editor's score as the screen does, and gives the texts drawn. */
    static List<String> drawnTexts(EditActivity edit) {
        View view = edit.findViewById(R.id.editview);
        List<String> texts = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }
}
