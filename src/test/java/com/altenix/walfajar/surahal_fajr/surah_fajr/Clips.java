package com.altenix.walfajar.surahal_fajr.surah_fajr;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.altenix.walfajar.surahal_fajr.R;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives Robolectric's MediaPlayer (the host's decoder) a 1 s clip for every R.raw resource and
 * records each player the screen makes.
 */
final class Clips {

    final List<ShadowMediaPlayer> made = new ArrayList<>();

    Clips() throws IllegalAccessException {
        for (Field raw : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(of(raw.getInt(null)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(shadow));
    }

    static DataSource of(int raw) {
        return DataSource.toDataSource("android.resource://com.altenix.walfajar.surahal_fajr/" + raw);
    }

    /** Makes the players made so far fail as a device's do when used in a wrong state. */
    void strict() {
        for (ShadowMediaPlayer player : made) {
            player.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        }
    }

    ShadowMediaPlayer last() {
        return made.get(made.size() - 1);
    }

    /** Lets the playing clip run to its end, so its completion listener runs. */
    static void finishClip() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static boolean tinted(TextView view, int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode).equals(view.getBackground().getColorFilter());
    }
}
