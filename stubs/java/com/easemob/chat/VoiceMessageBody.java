// Stand-in for the Easemob chat SDK (not served): voice content of a chat message.
package com.easemob.chat;

import java.io.File;

/**
 * 语音消息内容: 本机上的录音文件及其时长(秒)
 */
public class VoiceMessageBody extends MessageBody {

    private final String localUrl;
    private final String fileName;
    private final int length;

    public VoiceMessageBody(File voiceFile, int length) {
        this.localUrl = voiceFile.getAbsolutePath();
        this.fileName = voiceFile.getName();
        this.length = length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLength() {
        return length;
    }
}
