// Plain stand-in for the Aliyun NGA ad SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package cn.sirius.nga;

import android.app.Activity;
import android.text.TextUtils;

import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;

import java.util.Map;

public class NGASDKFactory {
    private static final NGASDK SDK = new NGASDK() {
        @Override
        public void init(Activity activity, Map<String, Object> info, InitCallback callback) {
            Object appId = info == null ? null : info.get("appId");
            if (activity == null || appId == null || TextUtils.isEmpty(appId.toString())) {
                callback.fail(new IllegalArgumentException("appId is empty"));
            } else {
                callback.success();
            }
        }

        @Override
        public void loadAd(final NGAVideoProperties properties) {
            final NGAVideoListener listener = properties.getListener();
            if (listener == null) {
                return;
            }
            listener.onRequestAd();
            if (properties.getActivity() == null || TextUtils.isEmpty(properties.getAppId())
                    || TextUtils.isEmpty(properties.getPosId())) {
                listener.onErrorAd(1, "invalid appId or posId");
                return;
            }
            listener.onReadyAd(new NGAVideoController(properties));
        }
    };

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
