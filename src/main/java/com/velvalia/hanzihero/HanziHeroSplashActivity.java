/*
 * Shows a splash screen and then hands over to HanziHeroActivity. onCreate inflates the layout and
 * fills logo slot 1 from an image path stored in that activity's SharedPreferences, if one is
 * stored. It then plays the push-in animation and starts two Timers. After 3000 ms one posts a
 * message that starts the push-out animation. After 3990 ms the other posts a message that hides
 * the view, starts HanziHeroActivity and finishes the splash. The Timer threads only post
 * messages, and the Handler does the view work on the main thread.
 */
package com.velvalia.hanzihero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class HanziHeroSplashActivity extends Activity {
    private final static int MSG_ANIMATION_OUT = 0x0;
    private final static int MSG_ACTIVITY_CHANGE = 0x1;
    
    private View splashView;
    private Animation inAnimation;
    private Animation outAnimation;
    
    /**
     * Created in a field initializer on the main thread, so handleMessage runs on that thread,
     * where views may be touched.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ANIMATION_OUT) {
                splashView.startAnimation(outAnimation);
            } else if (msg.what == MSG_ACTIVITY_CHANGE){
                // remove splash view
                splashView.setVisibility(View.GONE);
                
                // start HanziHero main activity
                Intent intent = new Intent(HanziHeroSplashActivity.this, HanziHeroActivity.class);
                // finish() takes the splash off the back stack, so Back from the main activity
                // does not return here.
                startActivity(intent);
                finish();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_in);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.push_out);
        
        splashView = LayoutInflater.from(this).inflate(R.layout.splash, null);
        setContentView(splashView);
        ImageView ivLogoSlot = (ImageView) splashView.findViewById(R.id.id_iv_logo_slot_1);
        
        SharedPreferences sPreferences = getSharedPreferences(HanziHeroActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // The key is KEY_LOGO_PATH with "1" added for the first logo slot; LOGO_PATH_NULL is
        // returned when nothing is stored.
        String logoPath = sPreferences.getString(HanziHeroActivity.KEY_LOGO_PATH + 1, HanziHeroActivity.LOGO_PATH_NULL);
        
        if (!logoPath.equals(HanziHeroActivity.LOGO_PATH_NULL)) {
            ivLogoSlot.setImageBitmap(getScaledBitmap(logoPath));
        }
        
        splashView.startAnimation(inAnimation);
        
        // TimerTask runs on a background thread, so it only sends a message and leaves the view
        // work to the Handler.
        Timer timerOutTrigger = new Timer();
        timerOutTrigger.schedule(new TimerTask() {
            
            @Override
            public void run() {
                animationHandler.sendEmptyMessage(MSG_ANIMATION_OUT);
            }
        }, 3000);
        
        // Starts 990 ms after the out-animation begins, which gives it that long to play before
        // the switch.
        Timer timerFinishSplash = new Timer();
        timerFinishSplash.schedule(new TimerTask() {
            
            @Override
            public void run() {
                animationHandler.sendEmptyMessage(MSG_ACTIVITY_CHANGE);
            }
        }, 3990);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, Back included, so the splash cannot be skipped.
        return true;
    }
    
    private Bitmap getScaledBitmap(String logoPath) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        // Decoding assumes a 160 dpi source and scales it to the screen; density 2.0 gives a
        // target of 320, so a 100 px wide file decodes 200 px wide. decodeFile returns null if the
        // file cannot be decoded.
        options.inTargetDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * dm.density);
        
        return BitmapFactory.decodeFile(logoPath, options);
    }
}
