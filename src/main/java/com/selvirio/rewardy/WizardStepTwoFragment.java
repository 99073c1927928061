/*
 * Shows the wizard's second step: a single message built from an HTML string resource, with its
 * links made clickable.
 */
package com.selvirio.rewardy;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

public class WizardStepTwoFragment extends Fragment {

    TextView message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wizard_step_two, container, false);

        message = view.findViewById(R.id.messageTextView);

        // The resource escapes '<' as "&lt;"; replacing it restores the tags for fromHtml.
        String modifiedString = getActivity().getString(R.string.wizard_step_two).replace("&lt;", "<");
        message.setText(HtmlCompat.fromHtml(modifiedString, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without this movement method, the links would display but ignore taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        return view;

    }
}
