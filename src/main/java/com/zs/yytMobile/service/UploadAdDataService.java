/*
 * Uploads pending ad statistics on each start by handing itself to UploadAdStatisticUtil, which
 * decides when to stop the service.
 */
package com.zs.yytMobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zs.yytMobile.util.UploadAdStatisticUtil;

/**
 * 上传广告统计数据的服务: 每次启动都把本地保存的、还没上传的广告统计(DbAdStatisticData)发给服务器
 * (adinterf!insertAdoptinfo). 上传成功或没有数据时 UploadAdStatisticUtil 停止本服务.
 */
public class UploadAdDataService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UploadAdStatisticUtil.UploadAdStatisticData(this);
        // If the process is killed, the system does not restart the service for this command.
        return START_NOT_STICKY;
    }
}
