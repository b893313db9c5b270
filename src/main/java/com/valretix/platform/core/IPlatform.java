package com.valretix.platform.core;

/**
 * A platform instance identified by a unique id.
 */
public interface IPlatform {
    String getId();
}
