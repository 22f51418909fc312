/*
 * Stand-in for AdDimension of the Smaato SOMA SDK, which no registry here serves.
 */
package com.smaato.soma;

public enum AdDimension {
    DEFAULT,
    LEADERBOARD,
    MEDIUMRECTANGLE,
    SKYSCRAPER
}
