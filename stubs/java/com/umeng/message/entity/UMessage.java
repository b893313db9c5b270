// Plain stand-in for the Umeng push SDK (an outside SDK; no registry serves it). Written from this project's call sites only.
package com.umeng.message.entity;

/** A pushed message: the fields the host's handlers read. */
public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public int builder_id;
    public String custom;
}
