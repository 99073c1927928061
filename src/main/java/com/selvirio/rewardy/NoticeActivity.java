/*
 * Shows a one-button notice whose texts and button action are chosen by the intent's type extra.
 * The update and login-failed notices send the user to the app's store page. The offline notice
 * just closes, and the fatal notice uses NoticeCloseListener.
 */
package com.selvirio.rewardy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class NoticeActivity extends AppCompatActivity
{
	/**
	 * Tries the store app's market scheme first and falls back to the web store page when no app
	 * handles it. The notice closes in both cases.
	 */
	private void openStore()
	{
		String packageName;

		packageName = getPackageName();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException unused) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
		finish();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		Typeface typefaceBold;
		Typeface typefaceRegular;
		TextView titleView;
		TextView bodyView;
		TextView button;
		String type;

		super.onCreate(savedInstanceState);
		try {
			getSupportActionBar().hide();
		} catch (final NullPointerException ignored) {
		}
		setContentView(R.layout.activity_notice);
		AssetManager am = getAssets();
		typefaceBold = Typeface.createFromAsset(am, "gordita_bold.otf");
		typefaceRegular = Typeface.createFromAsset(am, "gordita_regular.otf");
		titleView = findViewById(R.id.notice_title);
		bodyView = findViewById(R.id.notice_body);
		button = findViewById(R.id.notice_btn);

		for (TextView view : new TextView[] {titleView, button}) {
			view.setTypeface(typefaceBold);
		}
		bodyView.setTypeface(typefaceRegular);
		// A null or unknown type matches no branch and leaves the layout's own texts with no
		// button action. Calling equals on the literal keeps a null type from throwing.
		type = getIntent().getStringExtra("type");
		if ("update".equals(type)) {
			titleView.setText(R.string.notice_update_title);
			bodyView.setText(R.string.notice_update_body);
			button.setText(R.string.notice_update_btn);
			button.setOnClickListener((v) -> { openStore(); });
		} else if ("offline".equals(type)) {
			titleView.setText(R.string.notice_offline_title);
			bodyView.setText(R.string.notice_offline_body);
			button.setText(R.string.notice_offline_btn);
			button.setOnClickListener(new FinishClickListener(this));
		} else if ("login_failed".equals(type)) {
			titleView.setText(R.string.notice_login_failed_title);
			bodyView.setText(R.string.notice_login_failed_body);
			// The login-failed notice reuses the update button text and opens the store.
			button.setText(R.string.notice_update_btn);
			button.setOnClickListener((v) -> { openStore(); });
		} else {
			if ("fatal".equals(type)) {
				titleView.setText(R.string.notice_fatal_title);
				bodyView.setText(R.string.notice_fatal_body);
				// The fatal notice reuses the offline button text.
				button.setText(R.string.notice_offline_btn);
				button.setOnClickListener(new NoticeCloseListener(this));
			}
		}
	}
}
