package com.selvirio.rewardy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Waits for the splash timer, which starts the next screen from its own thread. */
    static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void offlineLaunchShowsOfflineNoticeThatCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextStarted(splash);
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
