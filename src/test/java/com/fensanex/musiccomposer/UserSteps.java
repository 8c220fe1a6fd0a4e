package com.fensanex.musiccomposer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** What a user does across the app's screens, for the tests that drive the activities. */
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

    /** What the new-score wizard's Finish hands the editor: a major 4/4 score at tempo 120, no pickup. */
    static Intent newScore(String title, ArrayList<Byte> instruments, byte alter) {
        return new Intent().putExtra("createorload", true).putExtra("title", title).putExtra("subtitle", "")
                .putExtra("composer", "").putExtra("rights", "").putExtra("encoder", "").putExtra("source", "")
                .putExtra("instruments", instruments).putExtra("alter", alter).putExtra("beats", (byte) 4)
                .putExtra("beattype", (byte) 4).putExtra("majorORminor", true).putExtra("tempo", 120).putExtra("pickup", false);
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

    /** A tap on the middle of view. */
    static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** A tap at (x, y) of view, delivered to the window as the screen does. */
    static void tap(View view, float x, float y) {
        drag(view, x, y, 0, 0);
    }

    /**
     * A finger put down at (x, y) of view, moved by (dx, dy) in small steps with the screen
     * redrawn after each, held still and lifted, so that no fling follows.
     */
    static void drag(View view, float x, float y, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        View root = view.getRootView();
        frame(root);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = dx == 0 && dy == 0 ? 0 : 10;
        long end = t + 20 * steps;
        for (int i = 1; i <= steps; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x + dx * i / steps, y + dy * i / steps, 0));
            frame(root);
        }
        for (int i = 0; steps > 0 && i < 3; i++) { // held still longer than the velocity is measured over
            end += 100;
            root.dispatchTouchEvent(MotionEvent.obtain(t, end, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, end + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** Lets the main looper run what is due within a second (clicks, layout, animations). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Draws the window once, as the screen does before a finger lands: Robolectric draws nothing
     * by itself, and the score view places its measures while it draws.
     */
    static Bitmap frame(View root) {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** What the activity's window shows, also saved as a PNG file under target/. */
    static Bitmap picture(Activity activity, String name) throws Exception {
        return picture(activity.getWindow().getDecorView(), name);
    }

    /** What a window shows, also saved as a PNG file under target/. */
    static Bitmap picture(View root, String name) throws Exception {
        Bitmap bitmap = frame(root);
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
