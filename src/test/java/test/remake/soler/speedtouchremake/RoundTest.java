/*
 * Plays rounds on the real board. Each test starts a round from the start screen, taps red buttons
 * with hit(), and advances the main looper to time when a red turns purple and when it vanishes
 * and ends the round. Red and blue are read from each button's tag, and purple from the resource
 * its drawable was made from. One test swaps the activity's private random through reflection to
 * fix where reds land. Others count the views added to a group, which shows the particles and the
 * explosion pieces.
 */
package test.remake.soler.speedtouchremake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Random;

import tyrantgit.explosionfield.ExplosionField;

public class RoundTest extends GameTest {

    /** Counts the views added to the group from now on. */
    private int[] added(ViewGroup group) {
        final int[] added = {0};
        group.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return added;
    }

    @Test
    public void playPlacesRedsCountsHitsAndExpiresThem() {
        toStartScreen();
        click(R.id.btnStart);
        assertNull(showing(R.id.btnStart));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn11).getVisibility());
        assertTrue(activity.findViewById(R.id.btn43).isEnabled());
        assertEquals(1, tagged("Red").size());
        // The first red of a round never expires.
        idle(10000);
        assertEquals(1, tagged("Red").size());
        assertEquals(0, purple());

        int[] particles = added((ViewGroup) activity.findViewById(android.R.id.content));
        // A hit vibrates for 90 ms, adds 50 particle views to the content view, turns the tapped
        // button blue and places one new red on another button.
        ImageView tapped = hit();
        assertEquals(90, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(50, particles[0]);
        assertEquals("Blue", tapped.getTag());
        assertEquals("Hits:1", ((TextView) activity.findViewById(R.id.tvHits)).getText().toString());
        assertEquals(1, tagged("Red").size());
        assertFalse(tagged("Red").contains(tapped));

        // NORMAL: purple after 780 ms, hidden 390 ms later, which ends the round.
        idle(779);
        assertEquals(0, purple());
        idle(1);
        assertEquals(1, purple());
        // The round ends 780 + 390 = 1170 ms after the hit, when the start screen dialog shows
        // again.
        idle(389);
        assertNull(showing(R.id.btnStart));
        idle(1);
        assertNotNull(showing(R.id.btnStart));
    }

    @Test
    public void aRedAgainGetsItsFullDelay() throws Exception {
        toStartScreen();
        // Reds land on btn11, btn12, btn13, then btn12 again.
        int[] draws = {0, 1, 2, 1};
        Field random = MainActivity.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(activity, new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                return draws[next++];
            }
        });
        click(R.id.btnStart);
        click(R.id.btn11);
        // At 400 ms btn12 is tapped and btn13 turns red. Tapping btn13 at once puts the red back
        // on btn12 with a new 780 ms timer.
        idle(400);
        click(R.id.btn12);
        click(R.id.btn13);
        assertEquals("Red", activity.findViewById(R.id.btn12).getTag());
        // Its first timer was due at 780 ms; only the new one, at 1180, turns it purple.
        idle(380);
        assertEquals(0, purple());
        idle(400);
        assertEquals(1, purple());
    }

    @Test
    public void noVibrationOrParticlesWhileOff() {
        // Both are off before launch, so a hit neither vibrates nor adds particle views.
        preferences.edit().putBoolean("Vibrate", false).putBoolean("Animation", false).commit();
        toStartScreen();
        click(R.id.btnStart);
        int[] particles = added((ViewGroup) activity.findViewById(android.R.id.content));
        hit();
        assertFalse(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(0, particles[0]);
    }

    @Test
    public void tapOnBlueLosesCountsUpAndStoresABetterBest() {
        // A stored Best of 1 lets a two-hit round beat it.
        preferences.edit().putInt("Best", 1).commit();
        toStartScreen();
        click(R.id.btnStart);
        hit();
        hit();
        ExplosionField field = null;
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ExplosionField) {
                field = (ExplosionField) content.getChildAt(i);
            }
        }
        // The explosion field is found among the content view's children, and counting the pieces
        // added to it shows the burst.
        int[] pieces = added(field);
        // Tapping a blue loses: all 12 buttons turn blue, btn22 is hidden, the hit count resets
        // and the score dialog starts at "0".
        click(tagged("Blue").get(0).getId());
        assertTrue(pieces[0] > 0);
        assertEquals(12, tagged("Blue").size());
        assertEquals(View.GONE, activity.findViewById(R.id.btn22).getVisibility());
        assertEquals("Hits:0", ((TextView) activity.findViewById(R.id.tvHits)).getText().toString());
        assertEquals("0", text(R.id.txtScore));
        // Over 1800 ms the score counts up to the round's 2 hits; 2 beats the stored 1, so both
        // the dialog and the preferences show 2.
        idle(1800);
        assertEquals("2", text(R.id.txtScore));
        assertEquals("2", text(R.id.txtBest));
        assertEquals(2, preferences.getInt("Best", 0));

        // A worse round leaves Best as it is.
        click(R.id.btnStart);
        // Losing at once scores 0, which is below the stored 2.
        click(tagged("Blue").get(0).getId());
        assertEquals(2, preferences.getInt("Best", 0));
        assertNotNull(showing(R.id.btnStart));
    }

    @Test
    public void eachDifficultyGivesItsDelay() {
        // VERY HARD, after HARD's threshold 8, has threshold 0: it places two reds a hit and its
        // delay stays at the 580 ms floor.
        String[] levels = {"EASY", "NORMAL", "HARD", "VERY HARD"};
        // The delays go down in steps of 100, and each round ends half its delay after the reds
        // turn purple; for NORMAL that is 780 / 2 = 390.
        int[] delays = {880, 780, 680, 580};
        toStartScreen();
        for (int i = 0; i < levels.length; i++) {
            preferences.edit().putString("Dificulty", levels[i]).commit();
            click(R.id.btnStart);
            hit();
            hit();
            // A hit removes one red and, on VERY HARD, adds two, so two hits take it from 1 to 3
            // reds; other levels keep 1.
            assertEquals(i == 3 ? 3 : 1, tagged("Red").size());
            idle(delays[i] - 1);
            assertEquals(0, purple());
            idle(1);
            assertEquals(tagged("Red").size(), purple());
            idle(delays[i] / 2);
            assertNotNull(levels[i], showing(R.id.btnStart));
        }
    }

    @Test
    public void nearTheThresholdTwoRedsAndAtItTenMillisecondsLess() {
        preferences.edit().putString("Dificulty", "HARD").commit();
        toStartScreen();
        click(R.id.btnStart);
        // HARD: threshold 8, so from hit 4 on each hit places two reds.
        for (int hits = 1; hits <= 3; hits++) {
            hit();
        }
        // After three hits there is still one red; hit 4 removes it and places two.
        assertEquals(1, tagged("Red").size());
        hit();
        assertEquals(2, tagged("Red").size());
        for (int hits = 5; hits <= 8; hits++) {
            hit();
        }
        // Hits 5 to 8 each remove one red and add two, so 2 becomes 6.
        assertEquals(6, tagged("Red").size());
        // Hit 8 doubled the threshold to 16, so hit 9 places one red again.
        hit();
        assertEquals(6, tagged("Red").size());
        // The reds placed after the speed-up at hit 8 turn purple at 670 ms, the older ones at 680.
        idle(669);
        assertEquals(0, purple());
        idle(1);
        // At 670 ms some but not all six reds are purple; by 680 ms every one is.
        assertTrue(purple() >= 1);
        assertTrue(purple() < 6);
        idle(10);
        assertEquals(6, purple());
    }
}
