package com.telvanex.main.model;

/**
 * One entry of the file selector: a file ("1") or a folder ("0").
 */
public class FileInfo {

    private String fileName;
    private String filePath;
    private String fileType;

    public FileInfo() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * "1" for a file, "0" for a folder.
     */
    public String getFileType() {
        return fileType;
    }

    public void setFileType(boolean isFile) {
        this.fileType = isFile ? "1" : "0";
    }

    /**
     * The list shows each entry by its name.
     */
    @Override
    public String toString() {
        return fileName;
    }
}
