/*
 * Handler that reads a message Bundle and either plays the default notification sound or restyles
 * a view found by id. setActivity and setContext must be called before any message arrives:
 * handleMessage looks up the view through the activity, and playBeep uses the context. Keys
 * missing from the bundle read as 0, false or null, so a message without "beep" goes to the view
 * update.
 */
package widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

/**
 * A handler that updates a view from the message data, or plays a
 * notification beep when one is requested.
 */
public class ViewUpdateHandler extends Handler {
    
    private Activity activity;
    Context context;
    
    @Override
    public void handleMessage(Message msg) {
        
        Bundle bundle = msg.getData();
        int viewID = bundle.getInt("viewID");
        String text = bundle.getString("text");
        String colour = bundle.getString("colour");
        // Alpha is both the steady opacity and the starting value of the blink animation.
        Float alpha = bundle.getFloat("alpha");
        Boolean blinker = bundle.getBoolean("blinker");
        
        // A positive beep value is passed to playBeep as the audio stream type, and then no view
        // is changed.
        int beep = bundle.getInt("beep");
        
        View v = activity.findViewById(viewID);
        
        if (beep > 0) {
            // Any failure while playing, including an IOException while setting up the player, is
            // only printed, so handling continues.
            try {
                playBeep(context, beep);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (v != null) {
                // Matching uses the end of the runtime class name, so subclasses whose names end
                // in TextView, RelativeLayout or LinearLayout also match.
                String className = v.getClass().toString().trim();
                
                if (className.endsWith("TextView")) {
                    
                    TextView tv = (TextView) v;
                    tv.setText(text);
                    
                    if (colour.length() > 0) {
                        tv.setTextColor(Color.parseColor(colour));
                    }
                    
                    // The blink fades from alpha to 0.5 over 500 ms and then reverses. Twenty
                    // repeats give 21 passes, about 10.5 seconds in all.
                    if (blinker) {
                        Animation a = new AlphaAnimation(alpha, 0.50f);
                        a.setDuration(500);
                        a.setInterpolator(new LinearInterpolator());
                        a.setRepeatCount(20);
                        a.setRepeatMode(Animation.REVERSE);
                        tv.startAnimation(a);
                        
                    } else {
                        // Clearing stops any blink still running before the steady alpha is set.
                        tv.clearAnimation();
                        tv.setAlpha(alpha);
                    }
                    
                }
                
                if (className.endsWith("RelativeLayout")) {
                    
                    RelativeLayout iv = (RelativeLayout) v;
                    
                    if (colour.length() > 0) {
                        // For a RelativeLayout, the colour multiplies the existing background
                        // rather than replacing it; a missing background is skipped.
                        Drawable d = iv.getBackground();
                        if (d != null) {
                            d.setColorFilter(Color.parseColor(colour), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    
                    if (blinker) {
                        Animation a = new AlphaAnimation(alpha, 0.50f);
                        a.setDuration(500);
                        a.setInterpolator(new LinearInterpolator());
                        a.setRepeatCount(20);
                        a.setRepeatMode(Animation.REVERSE);
                        iv.startAnimation(a);
                        
                    } else {
                        iv.clearAnimation();
                        iv.setAlpha(alpha);
                    }
                    
                }
                
                if (className.endsWith("LinearLayout")) {
                    
                    LinearLayout ll = (LinearLayout) v;
                    
                    if (colour.length() > 0) {
                        // A LinearLayout gets its background replaced by a solid colour and never
                        // blinks.
                        ll.setBackgroundColor(Color.parseColor(colour));
                    }
                    ll.setAlpha(alpha);
                }
                
            }
        }
    }
    
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    /**
     * Plays the default notification sound once on the given stream, or nothing when that stream's
     * volume is 0. The player is released at once when muted, or in the completion listener after
     * playback. prepare is synchronous, so this call blocks until the sound is ready.
     */
    public void playBeep(Context context, int streamType) throws IOException {
        Uri notification = RingtoneManager
            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(context, notification);
        
        AudioManager audioManager = (AudioManager) context
            .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getStreamVolume(streamType) != 0) {
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        } else {
            mediaPlayer.release();
        }
    }
    
}
