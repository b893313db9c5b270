// Plain stand-in for the Umeng push SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps the device's tags in a set; each operation answers its callback at once. */
public class TagManager {
    private final Set<String> mTags = new LinkedHashSet<String>();

    public void add(TCallBack callBack, String... tags) {
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null) {
                    mTags.add(tag);
                }
            }
        }
        answer(callBack, tags != null);
    }

    public void delete(TCallBack callBack, String... tags) {
        if (tags != null) {
            for (String tag : tags) {
                mTags.remove(tag);
            }
        }
        answer(callBack, tags != null);
    }

    public void reset(TCallBack callBack) {
        mTags.clear();
        answer(callBack, true);
    }

    private void answer(TCallBack callBack, boolean isSuccess) {
        if (callBack != null) {
            callBack.onMessage(isSuccess, new ITagManager.Result());
        }
    }

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }
}
