/*
 * Contract for list rows, each reporting a RowType ordinal as view type.
 */
package com.allavik.model;

public interface IItem {
    public static enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    public int getViewType();

}
