package TelnoLin;

/**
 * The Azure clouds an AzureEnvironment names (GLOBAL, the default, CHINA, USGOVT, USGOVTDOD,
 * GERMANY): the Azure AD login host of each and the suffix of its storage hosts.
 */
final class AzureCloud {

    /**
     * Each cloud: its AzureEnvironment, its login host and its storage suffix; the last is GLOBAL.
     */
    private static final String[][] CLOUDS = { { "CHINA", "https://login.chinacloudapi.cn", "core.chinacloudapi.cn" },
            { "USGOVT", "https://login.microsoftonline.us", "core.usgovcloudapi.net" },
            { "USGOVTDOD", "https://login.microsoftonline.us", "core.usgovcloudapi.net" },
            { "GERMANY", "https://login.microsoftonline.de", "core.cloudapi.de" },
            { "GLOBAL", "https://login.microsoftonline.com", "core.windows.net" } };

    private AzureCloud() {
    }

    private static String[] cloud(String environment) {
        for (String[] cloud : CLOUDS)
            if (cloud[0].equalsIgnoreCase(environment))
                return cloud;
        return CLOUDS[CLOUDS.length - 1];
    }

    private static String loginHost(String environment) {
        return cloud(environment)[1];
    }

    /**
     * The suffix of the storage hosts: [account].dfs.[suffix].
     */
    static String storageSuffix(String environment) {
        return cloud(environment)[2];
    }

    /**
     * The authorization endpoint of a tenant, of the v1.0 (version 1) or v2.0 (2) endpoints.
     */
    static String authorizeEndpoint(String environment, String tenant, int version) {
        return loginHost(environment) + "/" + tenant + (version == 2 ? "/oauth2/v2.0/authorize" : "/oauth2/authorize");
    }

    static String tokenEndpoint(String environment, String tenant, int version) {
        return loginHost(environment) + "/" + tenant + (version == 2 ? "/oauth2/v2.0/token" : "/oauth2/token");
    }

    static String adminConsentEndpoint(String environment, String tenant, int version) {
        return loginHost(environment) + "/" + tenant + (version == 2 ? "/v2.0/adminconsent" : "/adminconsent");
    }
}
