/*
 * Keeps one process-wide DownloadManager in a static field and ties it to a started service. Each
 * getDownloadManager call creates the manager if needed and starts the service. When the system
 * destroys the service, the manager's downloads are stopped and its task list is saved.
 */
package com.zs.yytMobile.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zs.yytMobile.util.log.Logger;

import thirdpart.xutils.exception.DbException;

/**
 * 下载服务：持有全局唯一的 DownloadManager; 服务停止时停掉全部下载并保存任务状态。
 * 清单里声明时带 action "download.service.action"(UpdateDialog 用这个 action 停止服务)。
 */
public class DownloadService extends Service {

    /**
     * Shared by the getter and onDestroy, and null until getDownloadManager is first called.
     */
    private static DownloadManager DOWNLOAD_MANAGER;

    public static DownloadManager getDownloadManager(Context appContext) {
        // Falls back to the given context when it has no application context, so the manager never
        // keeps a null context.
        Context context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        // 管理器绑定创建它的 Application; Application 换了(如测试里每次新建)就重新创建
        if (DOWNLOAD_MANAGER == null || DOWNLOAD_MANAGER.getContext() != context) {
            DOWNLOAD_MANAGER = new DownloadManager(context);
        }
        Intent downloadSvr = new Intent(context, DownloadService.class);
        downloadSvr.setAction("download.service.action");
        // Runs on every call, not only when the manager is created; starting a service that is
        // already running adds a start request but creates no second instance.
        context.startService(downloadSvr);
        return DOWNLOAD_MANAGER;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        if (DOWNLOAD_MANAGER != null) {
            try {
                // Downloads are stopped first and then the task list is saved; a DbException from
                // either is logged and destruction still completes.
                DOWNLOAD_MANAGER.stopAllDownload();
                DOWNLOAD_MANAGER.backupDownloadInfoList();
            } catch (DbException e) {
                Logger.e(e.getMessage(), e);
            }
        }
        super.onDestroy();
    }
}
