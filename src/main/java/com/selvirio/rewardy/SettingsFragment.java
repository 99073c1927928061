/*
 * Builds the settings screen: six buttons in a custom font. Four of them open web pages whose URLs
 * come from string resources, while about and overview use their own click listeners built with
 * this fragment. The typeface is loaded in onCreate, before onCreateView applies it.
 */
package com.selvirio.rewardy;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment {

    Button dashboardButton;
    Button overviewButton;
    Button faqButton;
    Button aboutButton;
    Button privacyPolicyButton;
    Button termsOfUseButton;

    AssetManager assets;
    Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assets = getActivity().getAssets();
        typeface = Typeface.createFromAsset(assets, "gordita_regular.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        dashboardButton = view.findViewById(R.id.dashboard_button);
        overviewButton = view.findViewById(R.id.overview_button);
        faqButton = view.findViewById(R.id.faq_button);
        aboutButton = view.findViewById(R.id.about_button);
        privacyPolicyButton = view.findViewById(R.id.privacy_policy_button);
        termsOfUseButton = view.findViewById(R.id.terms_of_use_button);

        dashboardButton.setTypeface(typeface);
        overviewButton.setTypeface(typeface);
        faqButton.setTypeface(typeface);
        aboutButton.setTypeface(typeface);
        privacyPolicyButton.setTypeface(typeface);
        termsOfUseButton.setTypeface(typeface);

        // Each lambda reads its URL resource when clicked, not when the view is built.
        faqButton.setOnClickListener(v -> openUrl(getString(R.string.url_faq)));
        dashboardButton.setOnClickListener(v -> openUrl(getString(R.string.url_dashboard)));
        privacyPolicyButton.setOnClickListener(v -> openUrl(getString(R.string.url_privacy_policy)));
        termsOfUseButton.setOnClickListener(v -> openUrl(getString(R.string.url_tos)));

        // These two listeners receive the fragment itself rather than a URL.
        aboutButton.setOnClickListener(new AddAboutClickListener(this));
        overviewButton.setOnClickListener(new AddOverviewClickListener(this));

        return view;
    }

    /**
     * Passes the URL to any app that handles ACTION_VIEW for it, starting it through the hosting
     * activity.
     */
    private void openUrl(@NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        getActivity().startActivity(intent);
    }
}
