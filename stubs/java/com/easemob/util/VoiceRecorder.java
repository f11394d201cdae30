// Stand-in for the Easemob chat SDK (not served): records a voice message with the platform's MediaRecorder.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * 录制语音消息 (AMR 文件)
 */
public class VoiceRecorder {

    /** stopRecoding 的结果: 没有录到声音, 多半是没有录音权限 */
    private static final int NO_PERMISSION = -1011;

    private MediaRecorder recorder;
    private boolean isRecording = false;
    private long startTime;
    private File file;
    private String voiceFileName;

    /**
     * @param handler 聊天界面的 Handler; 这个替身不向它发送音量
     */
    public VoiceRecorder(Handler handler) {
    }

    /**
     * 开始录音
     *
     * @param dir             文件所在目录, null 时用当前用户的语音目录
     * @param toChatUsername  对方用户名, 用于文件名
     * @return 录音文件的路径
     */
    public String startRecording(String dir, String toChatUsername, Context context) throws IOException {
        File folder = dir != null ? new File(dir) : PathUtil.getInstance().getVoicePath();
        voiceFileName = toChatUsername + System.currentTimeMillis() + ".amr";
        file = new File(folder, voiceFileName);
        file.getParentFile().mkdirs();
        file.createNewFile();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(file.getAbsolutePath());
        recorder.prepare();
        recorder.start();
        isRecording = true;
        startTime = System.currentTimeMillis();
        return file.getAbsolutePath();
    }

    /**
     * 停止录音
     *
     * @return 时长(秒); 不足一秒为 0 (文件已删除); 没有录到声音为 NO_PERMISSION
     */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        isRecording = false;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorder.release();
            recorder = null;
            file.delete();
            return NO_PERMISSION;
        }
        recorder.release();
        recorder = null;
        if (!file.exists()) {
            return NO_PERMISSION;
        }
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        if (seconds == 0) {
            file.delete();
        }
        return seconds;
    }

    /**
     * 放弃录音, 删除文件
     */
    public void discardRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // 未录到内容时 stop 会抛出, 文件照样删除
            }
            recorder.release();
            recorder = null;
        }
        isRecording = false;
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * 最近一次录音的文件名 (以对方用户名开头)
     */
    public String getVoiceFileName(String toChatUsername) {
        return voiceFileName;
    }
}
