/*
 * Drives the settings dialog opened from the start screen: its four toggles, the difficulty and
 * background buttons, and back to return. It also covers the exit dialog, and how pause and resume
 * stop and restart the music, the video and the sound pool. Each test commits preferences before
 * launch, then checks both the views and what the buttons write back. musicPlaying() reads the
 * newest MediaPlayer, so music is judged on the current player.
 */
package test.remake.soler.speedtouchremake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.widget.ToggleButton;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.security.Permission;

public class SettingsTest extends GameTest {

    private ToggleButton toggle(int id) {
        // Looks in whichever showing dialog holds the id; if none does, showing returns null and
        // this throws NullPointerException.
        return (ToggleButton) showing(id).findViewById(id);
    }

    @Test
    public void settingsOpenWithTheirMusicAndBackReturnsToStartScreen() {
        preferences.edit().putBoolean("MUSIC", true).commit();
        toStartScreen();
        click(R.id.btnsettings);
        assertNull(showing(R.id.btnStart));
        assertNotNull(showing(R.id.btnDificuty));
        assertTrue(musicPlaying());
        // Back on the settings dialog brings the start screen back, and the music keeps playing
        // through both changes.
        back(R.id.btnDificuty);
        assertNull(showing(R.id.btnDificuty));
        assertNotNull(showing(R.id.btnStart));
        assertTrue(musicPlaying());
    }

    @Test
    public void togglesShowAndSaveTheirSettings() {
        preferences.edit().putBoolean("Sound", false).putBoolean("MUSIC", true).putBoolean("Vibrate", false).commit();
        toStartScreen();
        click(R.id.btnsettings);
        String[] keys = {"Sound", "MUSIC", "Vibrate", "Animation"};
        int[] ids = {R.id.btnEnableDisableFX, R.id.btnEnableDisableMusic, R.id.btnEnableDisableVibrate, R.id.btnEnableDisableAnimation};
        // Animation has nothing stored, yet its toggle shows checked. Each click flips a toggle
        // and stores the opposite value under its key.
        boolean[] stored = {false, true, false, true};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(keys[i], stored[i], toggle(ids[i]).isChecked());
            click(ids[i]);
            assertEquals(keys[i], !stored[i], preferences.getBoolean(keys[i], stored[i]));
        }
    }

    @Test
    public void effectsPlayOnlyWhileSoundIsOn() throws Exception {
        preferences.edit().putBoolean("Sound", false).commit();
        toStartScreen();
        click(R.id.btnsettings);
        // With Sound off, opening settings plays no effect. Once FX is turned on, a click on the
        // difficulty button plays the settings sound.
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.settings));
        click(R.id.btnEnableDisableFX);
        click(R.id.btnDificuty);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.settings));
    }

    @Test
    public void musicToggleStopsAndStartsTheMusic() {
        toStartScreen();
        click(R.id.btnsettings);
        // MUSIC is not stored, so settings open without music, and each toggle click flips it.
        assertFalse(musicPlaying());
        click(R.id.btnEnableDisableMusic);
        assertTrue(musicPlaying());
        click(R.id.btnEnableDisableMusic);
        assertFalse(musicPlaying());
        click(R.id.btnEnableDisableMusic);
        assertTrue(musicPlaying());
        // Music turned on after a launch without it comes back after a pause.
        controller.pause().resume();
        idle(0);
        assertTrue(musicPlaying());
    }

    @Test
    public void difficultyCyclesAndTheNextRoundUsesIt() {
        toStartScreen();
        click(R.id.btnsettings);
        assertEquals("NORMAL", text(R.id.btnDificuty));
        // From NORMAL the button cycles HARD, VERY HARD, EASY, NORMAL and HARD. Ending on HARD
        // makes the next round's red turn purple at 680 ms, checked as 679 plus 1.
        for (String level : new String[] {"HARD", "VERY HARD", "EASY", "NORMAL", "HARD"}) {
            click(R.id.btnDificuty);
            assertEquals(level, text(R.id.btnDificuty));
            assertEquals(level, preferences.getString("Dificulty", null));
        }
        back(R.id.btnDificuty);
        click(R.id.btnStart);
        hit();
        idle(679);
        assertEquals(0, purple());
        idle(1);
        assertEquals(1, purple());
    }

    @Test
    public void backgroundCyclesThroughTheVideos() {
        toStartScreen();
        click(R.id.btnsettings);
        VideoView video = activity.findViewById(R.id.bgvideoView);
        // Each click moves VideoLoop to the next value: "l3" hides and stops the video, and "l"
        // returns to the first video.
        String[] loops = {"l1", "l2", "l3", "l"};
        String[] videos = {"2131558406", "2131558407", null, "2131558405"};
        for (int i = 0; i < loops.length; i++) {
            click(R.id.SetBackground);
            assertEquals(loops[i], preferences.getString("VideoLoop", null));
            if (videos[i] == null) {
                assertEquals(View.GONE, video.getVisibility());
                assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
            } else {
                assertEquals(View.VISIBLE, video.getVisibility());
                assertEquals(VIDEO + videos[i], shadowOf(video).getVideoURIString());
                assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
            }
        }
    }

    @Test
    public void exitDialogNoClosesYesEndsTheProcess() {
        toStartScreen();
        // Back on the start screen opens the exit dialog; No closes it and leaves the start screen
        // showing.
        back(R.id.btnStart);
        assertNotNull(showing(R.id.btnYes));
        click(R.id.btnNo);
        assertNull(showing(R.id.btnYes));
        assertNotNull(showing(R.id.btnStart));
        back(R.id.btnStart);
        SecurityManager before = System.getSecurityManager();
        // This manager turns System.exit into an exception that carries its status. Its empty
        // checkPermission lets the finally block restore the earlier manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            // Yes is expected to exit with status 0, so reaching fail means no exit happened.
            click(R.id.btnYes);
            fail("Yes did not end the process");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void pauseReleasesAndStopsResumeRebuildsAndRestarts() throws Exception {
        preferences.edit().putBoolean("MUSIC", true).commit();
        toStartScreen();
        // The pool held before pause shows that resume builds a different one.
        SoundPool paused = soundPool();
        VideoView video = activity.findViewById(R.id.bgvideoView);
        controller.pause();
        idle(0);
        assertFalse(musicPlaying());
        // A device stops the video while the activity is away.
        video.stopPlayback();
        // Resume restarts the music and the video, and its new pool plays the settings sound when
        // settings open.
        controller.resume();
        idle(0);
        assertTrue(musicPlaying());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertNotSame(paused, soundPool());
        click(R.id.btnsettings);
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.settings));
    }
}
