/*
 * Click listener that keeps a host dialog and a URL from its constructor. Every click on the
 * attached view hands that URL to the host's open_browser, ignoring the view argument.
 */
package com.selvirio.rewardy.infra;

import android.view.View;

/**
 * Same as BrowserLinkClickListener, but delegates to a ConsentDialogBase host.
 */
public final class SecondaryBrowserLinkClickListener implements View.OnClickListener {
    public final ConsentDialogBase host;
    public final String url;

    @Override
    public final void onClick(View view) {
        host.open_browser(this.url);
    }

    public SecondaryBrowserLinkClickListener(ConsentDialogBase host, String url) {
        this.host = host;
        this.url = url;
    }
}
