// Stand-in for the Tencent Soter SDK, which no registry serves: only the members this app calls.
package com.tencent.soter.wrapper.wrap_net;

/**
 * Asks the server whether this device model supports Soter; called off the main thread.
 */
public interface IWrapGetSupportNet {
    boolean isSupport();
}
