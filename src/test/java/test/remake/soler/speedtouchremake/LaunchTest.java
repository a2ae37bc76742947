/*
 * Checks what a fresh launch of MainActivity shows and plays, from the first lifecycle step
 * through the splash to the start screen. It uses the GameTest helpers, which build the activity,
 * pause the main looper and then advance it by set numbers of milliseconds. Preferences are
 * committed before launch because the activity reads them as it starts. Screen size comes from a
 * Robolectric qualifier on a single test.
 */
package test.remake.soler.speedtouchremake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends GameTest {

    @Test
    public void launchShowsBoardVideoAndSplashThenStartScreen() throws Exception {
        // The start-up sound plays on the pool of onCreate; onResume builds a new one.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.fireup));
        controller.start().postCreate(null).resume().visible();
        // With the looper paused, the splash's delayed steps wait until idle advances time.
        ShadowLooper.pauseMainLooper();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The default screen gives btn11 a layout width of 90; the 720dp-wide screen below gives
        // 60.
        assertEquals(90, activity.findViewById(R.id.btn11).getLayoutParams().width);
        assertNull(ShadowToast.getLatestToast());
        // The board stays hidden while the splash shows, and no toast appears on this screen size.
        assertEquals(View.GONE, activity.findViewById(R.id.btn11).getVisibility());
        assertEquals(VIDEO + "2131558405", shadowOf((VideoView) activity.findViewById(R.id.bgvideoView)).getVideoURIString());
        assertEquals(VIDEO + "2131558416", shadowOf((VideoView) showing(R.id.videoViewStartUP).findViewById(R.id.videoViewStartUP)).getVideoURIString());
        View logo = showing(R.id.imageViewStartUp).findViewById(R.id.imageViewStartUp);
        // At 1200 ms the splash logo is visible and its sound has played, but the start screen is
        // not up yet. At 3000 ms in total the splash is gone and the start screen shows.
        idle(1200);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.logo));
        assertNull(showing(R.id.btnStart));
        idle(1800);
        assertNull(showing(R.id.imageViewStartUp));
        assertNotNull(showing(R.id.btnStart));
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp")
    public void wideScreenGetsSmallLayoutAndToast() {
        launch();
        assertEquals(60, activity.findViewById(R.id.btn11).getLayoutParams().width);
        // The toast text begins with the screen width in dp, here 720 followed by a space.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("720 "));
    }

    @Test
    public void storedVideoLoopChoosesBackground() {
        // Each launch reads VideoLoop anew: "l2" picks another background video, and "l3" leaves
        // the video view with no URI at all.
        preferences.edit().putString("VideoLoop", "l2").commit();
        launch();
        assertEquals(VIDEO + "2131558407", shadowOf((VideoView) activity.findViewById(R.id.bgvideoView)).getVideoURIString());
        preferences.edit().putString("VideoLoop", "l3").commit();
        launch();
        assertNull(shadowOf((VideoView) activity.findViewById(R.id.bgvideoView)).getVideoURIString());
    }

    @Test
    public void startScreenShowsBestStartImageAndMusicWhileOn() {
        // Best and MUSIC are read when the start screen opens, so the stored 42 shows as text and
        // the music starts.
        preferences.edit().putInt("Best", 42).putBoolean("MUSIC", true).commit();
        toStartScreen();
        assertEquals("42", text(R.id.txtBest));
        assertNotNull(((ImageView) showing(R.id.btnStart).findViewById(R.id.btnStart)).getDrawable());
        assertNotNull(showing(R.id.btnStart).findViewById(R.id.txtTitle).getAnimation());
        assertTrue(musicPlaying());
    }

    @Test
    public void startScreenPlaysNoMusicWhileOff() {
        toStartScreen();
        // With no MUSIC preference stored, the newest player does not play.
        assertFalse(musicPlaying());
    }
}
