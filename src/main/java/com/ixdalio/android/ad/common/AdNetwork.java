/*
 * Lists the ad networks that ad views report and that configuration keys pair with places.
 */
package com.ixdalio.android.ad.common;

/**
 * Enumeration of supported ad networks
 */
public enum AdNetwork {
    NONE,
    COMBO,
    MOGOADS,
    ADMOB,
    ADX,
    DFP,
    AMAZON,
    INMOBI,
    FACEBOOK,
    TEADS,
    MOBFOX,
    LEADBOLT,
    YEAHMOBI,
    TENCENT,
    OGURY,
    SMAATO
}
