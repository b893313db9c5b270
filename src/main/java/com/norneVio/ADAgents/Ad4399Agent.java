/*
 * Adapts the mob4399 ad-union SDK to the BaseADAgent contract for splash, interstitial, banner and
 * rewarded-video ads. loadAdSource stores the app id and starts SDK init, whose callbacks set
 * statu. Video loads that arrive before init finishes are queued and replayed on success. Splash,
 * interstitial and banner loads report success at once; the real SDK request happens when the ad
 * is opened. Videos are created per ADParam id and kept in mVideoAdMap. While one video is showing
 * (openPrarm), a new load is parked in loadParam and replayed when that video closes or fails.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.mob4399.adunion.AdUnionBanner;
import com.mob4399.adunion.AdUnionInterstitial;
import com.mob4399.adunion.AdUnionVideo;
import com.mob4399.adunion.listener.OnAuBannerAdListener;
import com.mob4399.adunion.listener.OnAuInitListener;
import com.mob4399.adunion.listener.OnAuInterstitialAdListener;
import com.mob4399.adunion.listener.OnAuVideoAdListener;

import java.util.ArrayList;
import java.util.HashMap;

public class Ad4399Agent extends BaseADAgent {

    public static final String AGENTNAME = "Ad4399";
    public static final String TAG = "Ad4399Agent";
    public static final int REQUEST_PERMISSION_CODE = 1;
    /**
     * Set by loadAdSource. It is used by every SDK init call and passed to the splash activity.
     */
    private String mAppid = "";
    /**
     * Init state of the SDK: 0 while init is pending, 1 after it succeeds and -1 after it fails.
     * The open and load methods branch on it.
     */
    private int statu = 0;

    private RelativeLayout mBannerAdContainer = null;
    /**
     * Video ad instances keyed by ADParam id. An entry is added by loadVideo and removed when that
     * video closes; openVideo looks it up here.
     */
    private HashMap<Integer, AdUnionVideo> mVideoAdMap = new HashMap<Integer, AdUnionVideo>();

    /**
     * openPrarm holds the video being shown. loadParam holds the most recent load requested during
     * that show, waiting to be replayed.
     */
    private ADParam loadParam = null;
    private ADParam openPrarm = null;
    /**
     * Video load requests received before init succeeded. Each ADParam is stored at most once.
     */
    private ArrayList<ADParam> paramLoad = new ArrayList<>();

    @Override
    public String getAgentName() {
        return AGENTNAME;
    }

    @Override
    public boolean init(Activity activity) {
        // Reports init finished immediately. The SDK itself is initialized later, in loadAdSource,
        // once the app id is known.
        super.init(activity);
        onInitFinish();
        return true;
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {

        Log.d(TAG, "loadAdSource");
        mAppid = adSourceParam.getAppId();
        initAdSdk();

    }

    public void initAdSdk() {
        // Both callbacks set statu. On success the queued video loads are replayed once and the
        // queue is cleared.
        AD4399API.getInstance().init(mActivity, mAppid, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                statu = 1;
                if (paramLoad.size() > 0) {
                    for (int i = 0; i < paramLoad.size(); i++) {
                        loadVideo(paramLoad.get(i));
                    }
                    paramLoad.clear();
                }

            }

            @Override
            public void onFailed(String s) {
                statu = -1;
            }
        });
    }

    private void requestPermissionIfNeed() {
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        // Builds a comma-joined list of only the permissions not yet granted. Splitting it yields
        // the array to request; for example, with only location missing it requests two
        // permissions.
        StringBuilder builder = new StringBuilder();
        for (String permission : permissions) {
            if (!hasPermissions(permission)) {
                builder.append(permission + ",");
            }
        }
        if (builder.length() > 0) {
            ActivityCompat.requestPermissions(mActivity, builder.toString().split(","), REQUEST_PERMISSION_CODE);
        }
    }

    private boolean hasPermissions(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install, so the method returns true.
            if (ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), permission) != PackageManager.PERMISSION_DENIED) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void loadSplash(final ADParam adParam) {

        Log.i(TAG, "loadSplash, adParam.getId" + adParam.getId());
        // No SDK request is made here; loading and display both happen in the splash activity
        // started by openSplash.
        adParam.setStatusLoadSuccess();
    }

    @Override
    public void openSplash(ADParam adParam) {
        Log.d(TAG, "openSplash  adParam.getId:" + adParam.getId());
        // The activity receives the placement code, app id and the ADParam, so it can report
        // results on that parameter.
        Intent it = new Intent(mActivity, Ad4399SplashActivity.class);
        it.putExtra("code", adParam.getCode());
        it.putExtra("appid", mAppid);
        it.putExtra("adparam", adParam);
        mActivity.startActivity(it);
    }

    @Override
    public void loadIntersitial(final ADParam adParam) {

        Log.d(TAG, "loadIntersitial  adParam.getId:" + adParam.getId());
        // Marks the interstitial loaded without contacting the SDK; a new interstitial is
        // requested and shown on each open.
        adParam.setStatusLoadSuccess();

    }

    @Override
    public void openIntersitial(final ADParam adParam) {

        // After a failed init this call retries init, shows nothing and reports the open as failed.
        if (statu == -1) {
            initAdSdk();
            adParam.openFail();
        } else {
            Log.d(TAG, "openIntersitial");
            new AdUnionInterstitial(mActivity, adParam.getCode(), new OnAuInterstitialAdListener() {
                @Override
                public void onInterstitialLoaded() {
                    Log.e(TAG, "Intertitial loaded and show");
                    adParam.openSuccess();
                    // Load and show are counted together because the interstitial is shown as soon
                    // as it loads.
                    ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_LOAD, 1);
                    ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_SHOW, 1);
                }

                @Override
                public void onInterstitialLoadFailed(String s) {
                    Log.e(TAG, "onInterstitialLoadFailed " + s);
                    ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_LOAD, 0);
                    adParam.openFail();
                }

                @Override
                public void onInterstitialClicked() {
                    Log.e(TAG, "Intertitial clicked");
                    ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_CLICK, 1);
                    adParam.onClicked();
                }

                @Override
                public void onInterstitialClosed() {
                    Log.e(TAG, "Intertitial closed");
                    adParam.setStatusClosed();
                }
            }).show();
        }
    }

    @Override
    public void closeIntersitial(final ADParam adParam) {

        Log.d(TAG, "closeIntersitial");

    }

    @Override
    public void loadBanner(final ADParam adParam) {

        Log.d(TAG, "loadBanner  adParam.getId:" + adParam.getId());
        // The banner container is created once and then reused; it sits at the bottom, centered,
        // and is added above the activity's content.
        if (mBannerAdContainer == null) {
            mBannerAdContainer = new RelativeLayout(mActivity);
            RelativeLayout.LayoutParams reparams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);// width,height
            reparams.addRule(RelativeLayout.CENTER_HORIZONTAL);// 居中
            // 底部对齐
            reparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mBannerAdContainer.setGravity(Gravity.BOTTOM);
            mBannerAdContainer.setLayoutParams(reparams);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mActivity.addContentView(mBannerAdContainer, layoutParams);
        }

        // Reports success without an SDK request; the banner itself is fetched in openBanner.
        adParam.setStatusLoadSuccess();
    }

    @Override
    public void openBanner(final ADParam adParam) {

        if (statu == -1) {
            initAdSdk();
            adParam.openFail();
        } else {

            Log.d(TAG, "openBanner");
            // Each open requests a new banner, which is placed in the container created by
            // loadBanner.
            new AdUnionBanner().loadBanner(mActivity, adParam.getCode(), new OnAuBannerAdListener() {
                @Override
                public void onBannerLoaded(View view) {

                    // Puts the view's scale and rotation pivot on its top edge.
                    view.setPivotY(0);

                    ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_LOAD, 1);
                    ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_SHOW, 1);
                    Log.i(TAG, "banner  " + "onBannerLoaded");
                    // A view that already has a parent cannot be added to another ViewGroup, so it
                    // is detached first.
                    if (view.getParent() != null)
                        ((ViewGroup) view.getParent()).removeView(view);
                    mBannerAdContainer.addView(view);
                    adParam.openSuccess();
                }

                @Override
                public void onBannerFailed(String s) {
                    Log.i(TAG, "banner  " + "onBannerFailed" + s);
                    ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_LOAD, 0);
                    adParam.openFail();
                }

                @Override
                public void onBannerClicked() {
                    Log.i(TAG, "banner  " + " onBannerClicked");
                    ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_CLICK, 1);
                    adParam.onClicked();
                }

                @Override
                public void onBannerClosed() {
                    Log.i(TAG, "广banner  " + "onBannerClosed");
                    adParam.setStatusClosed();
                }
            });
        }
    }

    @Override
    public void closeBanner(final ADParam adParam) {
        // Removes the shown banner but keeps the container for later opens; if the banner was
        // never loaded, nothing happens and no status is set.
        if (mBannerAdContainer != null) {
            mBannerAdContainer.removeAllViews();
            adParam.setStatusClosed();
        }
    }

    @Override
    public void loadVideo(final ADParam adParam) {
        // While init is pending the request is only queued, once. After a failure it is queued and
        // init is retried.
        if (statu == 0) {
            if (!paramLoad.contains(adParam)) paramLoad.add(adParam);
        } else if (statu == -1) {
            if (!paramLoad.contains(adParam)) paramLoad.add(adParam);
            initAdSdk();
        } else {
            Log.d(TAG, "loadVideo" + adParam.getId());
            // Only one video at a time is loaded while another is showing. With no video showing,
            // any parked request is dropped and this one is created now.
            if (openPrarm == null) {
                loadParam = null;
                AdUnionVideo userAdVideo = new AdUnionVideo(mActivity, adParam.getCode(),
                        new OnAuVideoAdListener() {
                            @Override
                            public void onVideoAdLoaded() {
                                Log.i(TAG, "onVideoAdLoaded" + adParam.getId());
                                adParam.setStatusLoadSuccess();
                                ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_LOAD, 1);
                            }

                            @Override
                            public void onVideoAdShow() {

                                adParam.setStatusOpened();
                                ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_SHOW, 1);
                                Log.i(TAG, "onVideoAdShow" + adParam.getId());
                            }

                            @Override
                            public void onVideoAdFailed(String s) {

                                Log.i(TAG, "onVideoAdFailed  " + s);
                                adParam.setStatusLoadFail();
                                // If the failure happened during a show, the gate is released and
                                // the parked load, if any, is replayed.
                                if (openPrarm != null) {
                                    openPrarm = null;
                                    if (loadParam != null) {
                                        loadVideo(loadParam);
                                    }
                                }
                                ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_LOAD, 0);
                            }

                            @Override
                            public void onVideoAdClicked() {
                                Log.i(TAG, "onVideoAdClicked");
                                ADManager.getInstance().onADTJ(adParam, ADManager.ACTION_CLICK, 1);

                            }

                            @Override
                            public void onVideoAdClosed() {
                                Log.i(TAG, "onVideoAdClosed" + adParam.getId());
                                // Removing the entry means the same id must be loaded again before
                                // it can be opened.
                                mVideoAdMap.remove(adParam.getId());
                                // Example: A is open, loadVideo(B) parks B, and when A closes here
                                // openPrarm is cleared and B is loaded.
                                if (openPrarm != null) {
                                    openPrarm = null;
                                    if (loadParam != null) {
                                        loadVideo(loadParam);
                                    }
                                }

                                // A video counts as opened successfully only when it closes, and
                                // the closed status is set right after.
                                adParam.openSuccess();
                                adParam.setStatusClosed();

                            }

                            @Override
                            public void onVideoAdComplete() {
                                Log.i(TAG, "onVideoAdComplete" + adParam.getId());
                            }
                        });
                // A later load with the same id replaces the earlier instance in the map.
                mVideoAdMap.put(adParam.getId(), userAdVideo);
            } else {
                // Only the latest request is kept; an earlier parked load is overwritten and never
                // replayed.
                loadParam = adParam;
            }
        }
    }

    @Override
    public void openVideo(final ADParam adParam) {
        AdUnionVideo userAdVideo = mVideoAdMap.get(adParam.getId());
        if (userAdVideo != null) {
            Log.i(TAG, "openVideo" + adParam.getId());
            // Set before show so later loads are deferred until this video closes or fails.
            openPrarm = adParam;
            userAdVideo.show();
        } else {
            // Nothing is shown and the open fails when this id was never loaded or was already
            // closed.
            Log.d(TAG, "openVideo:" + "Please load the Ad first");
            adParam.openFail();
        }
    }

    @Override
    public void closeVideo(final ADParam adParam) {
    }

    @Override
    public void loadOfferWall(final ADParam adParam) {

    }

    @Override
    public void openOfferWall(final ADParam adParam) {

    }

}
