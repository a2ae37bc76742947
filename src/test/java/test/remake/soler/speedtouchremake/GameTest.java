package test.remake.soler.speedtouchremake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as Android does and drives it through its real views and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    SharedPreferences preferences;
    MainActivity activity;
    /** Every MediaPlayer the app creates, the current music last. */
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void media() {
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.pauseMainLooper();
        idle(0);
        return activity;
    }

    /** Launches and waits out the splash, so the start screen shows. */
    MainActivity toStartScreen() {
        launch();
        idle(3000);
        return activity;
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

    boolean musicPlaying() {
        return players.get(players.size() - 1).isPlaying();
    }

    SoundPool soundPool() throws Exception {
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("mSoundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(activity);
    }
}
