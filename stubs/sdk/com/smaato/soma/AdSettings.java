/*
 * Stand-in for AdSettings of the Smaato SOMA SDK, which no registry here serves: the publisher and
 * ad space an ad is asked for.
 */
package com.smaato.soma;

public class AdSettings {

    /**
     * Set only by tests: every Smaato ad then answers no fill.
     */
    public static boolean NO_FILL = false;

    private long publisherId;
    private long adspaceId;
    private AdDimension adDimension = AdDimension.DEFAULT;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }
}
