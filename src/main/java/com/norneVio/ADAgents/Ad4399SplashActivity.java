/*
 * Shows a splash ad in a full-screen activity. onCreate reads the app id, ad code and ADParam from
 * the launching Intent and initializes the ad SDK through AD4399API. Only a successful init loads
 * the splash, with this activity as the listener. Each callback reports a load, show or click
 * event to ADManager, and dismissal or failure hands off to SplashManager to enter the main
 * activity. A click sets jumpActivity, which moves that hand-off from onSplashDismissed to the
 * next onResume.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.SplashManager;
import com.mob4399.adunion.AdUnionSplash;
import com.mob4399.adunion.lib.R;
import com.mob4399.adunion.listener.OnAuInitListener;
import com.mob4399.adunion.listener.OnAuSplashAdListener;

public class Ad4399SplashActivity extends Activity implements OnAuSplashAdListener {
    private String TAG = "Ad4399Agent";
    private ViewGroup splash_container;
    private boolean jumpActivity;
    private ADParam mADParam = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m4399_activity_splash);
        // Reset on each creation so a fresh splash starts on the normal dismiss path rather than
        // the post-click path.
        jumpActivity = false;
        splash_container = (ViewGroup) findViewById(R.id.splash_container);
        Intent t = this.getIntent();
        final String splashId = t.getStringExtra("code");
        mADParam = (ADParam)getIntent().getSerializableExtra("adparam");
        String appId = t.getStringExtra("appid");
        // A missing or empty app id or ad code skips SDK init and goes straight to the main
        // activity, with no ad event reported.
        if(appId == null || appId.length() <= 0 || splashId == null || splashId.length() <= 0){
            closeAD();
            return;
        }
        // showSplash runs only from onSucceed, so the SDK is initialized before loadSplashAd; an
        // init failure exits without reporting any load event.
        AD4399API.getInstance().init(getApplicationContext(), appId, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                showSplash(splashId);
            }
            @Override
            public void onFailed(String msg) {
                //初始化失败
                closeAD();
            }
        });
    }
    private void showSplash(String splashId) {
        new AdUnionSplash().loadSplashAd(this, splash_container, splashId, this);
    }
    private void closeAD()
    {
        // Every exit path funnels through here, so the hand-off to the main activity is controlled
        // in one place.
        SplashManager.getInstance().onEnterMainActivity(this);
    }
    @Override
    public void onSplashExposure() {
        Log.i(TAG, "Splash ad exposure");
        ADManager.getInstance().onADTJ(mADParam, ADManager.ACTION_LOAD, 1);
    }
    @Override
    public void onSplashDismissed() {
        Log.i(TAG, "Splash ad dismissed");
        // After a click, the show was already reported in onSplashClicked and the exit waits for
        // onResume, so skipping here avoids reporting and exiting twice.
        if(jumpActivity == false){
            ADManager.getInstance().onADTJ(mADParam, ADManager.ACTION_SHOW, 1);
            closeAD();
        }
    }
    @Override
    public void onSplashClicked() {
        Log.i(TAG, "Splash ad clicked");
        ADManager.getInstance().onADTJ(mADParam, ADManager.ACTION_CLICK, 0);
        ADManager.getInstance().onADTJ(mADParam, ADManager.ACTION_SHOW, 1);
        jumpActivity = true;
    }
    @Override
    public void onSplashLoadFailed(String msg) {
        Log.i(TAG, "Splash ad load failed");
        ADManager.getInstance().onADTJ(mADParam, ADManager.ACTION_LOAD, 0);
        closeAD();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // True only after a click, so returning from the click target leads into the main activity
        // instead of back to the splash.
        if(jumpActivity){
            closeAD();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back and home key events so those keys cannot leave the splash;
        // other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
