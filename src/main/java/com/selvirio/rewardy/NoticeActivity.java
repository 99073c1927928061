package com.selvirio.rewardy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class NoticeActivity extends AppCompatActivity
{
	/**
	 * Tries the store app's market: scheme and falls back to the web store page when no app
	 * handles it. The notice closes either way.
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
		TextView textView;
		TextView textView2;
		TextView button;
		TextView button2;
		String type;
		final String gorditaBoldAsset;
		final String gorditaRegularAsset;

		super.onCreate(savedInstanceState);
		try {
			getSupportActionBar().hide();
		} catch (final NullPointerException ignored) {
		}
		setContentView(R.layout.activity_notice);
		AssetManager am = getAssets();
		gorditaBoldAsset = "gordita_bold.otf";
		typefaceBold = Typeface.createFromAsset(am, gorditaBoldAsset);
		gorditaRegularAsset = "gordita_regular.otf";
		typefaceRegular = Typeface.createFromAsset(am, gorditaRegularAsset);
		textView = (TextView) findViewById(R.id.notice_title);
		textView2 = (TextView) findViewById(R.id.notice_body);
		button = (TextView) findViewById(R.id.notice_btn);
		View[] array_v = new TextView[] {textView, button};

		int idx;
		TextView iv;
		for (idx = 0; idx < array_v.length; idx += 1) {
			iv = (TextView) array_v[idx];
			iv.setTypeface(typefaceBold);
		}
		textView2.setTypeface(typefaceRegular);
		button2 = button;
		// A missing extra gives null. That, or an unknown type, matches no branch and leaves the
		// layout's default text with no click action.
		type = (getIntent().getStringExtra("type"));
		if ("update".equals(type)) {
			textView.setText(R.string.notice_update_title);
			textView2.setText(R.string.notice_update_body);
			button2.setText(R.string.notice_update_btn);
			// Update and login-failure notices both send the user to the store listing.
			button2.setOnClickListener((v) -> { openStore(); });
		} else if ("offline".equals(type)) {
			textView.setText(R.string.notice_offline_title);
			textView2.setText(R.string.notice_offline_body);
			button2.setText(R.string.notice_offline_btn);
			button2.setOnClickListener(new FinishClickListener(this));
		} else if ("login_failed".equals(type)) {
			textView.setText(R.string.notice_login_failed_title);
			textView2.setText(R.string.notice_login_failed_body);
			button2.setText(R.string.notice_update_btn);
			button2.setOnClickListener((v) -> { openStore(); });
		} else {
			if ("fatal".equals(type)) {
				textView.setText(R.string.notice_fatal_title);
				textView2.setText(R.string.notice_fatal_body);
				button2.setText(R.string.notice_offline_btn);
				// The fatal notice uses its own close listener instead of a plain finish.
				button2.setOnClickListener(new NoticeCloseListener(this));
			}
		}
	}
}
