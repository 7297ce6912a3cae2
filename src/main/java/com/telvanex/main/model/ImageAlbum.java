/*
 * Describes one image folder by its path, how many images it holds and a last image path. The
 * values are only stored through setters and never computed here.
 */
package com.telvanex.main.model;

public class ImageAlbum {

    private String folderPath;
    private int childCount;
    private String lastImagePath;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public String getLastImagePath() {
        return lastImagePath;
    }

    public void setLastImagePath(String lastImagePath) {
        this.lastImagePath = lastImagePath;
    }
}
