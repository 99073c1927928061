/*
 * Shows a read-only about screen with the app version, the device identifier and whether the
 * device is linked to an account. onCreate loads the app preferences and two fonts from assets
 * before any view exists, so onCreateView can apply them to the title and to each label/value
 * pair. The back arrow and the identifier text get listeners that hold this fragment. The
 * identifier is the static ApiBase.uuid, read each time the view is built.
 */
package com.selvirio.rewardy;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.selvirio.rewardy.consent.PrefsCache;

public class AboutFragment extends Fragment {
    TextView titleView;
    Toolbar toolbar;
    TextView versionView;
    TextView deviceView;
    TextView accountView;
    TextView versionTitleView;
    TextView deviceTitleView;
    TextView accountTitleView;
    AssetManager assets;
    Typeface boldTypeface;
    Typeface regularTypeface;

    /**
     * App preferences, read here only for the device_linked flag that DeviceApi.checkLinked
     * stores.
     */
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fonts are built once per fragment instance, so a recreated view reuses them instead of
        // loading the assets again.
        this.preferences = PrefsCache.getAppPrefs(getActivity());
        this.assets = getActivity().getAssets();
        this.boldTypeface = Typeface.createFromAsset(assets, "gordita_bold.otf");
        this.regularTypeface = Typeface.createFromAsset(assets, "gordita_regular.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        this.titleView = view.findViewById(R.id.title_text_view);
        this.toolbar = view.findViewById(R.id.toolbar);
        this.versionView = view.findViewById(R.id.version_text_view);
        this.deviceView = view.findViewById(R.id.device_text_view);
        this.accountView = view.findViewById(R.id.account_text_view);
        this.versionTitleView = view.findViewById(R.id.version_title_text_view);
        this.deviceTitleView = view.findViewById(R.id.device_title_text_view);
        this.accountTitleView = view.findViewById(R.id.account_title_text_view);
        (this.toolbar.getNavigationIcon()).setColorFilter(getResources().getColor(R.color.bottomMenuSelected), PorterDuff.Mode.SRC_ATOP);
        this.titleView.setTypeface(this.boldTypeface);
        this.versionTitleView.setTypeface(this.regularTypeface);
        this.versionView.setTypeface(this.regularTypeface);
        this.deviceTitleView.setTypeface(this.regularTypeface);
        this.deviceView.setTypeface(this.regularTypeface);
        this.accountTitleView.setTypeface(this.regularTypeface);
        this.accountView.setTypeface(this.regularTypeface);
        this.toolbar.setNavigationOnClickListener(new AboutBackClickListener(this));
        // Tapping the identifier copies it to the clipboard.
        this.deviceView.setOnClickListener(new CopyUuidClickListener(this));
        // Same hard-coded version that DeviceApi sends and Diagnostics logs.
        this.versionView.setText("1.362.330");
        this.deviceView.setText(ApiBase.uuid);



        // Shows the last stored link result; before any check the default false shows Not linked,
        // and nothing here refreshes it.
        if (this.preferences.getBoolean("device_linked", false)) {
            accountView.setText("Device linked");
        } else {
            accountView.setText("Not linked");
        }

        return view;
    }
}
