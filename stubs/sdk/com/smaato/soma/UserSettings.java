/*
 * Stand-in for UserSettings of the Smaato SOMA SDK: targeting data, which a stand-in ad, fetching
 * nothing, only holds.
 */
package com.smaato.soma;

public class UserSettings {

    private double latitude;
    private double longitude;
    private String keywordList;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setKeywordList(String keywordList) {
        this.keywordList = keywordList;
    }
}
