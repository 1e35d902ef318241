/*
 * Called once a fetched remote config is accepted as valid and stored.
 */
package io.talvodex;

public interface ReadyListener {
    void onConfigReady();
}
