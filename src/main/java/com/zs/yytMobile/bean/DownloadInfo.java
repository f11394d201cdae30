/*
 * Records one download so it can be tracked and resumed: the source URL, the target name and path,
 * the bytes done and total, the state and two behaviour flags. The live HttpHandler stays in
 * memory only, while the other fields are plain values that can be stored. Getters and setters
 * pass values through without checks, and toString prints the stored fields for logging.
 */
package com.zs.yytMobile.bean;

import java.io.File;

import thirdpart.xutils.http.HttpHandler;

/**
 * 下载任务信息：一个下载(如新版本apk)的地址、保存路径、进度与状态。
 * DbUtils 把它存进数据库(id 为主键, handler 不存),下次启动可以断点续传。
 */
public class DownloadInfo {

    /**
     * Defaults to 0 in a new object until an id is assigned.
     */
    private long id;
    /**
     * Being transient keeps the running request out of Java serialization. A record rebuilt from
     * storage therefore has a null handler until a new one is attached.
     */
    private transient HttpHandler<File> handler;
    /**
     * Kept apart from the handler, so the last known state survives when no handler is attached.
     */
    private HttpHandler.State state;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    /**
     * progress divided by fileLength gives the share done, for example 512 of 2048 bytes is 25%.
     * Check that fileLength is above 0 before dividing.
     */
    private long progress;
    private long fileLength;
    /**
     * This class only stores these two flags and does not act on them itself.
     */
    private boolean autoResume;
    private boolean autoRename;

    public DownloadInfo() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    /** 已下载的字节数 */
    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    /** 文件总字节数, 未知时为 0 或 -1 */
    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    /**
     * Omits handler, autoResume and autoRename from the text.
     */
    @Override
    public String toString() {
        return "DownloadInfo{id=" + id + ", state=" + state + ", downloadUrl='" + downloadUrl + "', fileName='" + fileName
                + "', fileSavePath='" + fileSavePath + "', progress=" + progress + ", fileLength=" + fileLength + "}";
    }
}
