/*
 * Builds the server endpoints by joining a base URL, the API version path and a request path. The
 * status URL appends the udid directly after the deviceId parameter, so getStatusUrl("u1") gives
 * the base plus "/v1/user/status?deviceId=u1".
 */
package io.talvodex;

class TalvodexUrls {

    private static String productionUrl = "https://api.remoteconfig.example";
    private static String localUrl = "http://10.0.3.2:8001";
    private static String apiVersionPath = "/v1";

    private static String configPath = "/user/getConfig";
    private static String statusPath = "/user/status?deviceId=";

    public static String getConfigUrl() { return buildUrl(configPath); }

    public static String getStatusUrl(String udid) {
        return buildUrl(statusPath) + udid;
    }

    private static String buildUrl(String path) {
        return getBaseUrl() + apiVersionPath + path;
    }

    /**
     * The system property talvodex.baseUrl, when set, points the SDK at another server.
     */
    public static String getBaseUrl() {
        // The property is read on every call, so setting it takes effect for the next request
        // built.
        return System.getProperty("talvodex.baseUrl", productionUrl);
    }

}
