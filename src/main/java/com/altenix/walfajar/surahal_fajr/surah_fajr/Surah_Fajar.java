/*
 * Plays a surah's bundled audio clips either as a continuous sequence or one clip per tap, and
 * keeps two on-screen counters that persist between launches. onCreate restores the counters from
 * preferences and applies the stored night mode. A play/pause tap drives startPlaying, whose
 * completion listener releases the finished player, advances currentRaw and calls startPlaying
 * again, so the sequence runs as a chain of players. A tap on a clip's view runs singlePlay, which
 * first stops the sequence and then plays just that clip. The text in tvSingle and tvFull is the
 * shared state: onStop writes it to preferences and onCreate reads it back.
 */
package com.altenix.walfajar.surahal_fajr.surah_fajr;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.altenix.walfajar.surahal_fajr.R;

public class Surah_Fajar extends AppCompatActivity {

    private Intent intent;
    private Context context;
    private RelativeLayout parentLayout;
    private View playPauseView;
    private static final String TAG = "--myTag";
    public static final String FULL = "FULL";
    public static final String SINGLE = "SINGLE";
    public static final String PREFS_NAME_LESSON_DEPARTMENT = "PREFS_NAME_LESSON_DEPARTMENT";
    public static final String SETTINGS = "SETTINGS";
    private TextView tvSingle, tvFull;
    private static final String VIDEO_FILE_NAME = "lesson1ur.mp4";
    private BroadcastReceiver updateUIReciver;
    private String fileName,ap;
    private LinearLayout contentLayout;
    private boolean isChecked = true;
    LinearLayout wrapperLayout;
    /**
     * Clip resource ids in playback order. Each index is also the string tag of the view
     * highlighted for that clip, so raws[0] pairs with the view tagged "0". The array length, 31,
     * bounds both the wrap-around in the sequence and the tag check in singlePlay.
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
     * Index into raws of the clip the sequence plays next. stopPlaying does not reset it, so after
     * a pause playback restarts from the beginning of the same clip.
     */
    private int currentRaw = 0;
    private int currentRaw2 = 0;
    /**
     * The completion listener only advances the chain while this is true; singlePlay and
     * stopPlaying clear it.
     */
    private boolean isPlaying = false;
    /**
     * Blocks singlePlay from starting a second clip while one is still playing; the clip's
     * completion listener clears it.
     */
    private boolean isPlayingSingle = false;
    /**
     * fullCount mirrors the number shown in tvFull. onCreate parses it from that text, and the
     * sequence listener increments it and writes it back as text.
     */
    int singleCount = 0; private int fullCount =0;
    int fullCountMin = -1;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surah__fajr);
        // This file stores both counters as strings under the keys SINGLE and FULL.
        SharedPreferences prefs = this.getSharedPreferences(SETTINGS, MODE_PRIVATE);

        getSupportActionBar().hide();
        intent = getIntent();
        fileName = intent.getStringExtra("filename");
        String title = intent.getStringExtra("title");
        Log.i(TAG, "onCreate: " + title);
        Log.i(TAG, "onCreate: " + fileName);
        setTitle(title);
        ap = intent.getStringExtra("ap");
        double wl = intent.getDoubleExtra("word_limit",4);
        context = this;
        parentLayout = findViewById(R.id.parentLayout);
        // Night mode is read from a separate preferences file. The default of false gives day mode
        // when nothing has been stored yet.
        if (getNightModeStatus()){
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else{
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        }
        tvSingle = findViewById(R.id.tvSingle);
        tvFull = findViewById(R.id.tvFull);

        String s = prefs.getString(SINGLE, "");
        tvSingle.setText(s);
        String f = prefs.getString(FULL, "");
        tvFull.setText(f);
        // An empty stored value, which is the "" default on first run, is replaced with "0" so
        // parseInt below gets a number. For example, a stored "" shows 0 and fullCount starts at
        // 0, while a stored "12" gives fullCount 12.
        if (tvSingle.getText().toString().trim().equals("")){
            tvSingle.setText(0+"");
        }if (tvFull.getText().toString().trim().equals("")){
            tvFull.setText(0+"");
        }
        // parseInt throws NumberFormatException on text that is not a number. The code only writes
        // digits here, through Integer.toString or the "0" fallback above.
        fullCount = Integer.parseInt(tvFull.getText().toString());

    }



    @SuppressLint("CommitPrefEdits")
    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences prefs = this
                .getSharedPreferences(SETTINGS, MODE_PRIVATE);
        // apply writes in the background. The values saved are exactly the TextView texts, which
        // onCreate shows again on the next launch.
        prefs.edit()
                .putString(SINGLE, tvSingle.getText().toString())
                .putString(FULL, tvFull.getText().toString()).apply();
    }

    private boolean getNightModeStatus() {
        SharedPreferences prefs = this.getSharedPreferences("Nightur1", MODE_PRIVATE);
        return prefs.getBoolean("lessonur1",false);
    }


    @SuppressLint({"SetTextI18n", "NewApi"})
    public void playPauseFunction(View v) {
        // Toggles on isPlaying. Pausing shows the play icon and tears down the player; playing
        // shows the pause icon and starts the chain. v must be an ImageView, or the cast throws.
        if (isPlaying) {
            ((ImageView) v).setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            stopPlaying();
            TextView tv = findViewById(R.id.playTvDisplay);
            tv.setText("Click to play");
        } else {
           ((ImageView) v).setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            TextView tv = findViewById(R.id.playTvDisplay);
            tv.setText("Playing...");
            startPlaying();

        }

    }


    private void startPlaying() {
        // The player is null on the first play and after stopPlaying. On the completion path the
        // listener has already created the next player, so this step is skipped there.
        if (mainMedia == null) {
            mainMedia = MediaPlayer.create(context, raws[currentRaw]);
        }
        Log.i(TAG, "startPlaying: called");

        // findViewWithTag matches with equals, so the views' tags must be the String form of the
        // index, for example "7" for raws[7].
        TextView button = parentLayout.findViewWithTag(String.valueOf(currentRaw));

        // If no view has this index as its tag, nothing is highlighted or started. A player
        // created just above stays idle, and isPlaying keeps its previous value.
        if (button == null) {
            Toast.makeText(context, "Button is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // Marks the clip now playing: a CLEAR filter on the background on API 21 and later, and a
        // DrawableCompat tint below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.CLEAR);
        } else {
            Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.background));
            button.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
        }
        isPlaying = true;
        mainMedia.start();
        // Each new player gets its own listener. The listener captures this call's view, so it can
        // reset the finished clip's highlight after currentRaw has moved on.
        mainMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isPlaying) {
                    // Advances by one and wraps to 0 after the last index. For example, finishing
                    // index 30 (raws.length - 1) sets currentRaw to 0.
                    if (currentRaw < raws.length - 1) {
                        currentRaw++;
                        // Right after the increment currentRaw is at least 1, so every advance
                        // adds one to fullCount and the wrap to 0 adds nothing. One pass from
                        // index 0 to 30 adds 30.
                        if (currentRaw >=1){
                            fullCount++;
                            tvFull.setText(Integer.toString(fullCount));
                        }
                    } else {
                        currentRaw = 0;

                    }
                    // Returns the finished clip's view to white before the next clip is
                    // highlighted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        button.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.OVERLAY);
                    } else {
                        Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
                        DrawableCompat.setTint(wrappedDrawable, Color.WHITE);
                        button.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
                    }

                    // The old player is released before it is replaced. startPlaying then finds a
                    // non-null player, highlights the new index and installs a new listener.
                    mainMedia.release();
                    mainMedia = MediaPlayer.create(context, raws[currentRaw]);
                    startPlaying();
                }

            }
        });

    }

    private void stopPlaying() {
        Log.i(TAG, "stopPlaying: called");
        // Acts only while audio is actually sounding. A player that exists but is idle is kept,
        // and isPlaying is left unchanged.
        if (mainMedia.isPlaying()) {
            Log.i(TAG, "stopPlaying: stopping");
            mainMedia.stop();
            mainMedia.release();
            mainMedia = null;
            isPlaying = false;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainMedia != null) {
            mainMedia.release();
        }
        if (singleMedia != null) {
            singleMedia.release();
        }
    }


    @SuppressLint({"SetTextI18n", "NewApi"})
    public void singlePlay(final View v) {
        // A tap while a single clip is still playing is ignored.
        if (isPlayingSingle) {
            Log.i(TAG, "singlePlay: returning");
            return;
        } else {
            Log.i(TAG, "singlePlay: not playing");
            final TextView button = (TextView) v;
            // Stops and discards the sequence player and clears isPlaying, so its chain does not
            // continue.
            if (mainMedia != null && mainMedia.isPlaying()) {
                mainMedia.stop();
                mainMedia.release();
                mainMedia = null;
                isPlaying = false;
            }
            // The tag is read as text and parsed, so it must be a decimal integer or
            // Integer.valueOf throws. Values of 31 or more are turned away with a toast, because
            // raws holds indices 0 to 30.
            String tag = String.valueOf(v.getTag());
            if (Integer.valueOf(tag) >= raws.length) {
                Toast.makeText(context, "Audio not exist", Toast.LENGTH_SHORT).show();
                return;
            }

            // For tags 1 to 30 the tapped index is shown in tvSingle; tag 0 leaves the text
            // unchanged. For example, tag "12" shows "12", which onStop then saves under SINGLE.
            if (Integer.valueOf(tag)==1){
                tvSingle.setText("1");
            }else if (Integer.valueOf(tag)==2){
                tvSingle.setText("2");
            }else if (Integer.valueOf(tag)==3){
                tvSingle.setText("3");
            }else if (Integer.valueOf(tag)==4){
                tvSingle.setText("4");
            }else if (Integer.valueOf(tag)==5){
                tvSingle.setText("5");
            }else if (Integer.valueOf(tag)==6){
                tvSingle.setText("6");
            }else if (Integer.valueOf(tag)==7){
                tvSingle.setText("7");
            }else if (Integer.valueOf(tag)==8){
                tvSingle.setText("8");
            }else if (Integer.valueOf(tag)==9){
                tvSingle.setText("9");
            }else if (Integer.valueOf(tag)==10){
                tvSingle.setText("10");
            }else if (Integer.valueOf(tag)==11){
                tvSingle.setText("11");
            }else if (Integer.valueOf(tag)==12){
                tvSingle.setText("12");
            }else if (Integer.valueOf(tag)==13){
                tvSingle.setText("13");
            }else if (Integer.valueOf(tag)==14){
                tvSingle.setText("14");
            }else if (Integer.valueOf(tag)==15){
                tvSingle.setText("15");
            }else if (Integer.valueOf(tag)==16){
                tvSingle.setText("16");
            }else if (Integer.valueOf(tag)==17){
                tvSingle.setText("17");
            }else if (Integer.valueOf(tag)==18){
                tvSingle.setText("18");
            }else if (Integer.valueOf(tag)==19){
                tvSingle.setText("19");
            }else if (Integer.valueOf(tag)==20){
                tvSingle.setText("20");
            }else if (Integer.valueOf(tag)==21){
                tvSingle.setText("21");
            }else if (Integer.valueOf(tag)==22){
                tvSingle.setText("22");
            }else if (Integer.valueOf(tag)==23){
                tvSingle.setText("23");
            }else if (Integer.valueOf(tag)==24){
                tvSingle.setText("24");
            }else if (Integer.valueOf(tag)==25){
                tvSingle.setText("25");
            }else if (Integer.valueOf(tag)==26){
                tvSingle.setText("26");
            }else if (Integer.valueOf(tag)==27){
                tvSingle.setText("27");
            }else if (Integer.valueOf(tag)==28){
                tvSingle.setText("28");
            }else if (Integer.valueOf(tag)==29){
                tvSingle.setText("29");
            }else if (Integer.valueOf(tag)==30){
                tvSingle.setText("30");
            }

            // Highlights the tapped view the same way startPlaying does. Below API 21 it also
            // changes the text colour, which the completion listener restores.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                button.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.CLEAR);
            } else {
                Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.background));
                button.setTextColor(ContextCompat.getColor(context, R.color.white_gray));
                button.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
            }
            // Each tap creates a new player; the previous single player was released in its own
            // completion listener.
            singleMedia = MediaPlayer.create(this, raws[Integer.parseInt(tag)]);
            singleMedia.start();
            isPlayingSingle=true;
            singleMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Frees this player and reopens singlePlay to new taps, then clears the view's
                    // highlight.
                    singleMedia.release();
                    isPlayingSingle = false;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        button.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.OVERLAY);
                    } else {
                        Drawable wrappedDrawable = DrawableCompat.wrap(button.getBackground());
                        DrawableCompat.setTint(wrappedDrawable, Color.WHITE);
                        button.setBackgroundDrawable(DrawableCompat.unwrap(wrappedDrawable));
                        button.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
                    }


                }
            });


        }
    }



    @Override
    public void onBackPressed() {
        // Stops the sequence without releasing it; the player is freed in onDestroy.
        if (mainMedia != null && mainMedia.isPlaying()) {
            mainMedia.stop();
            isPlaying = false;
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
    }

    private void openWhatsApp() {
        String smsNumber = "920000000000";
        // If the package is installed, opens its conversation activity directly, with a chat id
        // built from the number's digits plus a fixed suffix. Otherwise it shows a toast and opens
        // the store listing through a market URI.
        boolean isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp");
        if (isWhatsappInstalled) {
            Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
            whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            whatsappIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(smsNumber) + "@s.whatsapp.net");
            startActivity(whatsappIntent);
        } else {
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            startActivity(marketIntent);
        }
    }

    private boolean whatsappInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and catching
            // that is how absence is detected.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;

    }

    /**
     * Recursively marks every descendant non-clickable; the layout passed in keeps its own
     * setting. enableLL below is the exact reverse.
     */
    private void disableLL(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setClickable(false);
            if (child instanceof ViewGroup) {
                disableLL((ViewGroup) child);
            }
        }
    }
    private void enableLL(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            child.setClickable(true);
            if (child instanceof ViewGroup) {
                enableLL((ViewGroup) child);
            }
        }
    }
    /**
     * Runs after 100 ms so layout has finished and the hit rect has real bounds. getHitRect gives
     * coordinates in textViewToShow's parent, so the rectangle lines up only when rowLayout is that
     * parent.
     */
    private void scrollToRow(final ScrollView scrollViewParent, final LinearLayout rowLayout, final TextView textViewToShow) {
        scrollViewParent.postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                textViewToShow.getHitRect(bounds);
                scrollViewParent.requestChildRectangleOnScreen(rowLayout, bounds, false);
            }
        }, 100);
    }

    /**
     * Scrolls vertically so the view's top edge lines up with the top of the scroll view, using
     * the offset summed across all its ancestors.
     */
    private void scrollToView(final ScrollView scrollViewParent, final View view) {
        Point childOffset = new Point();
        getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);
        scrollViewParent.smoothScrollTo(0, childOffset.y);

    }

    /**
     * Adds each level's left and top to the point and stops once the parent is mainParent. For
     * example, a view at top 20, in a row at top 300, inside content at top 0 whose parent is the
     * ScrollView, gives y = 20 + 300 + 0 = 320. Every ancestor up to mainParent must be a
     * ViewGroup, and the view must sit inside mainParent.
     */
    private void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }

}
