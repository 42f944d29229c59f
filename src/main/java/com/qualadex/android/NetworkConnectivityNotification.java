package com.qualadex.android;

/**
 * Implemented by a screen that wants to know when the network comes and goes (see
 * {@code BaseFragment.registerForNetworkCallbacks}). Called on the main thread.
 */
public interface NetworkConnectivityNotification {

    /**
     * @param isConnected true when a network became available, false when it was lost.
     */
    void networkStatusChanged(boolean isConnected);
}
