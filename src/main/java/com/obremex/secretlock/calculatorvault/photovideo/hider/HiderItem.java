package com.obremex.secretlock.calculatorvault.photovideo.hider;

/**
 * One entry of the vault listing. Equality is identity: lists remove items by reference.
 */
public class HiderItem {
	public String path, name;
	public boolean isFile, checked, highlighted;
	public int type;

	/**
	 * isImage is passed by the callers but nothing reads it; type tells images, videos, texts
	 * and folders apart.
	 */
	public HiderItem(String path, boolean isFile, String name, boolean isImage, int type) {
		this.path = path;
		this.isFile = isFile;
		this.name = name;
		this.type = type;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * An item counts as selected exactly when it is checked.
	 */
	public boolean isSelected() {
		return checked;
	}
}
