/*
 * Welcome screen that presents intro text, three more-info links, a terms link and an agree
 * button, each wired to its own click listener. onCreate reports the dialog display only on a
 * fresh creation, so recreating the activity does not report it again. It then inflates the
 * layout, loads two fonts from assets, and assigns the medium font to the links and buttons and
 * the regular font to the body text.
 */
package com.selvirio.rewardy;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvirio.rewardy.infra.main;

public class WelcomeActivity extends AppCompatActivity
{

    /**
     * Checked by SplashActivity.startup, which does not request the consent wizard while this is
     * true.
     */
    static volatile boolean active;
    TextView agreeButton;
    TextView idleText;
    TextView middleMore1;
    TextView middleMore2;
    TextView middleMore3;
    TextView middleTitle;
    TextView termsLink;
    TextView txtMain1;
    TextView txtMain2;
    TextView txtMain3;
    TextView txtMain4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	if(savedInstanceState == null) {
	    main.report_dialog_display();
	}
	setContentView(R.layout.activity_welcome);
	// A missing action bar throws here, and the exception is ignored.
	try
	{
	    getSupportActionBar().hide();
	}
	catch(Exception _ex) { }

	txtMain1 = findViewById(R.id.txt_main_1);
	txtMain2 = findViewById(R.id.txt_main_2);
	txtMain3 = findViewById(R.id.txt_main_3);
	txtMain4 = findViewById(R.id.txt_main_4);
	middleMore1 = findViewById(R.id.welcome_middle_more_1);
	middleMore2 = findViewById(R.id.welcome_middle_more_2);
	middleMore3 = findViewById(R.id.welcome_middle_more_3);
	middleTitle = findViewById(R.id.middletitle);
	agreeButton = findViewById(R.id.agreebutton);
	termsLink = findViewById(R.id.termsofservice);
	idleText = findViewById(R.id.idle);
	AssetManager assetmanager = getAssets();
	Typeface mediumTypeface = Typeface.createFromAsset(assetmanager, "gordita_medium.otf");
	Typeface regularTypeface = Typeface.createFromAsset(assetmanager, "gordita_regular.otf");
	txtMain1.setTypeface(regularTypeface);
	txtMain2.setTypeface(regularTypeface);
	txtMain3.setTypeface(regularTypeface);
	txtMain4.setTypeface(regularTypeface);
	middleMore1.setTypeface(mediumTypeface);
	middleMore2.setTypeface(mediumTypeface);
	middleMore3.setTypeface(mediumTypeface);
	termsLink.setTypeface(mediumTypeface);
	agreeButton.setTypeface(mediumTypeface);
	idleText.setTypeface(mediumTypeface);
	middleTitle.setTypeface(regularTypeface);
	// These three lookups return the same views as middleMore1 to middleMore3, now given click
	// listeners.
	findViewById(R.id.welcome_middle_more_1).setOnClickListener(new PeersClickListener(this));
	findViewById(R.id.welcome_middle_more_2).setOnClickListener(new PrivacyPolicyClickListener(this));
	findViewById(R.id.welcome_middle_more_3).setOnClickListener(new UsageLinkClickListener(this));
	agreeButton.setOnClickListener(new StartMainClickListener(this));
	termsLink.setOnClickListener(new TosLinkClickListener(this));
    }
}
