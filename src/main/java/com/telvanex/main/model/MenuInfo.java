/*
 * Describes one menu entry by id, title, image resource, hidden flag and sort order, all public
 * fields set through chained constructors. SortMenuInfo orders entries by order.
 */
package com.telvanex.main.model;

import java.util.Comparator;

public class MenuInfo {
    public MenuInfo(int menuId, String title, int imgsrc) {
        super();
        this.menuId = menuId;
        this.title = title;
        this.imgsrc = imgsrc;
    }

    public MenuInfo(int menuId, String title, int imgsrc, int oreder) {
        this(menuId, title, imgsrc);
        this.order = oreder;
    }

    /**
     * The Boolean is unboxed into ishide, so a null argument throws NullPointerException.
     * Constructors without an order argument leave order at 0, and those without ishide leave it
     * false.
     */
    public MenuInfo(int menuId, String title, int imgsrc, Boolean ishide) {
        this(menuId, title, imgsrc);
        this.ishide = ishide;
    }

    public MenuInfo(int menuId, String title, int imgsrc, Boolean ishide, int order) {
        this(menuId, title, imgsrc, ishide);
        this.order = order;
    }

    public int menuId;
    public String title;
    public int imgsrc;
    public boolean ishide;
    public int order;

    static public class SortMenuInfo implements Comparator<MenuInfo> {
        @Override
        public int compare(MenuInfo obj1, MenuInfo obj2) {
            return Integer.valueOf(obj1.order).compareTo(Integer.valueOf(obj2.order));
        }
    }
}
