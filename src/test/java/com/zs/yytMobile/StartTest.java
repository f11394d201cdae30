package com.zs.yytMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.zs.yytMobile.activity.IndexActivity;
import com.zs.yytMobile.activity.LaunchActivity;
import com.zs.yytMobile.activity.MainActivity;

import org.junit.Test;

/** Job 1: the start. Also the README's start command, which prints the screens a first start shows. */
public class StartTest extends JobTestBase {

    private Intent launch() {
        LaunchActivity launch = start(LaunchActivity.class);
        System.out.println("screen: " + launch.getClass().getSimpleName());
        launch.onWindowFocusChanged(true);
        idleFor(2100);
        Intent next = nextStarted(launch);
        assertNotNull("LaunchActivity goes on", next);
        System.out.println("screen: " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void firstStartShowsTheGuideThenLaterStartsTheMainScreenWithFiveTabs() {
        assertNotNull(app().constants);
        assertEquals(IndexActivity.class.getName(), launch().getComponent().getClassName());
        IndexActivity guide = start(IndexActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.index_viewpager);
        assertEquals(3, pages.getAdapter().getCount());

        Intent second = launch();
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, second);
        ViewPager tabs = (ViewPager) main.findViewById(R.id.main_viewPager);
        assertEquals(5, tabs.getAdapter().getCount());
        ((RadioButton) main.findViewById(R.id.main_radio_health_news)).setChecked(true);
        idleFor(500);
        assertEquals(3, tabs.getCurrentItem());
        for (int i = 0; i < 5; i++) {
            System.out.println("tab " + i + ": " + tabs.getAdapter().getClass().getSimpleName() + " page " + i);
        }
        assertTrue(main.findViewById(R.id.main_badge_tv) != null);
    }
}
