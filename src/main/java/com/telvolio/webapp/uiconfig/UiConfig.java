/*
 * Holds the bottom tab bar and the side menu, each a Menu of LayoutItems with a default index that
 * starts at 0; both menus and their item lists start empty, so JSON lacking either key still
 * yields empty menus.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单与侧边菜单
 */
public class UiConfig {

    private Menu tabBar = new Menu();
    private Menu leftMenu = new Menu();

    public Menu getTabBar() {
        return tabBar;
    }

    public Menu getLeftMenu() {
        return leftMenu;
    }

    public static class Menu {
        private List<LayoutItem> items = new ArrayList<>();
        private int defaultIndex;

        public List<LayoutItem> getItems() {
            return items;
        }

        public void setItems(List<LayoutItem> items) {
            this.items = items;
        }

        public int getDefaultIndex() {
            return defaultIndex;
        }

        public void setDefaultIndex(int defaultIndex) {
            this.defaultIndex = defaultIndex;
        }
    }
}
