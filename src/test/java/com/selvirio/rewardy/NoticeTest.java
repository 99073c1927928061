/*
 * Robolectric tests for NoticeActivity. The update and login-failed notices open the store listing
 * and close. The store falls back to its web page when nothing handles market: links. The fatal
 * notice shows its title and simply closes.
 */
package com.selvirio.rewardy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /**
     * The web address used when no app can open the market: link.
     */
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.selvirio.rewardy";

    private static NoticeActivity notice(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
    }

    @Test
    public void updateAndLoginFailedOpenStoreListingThenClose() {
        // Both types share the same button behaviour.
        for (String type : new String[] {"update", "login_failed"}) {
            NoticeActivity activity = notice(type);
            activity.findViewById(R.id.notice_btn).performClick();
            assertEquals("market://details?id=com.selvirio.rewardy", shadowOf(activity).getNextStartedActivity().getDataString());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void storeFallsBackToWebPageWithoutMarketApp() {
        Context app = RuntimeEnvironment.getApplication();
        // With activity checks on, starting an activity fails unless some activity resolves the
        // intent, so the market: link cannot be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing handles market:
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL gets a handler, so the fallback is the one start that succeeds.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);

        NoticeActivity activity = notice("update");
        activity.findViewById(R.id.notice_btn).performClick();
        assertEquals(WEB, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fatalNoticeCloses() {
        NoticeActivity activity = notice("fatal");
        // The fatal notice's title comes from its own string resource.
        assertEquals(activity.getString(R.string.notice_fatal_title), ((TextView) activity.findViewById(R.id.notice_title)).getText().toString());
        activity.findViewById(R.id.notice_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
