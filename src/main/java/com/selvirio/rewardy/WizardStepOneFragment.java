/*
 * Shows the wizard's first step: a main image and a welcome title and subtitle inflated from its
 * layout. On attach it requires the hosting context to implement WizardStepListener and keeps that
 * context as listener.
 */
package com.selvirio.rewardy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class WizardStepOneFragment extends Fragment {

    WizardStepListener listener;

    ImageView mainImage;

    TextView welcomeTitle;
    TextView welcomeSubTitle;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            // A host that is not a WizardStepListener fails here with a ClassCastException
            // carrying a short message instead of the cast's own.
            listener = (WizardStepListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("must implement WizardStepListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wizard_step_one, container, false);

        mainImage = view.findViewById(R.id.mainImageView);
        welcomeTitle = view.findViewById(R.id.welcomeTitleTextview);
        welcomeSubTitle = view.findViewById(R.id.welcomeSubTitleTextview);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
