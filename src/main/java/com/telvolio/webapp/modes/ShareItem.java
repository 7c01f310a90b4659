/*
 * Holds the title, description, icon address, link and callback name of one share; ActionUtils and
 * ShareHelper read its public fields directly.
 */
package com.telvolio.webapp.modes;

public class ShareItem {

    public String title;
    public String description;
    public String icon;
    public String url;
    public String callback;

    public ShareItem(String title, String description, String icon, String url, String callback) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.url = url;
        this.callback = callback;
    }
}
