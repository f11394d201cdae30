/*
 * Keeps a list of download tasks that is loaded from the database at construction and written back
 * whenever a task is added, resumed, stopped, removed or reports progress. Each start or resume
 * builds an HTTP download whose callback is a ManagerCallBack bound to one task. That wrapper
 * records state, length, progress and final path on the task, saves it, then forwards the event to
 * an optional UI callback. Callbacks from a handler that has since been replaced are dropped, so a
 * resumed task is never overwritten by its old download.
 */
package com.zs.yytMobile.update;

import android.content.Context;

import com.zs.yytMobile.bean.DownloadInfo;
import com.zs.yytMobile.util.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import thirdpart.xutils.DbUtils;
import thirdpart.xutils.HttpUtils;
import thirdpart.xutils.exception.DbException;
import thirdpart.xutils.exception.HttpException;
import thirdpart.xutils.http.HttpHandler;
import thirdpart.xutils.http.ResponseInfo;
import thirdpart.xutils.http.callback.RequestCallBack;

/**
 * 下载管理：保存下载任务列表(DownloadInfo, 存在数据库里),开始、续传和删除下载。
 * 由 DownloadService.getDownloadManager 创建, 全局只有一个。
 */
public class DownloadManager {

    private List<DownloadInfo> downloadInfoList;
    private Context mContext;
    private DbUtils db;

    /**
     * Package-private, so only code in this package can create it. A failed or empty load leaves
     * an empty list rather than null.
     */
    DownloadManager(Context appContext) {
        mContext = appContext;
        db = DbUtils.create(mContext);
        try {
            downloadInfoList = db.findAll(DownloadInfo.class);
        } catch (DbException e) {
            Logger.e(e.getMessage(), e);
        }
        if (downloadInfoList == null) {
            downloadInfoList = new ArrayList<>();
        }
    }

    Context getContext() {
        return mContext;
    }

    public int getDownloadInfoListCount() {
        return downloadInfoList.size();
    }

    /**
     * The index must be between 0 and the count minus one; otherwise the list throws
     * IndexOutOfBoundsException.
     */
    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    /**
     * 新建下载任务并开始下载
     * @param url 下载地址
     * @param fileName 任务名称
     * @param target 保存路径
     * @param autoResume 是否断点续传
     * @param autoRename 是否按服务器给的文件名重命名
     * @param callback 回调, 可以为 null, 之后用 ManagerCallBack.setBaseCallBack 设置
     */
    public void addNewDownload(String url, String fileName, String target,
                               boolean autoResume, boolean autoRename,
                               final RequestCallBack<File> callback) throws DbException {
        final DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setDownloadUrl(url);
        downloadInfo.setAutoRename(autoRename);
        downloadInfo.setAutoResume(autoResume);
        downloadInfo.setFileName(fileName);
        downloadInfo.setFileSavePath(target);
        HttpUtils http = new HttpUtils();
        HttpHandler<File> handler = http.download(url, target, autoResume, autoRename, new ManagerCallBack(downloadInfo, callback));
        downloadInfo.setHandler(handler);
        downloadInfo.setState(handler.getState());
        downloadInfoList.add(downloadInfo);
        // saveBindingId inserts the task and binds the generated id to the object, so later
        // saveOrUpdate and delete calls reach this row.
        db.saveBindingId(downloadInfo);
    }

    /**
     * 续传: 按任务里保存的地址和路径重新开始下载; 还在进行的旧下载先停掉
     */
    public void resumeDownload(DownloadInfo downloadInfo, final RequestCallBack<File> callback) throws DbException {
        HttpHandler<File> oldHandler = downloadInfo.getHandler();
        // 先摘下旧 handler 再取消, 旧下载取消后的回调就不会再改这个任务的状态
        if (oldHandler != null) {
            downloadInfo.setHandler(null);
            oldHandler.cancel();
        }
        HttpUtils http = new HttpUtils();
        // Uses the URL, path and flags stored on the task, so a resume needs nothing beyond the
        // task and a callback.
        HttpHandler<File> handler = http.download(
                downloadInfo.getDownloadUrl(),
                downloadInfo.getFileSavePath(),
                downloadInfo.isAutoResume(),
                downloadInfo.isAutoRename(),
                new ManagerCallBack(downloadInfo, callback));
        downloadInfo.setHandler(handler);
        downloadInfo.setState(handler.getState());
        // saveOrUpdate writes the new state whether or not the task already has a row.
        db.saveOrUpdate(downloadInfo);
    }

    public void removeDownload(int index) throws DbException {
        DownloadInfo downloadInfo = downloadInfoList.get(index);
        removeDownload(downloadInfo);
    }

    /**
     * 删除下载任务(正在下载的先取消), 已下载的文件保留
     */
    public void removeDownload(DownloadInfo downloadInfo) throws DbException {
        HttpHandler<File> handler = downloadInfo.getHandler();
        // Cancels only a live handler; a task that never started or was already cancelled skips
        // this.
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        // Removed from memory first, then its row is deleted; a DbException from delete leaves the
        // task out of the list but still in the table.
        downloadInfoList.remove(downloadInfo);
        db.delete(downloadInfo);
    }

    /**
     * 停止全部下载
     */
    public void stopAllDownload() throws DbException {
        for (DownloadInfo downloadInfo : downloadInfoList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null && !handler.isCancelled()) {
                handler.cancel();
                downloadInfo.setState(handler.getState());
            }
        }
        // Writes every task, not just the cancelled ones.
        db.saveOrUpdateAll(downloadInfoList);
    }

    /**
     * 把各任务当前的状态写回数据库
     */
    public void backupDownloadInfoList() throws DbException {
        // Unlike stopAllDownload, this cancels nothing; it only refreshes each state from its
        // handler before saving.
        for (DownloadInfo downloadInfo : downloadInfoList) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
        }
        db.saveOrUpdateAll(downloadInfoList);
    }

    /**
     * 下载回调: 先把状态和进度记到 DownloadInfo 并存库, 再转给界面的回调(baseCallBack)
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        private DownloadInfo downloadInfo;
        /**
         * Optional UI callback; every forward checks it for null, so events are still recorded
         * when none is set.
         */
        private RequestCallBack<File> baseCallBack;

        private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
            this.downloadInfo = downloadInfo;
        }

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        @Override
        public Object getUserTag() {
            // With no UI callback the tag is stored nowhere, so setUserTag then drops it and
            // getUserTag returns null.
            if (baseCallBack == null) return null;
            return baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack == null) return;
            baseCallBack.setUserTag(userTag);
        }

        /**
         * 只有任务当前的下载才记状态; 被续传换掉的旧下载不再回报
         */
        private boolean updateState() {
            // Example: a resume gives the task a handler with callback B. When the old download
            // later reports through callback A, the task's handler has callback B, not A, so A
            // gets false and saves nothing.
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler == null || handler.getRequestCallBack() != this) {
                return false;
            }
            downloadInfo.setState(handler.getState());
            return true;
        }

        private void save() {
            // Database errors are only logged, so a failed save never stops the event from being
            // forwarded.
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                Logger.e(e.getMessage(), e);
            }
        }

        @Override
        public void onStart() {
            if (!updateState()) return;
            save();
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onCancelled() {
            if (!updateState()) return;
            save();
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (!updateState()) return;
            // Stores total and current bytes and saves on every progress report; for example, 512
            // of 2048 bytes is stored as progress 512 and file length 2048.
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            save();
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            if (!updateState()) return;
            if (responseInfo.result != null) {
                // The downloaded file may be renamed, so its real path replaces the requested one.
                downloadInfo.setFileSavePath(responseInfo.result.getAbsolutePath());
            }
            save();
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (!updateState()) return;
            save();
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }
    }
}
