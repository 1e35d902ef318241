package io.talvodex;

/**
 * This is an implementation of the ConfigCallback interface for Talvodex config file requests.
 */
class ConfigResponseHandler implements ConfigCallback {

    final Talvodex talvodex;

    ConfigResponseHandler(Talvodex instance) {
        talvodex = instance;
    }

    /**
     * Runs once per fetch. The latest response is stored before the active one is chosen, and the
     * timer is always restarted at the end.
     */
    @Override
    public void onConfigResponse(ConfigResponse response, ConfigError error) {

        // The active config is only replaced when shouldUpdateActiveConfig() allows it.
        // A successful response is always saved as the latest one.
        if (response != null && error == null) {

            talvodex.mLatestTalvodexConfigResponse = response;

            if (talvodex.shouldUpdateActiveConfig()) {
                talvodex.mState = LoadState.ConfigLoadedFromServer;
                talvodex.mActiveTalvodexConfigResponse = response;
            }

            // Saved even when not made active, so the next start loads it as the active config.
            talvodex.saveCFGResponse(talvodex.mLatestTalvodexConfigResponse);

            // Save the user data along with the response
            talvodex.mTalvodexDataController.saveTalvodexData(talvodex.mDevKey, talvodex.mAppId);
        }
        else {
            // We failed to load - indicate that in mState, but don't remove any lastTalvodex.
            if (talvodex.shouldUpdateActiveConfig()) {
                talvodex.mState = LoadState.ConfigFailedLoadingFromServer;
            }
        }

        // Let the calling method or a global callback know what we have loaded
        if (talvodex.shouldUpdateActiveConfig()) {
            // Checked again after mState changed above. On success it is true only with dynamic
            // refresh or a waiting temp listener. On failure it is also true when there is no
            // active config.
            talvodex.invokeListeners(error);
        }

        // Create a new timer
        talvodex.setupPollingTimer();
    }

}
