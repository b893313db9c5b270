package com.valretix.listener;

/**
 * Told when the config request of an ad block has ended, whether it was applied from the
 * server, from the local cache, or not at all.
 */
public interface AdConfigRequestListener {

    void onFinished(String blockId);
}
