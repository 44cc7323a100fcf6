/*
 * A channel entry carrying id, name, description and image path, each behind a getter and setter;
 * getViewType returns the LIST_ITEM ordinal so adapters render it as an ordinary row. The id is a
 * primitive int, so an unset id reads 0, never null.
 */
package com.allavik.model;

/**
 * A channel row (LIST_ITEM).
 */
public class Channel implements IItem {

	private int id;
	private String name;
	private String description;
	private String imagePath;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public int getViewType() {
		return IItem.RowType.LIST_ITEM.ordinal();
	}

}
