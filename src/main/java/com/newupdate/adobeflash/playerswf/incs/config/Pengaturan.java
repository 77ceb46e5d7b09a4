package com.newupdate.adobeflash.playerswf.incs.config;

/**
 * The app's settings that babelibs reads.
 */
public class Pengaturan {
    public static final String SKU_PRODUCT_ID1 = "premium_1";
    public static final String SKU_PRODUCT_ID2 = "premium_2";
    public static final String INAPP_BABE = "inapp";
    // The app's Base64 Play licence key goes here.
    public static final String BABE_64_ENCODED_PUBLIC_KEY = "";
    public static final String BABE_INAPP_PRICE = "N/A";
    public static final String BABE_INAPP_DESK = "Premium";
}
