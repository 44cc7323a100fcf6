/*
 * A channel entry with id, name and image URL behind plain getters and setters, with getViewType
 * giving the LIST_ITEM ordinal. The primitive int id reads 0 until setId runs, never null.
 */
package com.zalsalin.model;

/**
 * A channel row (LIST_ITEM).
 */
public class Channel implements IItem {

    @Override
    public int getViewType() {
        return RowType.LIST_ITEM.ordinal();
    }

    private int id;
    private String name;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
