/*
 * Shows the app overview screen: a toolbar with a tinted navigation icon that goes back, and an
 * HTML description in a custom font with clickable links. The typeface is loaded in onCreate, so
 * it exists before onCreateView applies it to the text.
 */
package com.selvirio.rewardy;

import android.content.res.AssetManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

public class OverviewFragment extends Fragment {

    Toolbar toolbar;
    TextView overviewText;

    AssetManager assets;
    Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assets = getActivity().getAssets();
        // Read from the app's assets on each fragment creation; onCreateView depends on this field
        // being set first.
        typeface = Typeface.createFromAsset(assets, "gordita_regular.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_overview, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        overviewText = view.findViewById(R.id.overview_text_view);

        // SRC_ATOP paints the icon's visible pixels in the bottomMenuSelected color while keeping
        // the icon's shape.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.bottomMenuSelected), PorterDuff.Mode.SRC_ATOP);

        overviewText.setTypeface(typeface);

        // Tapping the tinted navigation icon runs BackClickListener, which is built with this
        // fragment.
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        // The string resource stores '<' escaped as "&lt;"; turning it back lets fromHtml see real
        // tags.
        String modifiedString = getActivity().getString(R.string.app_overview_description).replace("&lt;", "<");
        overviewText.setText(HtmlCompat.fromHtml(modifiedString, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod, the links produced by fromHtml would display but not respond
        // to taps.
        overviewText.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }
}
