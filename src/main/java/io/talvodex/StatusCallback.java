/*
 * Receives a status poll result: whether an update is due, and any error.
 */
package io.talvodex;

public interface StatusCallback {
    void onStatusResponse(boolean shouldUpdate, ConfigError error);
}
