package io.talvodex;

/**
 * An enum that indicates the current load state of the Talvodex instance.
 */
public enum LoadState {

    /**
     * Indicates that the first config has not yet loaded, because it has not
     * yet been loaded from server or storage
     */
    ConfigNotAvailable,

    /**
     * Indicates that the first loaded config was found in local storage
     */
    ConfigLoadedFromStorage,

    /**
     * Indicates that a new config file is loading
     */
    ConfigLoadingInProgress,

    /**
     * Indicates that the most recent config file loaded was successfully loaded from server
     */
    ConfigLoadedFromServer,

    /**
     * Indicates that the config failed to load from server
     */
    ConfigFailedLoadingFromServer
}
