/*
 * Plays the same clip set either as a continuous sequence or one clip per tap, and marks the clip
 * being played by tinting its view. playPauseFunction flips the icon and calls startPlaying or
 * stopPlaying. The completion listener in startPlaying releases the finished player, advances
 * currentRaw with wrap-around, creates the next player and calls startPlaying again. singlePlay
 * stops the sequence before playing one clip and ignores new taps until that clip completes.
 * Nothing is saved between launches.
 */
package com.altenix.walfajar.surahal_fajr.surah_fajr;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.altenix.walfajar.surahal_fajr.R;

public class Surah_Fajr extends AppCompatActivity {

    private Context context;
    private RelativeLayout parentLayout;
    private static final String TAG = "--myTag";
    private static final String VIDEO_FILE_NAME = "lesson1ur.mp4";
    private BroadcastReceiver updateUIReciver;

    /**
     * Clip resource ids whose indices double as the string tags of the views to highlight, so
     * raws[5] pairs with the view tagged "5".
     */
    private int[] raws = {
            R.raw.tasmiya,//0
            R.raw.ayat01,//1
            R.raw.ayat02,//2
            R.raw.ayat03,//3
            R.raw.ayat04,//4
            R.raw.ayat05,//5
            R.raw.ayat06,//6
            R.raw.ayat07,//7
            R.raw.ayat08,//8
            R.raw.ayat09,//9
            R.raw.ayat10,//10
            R.raw.ayat11,//11
            R.raw.ayat12,//12
            R.raw.ayat13,//13
            R.raw.ayat14,//14
            R.raw.ayat15,//15
            R.raw.ayat16,//16
            R.raw.ayat17,//17
            R.raw.ayat18,//18
            R.raw.ayat19,//19
            R.raw.ayat20,//20
            R.raw.ayat21,//21
            R.raw.ayat22,//22
            R.raw.ayat23,//23
            R.raw.ayat25,//24
            R.raw.ayat26,//25
            R.raw.ayat27,//26
            R.raw.ayat28,//27
            R.raw.ayat29,//28
            R.raw.ayat30,//29
            R.raw.ayat31//30
    };
    private MediaPlayer mainMedia, singleMedia;
    /**
     * Index of the clip the sequence plays next. It survives a pause, so playing again restarts
     * that clip from its beginning.
     */
    private int currentRaw = 0;
    private int currentRaw2 = 0;
    private boolean isPlaying = false;
    private boolean isPlayingSingle = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surah__fajr);
        context = this;
        parentLayout = findViewById(R.id.parentLayout);
        getSupportActionBar().hide();
        // Night mode comes from separate preferences, and the default of false means day mode.
        if (getNightModeStatus()){
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else{
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        }



    }


    private boolean getNightModeStatus() {
        SharedPreferences prefs = this.getSharedPreferences("Nightur1", MODE_PRIVATE);
        return prefs.getBoolean("lessonur1",false);
    }


    @SuppressLint({"SetTextI18n", "NewApi"})
    public void playPauseFunction(View v) {

        // Toggles on isPlaying. The clicked view must be an ImageView, because its icon is
        // swapped.
        if (isPlaying) {
            ((ImageView) v).setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            stopPlaying();

        } else {
           ((ImageView) v).setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);

            startPlaying();

        }

    }


    private void stopPlaying() {
        Log.i(TAG, "stopPlaying: called");
        // Acts only while audio is sounding; an idle player is kept, and isPlaying is left
        // unchanged.
        if (mainMedia.isPlaying()) {
            Log.i(TAG, "stopPlaying: stopping");
            mainMedia.stop();
            mainMedia.release();
            mainMedia = null;
            isPlaying = false;

        }
    }

    private void startPlaying() {
        if (mainMedia == null) {
            // Null on the first play and after stopPlaying. The completion listener creates the
            // next player itself before it calls back in.
            mainMedia = MediaPlayer.create(context, raws[currentRaw]);
        }
        Log.i(TAG, "startPlaying: called");

        // Tags are matched with equals, so they must be Strings such as "3", not numbers. If no
        // view matches, the method returns before starting playback.
        TextView button = parentLayout.findViewWithTag(String.valueOf(currentRaw));
        if (button == null) {
            Toast.makeText(context, "Button is null", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SRC_IN paints the background shape in primaryGreen to mark the current clip.
            button.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.primaryGreen), PorterDuff.Mode.SRC_IN);
        } else {
            Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.primaryGreen));
            button.setBackgroundColor(Color.WHITE);
            button.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
        }
        isPlaying = true;
        mainMedia.start();
        // The listener captures this call's view, so the finished clip's highlight can be reset
        // after the index moves on.
        mainMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isPlaying) {
                    // Wraps after the last index: finishing 30 leads to 0, and the sequence
                    // carries on from the first clip.
                    if (currentRaw < raws.length - 1) {
                        currentRaw++;
                    } else {
                        currentRaw = 0;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // setColorFilter replaces the earlier filter, and multiplying by white
                        // leaves colours as they are, which removes the green highlight.
                        button.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    } else {
                        Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
                        DrawableCompat.setTint(wrappedDrawable, Color.WHITE);
                        button.setBackgroundColor(Color.WHITE);
                        button.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
                    }

                    // The old player is released before a new one is created for the next index.
                    // The recursive call then highlights that index and attaches a new listener.
                    mainMedia.release();
                    mainMedia = MediaPlayer.create(context, raws[currentRaw]);
                    startPlaying();
                }

            }
        });

    }

    public void singlePlay(final View v) {
        if (isPlayingSingle) {
            Log.i(TAG, "singlePlay: returning");
            return;
        } else {
            Log.i(TAG, "singlePlay: not playing");
            final TextView button = (TextView) v;
            // Stops and discards the sequence and clears isPlaying, so no chained clip follows.
            if (mainMedia != null && mainMedia.isPlaying()) {
                mainMedia.stop();
                mainMedia.release();
                mainMedia = null;
                isPlaying = false;
            }
            String tag = String.valueOf(v.getTag());
            // The tag must parse as an integer. Values from 31 upward, which are past the end of
            // raws, get a toast instead of playback.
            if (Integer.valueOf(tag) >= raws.length) {
                Toast.makeText(context, "Audio not exist", Toast.LENGTH_SHORT).show();
                return;
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.getBackground().setColorFilter(R.color.white, PorterDuff.Mode.SRC_IN);
            } else {
                Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
                DrawableCompat.setTint(wrappedDrawable, R.color.white);
                button.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
            }
            // Each tap creates a fresh player; the previous one was released when it completed.
            singleMedia = MediaPlayer.create(this, raws[Integer.parseInt(tag)]);
            singleMedia.start();
            isPlayingSingle=true;
            singleMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Frees the player and reopens singlePlay to new taps before clearing the
                    // highlight.
                    singleMedia.release();
                    isPlayingSingle = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        button.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    } else {
                        Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
                        DrawableCompat.setTint(wrappedDrawable, Color.WHITE);
                        button.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
                    }


                }
            });


        }
    }



    @Override
    public void onBackPressed() {
        // Stops the sequence without releasing it; onDestroy frees it.
        if (mainMedia != null && mainMedia.isPlaying()) {
            mainMedia.stop();
            isPlaying = false;
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whichever players still exist when the activity is destroyed.
        if (mainMedia != null) {
            mainMedia.release();
        }
        if (singleMedia != null) {
            singleMedia.release();
        }
    }

}
