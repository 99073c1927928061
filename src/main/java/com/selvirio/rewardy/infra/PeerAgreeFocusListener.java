package com.selvirio.rewardy.infra;

import android.view.View;
import android.widget.ImageView;

public final class PeerAgreeFocusListener implements View.OnFocusChangeListener {
    public final PeerConsentDialog dialog;

    public PeerAgreeFocusListener(PeerConsentDialog peerConsentDialog) {
        this.dialog = peerConsentDialog;
    }

    /**
     * Shows the agree button's focus background while the button has focus. INVISIBLE keeps
     * its layout space. Does nothing when the dialog has no such view.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        ImageView imageView = this.dialog.buttonPeerFocusBg;
        if (imageView != null) {
            if (hasFocus) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
