/*
 * Shared constants for the ad SDK, plus the preference keys and limits that gate interstitials:
 * six plays, or five minutes given in milliseconds.
 */
package com.elsavo.whitecatrescue;

public interface Consts {
    String IS_APP_KEY = "";
    String RV_PLACEMENT = "YOUR_RV_PLACEMENT_ID";
    String IS_PLACEMENT = "YOUR_IS_PLACEMENT_ID";

    String TM_COMPANY = "YOUR_TM_COMPANY_ID";
    String TOP_COMPANY = "YOUR_TOP_COMPANY_ID";

    String TG_CHANNEL = "YOUR_TG_CHANNEL";

    String PREFERENCE_NAME_COUNT_TO_SHOW_AD = "COUNT_TO_SHOW_AD";
    String PREFERENCE_NAME_TIME_TO_SHOW_AD = "TIME_TO_SHOW_AD";
    int COUNT_TO_SHOW_AD = 6;
    /**
     * 5 * 60 * 1000 = 300000 ms; shouldShowAdSensitive compares elapsed milliseconds against it.
     */
    long TIME_TO_SHOW_AD = 5 * 60 * 1000L;
}
