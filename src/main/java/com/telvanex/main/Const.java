package com.telvanex.main;

/**
 * Build-time settings of the main app, read from BuildConfig.
 */
public class Const {

    /**
     * Address of the app server, used as KEY_SERVER.
     */
    public static String getBaseUrl() {
        return BuildConfig.BASE_URL;
    }

    /**
     * Authority of AccountProvider.
     */
    public static String getProviderAuthorities1() {
        return BuildConfig.PROVIDER_AUTHORITIES1;
    }
}
