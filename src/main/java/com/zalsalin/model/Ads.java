/*
 * A banner entry holding a content image, a content file and a numeric type, with getViewType
 * reporting the HEADER_ITEM ordinal so a mixed-row adapter draws it as the list's header. Only
 * contentImage has a getter; the other fields are written through setters.
 */
package com.zalsalin.model;

/**
 * An ad banner; in lists it is the HEADER_ITEM row.
 */
public class Ads implements IItem {

    @Override
    public int getViewType() {
        return RowType.HEADER_ITEM.ordinal();
    }

    private Integer id;
    private String contentImage;
    private String contentFile;
    private Integer type;

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContentImage() {
        return contentImage;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    public void setContentFile(String contentFile) {
        this.contentFile = contentFile;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
