/*
 * Robolectric tests that drive the patient and doctor sides of asking a doctor against a stub
 * server, reading and changing its apply, card, card-activity and doctor rows through
 * AskDoctorArea and UserArea. Each test first calls login, which puts a parsed copy of a seeded
 * user into app().userBean and the user table, runs LaunchActivity and signs the chat manager in
 * under that user's id. It then starts a screen and waits on the main looper until a list count, a
 * dialog or a snackbar text appears. waitLong also moves the looper clock forward so posted
 * delayed refreshes run. Chat screens opened by the tests are kept in chats so leaveChats can take
 * them off the shared chat manager after each test, and it also clears the location properties the
 * nearby-doctor test sets.
 */
package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.zs.yytMobile.activity.CardsInfoActivity;
import com.zs.yytMobile.activity.ChatActivity;
import com.zs.yytMobile.activity.DoctorInfoActivity;
import com.zs.yytMobile.activity.ImageGridActivity;
import com.zs.yytMobile.activity.LaunchActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.activity.MyCardInfoActivity;
import com.zs.yytMobile.activity.NearbyDoctorActivity;
import com.zs.yytMobile.activity.SelectFtaActivity;
import com.zs.yytMobile.bean.DoctorInfoBean;
import com.zs.yytMobile.bean.FriendBean;
import com.zs.yytMobile.bean.UserBean;
import com.zs.yytMobile.db.DbFriendsData;
import com.zs.yytMobile.db.DbUserData;
import com.zs.yytMobile.view.CustomCardDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.AskDoctorArea;
import stubserver.UserArea;

/** The ask-doctor tab, a doctor's page, nearby doctors, chat and service cards; and the certificate photos of doctor certification. */
public class AskDoctorJobsTest extends JobTestBase {

    /**
     * Holds every ChatActivity this test started, whether through chat() or the notification test,
     * so leaveChats can unregister it. JUnit 4 makes a new test-class instance for each test, so
     * the list only ever holds one test's screens.
     */
    private final List<ChatActivity> chats = new java.util.ArrayList<ChatActivity>();

    /** Chat screens stay resumed in a test: take them off the chat service as onStop does. */
    @After
    public void leaveChats() {
        // EMChatManager.getInstance() is one object shared by every test in the run, so a screen
        // still registered as a listener would go on getting this test's chat events in later
        // tests.
        for (ChatActivity chat : chats) {
            EMChatManager.getInstance().unregisterEventListener(chat);
        }
        // Clearing a property that was never set does nothing, so this is harmless for every test
        // except the nearby one. Clearing them keeps that test's fixed position out of later
        // tests.
        System.clearProperty("yyt.lat");
        System.clearProperty("yyt.lng");
    }

    /** Logs the seeded user in as LoginActivity leaves it: the user in memory and the user table, and on the chat server. */
    private UserBean login(int userid) {
        // The server row is written out as JSON text and parsed into a new UserBean, so later
        // changes to app().userBean (the nearby test nulls its position) do not reach the stub
        // server's row.
        UserBean user = JSON.parseObject(UserArea.users(server).get(userid).toJSONString(), UserBean.class);
        app().userBean = user;
        DbUserData.addUserData(user, app());
        start(LaunchActivity.class); // the app's start-up: picture loader and constants
        // The chat account name and password are both the numeric user id. DONE ignores the
        // outcome. Calling login again in the same test, as several tests do, switches the chat
        // manager to that user, so getConversation afterwards reads that user's side.
        EMChatManager.getInstance().login("" + userid, "" + userid, DONE);
        return user;
    }

    /** A chat service callback that waits for nothing. */
    private static final EMCallBack DONE = new EMCallBack() {
        public void onSuccess() {
        }

        public void onError(int code, String message) {
        }

        public void onProgress(int progress, String status) {
        }
    };

    /**
     * Returns the stub server's own row object, not a copy, so reading it after an action shows
     * the change the server made.
     */
    private JSONObject apply(int applyid) {
        return AskDoctorArea.applies(server).get(applyid);
    }

    /**
     * The same live row the server works on, so tests also write into it to set up a case before a
     * screen loads, as the month-card test does.
     */
    private JSONObject card(int cardid) {
        return AskDoctorArea.cards(server).get(cardid);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is not
     * under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Uses waitLong rather than waitUntil because the snackbars here follow a server reply and the
     * screens' delayed posts, which only run once the looper clock moves.
     */
    private static void waitForBar(String text) {
        waitLong("message " + text, () -> text.equals(snackbarText()));
    }

    /** waitUntil, letting the looper's clock run on too (the screens post delayed refreshes). */
    private static void waitLong(String what, java.util.function.BooleanSupplier cond) {
        waitUntil(what, () -> {
            // Before each check the main looper's clock moves 100 ms, so runnables posted with a
            // delay actually become due. A plain waitUntil would not advance it.
            idleFor(100);
            return cond.getAsBoolean();
        });
    }

    /** The card dialog, once shown. */
    private static CustomCardDialog cardDialog() {
        // A card dialog dismissed by an earlier tap can still be the latest one Robolectric
        // recorded, so isShowing is checked as well as the type.
        waitLong("the card dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomCardDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (CustomCardDialog) ShadowDialog.getLatestDialog();
    }

    private static void tapInCardDialog(int id) {
        // Goes through cardDialog, so each tap first waits for the dialog to be up again. That
        // lets a tap follow an item click without a separate wait.
        cardDialog().findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs only the main-looper tasks due now, without moving the clock. Work posted with a
        // delay still needs idleFor or waitLong.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(AdapterView<?> list, int position) {
        // The listener gets a null view and an id equal to the position, so the code under test
        // has to work from the position alone.
        list.performItemClick(null, position, position);
        idle();
    }

    /** Taps a view of the dialog shown last. */
    private static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails with a message when nothing was shown, instead of a NullPointerException on the
        // next line.
        assertNotNull("a dialog is shown", dialog);
        dialog.findViewById(id).performClick();
        idle();
    }

    // ---- the ask-doctor tab ----

    private ListView friendsList(MainActivity main, int count) {
        ((RadioButton) main.findViewById(R.id.main_radio_ask_doctor)).setChecked(true);
        // Checking the tab's radio button is what switches MainActivity to the ask-doctor page
        // that owns this list.
        ListView list = (ListView) main.findViewById(R.id.ask_doctor_listview);
        // Waits for at least count rows, not exactly count. The adapter's count includes header
        // rows, so it can be larger than the number of friends.
        waitUntil(count + " friends", () -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        return list;
    }

    /** The list position (header counted) of the friend with this id. */
    private static int positionOf(ListView list, int friendId) {
        // Walks the adapter's own positions, headers included, so the index it returns is the one
        // performItemClick expects.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not FriendBean, such as header rows, are skipped. An item matches
            // only on its id.
            if (item instanceof FriendBean && ((FriendBean) item).getId() == friendId) {
                return i;
            }
        }
        // A friend missing from the list fails the test at once rather than returning a sentinel
        // position.
        throw new AssertionError("no friend " + friendId);
    }

    private static FriendBean friend(ListView list, int friendId) {
        return (FriendBean) list.getAdapter().getItem(positionOf(list, friendId));
    }

    @Test
    public void askDoctorTabListsTheDoctorsRenewsAnEndedServiceWithAWeekCardAndRevokesAnApply() {
        login(1);
        MainActivity main = start(MainActivity.class);
        ListView list = friendsList(main, 3);
        // Seed statuses: 2 for the friend in service, 3 for the ended service renewed below, and 1
        // for the pending apply revoked below. Across these tests card statuses read as 0 free, 1
        // locked by an apply and 2 used.
        assertEquals(2, friend(list, 2).getServicestatus());
        assertEquals(3, friend(list, 1200).getServicestatus());
        assertEquals(1, friend(list, 1201).getServicestatus());
        assertEquals("赵明远", friend(list, 1200).getFriendname());
        // Loading the list also writes the friends into the local friends table.
        assertTrue(DbFriendsData.getFriendData(app(), 1200) != null);

        // 服务到期: 用一张周卡续期
        clickItem(list, positionOf(list, 1200));
        // The first call waits for the dialog to appear. The next line's call returns at once
        // because it is already showing.
        cardDialog();
        assertEquals("我的周卡:1张", text(cardDialog().getWindow().getDecorView(), R.id.dialog_card_tv_week_display));
        tapInCardDialog(R.id.dialog_card_tv_week_use);
        // The renewal is answered by the server and then written into the list, so the list item
        // is polled rather than read once.
        waitLong("the service renewed", () -> friend(list, 1200).getServicestatus() == 2);
        // The user's only week card (1200) is now used, status 2.
        assertEquals(2, card(1200).getIntValue("cardstatus"));
        // A week card gives seven remaining days.
        assertEquals(7, friend(list, 1200).getRemainday());

        // 申请中: 确认后撤销申请
        clickItem(list, positionOf(list, 1201));
        // Revoking first asks for confirmation in a dialog, and only its confirm button sends the
        // revoke.
        tapInDialog(R.id.confirm_button);
        waitForBar("撤销成功");
        // State 5 marks the apply revoked, and the card the apply had locked (1204) goes back to
        // free, 0.
        assertEquals(5, apply(1203).getIntValue("state"));
        assertEquals(0, card(1204).getIntValue("cardstatus"));
        // The row only counts as gone once no FriendBean with id 1201 is left anywhere in the
        // adapter.
        waitLong("the apply gone", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof FriendBean && ((FriendBean) item).getId() == 1201) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void cardsAreGivenOnceADayWhileTheGiftRunsAndRenewingWithoutACardIsRefused() {
        login(1);
        // Marking the month card used before the screen loads means the card dialog opens with no
        // month card, which is what the refusal below needs.
        card(1201).put("cardstatus", 2); // 月卡已用掉
        MainActivity main = start(MainActivity.class);
        ListView list = friendsList(main, 3);
        clickItem(list, positionOf(list, 1200));
        cardDialog();
        tapInCardDialog(R.id.dialog_card_tv_month_use);
        // With no month card the use button does not send anything and only shows the out-of-cards
        // message.
        waitForBar("您的月卡数量为0,尝试去获取吧...");

        // The friend is tapped again to get a fresh card dialog for the gift.
        clickItem(list, positionOf(list, 1200));
        tapInCardDialog(R.id.dialog_card_tv_get_cards);
        waitForBar("获取问医卡成功");
        // The gift adds one week card to the seeded one, so the count goes from 1 to 2.
        assertEquals("我的周卡:2张", text(cardDialog().getWindow().getDecorView(), R.id.dialog_card_tv_week_display));
        // A second gift on the same day is refused by the card-activity rule.
        tapInCardDialog(R.id.dialog_card_tv_get_cards);
        waitForBar("已领取了问医卡，请明天再试");
        // Moving the gift activity's end date to a day already past makes the next gift attempt
        // report the activity as over.
        AskDoctorArea.cardActivities(server).get(1200).put("enddate", "2015-12-31");
        clickItem(list, positionOf(list, 1200));
        tapInCardDialog(R.id.dialog_card_tv_get_cards);
        waitForBar("赠送活动已结束");
        // Nothing in this test renewed the friend, so it stays at status 3.
        assertEquals(3, friend(list, 1200).getServicestatus());
    }

    // ---- a doctor's page ----

    private DoctorInfoActivity doctorPage(int doctorid, String name) {
        // The intent carries both an explicit action and the doctorid extra the page loads the
        // doctor by.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorInfoActivity.class);
        intent.setAction("com.zs.yytMobile.activity.DoctorInfoActivity");
        intent.putExtra("doctorid", doctorid);
        DoctorInfoActivity page = start(DoctorInfoActivity.class, intent);
        // The name appearing is the sign that the server's doctor data has arrived and been bound.
        waitUntil("the doctor", () -> name.equals(text(page.getWindow().getDecorView(), R.id.doctor_info_name)));
        return page;
    }

    @Test
    public void doctorPageShowsTheDoctorAndSendsAFriendApplyWithAMonthCard() {
        login(1);
        DoctorInfoActivity page = doctorPage(1202, "周国平");
        assertEquals("周国平", text(page.getWindow().getDecorView(), R.id.doctor_info_name));
        assertEquals("北京示例医院", text(page.getWindow().getDecorView(), R.id.doctor_info_hname));
        // For a doctor who is not yet a friend, the ask button opens the card dialog rather than
        // sending anything.
        click(page, R.id.doctor_info_btn_ask);
        cardDialog();
        assertEquals("我的月卡:1张", text(cardDialog().getWindow().getDecorView(), R.id.dialog_card_tv_month_display));
        tapInCardDialog(R.id.dialog_card_tv_month_use);
        // The page finishes itself once the apply is accepted, so isFinishing serves as the
        // completion signal.
        waitUntil("the apply sent", page::isFinishing);
        assertEquals("发送请求成功,请等待医师回复.", ShadowToast.getTextOfLatestToast());
        // The new apply is pending (state 1), names the month card 1201 as its card, and that card
        // is now locked (status 1) until the doctor answers.
        JSONObject apply = AskDoctorArea.applies(server).first("aimuserid", 1202);
        assertEquals(1, apply.getIntValue("state"));
        assertEquals(1201, apply.getIntValue("applycardid"));
        assertEquals(1, card(1201).getIntValue("cardstatus"));
    }

    @Test
    public void doctorPageRefusesAFriendAgainAndAnApplyWithoutCards() {
        login(1);
        // Doctor 1 is already the user's friend, so the ask button shows a refusal and no card
        // dialog.
        DoctorInfoActivity page = doctorPage(1, "李建华");
        click(page, R.id.doctor_info_btn_ask);
        waitForBar("已经是好友,不能重复添加.");

        // Logging in again in the same test switches both the stored user and the chat account to
        // user 1203.
        login(1203); // 没有可用的问医卡 (唯一的月卡锁定在申请中)
        page = doctorPage(1200, "赵明远");
        click(page, R.id.doctor_info_btn_ask);
        cardDialog();
        tapInCardDialog(R.id.dialog_card_tv_week_use);
        waitForBar("您的周卡数量为0,尝试去获取吧...");
        // Still exactly one apply from this user, the seeded one, so the refused attempt created
        // none.
        assertEquals(1, AskDoctorArea.applies(server).where("applyuserid", 1203).size());
    }

    // ---- nearby doctors ----

    @Test
    public void nearbyDoctorsAreListedNearestFirstAndFilteredByDistance() {
        // The position the app's location lookup reports during this test. leaveChats clears it
        // afterwards.
        System.setProperty("yyt.lat", "30.572815"); // 定位 (Baidu stand-in): 成都
        System.setProperty("yyt.lng", "104.066801");
        login(1);
        // Removing the stored position makes MainActivity fetch it again. The wait below passes
        // once the fetched latitude lands on userBean.
        app().userBean.setLatitude(null);
        app().userBean.setLongitude(null);
        start(MainActivity.class);
        waitLong("the location", () -> "30.572815".equals(app().userBean.getLatitude()));
        NearbyDoctorActivity screen = start(NearbyDoctorActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.nearby_doctor_recyclerview);
        // The unfiltered list must hold every doctor on the stub server.
        int all = AskDoctorArea.doctors(server).all().size();
        waitUntil("the doctors", () -> list.getAdapter().getItemCount() == all);
        // shown() also checks the distances never decrease, so the doctor expected here is the
        // farthest one, in the last row.
        assertEquals("周国平", text(shown(list, all).get(all - 1), R.id.tv_item_nearby_doctor_name));

        screen.startingGetData(1); // 10km
        // The filter is applied through a new server query, so the test waits for the row count to
        // drop below the full count.
        waitUntil("the doctors within 10 km", () -> list.getAdapter().getItemCount() < all);
        assertEquals("10km", text(screen.getWindow().getDecorView(), R.id.nearby_doctor_tv_category));
        List<View> near = shown(list, list.getAdapter().getItemCount());
        int zhao = -1;
        for (int i = 0; i < near.size(); i++) {
            String name = text(near.get(i), R.id.tv_item_nearby_doctor_name);
            // These two doctors lie beyond 10 km and must not appear in the filtered rows.
            assertTrue(name, !name.equals("孙丽") && !name.equals("周国平")); // 24 km, 1500 km
            if (name.equals("赵明远")) {
                zhao = i;
                // Distances show two decimals followed by km.
                assertEquals("0.86km", text(near.get(i), R.id.tv_item_nearby_doctor_distance));
            }
        }
        // zhao is still -1 if that doctor was missing, and get(-1) then throws, failing the test.
        near.get(zhao).performClick();
        Intent next = nextStarted(screen);
        assertEquals(DoctorInfoActivity.class.getName(), next.getComponent().getClassName());
        // The row hands the whole DoctorInfoBean to the doctor page as the parcelable "data"
        // extra.
        assertEquals(1200, ((DoctorInfoBean) next.getParcelableExtra("data")).getDoctorid());
    }

    /** The rows of the list, laid out, checking that they come nearest first. */
    private static List<View> shown(RecyclerView list, int count) {
        // RecyclerView only creates child views during layout. The 8000-pixel height is tall
        // enough for every row here to be laid out, so getChildAt(i) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        List<View> rows = new java.util.ArrayList<View>();
        double last = -1;
        for (int i = 0; i < count; i++) {
            View row = list.getChildAt(i);
            // A label such as "0.86km" becomes 0.86 once "km" is removed.
            double km = Double.parseDouble(text(row, R.id.tv_item_nearby_doctor_distance).replace("km", ""));
            // last starts at -1, so the first row always passes. Equal distances are allowed.
            assertTrue(km >= last);
            last = km;
            rows.add(row);
        }
        return rows;
    }

    // ---- chat ----

    private ChatActivity chat(String friendId, String name, int status, int applyId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("friend_id", friendId);
        intent.putExtra("friend_name", name);
        // The avatar URL is built from the friend id, so each chat gets its own address.
        intent.putExtra("image_url", "http://www.clinic-app.example/web/upload/avatar/user_" + friendId + ".png");
        // The remaining-days count is fixed at 5 for every chat these tests open. Only status and
        // apply id vary.
        intent.putExtra("remainday", 5);
        intent.putExtra("service_status", status);
        intent.putExtra("apply_id", applyId);
        ChatActivity chat = start(ChatActivity.class, intent);
        // Recorded before returning so leaveChats unregisters the screen even if the test fails
        // later.
        chats.add(chat);
        return chat;
    }

    private static MotionEvent touch(int action) {
        // A single-pointer event at (10, 10) whose down time and event time are both now.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0);
    }

    @Test
    public void chatSendsTextWithEmojiVoiceAndPictureMessagesToTheDoctor() throws Exception {
        login(1);
        // Status 2 means the service is running, which is the only status in these tests that lets
        // messages through.
        ChatActivity chat = chat("2", "李建华", 2, 1200);
        assertEquals("李建华", text(chat.getWindow().getDecorView(), R.id.chat_tv_title));
        ListView messages = (ListView) chat.findViewById(R.id.chat_listview);

        // 表情 + 文字
        click(chat, R.id.chat_img_emoticons_normal);
        ViewPager faces = (ViewPager) chat.findViewById(R.id.chat_bottom_viewpager);
        // instantiateItem builds the first page of faces directly, so the pager need not be laid
        // out.
        View page = (View) faces.getAdapter().instantiateItem(faces, 0);
        AdapterView<?> grid = (AdapterView<?>) page.findViewById(R.id.gridview);
        // Tapping the fourth face puts its code, [f03], into the input.
        clickItem(grid, 3);
        EditText input = (EditText) chat.findViewById(R.id.chat_edit_message);
        input.append("胸口还是闷");
        assertEquals("[f03]胸口还是闷", input.getText().toString());
        click(chat, R.id.chat_btn_send);
        waitUntil("the text message", () -> messages.getAdapter().getCount() == 1);
        // A sent message clears the input.
        assertEquals("", input.getText().toString());
        View row = messages.getAdapter().getView(0, null, messages);
        CharSequence shown = ((TextView) row.findViewById(R.id.tv_chatcontent)).getText();
        assertEquals("[f03]胸口还是闷", shown.toString());
        // The text keeps the [f03] code, but the row draws it with exactly one ImageSpan.
        assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);

        // 语音: 按住说话, 一秒多后松开 (手机有 SD 卡)
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        View speak = chat.findViewById(R.id.chat_linear_btn_press_to_speak);
        click(chat, R.id.chat_img_btn_voice);
        chat.findViewById(R.id.chat_linear_btn_press_to_speak).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The button is held for 1.1 s, and the message's length label below reads 1 second.
        Thread.sleep(1100);
        speak.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        waitUntil("the voice message", () -> messages.getAdapter().getCount() == 2);
        row = messages.getAdapter().getView(1, null, messages);
        assertEquals("1\"", text(row, R.id.tv_length));

        // 图片: 拍照
        click(chat, R.id.chat_img_btn_keyboard);
        click(chat, R.id.tool_tv_camera);
        // The camera intent names the output file in EXTRA_OUTPUT. The test writes a JPEG there
        // itself before returning the result.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, so the screen has to read the picture from the file
        // it named.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil("the picture message", () -> messages.getAdapter().getCount() == 3);
        assertEquals(EMMessage.Type.IMAGE, ((EMMessage) messages.getAdapter().getItem(2)).getType());

        // 图片: 从相册选择; 再打开相册时取消, 相册里的照片还在
        Uri chosen = mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "tongue.jpg", "image/jpeg",
                "DCIM/", new ContentValues());
        click(chat, R.id.tool_tv_select_photo);
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        waitUntil("the gallery picture message", () -> messages.getAdapter().getCount() == 4);
        click(chat, R.id.tool_tv_select_photo);
        // A cancelled second pick must leave the earlier gallery file alone.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue("the gallery photo is kept", fileOf(chosen).exists());

        // 医生那边的会话收到了这四条
        login(2);
        // After switching to the doctor's account, conversation "1" holds what user 1 sent.
        List<EMMessage> received = EMChatManager.getInstance().getConversation("1").getAllMessages();
        assertEquals(4, received.size());
        assertEquals("[f03]胸口还是闷", ((TextMessageBody) received.get(0).getBody()).getMessage());
        assertEquals(EMMessage.Type.VOICE, received.get(1).getType());
    }

    /** A picture file the camera or the gallery would leave. */
    private static void picture(File file) throws Exception {
        // Creates the folders first, since the camera path or the media-store path may not exist
        // yet. The JPEG is a blank 64x48 image.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Puts a file into the device's media store (Robolectric's) and writes it where the store says it lies. */
    private static Uri mediaStore(Uri table, String name, String mime, String folder, ContentValues values) throws Exception {
        // These three columns are all the row needs. The caller's values may already hold more,
        // such as a video's duration and size.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
        // The file is written at the path the store chose, so the row and the file agree.
        picture(fileOf(uri));
        return uri;
    }

    /** The file the media store keeps a row's content in (it makes the name unique). */
    private static File fileOf(Uri uri) {
        // Reads the DATA column, the file path the store assigned to the row. The store can change
        // the name to keep it unique.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // The result of moveToFirst is not checked, so the Uri must name an existing row.
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        return file;
    }

    @Test
    public void chatSendsAVideoPickedFromThePhone() throws Exception {
        login(1);
        ChatActivity chat = chat("2", "李建华", 2, 1200);
        ContentValues video = new ContentValues();
        // Stored in milliseconds: 15300 ms is shown as 00:15, with the part below a second
        // dropped.
        video.put(MediaStore.Video.Media.DURATION, 15300);
        // 2048 bytes is 2048 / 1024 = 2.0 KB, the size label checked below.
        video.put(MediaStore.Video.Media.SIZE, 2048);
        Uri stored = mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "cough.mp4", "video/mp4", "Movies/", video);

        click(chat, R.id.tool_tv_small_video);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The chat's own picker intent is started as ImageGridActivity, so the grid lists what the
        // media store holds.
        ImageGridActivity videos = start(ImageGridActivity.class, pick);
        GridView grid = (GridView) videos.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("00:15", text(cell, R.id.chatting_length_iv));
        assertEquals("2.0KB", text(cell, R.id.chatting_size_iv));
        // Choosing a video sets the picker's result and finishes it.
        clickItem(grid, 0);
        assertTrue(videos.isFinishing());
        ListView messages = (ListView) chat.findViewById(R.id.chat_listview);
        int before = messages.getAdapter().getCount(); // the chat service keeps the earlier tests' messages
        // The picker's result code and intent are handed back to the chat as the answer to its
        // pick request.
        shadowOf(chat).receiveResult(pick, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
        waitUntil("the video message", () -> messages.getAdapter().getCount() == before + 1);
        assertEquals("[视频]", text(messages.getAdapter().getView(before, null, messages), R.id.tv_chatcontent));

        login(2);
        List<EMMessage> received = EMChatManager.getInstance().getConversation("1").getAllMessages();
        EMMessage last = received.get(received.size() - 1);
        assertEquals(EMMessage.Type.VIDEO, last.getType());
        // The message names the file the media store actually wrote, not the display name.
        assertEquals(fileOf(stored).getName(), ((VideoMessageBody) last.getBody()).getFileName());
        // The video length is in whole seconds: 15300 ms gives 15.
        assertEquals(15, ((VideoMessageBody) last.getBody()).getLength());
    }

    @Test
    public void doctorOpensAnApplyFromItsNotificationAndAgrees() {
        login(2);
        // The notification message is built while the doctor (user 2) is logged in. The screen
        // gets it as the "message" extra.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody("医生您好"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("friend_id", "1203");
        intent.putExtra("is_notification", true);
        intent.putExtra("message", message);
        ChatActivity chat = start(ChatActivity.class, intent);
        chats.add(chat);
        // The notification intent carries only the friend id, so the title appears only after the
        // friend's data is loaded.
        waitUntil("the friend", () -> "陈患者".equals(text(chat.getWindow().getDecorView(), R.id.chat_tv_title)));
        // For a pending apply the doctor sees the agree bar.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_linear_agree_relationship).getVisibility());

        click(chat, R.id.chat_btn_confirm_relationship);
        waitUntil("the friend added", chat::isFinishing);
        assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, apply(1202).getIntValue("state"));
        assertEquals(2, card(1205).getIntValue("cardstatus"));
        // The apply is valid about thirty days from now. Adding one minute before dividing by the
        // milliseconds in a day keeps a value a few seconds under thirty days from rounding down:
        // now plus 30 days minus 5 s, plus 60 s, divides to 30.
        assertEquals(30, (apply(1202).getLongValue("validuntil") - System.currentTimeMillis() + 60000) / (24L * 3600 * 1000));
    }

    @Test
    public void chatRefusesMessagesOutsideTheServiceAndTheDoctorCanDeclineAnApply() {
        login(1);
        // Status 1, an apply still waiting for the doctor, refuses sending.
        ChatActivity chat = chat("1201", "孙丽", 1, 1203);
        EditText input = (EditText) chat.findViewById(R.id.chat_edit_message);
        input.setText("在吗");
        click(chat, R.id.chat_btn_send);
        waitForBar("医师暂未同意您的好友申请...");
        // Status 3, an ended service, refuses sending too.
        chat = chat("1200", "赵明远", 3, 1201);
        ((EditText) chat.findViewById(R.id.chat_edit_message)).setText("在吗");
        click(chat, R.id.chat_btn_send);
        waitForBar("服务已到期...");
        // Neither refused text was stored in either conversation.
        assertEquals(0, EMChatManager.getInstance().getConversation("1201").getMsgCount()
                + EMChatManager.getInstance().getConversation("1200").getMsgCount());
        // 医生的消息照样送到这两个没有消息列表的会话
        EMChatManager.getInstance().login("1200", "1200", DONE);
        EMMessage reply = EMMessage.createSendMessage(EMMessage.Type.TXT);
        reply.setReceipt("1");
        reply.addBody(new TextMessageBody("请来复诊"));
        EMChatManager.getInstance().login("1", "1", DONE);
        EMChatManager.getInstance().sendMessage(reply, DONE);
        assertEquals(1, EMChatManager.getInstance().getConversation("1200").getMsgCount());
        // The incoming message leaves the open chat screen in place.
        assertFalse(chat.isFinishing());

        login(2);
        ChatActivity doctor = chat("1203", "陈患者", 1, 1202);
        click(doctor, R.id.chat_btn_later_relationship);
        waitUntil("the apply declined", doctor::isFinishing);
        assertEquals("拒绝好友成功", ShadowToast.getTextOfLatestToast());
        // Declining sets the apply to state 4 and frees the card it had locked.
        assertEquals(4, apply(1202).getIntValue("state"));
        assertEquals(0, card(1205).getIntValue("cardstatus"));
        // 已拒绝的申请不能再同意
        ChatActivity again = chat("1203", "陈患者", 1, 1202);
        // Agreeing to an apply already declined fails on the server and shows the network-error
        // text.
        click(again, R.id.chat_btn_confirm_relationship);
        waitForBar(app().constants.netWorkError);
        // After the failure the confirm button is enabled again, so the doctor can retry.
        assertTrue(again.findViewById(R.id.chat_btn_confirm_relationship).isEnabled());
    }

    // ---- the certificate photos of doctor certification ----

    private static int colourOf(ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the centre pixel and masks off alpha, so only the RGB value is compared with the
        // expected colour.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xffffff;
    }

    @Test
    public void certificatePhotosShowTheTypesExampleAndReturnOnlyWhenBothSidesArePicked() throws Exception {
        login(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectFtaActivity.class);
        // The doctor type chooses which certificate the screen asks for, and so its title and
        // example image.
        intent.putExtra("doctortype", 2); // 执业药师
        SelectFtaActivity screen = start(SelectFtaActivity.class, intent);
        assertEquals("请上传您的执业药师资格证", text(screen.getWindow().getDecorView(), R.id.upload_doctor_info_tv_title));
        click(screen, R.id.upload_doctor_info_img_licence_example_1);
        ImageView example = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img_example_preview);
        waitUntil("the example", () -> example.getDrawable() instanceof BitmapDrawable);
        assertEquals(0x3fa06f, colourOf(example)); // ic_example_drug_doctor_1
        tapInDialog(R.id.img_example_preview);

        // 正面: 拍照
        click(screen, R.id.upload_doctor_info_img_licence);
        // The top button of the photo dialog takes a picture with the camera.
        tapInDialog(R.id.dialog_photo_pick_btn_top);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView front = (ImageView) screen.findViewById(R.id.upload_doctor_info_img_licence);
        waitUntil("the front", () -> front.getDrawable() != null);
        click(screen, R.id.upload_doctor_info_btn_confirm);
        // Confirm with only the front picked stays on the screen and asks for the back.
        assertEquals("请选择需要上传的执业证(反面)", snackbarText());

        // 反面: 从相册选择
        Uri chosen = mediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "licence_back.jpg", "image/jpeg",
                "DCIM/", new ContentValues());
        click(screen, R.id.upload_doctor_info_img_licence_reverse);
        // The bottom button of the photo dialog picks from the gallery.
        tapInDialog(R.id.dialog_photo_pick_btn_bottom);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
        ImageView back = (ImageView) screen.findViewById(R.id.upload_doctor_info_img_licence_reverse);
        waitUntil("the back", () -> back.getDrawable() != null);
        click(screen, R.id.upload_doctor_info_btn_confirm);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File backFile = (File) shadowOf(screen).getResultIntent().getSerializableExtra("licence_reverse_file");
        // The returned back file is the gallery file's name with "s" in front: a store file named
        // licence_back.jpg comes back as slicence_back.jpg.
        assertEquals("s" + fileOf(chosen).getName(), backFile.getName());
        assertTrue(((File) shadowOf(screen).getResultIntent().getSerializableExtra("licence_file")).exists());
    }

    // ---- service cards ----

    private CardsInfoActivity cards(int type, int doctorUserid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardsInfoActivity.class);
        // Card type 1 lists week cards, and doctorid here takes the doctor's user id.
        intent.putExtra("card_type", type);
        intent.putExtra("doctorid", doctorUserid);
        return start(CardsInfoActivity.class, intent);
    }

    @Test
    public void cardListSendsAnApplyWithTheChosenCardAndRefusesUsedOrLockedCards() {
        login(1);
        CardsInfoActivity screen = cards(1, 1202);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.cards_info_recyclerview);
        // The doctor's user has three week cards that are not expired. An expired one is left out
        // of the list.
        waitUntil("the week cards", () -> list.getAdapter().getItemCount() == 3); // 过期的周卡不在其中
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Both refused cards show only a snackbar and send no apply.
        list.getChildAt(1).performClick(); // 已使用的周卡
        waitForBar("已使用");
        list.getChildAt(2).performClick(); // 申请中锁定的周卡
        waitForBar("锁定状态,不能使用.");

        list.getChildAt(0).performClick();
        waitUntil("the apply sent", screen::isFinishing);
        assertEquals("发送请求成功,请等待医师回复.", ShadowToast.getTextOfLatestToast());
        JSONObject apply = AskDoctorArea.applies(server).first("aimuserid", 1202);
        assertEquals(1200, apply.getIntValue("applycardid"));
        // The chosen week card 1200 is named by the apply and now locked (status 1).
        assertEquals(1, card(1200).getIntValue("cardstatus"));
    }

    @Test
    public void doctorSeesTheCardsUsedWithHim() {
        login(2);
        MyCardInfoActivity screen = start(MyCardInfoActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.my_card_info_listview);
        waitUntil("the used cards", () -> list.getAdapter() != null);
        // The two summary labels come from the doctor's used cards: "0/1" and one patient.
        assertEquals("0/1", text(screen.getWindow().getDecorView(), R.id.my_card_info_tv_all));
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.my_card_info_tv_patient));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("用户:晓明", text(row, R.id.tv_item_my_card_info_name));
        assertEquals("周卡", text(row, R.id.tv_item_my_card_info_type));
    }
}
