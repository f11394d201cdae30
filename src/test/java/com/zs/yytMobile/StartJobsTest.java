/*
 * Drives the app's background jobs end to end against the stub server areas (users, pushed
 * messages, versions, ad records) through the shared test base, and asserts both the app's own
 * state and the server rows each job changes. Each test first seeds state (a logged-in user,
 * system properties or saved ad records), then starts the screen or service under test. Because
 * the uploads finish asynchronously, the tests wait on server rows or database contents rather
 * than asserting at once. Consecutive taps are separated by pause() so the app's double-click
 * guard does not swallow them. The update tests rely on VersionArea row 2 being the version newer
 * than the running 1.0.
 */
package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zs.yytMobile.activity.CrashActivity;
import com.zs.yytMobile.activity.JoinDrugListActivity;
import com.zs.yytMobile.activity.LaunchActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.PushContentActivity;
import com.zs.yytMobile.activity.UpdateActivity;
import com.zs.yytMobile.activity.WebCommonActivity;
import com.zs.yytMobile.bean.AdStatisticBean;
import com.zs.yytMobile.bean.PushContentBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbAdStatisticData;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.service.UploadAdDataService;
import com.zs.yytMobile.update.DownloadManager;
import com.zs.yytMobile.update.DownloadService;
import com.zs.yytMobile.util.AccountUtil;
import com.zs.yytMobile.view.UpdateDialog;
import com.zs.yytMobile.view.pulldown.PullDownListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import stubserver.AdArea;
import stubserver.PushArea;
import stubserver.UserArea;
import stubserver.VersionArea;
import thirdpart.xutils.http.HttpHandler;

/** Location upload, push, update, ad statistics and the crash screen. */
public class StartJobsTest extends JobTestBase {

    /** Logs the seeded user in as LoginActivity leaves it: the user with its token in app().userBean and DbUserData. */
    private UserBean login(int userid) {
        // Round-trips the server row through JSON so the app gets its own UserBean object; later
        // edits to the server row, such as the location upload, do not change app().userBean.
        UserBean user = JSON.parseObject(UserArea.users(server).get(userid).toJSONString(), UserBean.class);
        app().userBean = user;
        // Saving to DbUserData as well matters because the location test reads the uploaded
        // latitude back from the database.
        DbUserData.addUserData(user, app());
        return user;
    }

    private static String text(View root, int id) {
        // Throws a NullPointerException if id is not found under root and a ClassCastException if
        // the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Util.isFastDoubleClick drops a tap within 500 ms (real time) of the last one, of any test. */
    private static void pause() {
        try {
            // 510 ms leaves a 10 ms margin over the guard's window.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause; an interrupt fails the test
            // instead of silently shortening the gap.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void mainScreenUploadsTheLocationOfTheSignedInUser() {
        // These yyt.* properties supply the position that the main screen uploads; province and
        // city carry the same name here.
        System.setProperty("yyt.lat", "31.2304");
        System.setProperty("yyt.lng", "121.4737");
        System.setProperty("yyt.province", "上海市");
        System.setProperty("yyt.city", "上海市");
        try {
            login(1);
            start(MainActivity.class);
            JSONObject row = UserArea.users(server).get(1);
            // The server row is written by the upload, so the test waits on its latitude first,
            // then checks the longitude and city on that row, and finally checks that the app also
            // saved the latitude into the local user record.
            waitUntil("the location upload", () -> "31.2304".equals(row.getString("latitude")));
            assertEquals("121.4737", row.getString("longitude"));
            assertEquals("上海市", row.getString("city"));
            assertEquals("31.2304", DbUserData.getUserData(app()).getLatitude());
        } finally {
            // Cleared in finally so a failing assertion cannot leak the fixed location into later
            // tests in the same JVM.
            System.clearProperty("yyt.lat");
            System.clearProperty("yyt.lng");
            System.clearProperty("yyt.province");
            System.clearProperty("yyt.city");
        }
    }

    @Test
    public void pushAliasIsSetAndPushedMessagesAreListedReadRatedAndOpenedByType() {
        login(1);
        // The alias flag is false after a fresh login and true once the main screen has idled, so
        // the alias is set by MainActivity's start.
        assertFalse(AccountUtil.getJpushAliasConfig(app()));
        start(MainActivity.class);
        idleFor(100);
        assertTrue(AccountUtil.getJpushAliasConfig(app()));

        PushContentActivity push = start(PushContentActivity.class);
        PullDownListView list = (PullDownListView) push.findViewById(R.id.push_content_listview);
        // The pull-down list wraps its adapter with one header, so indices into rows are data
        // indices, while the click positions below are one higher.
        final android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitUntil("the pushed messages", () -> rows.getCount() > 0);
        // 第一页: the ten newest of 12, the newest at the bottom
        assertEquals(10, rows.getCount());
        // Rows run oldest first: index 0 is message 903 and index 9 is 912, so of the 12 server
        // messages the two oldest, 901 and 902, are left for the next page.
        assertEquals(903, ((PushContentBean) rows.getItem(0)).getMsgId());
        assertEquals(912, ((PushContentBean) rows.getItem(9)).getMsgId());
        // A null convertView makes the adapter inflate and bind a fresh row for item 912.
        View last = rows.getView(9, null, list);
        assertEquals("春季流感预防指南", text(last, R.id.tv_item_push_content_title));
        assertEquals("资讯", text(last, R.id.tv_item_push_content_type));

        // 下拉: the older page goes on top
        push.onRefresh();
        // onRefresh is called directly instead of through a drag gesture; idling lets the request
        // start before the wait for 12 rows.
        idleFor(300);
        waitUntil("the older page", () -> rows.getCount() == 12);
        // After the refresh, index 0 is 901, so the older page was prepended and 912 moved to
        // index 11.
        assertEquals(901, ((PushContentBean) rows.getItem(0)).getMsgId());

        // 打开: an article (type 0) is marked read on the server and opens its page
        pause();
        // Position 12 is rows index 11 (one header row), which is message 912 of type 0.
        list.performItemClick(null, 12, 12);
        Intent article = nextStarted(push);
        assertEquals(WebCommonActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("com.zs.yytMobile.activity.healtharticle", article.getAction());
        assertEquals("views/interf/showarticle/showarticle.jsp?articleid=4", article.getStringExtra("healtharticlecontenturl"));
        // Row 912's msgstate turns to 1 only when the read request reaches the server, hence the
        // wait.
        waitUntil("read on the server", () -> PushArea.msgpushs(server).get(912).getIntValue("msgstate") == 1);
        // a disease (type 1) carries its id and page, a combination (type 3) its scheme id
        pause();
        // Position 2 is index 1, message 902 (a disease); position 4 below is index 3, message 904
        // (a combination).
        list.performItemClick(null, 2, 2);
        Intent disease = nextStarted(push);
        assertEquals("1", disease.getStringExtra("illid"));
        assertEquals("views/interf/showill/showill.jsp?illid=1", disease.getStringExtra("illhtmlfileurl"));
        pause();
        list.performItemClick(null, 4, 4);
        Intent scheme = nextStarted(push);
        assertEquals(JoinDrugListActivity.class.getName(), scheme.getComponent().getClassName());
        assertEquals(1, scheme.getIntExtra("joinschemeid", 0));
        // a message without content opens nothing
        pause();
        // Position 11 is index 10, message 911, which has no content, so no activity starts and
        // the snackbar shows the error text.
        list.performItemClick(null, 11, 11);
        idleFor(100);
        assertNull(nextStarted(push));
        assertEquals("推送信息有误,请刷新后重试!", snackbarText());

        // 长按 -> 对我有用
        pause();
        // The listener is called directly with position 10, which is index 9, message 910; the
        // popup's first choice is expected to set msguseful on row 910.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 10, 10);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup's content view is a layout, so its choices list is searched for in the view
        // tree.
        ListView choices = findListView(popup.getContentView());
        choices.performItemClick(null, 0, 0);
        waitUntil("the rating", () -> PushArea.msgpushs(server).get(910).getIntValue("msguseful") == 1);
    }

    /**
     * Depth-first search that returns the first ListView, checking the view itself first; returns
     * null when the tree has none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionIsOfferedAtStartAndFromTheUpdateScreenWhoseDialogDownloadsTheApk() {
        // On a fresh start the version check finds row 2 newer than 1.0 and shows an update
        // dialog, which is dismissed before the update screen opens its own.
        start(MainActivity.class);
        waitUntil("the update dialog at start", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        UpdateActivity update = start(UpdateActivity.class);
        assertEquals("升级最新版本(当前版本:1.0)", text(update.getWindow().getDecorView(), R.id.update_btn_confirm));
        pause();
        click(update, R.id.update_btn_confirm);
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("1.1", text(root, R.id.dialog_update_tv_version_name_new));
        assertEquals("1.0", text(root, R.id.dialog_update_tv_version_name_current));
        JSONObject version = VersionArea.versions(server).get(2);
        // The expected length comes from the server's versionsize, so the test proves that the
        // whole apk was saved, not just that a file exists.
        long size = Long.parseLong(version.getString("versionsize"));

        pause();
        dialog.findViewById(R.id.dialog_update_btn_update_immediately).performClick();
        final NumberProgressBar bar = (NumberProgressBar) dialog.findViewById(R.id.dialog_update_numberbar);
        // The dialog closes itself when the download ends, so its closing marks completion; the
        // progress bar is then read for 100.
        waitUntil("the download", () -> !dialog.isShowing());
        assertEquals(100, bar.getProgress());
        // apkSavePath ends in the server's apkname for the newer version, hence yytMobile_1.1.apk.
        File apk = new File(app().constants.apkSavePath);
        assertTrue(apk.getName().equals("yytMobile_1.1.apk"));
        assertEquals(size, apk.length());
        // The finished download fires an ACTION_VIEW intent with the apk's path and the
        // package-archive MIME type, which is Android's install request.
        Intent install = nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void whenUpToDateTheUpdateScreenSaysSoAndClearsTheOldDownload() {
        start(LaunchActivity.class);
        UpdateActivity update = start(UpdateActivity.class);
        pause();
        click(update, R.id.update_btn_confirm);
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        pause();
        // 以后再说: this version may be skipped
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_btn_update_not_now).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_btn_update_immediately).performClick();
        // A single download record in SUCCESS state marks the first download as complete.
        waitUntil("the download", () -> DownloadService.getDownloadManager(app()).getDownloadInfoListCount() == 1
                && DownloadService.getDownloadManager(app()).getDownloadInfo(0).getState() == HttpHandler.State.SUCCESS);
        assertTrue(new File(app().constants.apkSavePath).exists());
        downloadRenamedApk(update, "yytMobile_1.1b.apk");

        // 首页 finds no newer version: the path takes the server's name and every record goes
        JSONObject newest = VersionArea.versions(server).get(2);
        VersionArea.versions(server).delete(2);
        start(MainActivity.class);
        waitUntil("the check at start", () -> app().constants.apkSavePath.endsWith("yytMobile_1.0.apk"));
        assertEquals("yytMobile_1.0.apk", new File(app().constants.apkSavePath).getName());
        assertEquals(0, DownloadService.getDownloadManager(app()).getDownloadInfoListCount());

        // Reinserting the newer row and downloading twice under new names leaves a saved apk and
        // download records, so the final check has something to clear.
        VersionArea.versions(server).insert(newest);
        downloadRenamedApk(update, "yytMobile_1.1c.apk");
        downloadRenamedApk(update, "yytMobile_1.1d.apk");
        VersionArea.versions(server).delete(2);
        pause();
        // With row 2 gone again, the update screen's own check answers up to date, deletes the
        // saved apk and leaves no download records.
        click(update, R.id.update_btn_confirm);
        waitUntil("the answer", () -> "您已经是最新版本了!".equals(snackbarText()));
        assertFalse(new File(app().constants.apkSavePath).exists());
        assertEquals(0, DownloadService.getDownloadManager(app()).getDownloadInfoListCount());
    }

    /** The server renames its apk; 升级 and 立即更新 save it as the folder and the new name, one more download record. */
    private void downloadRenamedApk(UpdateActivity update, String apkname) {
        // Edits the server row in place, so the next version check reads the new apkname.
        VersionArea.versions(server).get(2).put("apkname", apkname);
        pause();
        click(update, R.id.update_btn_confirm);
        waitUntil("the new name", () -> app().constants.apkSavePath.endsWith(apkname));
        assertEquals(apkname, new File(app().constants.apkSavePath).getName());
        DownloadManager downloads = DownloadService.getDownloadManager(app());
        // Counting the records before the click makes the wait independent of earlier downloads:
        // with 2 records already, the new one must appear at index 2 in SUCCESS state.
        int records = downloads.getDownloadInfoListCount();
        pause();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_btn_update_immediately).performClick();
        waitUntil("the download", () -> downloads.getDownloadInfoListCount() == records + 1
                && downloads.getDownloadInfo(records).getState() == HttpHandler.State.SUCCESS);
    }

    @Test
    public void adStatisticsAreUploadedByTheServiceAndThenCleared() {
        // Two not-yet-uploaded records: ad 1 with type 1 and ad 3 with type 2.
        AdStatisticBean view = new AdStatisticBean();
        view.setId(1);
        view.setType(1);
        view.setTime("2016-03-01 10:00:00");
        AdStatisticBean click = new AdStatisticBean();
        click.setId(3);
        click.setType(2);
        click.setTime("2016-03-01 10:00:05");
        DbAdStatisticData.saveAdStatisticDataBean(view, app());
        DbAdStatisticData.saveAdStatisticDataBean(click, app());

        // 没有用户: nothing is sent and the records stay
        Robolectric.buildService(UploadAdDataService.class).create().startCommand(0, 1);
        assertEquals(2, DbAdStatisticData.getNonUploadedAdData(app()).size());
        assertNull(shadowOf(app()).getNextStoppedService());

        login(1);
        Robolectric.buildService(UploadAdDataService.class).create().startCommand(0, 2);
        // Both records arrive as server adoptinfos rows; the first carries ad 1, type 1 and the
        // logged-in user's id 1.
        waitUntil("the upload", () -> AdArea.adoptinfos(server).all().size() == 2);
        JSONObject first = AdArea.adoptinfos(server).all().get(0);
        assertEquals(1, first.getIntValue("adid"));
        assertEquals(1, first.getIntValue("type"));
        assertEquals(1, first.getIntValue("userid"));
        waitUntil("the records cleared", () -> DbAdStatisticData.getNonUploadedAdData(app()).isEmpty());
        // A stopped service is expected only after the records are cleared, so the service stops
        // itself once the upload is done.
        assertNotNull(shadowOf(app()).getNextStoppedService());

        // 没有数据: the service just stops
        Robolectric.buildService(UploadAdDataService.class).create().startCommand(0, 3);
        assertNotNull(shadowOf(app()).getNextStoppedService());
        assertEquals(2, AdArea.adoptinfos(server).all().size());
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashScreenWhichShowsTheTraceAndRestartsTheApp() throws InterruptedException {
        start(LaunchActivity.class);
        // Cleared so that the next started activity can only come from the crash handling.
        shadowOf(app()).clearNextStartedActivities();
        // The exception is thrown on its own thread so it goes to the default uncaught-exception
        // handler instead of failing the test; join waits for that thread to end before the
        // checks.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("测试用的崩溃");
        });
        worker.start();
        worker.join();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the crash screen was started", intent);
        assertEquals(CrashActivity.class.getName(), intent.getComponent().getClassName());
        // Android requires NEW_TASK to start an activity from outside an activity, as the crash
        // handler does.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue("the app's process ends", ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The crash screen is started with the captured intent, which carries the trace; that
        // trace includes this test's lambda frame.
        CrashActivity crash = start(CrashActivity.class, intent);
        String trace = text(crash.getWindow().getDecorView(), R.id.act_crash_tv_ExceptionTrace);
        assertTrue(trace.startsWith("java.lang.IllegalStateException: 测试用的崩溃"));
        assertTrue(trace.contains("at com.zs.yytMobile.StartJobsTest"));
        click(crash, R.id.act_crash_btn_ExitApp);
        // The exit button restarts the app at LaunchActivity.
        assertEquals(LaunchActivity.class.getName(), nextStarted(crash).getComponent().getClassName());
    }
}
