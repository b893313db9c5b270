package com.valretix.adutil.parser;

/**
 * Today's impression count of one block (or block and platform key).
 */
public class ShowLimit {
    private String blockId;
    private int impression;

    public ShowLimit(String blockId, int impression) {
        this.blockId = blockId;
        this.impression = impression;
    }

    public int getImpression() {
        return impression;
    }

    public void setImpression(int impression) {
        this.impression = impression;
    }

    @Override
    public String toString() {
        return "ShowLimit{blockId=" + blockId + ", impression=" + impression + "}";
    }
}
