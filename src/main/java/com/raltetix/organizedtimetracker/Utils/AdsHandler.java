/*
 * Static ad settings shared app-wide: a purchase key and a flag for showing ads.
 */
package com.raltetix.organizedtimetracker.Utils;

public class AdsHandler {

    public static String PURCHASE_NO_ADS = "no_ads";

    public static boolean SHOW_ADS = true;

}
