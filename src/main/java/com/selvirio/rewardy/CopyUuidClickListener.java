/*
 * Copies the device identifier from ApiBase to the clipboard when the about screen's identifier
 * text is tapped, then confirms with a short toast.
 */
package com.selvirio.rewardy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public final class CopyUuidClickListener implements View.OnClickListener
{

    public final AboutFragment fragment;

    public CopyUuidClickListener(AboutFragment aboutfragment)
    {
	fragment = aboutfragment;
    }

    @Override
    public final void onClick(View view)
    {
        ClipboardManager clipboardManager =
                (ClipboardManager)fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("uuid", ApiBase.uuid);
        // The toast appears only when a clipboard service was obtained and the copy was actually
        // made.
        if (clipboardManager != null && clip != null) {
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(
                    fragment.getActivity(),
                    fragment.getActivity().getString(R.string.copied_to_clipboard),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
