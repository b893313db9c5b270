// Plain stand-in for the Aliyun NGA ad SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package cn.sirius.nga;

import android.app.Activity;

import cn.sirius.nga.properties.NGAVideoProperties;

import java.util.Map;

public interface NGASDK {
    /** Answers through the callback; needs a non-empty "appId" in info. */
    void init(Activity activity, Map<String, Object> info, InitCallback callback);

    /** Loads a video for the properties; outcomes go to the properties' listener. */
    void loadAd(NGAVideoProperties properties);

    interface InitCallback {
        void success();

        void fail(Throwable t);
    }
}
