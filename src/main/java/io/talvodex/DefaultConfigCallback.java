package io.talvodex;

/**
 * this callback forwards the values to the inner variables
 * in case the fetch was successful.
 */
class DefaultConfigCallback implements ConfigCallback {
    final TalvodexSdk owner;

    DefaultConfigCallback(TalvodexSdk owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigResponse(ConfigResponse response, ConfigError error) {
        // Only an accepted response replaces remoteConfig; on any other outcome the defaults stay
        // in use.
        if (error == null && response != null && response.isValid()) {
            owner.remoteConfig = response;

            // The version check reads remoteConfig, so the assignment above must come first.
            owner.checkSdkVersion();

            if(owner.readyListener != null) {
                // A listener registered after this point is never called for this fetch.
                owner.readyListener.onConfigReady();
            }
        }

        // The fetcher is dropped after every response, success or failure.
        owner.fetcher = null;
    }
}
