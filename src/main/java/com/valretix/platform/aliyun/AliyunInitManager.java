/*
 * Runs one shared initialisation of the NGA SDK and tells every caller that asked for it how it
 * ended. Callers enter through execute on the singleton, and their callbacks join a queue under
 * the instance lock. Only a caller that finds the state INIT or FAILED starts a new init, on the
 * single background thread. The SDK reports back through SdkInitListener, which records the
 * outcome, takes over the queue and notifies it outside the lock. Because FAILED is not final, the
 * next execute after a failure tries again.
 */
package com.valretix.platform.aliyun;

import android.app.Activity;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;

import com.valretix.common.utils.AdLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AliyunInitManager {
    private static final String TAG = "ValretixAds_" + AliyunInitManager.class.getSimpleName();
    
    /**
     * These are the values of mStatus. execute moves it from INIT or FAILED to LOADING, and
     * SdkInitListener then moves it to SUCCESSFUL or FAILED; it is read and written only under the
     * instance lock.
     */
    private static final int INIT = 0;
    private static final int LOADING = 1;
    private static final int SUCCESSFUL = 2;
    private static final int FAILED = 3;
    
    private int mStatus = INIT;
    private List<InitCallback> mInitCallbacks = new ArrayList<>();
    /**
     * With one worker thread, init runs off the caller's thread and submitted init tasks run one
     * after another.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    
    public static AliyunInitManager getInstance() {
        return SingletonHolder.instance;
    }
    
    private static class SingletonHolder {
        private static AliyunInitManager instance = new AliyunInitManager();
    }
    
    /**
     * One listener instance is passed to every init call, so both outcomes go through the same
     * lock-and-drain steps.
     */
    private SdkInitListener mInitCallback = new SdkInitListener();
    
    private class SdkInitListener implements NGASDK.InitCallback {
        @Override
        public void fail(Throwable t) {
            // The queue is taken over under the lock and notified after the lock is released.
            List<InitCallback> callbacks;
            synchronized (AliyunInitManager.this) {
                mStatus = FAILED;
                callbacks = takeCallbacks();
            }
            notifyFailed(callbacks, t.getMessage());
        }
        
        @Override
        public void success() {
            List<InitCallback> callbacks;
            synchronized (AliyunInitManager.this) {
                mStatus = SUCCESSFUL;
                callbacks = takeCallbacks();
            }
            notifySuccess(callbacks);
        }
    }
    
    /** Hands the queued callers over and starts a new queue; called under the lock. */
    private List<InitCallback> takeCallbacks() {
        List<InitCallback> callbacks = mInitCallbacks;
        mInitCallbacks = new ArrayList<>();
        return callbacks;
    }
    
    private void notifyFailed(List<InitCallback> list, String msg) {
        if (list != null) {
            for (InitCallback callback : list) {
                if (callback != null) {
                    callback.onFailed(msg);
                }
            }
            // Each queued callback fires once: the queue was taken over before notifying.
            list.clear();
        }
    }
    
    private void notifySuccess(List<InitCallback> list) {
        if (list != null) {
            for (InitCallback callback : list) {
                if (callback != null) {
                    callback.onSuccessful();
                }
            }
            list.clear();
        }
    }
    
    public void execute(final String appKey, final Activity activity, InitCallback callback) {
        AdLogger.d(TAG, "Execute aliyun init : " + appKey);
        if (activity == null || appKey == null) {
            AdLogger.w(TAG, "Illegal params, activity or appKey is empty");
            if (callback != null) {
                callback.onFailed("Illegal params");
            }
            return;
        }
        // This is filled only when init has already succeeded, so the caller's callback fires
        // right after the lock is left; otherwise it stays null, which notifySuccess ignores.
        List<InitCallback> successful = null;
        synchronized (this) {
            // The callback is queued under the lock, before the status check, so a caller arriving
            // while LOADING is notified when the pending init finishes. A null callback is queued
            // too and skipped at notify time.
            mInitCallbacks.add(callback);
            // When already initialised, no new init starts; the queue, which at this point holds
            // just this caller's callback, is drained and notified below.
            if (mStatus == SUCCESSFUL) {
                successful = takeCallbacks();
            } else if (mStatus == INIT || mStatus == FAILED) {
                mStatus = LOADING;
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        NGASDK ngasdk = NGASDKFactory.getNGASDK();
                        Map<String, Object> info = new HashMap<>();
                        info.put("appId", appKey);
                        //接入方开发者注册的阿里云appId
                        ngasdk.init(activity, info, mInitCallback);
                    }
                });
            } else if (mStatus == LOADING) {
                AdLogger.d(TAG, "Doing Initial, plz waiting");
                // Returning here skips the notify step, and the queued callback waits for
                // SdkInitListener to report.
                return;
            }
        }
        notifySuccess(successful);
    }
    
    public interface InitCallback {
        void onSuccessful();
        
        void onFailed(String errorMsg);
    }
}
