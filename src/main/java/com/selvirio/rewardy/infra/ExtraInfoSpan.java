/*
 * Clickable text span: a tap on the text it covers makes its dialog show the extra-info popup.
 */
package com.selvirio.rewardy.infra;

import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class ExtraInfoSpan extends ClickableSpan {
    final PeerConsentDialog dialog;

    ExtraInfoSpan(PeerConsentDialog dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(@NonNull View widget) {
        dialog.showExtraInfoPopup();
    }
}
