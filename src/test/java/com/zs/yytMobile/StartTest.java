/*
 * Walks a first start through the launch screen, the three-page guide and the five-tab main
 * screen, then checks that a later start goes straight to the main screen. launch() drives
 * LaunchActivity past its delay and returns the intent for the next screen; the test starts that
 * screen itself, so each step moves on by intent rather than through a live activity stack. The
 * println lines record each screen shown. The unread badge is driven by chat logins as 902 and
 * then 901 around sending one message.
 */
package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zs.yytMobile.activity.IndexActivity;
import com.zs.yytMobile.activity.LaunchActivity;
import com.zs.yytMobile.activity.MainActivity;
import com.zs.yytMobile.adapter.FragmentViewPagerAdapter;

import org.junit.Test;

/** The start. Also the README's start command, which prints the screens a first start shows. */
public class StartTest extends JobTestBase {

    /**
     * Radio button ids in ViewPager order, so TABS[i] selects page i.
     */
    private static final int[] TABS = {R.id.main_radio_drug_search, R.id.main_radio_self_search,
            R.id.main_radio_ask_doctor, R.id.main_radio_health_news, R.id.main_radio_user_manage};

    /** Starts LaunchActivity as the launcher does and returns the screen it goes on to after its 2 s. */
    private Intent launch() {
        LaunchActivity launch = start(LaunchActivity.class);
        System.out.println("screen: LaunchActivity");
        // Window focus is delivered by hand, and the clock is advanced 2100 ms, 100 ms past the 2
        // s delay, before the next screen is read.
        launch.onWindowFocusChanged(true);
        idleFor(2100);
        Intent next = nextStarted(launch);
        assertNotNull("LaunchActivity goes on", next);
        // isFinishing confirms that the launch screen closes itself when it moves on.
        assertTrue(launch.isFinishing());
        return next;
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenWithFiveTabsAndLaterStartsGoStraightToIt() {
        // 第一次启动: 引导页, 三页, 最后一页的"立即体验"进入主界面
        Intent next = launch();
        // A first start goes to the guide; the second launch() at the end must go to MainActivity
        // instead.
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        IndexActivity guide = start(IndexActivity.class, next);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.index_viewpager);
        assertEquals(3, pages.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            pages.setCurrentItem(i);
            idleFor(500);
            System.out.println("screen: IndexActivity, guide page " + (i + 1) + " of 3");
        }
        // The page indicator stays hidden on the guide.
        assertEquals(View.GONE, guide.findViewById(R.id.index_viewpager_indicator).getVisibility());
        click(guide, R.id.index_bottom_linear_third_confirm);
        Intent toMain = nextStarted(guide);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // 主界面: 五个页, 单选按钮和滑动互相同步
        MainActivity main = start(MainActivity.class, toMain);
        ViewPager tabs = (ViewPager) main.findViewById(R.id.main_viewPager);
        FragmentViewPagerAdapter adapter = (FragmentViewPagerAdapter) tabs.getAdapter();
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < 5; i++) {
            // Each click must move the pager to page i; the reverse direction is checked after the
            // loop by paging to 1 and expecting the self-search button to be checked.
            click(main, TABS[i]);
            idleFor(500);
            assertEquals(i, tabs.getCurrentItem());
            System.out.println("screen: MainActivity, tab " + ((RadioButton) main.findViewById(TABS[i])).getText()
                    + " (" + adapter.getItem(i).getClass().getSimpleName() + ")");
        }
        tabs.setCurrentItem(1);
        idleFor(500);
        assertTrue(((RadioButton) main.findViewById(R.id.main_radio_self_search)).isChecked());

        // 未读消息角标: a doctor's chat message to the signed-in chat user
        TextView badge = (TextView) main.findViewById(R.id.main_badge_tv);
        assertEquals(View.GONE, badge.getVisibility());
        EMCallBack ignore = new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        };
        EMChatManager chat = EMChatManager.getInstance();
        // The message is created while 902 is logged in and is sent after switching to 901, its
        // receipt, so it counts as unread for the signed-in user.
        chat.login("902", "902", ignore);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setReceipt("901");
        message.addBody(new TextMessageBody("您好,请问哪里不舒服?"));
        chat.login("901", "901", ignore);
        chat.sendMessage(message, ignore);
        idleFor(100);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the chat manager's unread count as text.
        assertEquals(String.valueOf(chat.getUnreadMsgsCount()), badge.getText().toString());
        System.out.println("screen: MainActivity, unread badge " + badge.getText());

        // 以后的启动直接进入主界面
        Intent later = launch();
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
        System.out.println("screen: MainActivity (later starts)");
    }
}
