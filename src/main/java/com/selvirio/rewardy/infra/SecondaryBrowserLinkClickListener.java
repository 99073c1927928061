package com.selvirio.rewardy.infra;

import android.view.View;

/**
 * Same as BrowserLinkClickListener, but delegates to a pd host.
 */
public final class SecondaryBrowserLinkClickListener implements View.OnClickListener {
    public final pd host;
    public final String url;

    @Override
    public final void onClick(View view) {
        host.open_browser(this.url);
    }

    public SecondaryBrowserLinkClickListener(pd host, String str) {
        this.host = host;
        this.url = str;
    }
}
