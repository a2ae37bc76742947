package test.remake.soler.speedtouchremake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyLooper;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as Android does and drives it through its real views and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTest.LoopingMainLooper.class)
public abstract class GameTest {

    /**
     * On a device the main looper is already looping, so a second Looper.loop() there never
     * returns.
     */
    @Implements(Looper.class)
    public static class LoopingMainLooper extends ShadowLegacyLooper {
        @Implementation
        protected static void loop() {
            throw new AssertionError("Looper.loop() on the main thread never returns");
        }
    }

    static final String VIDEO = "android.resource://test.remake.soler.speedtouchremake/";
    SharedPreferences preferences;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /** Every MediaPlayer the app creates, the current music last. */
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void media() {
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.pauseMainLooper();
        idle(0);
    }

    /** Launches and waits out the splash, so the start screen shows. */
    void toStartScreen() {
        launch();
        idle(3000);
    }

    /**
     * Runs the main looper for that long. The players made by then follow a device's state rules
     * from here on (set once they are prepared, as MediaPlayer.create under Robolectric fails
     * with them set).
     */
    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (MediaPlayer player : players) {
            shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        }
    }

    /** The showing dialog that holds the view with this id, or null. */
    Dialog showing(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    View click(int id) {
        View view = showing(id) != null ? showing(id).findViewById(id) : activity.findViewById(id);
        view.performClick();
        idle(0);
        return view;
    }

    /** The text of the view with this id in the showing dialog. */
    String text(int id) {
        return ((TextView) showing(id).findViewById(id)).getText().toString();
    }

    /** Presses and releases back on the showing dialog that holds the view with this id. */
    void back(int id) {
        Dialog dialog = showing(id);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    boolean musicPlaying() {
        return players.get(players.size() - 1).isPlaying();
    }

    private static final int[] BOARD = {R.id.btn11, R.id.btn12, R.id.btn13, R.id.btn21, R.id.btn22, R.id.btn23,
            R.id.btn31, R.id.btn32, R.id.btn33, R.id.btn41, R.id.btn42, R.id.btn43};

    List<ImageView> tagged(String tag) {
        List<ImageView> buttons = new ArrayList<>();
        for (int id : BOARD) {
            ImageView button = activity.findViewById(id);
            if (tag.equals(button.getTag())) {
                buttons.add(button);
            }
        }
        return buttons;
    }

    int purple() {
        int count = 0;
        for (ImageView red : tagged("Red")) {
            if (shadowOf(red.getDrawable()).getCreatedFromResId() == R.mipmap.ic_purple) {
                count++;
            }
        }
        return count;
    }

    /** Taps a red button; no time passes. */
    ImageView hit() {
        return (ImageView) click(tagged("Red").get(0).getId());
    }

    SoundPool soundPool() throws Exception {
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(activity);
    }
}
