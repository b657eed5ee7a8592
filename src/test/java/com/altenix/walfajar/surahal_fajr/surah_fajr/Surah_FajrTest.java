/*
 * Drives the Surah_Fajr screen through Robolectric with sequence, single-verse and back checks.
 * The current verse is marked with a primaryGreen SRC_IN filter and a finished one with white
 * MULTIPLY, and no counters are checked. open() is the @Before step: it makes a Clips before the
 * screen so every player is recorded, and the back test calls it again to get a fresh screen and a
 * fresh record.
 */
package com.altenix.walfajar.surahal_fajr.surah_fajr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Surah_FajrTest {

    private Clips clips;
    private ActivityController<Surah_Fajr> controller;
    private Surah_Fajr activity;

    @Before
    public void open() throws Exception {
        // Clips is built first so that its media info and create listener are in place before the
        // screen makes any player.
        clips = new Clips();
        controller = Robolectric.buildActivity(Surah_Fajr.class).setup();
        activity = controller.get();
    }

    private TextView ayah(int tag) {
        return activity.findViewById(R.id.parentLayout).findViewWithTag(String.valueOf(tag));
    }

    @Test
    public void opensWithoutActionBar() {
        assertFalse(activity.getSupportActionBar().isShowing());
        // Tag 30 is the last verse view and must be tappable.
        assertTrue(ayah(30).isClickable());
    }

    @Test
    public void playsTheWholeSurahAndWrapsAfterTheLastClip() {
        ImageView play = activity.findViewById(R.id.playPause);
        play.performClick();
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, Clips.icon(play));
        assertEquals(Clips.of(R.raw.tasmiya), clips.last().getDataSource());
        assertTrue(clips.last().isReallyPlaying());
        // The current verse gets primaryGreen with SRC_IN. Finished verses get white with
        // MULTIPLY, checked at each step below.
        assertTrue(Clips.tinted(ayah(0), activity.getColor(R.color.primaryGreen), PorterDuff.Mode.SRC_IN));

        // Thirty finishes step from tasmiya to ayat31, each one starting a new player that is
        // playing.
        for (int index = 1; index <= 30; index++) {
            Clips.finishClip();
            assertTrue(Clips.tinted(ayah(index - 1), Color.WHITE, PorterDuff.Mode.MULTIPLY));
            assertTrue(Clips.tinted(ayah(index), activity.getColor(R.color.primaryGreen), PorterDuff.Mode.SRC_IN));
            assertTrue(clips.last().isReallyPlaying());
        }
        assertEquals(Clips.of(R.raw.ayat31), clips.last().getDataSource());
        // Finishing the last clip wraps to tasmiya.
        Clips.finishClip();
        assertEquals(Clips.of(R.raw.tasmiya), clips.last().getDataSource());

        play.performClick();
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, Clips.icon(play));
        assertFalse(clips.last().isReallyPlaying());

        // Existing players now fail on wrong-state calls, so resuming after the wrap must use them
        // validly. Its first end then moves to ayat01.
        clips.strict();
        play.performClick();
        assertEquals(Clips.of(R.raw.tasmiya), clips.last().getDataSource());
        assertTrue(clips.last().isReallyPlaying());
        Clips.finishClip();
        assertEquals(Clips.of(R.raw.ayat01), clips.last().getDataSource());
    }

    @Test
    public void tappedVerseStopsTheSequenceAndPlaysAloneIgnoringTapsUntilItEnds() {
        activity.findViewById(R.id.playPause).performClick();
        // Tapping tag 9 stops the sequence player and plays ayat09 alone.
        ayah(9).performClick();
        assertFalse(clips.made.get(0).isReallyPlaying());
        assertEquals(Clips.of(R.raw.ayat09), clips.last().getDataSource());
        assertTrue(clips.last().isReallyPlaying());
        assertTrue(Clips.tinted(ayah(9), R.color.white, PorterDuff.Mode.SRC_IN));
        // A tap during a single verse is ignored: only the sequence player and the ayat09 player
        // exist.
        ayah(2).performClick();
        assertEquals(2, clips.made.size());

        Clips.finishClip();
        assertTrue(Clips.tinted(ayah(9), Color.WHITE, PorterDuff.Mode.MULTIPLY));
        TextView beyond = new TextView(activity);
        // Tag 40 lies beyond the verses, so singlePlay only shows the toast.
        beyond.setTag("40");
        activity.singlePlay(beyond);
        assertEquals("Audio not exist", ShadowToast.getTextOfLatestToast());
        assertEquals(2, clips.made.size());
        // Once the verse has ended, tag 2 plays ayat02.
        ayah(2).performClick();
        assertEquals(Clips.of(R.raw.ayat02), clips.last().getDataSource());

        Clips.finishClip();
        // After that clip ends, the play button starts the sequence at tasmiya again.
        activity.findViewById(R.id.playPause).performClick();
        assertEquals(Clips.of(R.raw.tasmiya), clips.last().getDataSource());
        assertTrue(clips.last().isReallyPlaying());
    }

    @Test
    public void backStopsTheSequenceFinishesWithTheSlideAndClosingReleasesThePlayers() throws Exception {
        activity.findViewById(R.id.playPause).performClick();
        activity.onBackPressed();
        assertFalse(clips.last().isReallyPlaying());
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.anim_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.anim_left_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, clips.last().getState());

        // Calling open() again gives a fresh Clips and screen, so last() now covers only the
        // second screen's players. Here back comes while a single verse plays.
        open();
        ayah(4).performClick();
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, clips.last().getState());
    }
}
