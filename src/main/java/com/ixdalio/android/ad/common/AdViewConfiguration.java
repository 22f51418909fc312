package com.ixdalio.android.ad.common;

import android.util.Log;

import com.ixdalio.android.ad.AdFactory;

import java.util.List;

/**
 * Class that defines a banner/int ad size and the id to request for a given network
 */
public class AdViewConfiguration {

    /**
     * Id the network expects when requesting an ad of this size.
     */
    public String adId;
    /**
     * minimum width for this configuration
     */
    public int minWidth;
    /**
     * minimum height for this configuration
     */
    public int minHeight;

    /**
     * Constructor
     *
     * @param adId      the id of the ad as configured from the network
     * @param minWidth  the minimum width for this ad configuration
     * @param minHeight the minimum height for this ad configuration
     */
    public AdViewConfiguration(String adId, int minWidth, int minHeight) {
        this.adId = adId;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    /**
     * Returns the biggest width among provided configuration for a given width and height
     * constraint
     *
     * @param configurations the list of ad network configuration
     * @param width          the width constraint
     * @param height         the height constraint
     * @return the biggest available width among configuration or 0 if none found
     */
    public static int getBiggestConfigurationWidth(List<AdViewConfiguration> configurations, int width, int height) {
        // Starts at 0, so an entry whose minWidth is 0 is never picked and the result is 0.
        int biggestWidth = 0;
        int biggestConfigIndex = -1;
        // The list must not be null. Ties on minWidth keep the earliest entry because the test is
        // strictly greater.
        for (int i = 0; i < configurations.size(); i++) {
            int minWidth = configurations.get(i).minWidth;
            int minHeight = configurations.get(i).minHeight;
            // An entry fits only when both the width and height constraints meet its minimums.
            // Example: 360x60 with 320x50, 468x60 and 300x250 gives 320.
            if (width >= minWidth && height >= minHeight) {
                if (minWidth > biggestWidth) {
                    biggestWidth = minWidth;
                    biggestConfigIndex = i;
                }
            }
        }
        if (biggestConfigIndex >= 0) {
            return configurations.get(biggestConfigIndex).minWidth;
        }
        return 0;
    }

    /**
     * Returns the biggest configuration among provided configuration for a given width and height
     * constraint
     *
     * @param configurations the list of ad network configuration
     * @param width          the width constraint
     * @param height         the height constraint
     * @return the biggest available configuration or null if none found
     */
    public static AdViewConfiguration getBiggestConfiguration(List<AdViewConfiguration> configurations, int width, int height) {
        // A null or empty list falls through to the null return.
        if (configurations != null && configurations.size() > 0) {
            int biggestSurface = 0;
            int biggestConfigIndex = -1;
            for (int i = 0; i < configurations.size(); i++) {
                int minWidth = configurations.get(i).minWidth;
                int minHeight = configurations.get(i).minHeight;
                // Example: 728x300 with 320x50 (16000), 728x90 (65520) and 300x250 (75000) picks
                // 300x250, since area is compared rather than width.
                if (width >= minWidth && height >= minHeight) {
                    int configSurface = minWidth * minHeight;
                    // Strictly greater, so an earlier entry of equal area wins and zero-area
                    // entries are never picked.
                    if (configSurface > biggestSurface) {
                        biggestSurface = configSurface;
                        biggestConfigIndex = i;
                    }
                }
            }
            if (biggestConfigIndex >= 0) {
                if (AdFactory.LOG)
                    Log.d("IDMOBILE", "AdViewConfiguration.getBiggestConfiguration: returns " +
                            "#" + biggestConfigIndex + " " + configurations.get(biggestConfigIndex) +
                            " for width=" + width + " height=" + height);
                return configurations.get(biggestConfigIndex);
            }
        }
        if (AdFactory.LOG)
            Log.e("IDMOBILE", "AdViewConfiguration.getBiggestConfiguration: no configuration found " +
                    "for width=" + width + " height=" + height + ", returns null");
        return null;
    }

    @Override
    public String toString() {
        return "AdViewConfiguration [" + adId + "/" + minWidth + "x" + minHeight + "]";
    }

    /**
     * Key made of an ad place and an ad network
     */
    public static class Key {
        /**
         * Used as a map key, so place and network must not change once the key is stored.
         */
        public int place;
        public AdNetwork network;

        public Key(int place, AdNetwork network) {
            this.place = place;
            this.network = network;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // A null network hashes as 0, which stays consistent with equals, where two null
            // networks are equal.
            result = prime * result + ((network == null) ? 0 : network.hashCode());
            result = prime * result + place;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final Key other = (Key) obj;
            // Enum constants can be compared by identity.
            if (network != other.network)
                return false;
            else if (place != other.place)
                return false;
            return true;
        }

    }

}
