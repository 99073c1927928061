/*
 * Shows the wizard's third step: three bullet texts, an HTML learn more text with clickable links,
 * and a continue message. After the first layout, TextSizeLayoutListener makes the other texts
 * match the first bullet's size.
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

public class WizardStepThreeFragment extends Fragment {

    TextView firstBullet;
    TextView secondBullet;
    TextView thirdBullet;
    TextView learnMore;
    TextView continueMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_step_three, container, false);

        // These fields must be set before the layout listener below runs, because it reads them
        // from this fragment.
        firstBullet = view.findViewById(R.id.firstBulletTextView);
        secondBullet = view.findViewById(R.id.secondBulletTextView);
        thirdBullet = view.findViewById(R.id.thirdBulletTextView);

        learnMore = view.findViewById(R.id.learnMoreTextView);
        continueMessage = view.findViewById(R.id.continueMessageTextView);

        // The resource escapes '<' as "&lt;"; restoring it lets fromHtml build the link.
        String modifiedString = getActivity().getString(R.string.wizard_step_three_learn_more).replace("&lt;", "<");
        learnMore.setText(HtmlCompat.fromHtml(modifiedString, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // LinkMovementMethod makes the links built by fromHtml respond to taps.
        learnMore.setMovementMethod(LinkMovementMethod.getInstance());

        // Registered on the container, not the inflated view; the listener removes itself after
        // one pass.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new TextSizeLayoutListener(this, container));

        return view;
    }

}
