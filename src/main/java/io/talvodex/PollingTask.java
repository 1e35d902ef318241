package io.talvodex;

import java.util.TimerTask;

/**
 * Runs on the Timer's own thread, not the main thread. Each run reschedules the next tick.
 */
class PollingTask extends TimerTask {

    final Talvodex talvodex;

    PollingTask(Talvodex instance) {
        talvodex = instance;
    }

    @Override
    public void run() {

        // If the device details or the user data have changed, load a new config
        // instead of simply making a status request.
        if (talvodex.mTalvodexDataController.detailsChanged()) {
            // A full fetch replaces the status check. pullConfig also restarts the timer when its
            // response arrives.
            Logger.debug("TICK - pullConfig required");
            talvodex.pullConfig();
        }
        else {
            talvodex.pollStatus();
        }

        // Call setupPollingTimer() again to reset the timer in any case
        talvodex.setupPollingTimer();
    }
}
