/*
 * Builds service request URLs from the host, an API version path and an endpoint path. The config
 * URL uses version two only when PrivateConfiguration's shared instance reports the
 * "GET-CONFIG-V2" feature flag as on, and version one otherwise. The status polling URL always
 * uses version one and appends the device id.
 */
package io.talvodex;

class Constants {
    private static String PROD_HOST = "https://api.service.example";
    private static String DEV_HOST = "http://10.0.3.2:8001";

    private static String CURRENT_VERSION = "/v1";

    private static String CONFIG_PATH = "/user/getConfig";
    private static String STATUS_POLL_PATH = "/user/status?deviceId=";

    private static String VERSION_ONE = "/v1";
    private static String VERSION_TWO = "/v2";

    private enum ApiVersion {
        ApiVersionOne,
        ApiVersionTwo
    }

    public static final String SDK_VERSION = "0.5.1";
    public static final int POLLING_INTERVAL = 25000; // 25 * 1000

    public static String getConfigUrl() {
        boolean v2 = PrivateConfiguration.sharedInstance().getFeatureFlag("GET-CONFIG-V2", false);
        ApiVersion version = v2 ? ApiVersion.ApiVersionTwo : ApiVersion.ApiVersionOne;
        return baseUrl(version, CONFIG_PATH);
    }

    /**
     * For example, udid "abc" gives PROD_HOST + "/v1/user/status?deviceId=abc", since the id is
     * joined by plain concatenation.
     */
    public static String getStatusPollingUrl(String udid) {
        ApiVersion version = ApiVersion.ApiVersionOne;
        return baseUrl(version, STATUS_POLL_PATH) + udid;
    }

    private static String baseUrl(ApiVersion version, String path) {
        return baseUrl() + apiVersionToString(version) + path;
    }

    private static String baseUrlWithPath(String path) {
        return baseUrl() + CURRENT_VERSION + path;
    }

    public static String baseUrl() {
        return PROD_HOST;
    }


    /**
     * Any version other than ApiVersionTwo maps to "/v1" through the default branch.
     */
    private static String apiVersionToString(ApiVersion version) {
        switch (version) {
            case ApiVersionTwo:
                return VERSION_TWO;
            default:
                return VERSION_ONE;
        }
    }
}
