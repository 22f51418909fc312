package com.ixdalio.android.moreapps;

/**
 * One app (or site) of the more-apps list. logo and visual are full image URLs; url is either an
 * http(s) URL or a package name.
 */
public class MoreappsItem {

    private String title;
    private String text;
    private String buttonTitle;
    private String url;
    private String logo;
    private String visual;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getVisual() {
        return visual;
    }

    public void setVisual(String visual) {
        this.visual = visual;
    }
}
