/*
 * Stand-in for the vendor's UDRM agent library (com.quarolix.udrm.util), which no registry
 * serves: the agent's notification listener (UDRMPlaylistProxy.setOnUdrmAgentNotifyListener,
 * UDRMPlayService). The stand-in agent has nothing to notify, so it never calls it.
 */
package com.quarolix.udrm.util;

public interface UdrmPlayerListener {

    interface OnUdrmNotifyListener {
        void onUdrmNotify(int event, String message);
    }
}
