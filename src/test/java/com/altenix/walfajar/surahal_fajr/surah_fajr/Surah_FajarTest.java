/*
 * Drives the Surah_Fajar screen through Robolectric to pin down its audio behaviour: the play
 * button walks a sequence of 31 clips starting at tasmiya, a tapped verse view plays its one clip,
 * and two counters are shown on screen and kept in SharedPreferences. setUp builds a Clips before
 * any screen exists, so every MediaPlayer the screen creates lands in clips.made in creation
 * order, and each test then opens the screen itself with open(). Clips.finishClip advances the
 * main looper by the 1 s length that Clips gives every clip, so one call completes exactly one
 * clip and runs its completion handling. Verse views are found by their string tag, 0 to 30.
 */
package com.altenix.walfajar.surahal_fajr.surah_fajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.TextView;

import com.altenix.walfajar.surahal_fajr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Surah_FajarTest {

    /**
     * Recreated for each test; its create listener appends players in creation order, so
     * made.get(0) is the first clip the screen started.
     */
    private Clips clips;
    private ActivityController<Surah_Fajar> controller;
    private Surah_Fajar activity;

    @Before
    public void setUp() throws Exception {
        // Only the Clips is made here. Opening is left to each test, so a test can seed
        // preferences before the screen reads them.
        clips = new Clips();
    }

    private void open() {
        // setup() runs create, start and resume, so the screen is visible and has read its stored
        // state when this returns.
        controller = Robolectric.buildActivity(Surah_Fajar.class).setup();
        activity = controller.get();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Verse views carry their index as a string tag, 0 for the tasmiya view up to 30, and the
     * search starts at parentLayout.
     */
    private TextView ayah(int tag) {
        return activity.findViewById(R.id.parentLayout).findViewWithTag(String.valueOf(tag));
    }

    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void bothScreensAreLaunchers() {
        // Resolves only against this package, so the check is that both screens declare MAIN plus
        // LAUNCHER.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            names.add(info.activityInfo.name);
        }
        assertTrue(names.contains(Surah_Fajar.class.getName()));
        assertTrue(names.contains(Surah_Fajr.class.getName()));
    }

    @Test
    public void firstRunShowsZeroCountersInDayModeWithoutActionBar() {
        open();
        assertEquals("0", text(R.id.tvSingle).getText().toString());
        assertEquals("0", text(R.id.tvFull).getText().toString());
        assertEquals("Click to play", text(R.id.playTvDisplay).getText().toString());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(Configuration.UI_MODE_NIGHT_NO,
                activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        for (int tag = 0; tag <= 30; tag++) {
            assertTrue(ayah(tag).isClickable());
        }
    }

    @Test
    public void storedNightFlagOpensInNightMode() {
        // The flag is written before open() so the screen finds it on its first start.
        prefs("Nightur1").edit().putBoolean("lessonur1", true).commit();
        open();
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void playsTheWholeSurahCountingEachAdvanceAndWrapsAfterTheLastClip() {
        open();
        ImageView play = activity.findViewById(R.id.playPause);
        play.performClick();
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, Clips.icon(play));
        assertEquals("Playing...", text(R.id.playTvDisplay).getText().toString());
        assertEquals(Clips.of(R.raw.tasmiya), clips.last().getDataSource());
        assertTrue(clips.last().isReallyPlaying());
        // The current verse is marked with a white CLEAR filter. A finished one gets a plain white
        // OVERLAY filter, as the loop checks.
        assertTrue(Clips.tinted(ayah(0), activity.getColor(R.color.white), PorterDuff.Mode.CLEAR));

        // Each finishClip ends exactly one clip. After the n-th, verse n-1 is unmarked, verse n is
        // marked, a new player is playing and tvFull reads n, so tvFull counts advances, not whole
        // passes.
        for (int index = 1; index <= 30; index++) {
            Clips.finishClip();
            assertTrue(Clips.tinted(ayah(index - 1), Color.WHITE, PorterDuff.Mode.OVERLAY));
            assertTrue(Clips.tinted(ayah(index), activity.getColor(R.color.white), PorterDuff.Mode.CLEAR));
            assertTrue(clips.last().isReallyPlaying());
            assertEquals(String.valueOf(index), text(R.id.tvFull).getText().toString());
        }
        // made holds one player per clip, with tasmiya at 0. Index 1 is ayat01, but index 24 is
        // ayat25 and index 30 is ayat31, so the clip for a position runs one number ahead
        // somewhere between 1 and 24.
        assertEquals(Clips.of(R.raw.ayat01), clips.made.get(1).getDataSource());
        assertEquals(Clips.of(R.raw.ayat25), clips.made.get(24).getDataSource());
        assertEquals(Clips.of(R.raw.ayat31), clips.last().getDataSource());

        // Ending the 31st clip wraps back to tasmiya without another count, so tvFull stays at 30.
        Clips.finishClip();
        assertEquals(Clips.of(R.raw.tasmiya), clips.last().getDataSource());
        assertTrue(Clips.tinted(ayah(0), activity.getColor(R.color.white), PorterDuff.Mode.CLEAR));
        assertEquals("30", text(R.id.tvFull).getText().toString());

        // A tap while playing pauses: the play icon and prompt return and the current player
        // stops.
        play.performClick();
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, Clips.icon(play));
        assertEquals("Click to play", text(R.id.playTvDisplay).getText().toString());
        assertFalse(clips.last().isReallyPlaying());

        // From here, the players made so far fail as a device's do when used in a wrong state, so
        // the resume below must keep to valid MediaPlayer calls.
        clips.strict();
        play.performClick();
        // Resuming after the wrap starts tasmiya again. Its end moves to ayat01 and lifts tvFull
        // from 30 to 31, so the count carries across the pause.
        assertEquals(Clips.of(R.raw.tasmiya), clips.last().getDataSource());
        assertTrue(clips.last().isReallyPlaying());
        Clips.finishClip();
        assertEquals(Clips.of(R.raw.ayat01), clips.last().getDataSource());
        assertEquals("31", text(R.id.tvFull).getText().toString());
    }

    @Test
    public void tappedVerseStopsTheSequenceShowsItsNumberAndPlaysAlone() {
        open();
        activity.findViewById(R.id.playPause).performClick();
        // A verse tap in mid-sequence stops the sequence player (made index 0). tvSingle then
        // shows the tapped tag, here 5, rather than a tally.
        ayah(5).performClick();
        assertFalse(clips.made.get(0).isReallyPlaying());
        assertEquals("5", text(R.id.tvSingle).getText().toString());
        assertEquals(Clips.of(R.raw.ayat05), clips.last().getDataSource());
        assertTrue(clips.last().isReallyPlaying());
        assertTrue(Clips.tinted(ayah(5), activity.getColor(R.color.white), PorterDuff.Mode.CLEAR));

        Clips.finishClip();
        // Once the single verse ends, it gets the finished OVERLAY mark.
        assertTrue(Clips.tinted(ayah(5), Color.WHITE, PorterDuff.Mode.OVERLAY));
        activity.findViewById(R.id.playPause).performClick();
        assertEquals(Clips.of(R.raw.tasmiya), clips.last().getDataSource());
        assertTrue(clips.last().isReallyPlaying());
        // With the sequence running again, a tap on tag 0 leaves tasmiya as the newest clip and
        // tvSingle still at 5.
        ayah(0).performClick();
        assertEquals(Clips.of(R.raw.tasmiya), clips.last().getDataSource());
        assertEquals("5", text(R.id.tvSingle).getText().toString());
    }

    @Test
    public void tapsWhileAVersePlaysAndTagsBeyondTheClipsPlayNothing() {
        open();
        ayah(24).performClick();
        // While tag 24 plays, the tap on tag 7 creates no player, so made stays at 1.
        ayah(7).performClick();
        assertEquals(1, clips.made.size());
        // Tag 24 plays ayat25, the same one-ahead mapping seen in the sequence.
        assertEquals(Clips.of(R.raw.ayat25), clips.last().getDataSource());
        assertEquals("24", text(R.id.tvSingle).getText().toString());

        Clips.finishClip();
        // singlePlay is called directly with a detached view tagged 31, one past the last verse.
        // It shows the toast and creates no player.
        TextView beyond = new TextView(activity);
        beyond.setTag("31");
        activity.singlePlay(beyond);
        assertEquals("Audio not exist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, clips.made.size());

        // After the clip has ended, taps work again.
        ayah(7).performClick();
        assertEquals(Clips.of(R.raw.ayat07), clips.last().getDataSource());
        assertEquals("7", text(R.id.tvSingle).getText().toString());
    }

    @Test
    public void countersAreStoredOnStopAndShownOnTheNextOpen() {
        open();
        // One single tap (tag 3) and one sequence advance should end up stored as "3" and "1" by
        // the time pause and stop have run.
        ayah(3).performClick();
        Clips.finishClip();
        activity.findViewById(R.id.playPause).performClick();
        Clips.finishClip();
        controller.pause().stop();
        assertEquals("3", prefs(Surah_Fajar.SETTINGS).getString(Surah_Fajar.SINGLE, null));
        assertEquals("1", prefs(Surah_Fajar.SETTINGS).getString(Surah_Fajar.FULL, null));

        // Reopening shows the stored values, and a further advance continues from 1 to 2 instead
        // of restarting at 0.
        open();
        assertEquals("3", text(R.id.tvSingle).getText().toString());
        assertEquals("1", text(R.id.tvFull).getText().toString());
        activity.findViewById(R.id.playPause).performClick();
        Clips.finishClip();
        assertEquals("2", text(R.id.tvFull).getText().toString());
    }

    @Test
    public void backStopsTheSequenceFinishesWithTheSlideAndClosingReleasesThePlayers() {
        open();
        // Back during the sequence stops the player, finishes the screen and sets the slide
        // transition.
        activity.findViewById(R.id.playPause).performClick();
        activity.onBackPressed();
        assertFalse(clips.last().isReallyPlaying());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.anim_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.anim_left_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        // Destroying the screen brings its last player to END, the released state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, clips.last().getState());

        // The same release happens when a single verse, not the sequence, is playing when back is
        // pressed.
        open();
        ayah(4).performClick();
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, clips.last().getState());
    }
}
