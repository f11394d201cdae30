// Stand-in for the Easemob chat SDK (not served): picture content of a chat message.
package com.easemob.chat;

import java.io.File;

/**
 * 图片消息内容: 本机上的图片文件
 */
public class ImageMessageBody extends MessageBody {

    private final String localUrl;
    private final String fileName;

    public ImageMessageBody(File imageFile) {
        this.localUrl = imageFile.getAbsolutePath();
        this.fileName = imageFile.getName();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
