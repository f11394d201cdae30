// Stand-in for the Easemob chat SDK (not served): the folders where chat files of the logged-in user are kept.
package com.easemob.util;

import android.content.Context;

import java.io.File;

/**
 * 聊天文件目录: 应用目录下 chat/用户名/ 中的 image, voice, video
 */
public class PathUtil {

    private static final PathUtil instance = new PathUtil();

    private File imagePath;
    private File voicePath;
    private File videoPath;

    private PathUtil() {
    }

    public static PathUtil getInstance() {
        return instance;
    }

    /**
     * 登录时由聊天服务调用, 目录按用户分开
     */
    public void initDirs(Context context, String username) {
        File userDir = new File(new File(context.getFilesDir(), "chat"), username);
        imagePath = new File(userDir, "image");
        voicePath = new File(userDir, "voice");
        videoPath = new File(userDir, "video");
        imagePath.mkdirs();
        voicePath.mkdirs();
        videoPath.mkdirs();
    }

    public File getImagePath() {
        return imagePath;
    }

    public File getVoicePath() {
        return voicePath;
    }

    public File getVideoPath() {
        return videoPath;
    }
}
