// Stand-in for the Easemob chat SDK (not served): video content of a chat message.
package com.easemob.chat;

import java.io.File;

/**
 * 视频消息内容: 本机上的视频文件, 其缩略图, 时长(秒)和文件大小(字节)
 */
public class VideoMessageBody extends MessageBody {

    private final String localUrl;
    private final String fileName;
    private final String localThumb;
    private final int length;
    private final long videoFileLength;

    public VideoMessageBody(File videoFile, String localThumb, int length, long videoFileLength) {
        this.localUrl = videoFile.getAbsolutePath();
        this.fileName = videoFile.getName();
        this.localThumb = localThumb;
        this.length = length;
        this.videoFileLength = videoFileLength;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public int getLength() {
        return length;
    }

    public long getVideoFileLength() {
        return videoFileLength;
    }
}
