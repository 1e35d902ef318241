package io.talvodex;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Used for all callbacks. When using Talvodex with a callback listener, this interface must be implemented.
 */
public interface TalvodexListener {
    /**
     * On Response listener. It returns the response received from the server.
     */
    public void onResponse(Error error, HashMap<String,Object> response, ArrayList<String> features);
}
