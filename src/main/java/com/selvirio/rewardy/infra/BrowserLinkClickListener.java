/*
 * Click listener that passes its stored URL to the host dialog's open_browser each time the
 * attached view is clicked. The view argument is ignored.
 */
package com.selvirio.rewardy.infra;

import android.view.View;

public final class BrowserLinkClickListener implements View.OnClickListener {
    public final ConsentDialogBase host;
    public final String url;

    @Override
    public final void onClick(View view) {
        host.open_browser(this.url);
    }

    public BrowserLinkClickListener(ConsentDialogBase host, String url) {
        this.host = host;
        this.url = url;
    }
}
