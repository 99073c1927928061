package com.selvirio.rewardy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void offlineLaunchShowsOfflineNoticeThatCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
        TextView title = notice.findViewById(R.id.notice_title);
        TextView button = notice.findViewById(R.id.notice_btn);
        assertEquals(notice.getString(R.string.notice_offline_title), title.getText().toString());
        assertEquals(notice.getString(R.string.notice_offline_btn), button.getText().toString());
        button.performClick();
        assertTrue(notice.isFinishing());
    }
}
