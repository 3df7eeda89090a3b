package com.obremex.secretlock.calculatorvault.photovideo.hider;

/**
 * One row of the import screens: a gallery album (isFile false, name is the bucket name) or a
 * single image/video file (isFile true, path is the file).
 */
public class FolderItem {

    /**
     * For an album, path is the folder of its newest file. thumbnailPath, hasThumbnail, masked and
     * skipErrorImage are not set by the constructor.
     */
    public String path, name, thumbnailPath;
    public boolean isFile, isImage;
    public boolean hasThumbnail, masked, skipErrorImage;
    /**
     * checked is the album adapters' tick, selected the pickers' tick.
     */
    public boolean checked, selected;

    public FolderItem(String path, boolean isFile, String name, boolean isImage) {
        this.path = path;
        this.isFile = isFile;
        this.name = name;
        this.isImage = isImage;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
