package io.talvodex;

/**
 * This is an implementation of the StatusCallback interface for Talvodex status requests.
 */
class StatusResponseHandler implements StatusCallback {

    final Talvodex talvodex;

    StatusResponseHandler(Talvodex instance) {
        talvodex = instance;
    }

    @Override
    public void onStatusResponse(boolean shouldUpdate, ConfigError error) {
        // An error or a false flag does nothing here. The next tick was already scheduled by
        // PollingTask.
        if (error == null && shouldUpdate) {
            Logger.debug("TICK - shouldUpdate true");
            talvodex.pullConfig();
        } else {
            Logger.debug("TICK - shouldUpdate false");
        }
    }
}
