/*
 * Lets a list row report its view type, given as a RowType ordinal.
 */
package com.zalsalin.model;

public interface IItem {

    public static enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    public int getViewType();

}
