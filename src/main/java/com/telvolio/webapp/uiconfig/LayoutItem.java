/*
 * Describes one menu entry: title, normal and selected icons, link, selected flag, and a separate
 * menu icon and link. Gson fills it from the bundled UI config through UiConfig, and only title,
 * url and selected have setters.
 */
package com.telvolio.webapp.uiconfig;

public class LayoutItem {

    private String title;
    private String icon;
    private String selectedIcon;
    private String url;
    private boolean selected;
    private String menuIcon;
    private String menuUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public String getSelectedIcon() {
        return selectedIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public String getMenuUrl() {
        return menuUrl;
    }
}
