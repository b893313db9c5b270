// Plain stand-in for the Umeng push SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.umeng.message.common.inter;

public interface ITagManager {
    /** Outcome of a tag operation; handed to TagManager.TCallBack. */
    class Result {
    }
}
