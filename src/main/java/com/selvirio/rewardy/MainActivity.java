/*
 * Runs the main screen: a consent switch, the traffic and earnings figures, and a button that
 * either links the device or opens the dashboard. onCreate starts device install, config sync and
 * a link check through DeviceApi, then builds the views. The config sync callback schedules a
 * one-shot timer task and refreshes the figures from preferences. Clicking the link button sets
 * linkPending, so the next onResume starts a link check whose result updates the button. Switch
 * clicks change ConsentPrefs and animate the knob, and the animating flag keeps a second animation
 * from starting while one runs.
 */
package com.selvirio.rewardy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.selvirio.rewardy.consent.ConsentPrefs;
import com.selvirio.rewardy.consent.PrefsCache;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity
{
	BottomNavigationView bottomNavigation;
	TextView dataView;
	TextView dashboardButton;
	Drawable pathOffDrawable;
	Drawable pathOnDrawable;
	ImageView switchBackgroundView;
	ImageView switchControlView;
	Drawable switchOffDrawable;
	Drawable switchOnDrawable;
	Timer timer;
	SharedPreferences prefs;
	TextView amountDView;
	TextView amountCView;
	TextView mainVersionView;
	View shareView;
	ProgressBar linkStatusProgressBar;
	/**
	 * Last byte count and earnings read from preferences by updateEarningsDisplay; both start at
	 * zero.
	 */
	Long lastBwBytes;
	float earnedUsd;
	/**
	 * Set by onLinkClick and cleared by the next onResume, which then starts a link check.
	 */
	boolean linkPending;
	/**
	 * Counts link checks since the last link click; attemptLink adds one for each check it sends.
	 */
	int linkAttempts;
	int pollDelay;
	int maxLinkAttempts;
	/**
	 * Set when a switch animation starts; onSwitchClick and resetSwitchOff skip animating while it
	 * is true.
	 */
	AtomicBoolean animating;
	private boolean firstRun;
	private long scheduleDelayMs;
	ImageView helpButtonView;

	public MainActivity()
	{
		earnedUsd = 0.0f;
		lastBwBytes = 0L;
		firstRun = false;
		timer = new Timer();
		linkPending = false;
		pollDelay = 1500;
		maxLinkAttempts = 10;
		linkAttempts = 0;
		scheduleDelayMs = 900000L; // 15 minutes
		animating = new AtomicBoolean(false);
	}

	/**
	 * Reads the saved traffic and earnings and formats both. Earnings round to cents, so 12.3456
	 * becomes 12.35. They show as 0 when no bytes are recorded and are capped at 999. Above 99 the
	 * cents are dropped, so 123.45 shows as 123; otherwise two decimals are kept.
	 */
	final void updateEarningsDisplay()
	{
		lastBwBytes = prefs.getLong("last_bw_bytes", 0);
		earnedUsd = (float) Math.round(100.0 * prefs.getFloat("last_earned_usd", 0)) / 100;

		String usds;
		if (lastBwBytes < 1) {
			usds = "0";
		} else if (earnedUsd > 999) {
			usds = "999";
		} else if (earnedUsd > 99) {
			usds = String.format(Locale.ENGLISH, "%d", (int) Math.floor(earnedUsd));
		} else {
			usds = String.format(Locale.ENGLISH, "%.2f", earnedUsd);
		}

		// Scale the byte count by 1024 until it fits below 1000 of a unit
		String bws = "N\\A";
		// If the count is still 1000 or more after the last unit, the loop ends without a match
		// and bws keeps its first value.
		String[] unit = {"B", "KB", "MB", "GB", "TB", "PB"};
		float bytes = (float) lastBwBytes.longValue();
		for (String u : unit) {
			if (bytes < 1000) {
				double anb = Math.floor(bytes);
				// Two truncated decimals are kept only for values up to 10 that are below 1 or
				// have a fraction of at least 0.01. For example, 1572864 bytes divides twice to
				// 1.5 and gives 1.50MB, 500 bytes gives 500B, and exactly 10.0 gives 10 with its
				// unit.
				if (bytes != 0 && bytes <= 10 && (bytes < 1 || bytes - anb >= 0.01)) {
					bws = String.format(Locale.ENGLISH, "%.2f%s", (float) ((int) (100 * bytes)) / 100, u);
				} else {
					bws = (int) anb + u;
				}
				break;
			} else {
				bytes /= 1024;
			}
		}

		// Posting through runOnUiThread lets callers on any thread use this method.
		runOnUiThread(new SetTextRunnable(this, bws, usds));
	}

	private void attemptLink()
	{
		// A link already recorded in preferences skips the network check and goes straight to the
		// dashboard button.
		if (prefs.getBoolean("device_linked", false)) {
			runOnUiThread(this::showDashboardReady);
			return;
		}
		linkAttempts += 1;
		// BannerUpdater receives the result of the check; relink lets other classes call this
		// method again.
		DeviceApi.checkLinked(this, new BannerUpdater(this));
	}

	public void onSwitchClick(View view)
	{
		// Consent is accepted before the animation check, so a click during a running animation
		// still changes consent but leaves the switch image as it is.
		if (!ConsentPrefs.isEnabled()) {
			ConsentPrefs.acceptConsent(this);
			if (animating.get()) {
				return;
			} else {
				animating.set(true);
				switchBackgroundView.setImageDrawable(pathOnDrawable);
				animateSwitch(true, new ImageResetRunnable(this));
			}
		} else {
			ConsentPrefs.declineConsent(this);
			resetSwitchOff();
		}
	}

	/**
	 * The knob travels the larger of its left and right margins. MarginAnimation gets that
	 * distance, the direction flag, the layout params and the runnable to pass on.
	 */
	private void animateSwitch(boolean fromStart, Runnable runnable)
	{
		int maxMargin;
		ImageView ctrl;
		ConstraintLayout.LayoutParams lp;
		Animation animation;

		ctrl = switchControlView;
		lp = (ConstraintLayout.LayoutParams) ctrl.getLayoutParams();
		maxMargin = Math.max(lp.leftMargin, lp.rightMargin);
		animation = new MarginAnimation(this, maxMargin, fromStart, lp, ctrl, runnable);

		animation.setDuration(200);
		ctrl.startAnimation(animation);
	}

	public void onHelpClick(View view)
	{
		openUrl(getString(R.string.url_faq));
	}

	/**
	 * Accepts consent when running starts on a first run; any other call does nothing.
	 */
	public void onRunStateChanged(boolean running)
	{
		if (running) {
			if (firstRun) {
				ConsentPrefs.acceptConsent(this);
			}
			return;
		}
	}

	public void onDashboardClick(View view)
	{
		openUrl(getString(R.string.url_dashboard));
	}

	public void onLinkClick(View view)
	{
		// Resetting the counter and setting linkPending make the return to this screen start a
		// fresh link check in onResume.
		linkAttempts = 0;
		linkPending = true;
		// The link URL is url_link with ApiBase.uuid filled into its format slot.
		openUrl(String.format(getString(R.string.url_link), ApiBase.uuid));
	}

	private void resetSwitchOff()
	{
		if (animating.get()) {
			return;
		}
		animating.set(true);
		// The share view is hidden each time the switch turns off.
		shareView.setVisibility(View.INVISIBLE);
		switchBackgroundView.setImageDrawable(pathOffDrawable);
		animateSwitch(false, new ImageClearRunnable(this));
	}

	private void openUrl(@NonNull String url)
	{
		Intent browser;
		browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browser);
	}

	private void updateDashboardButton()
	{
		// The button's text and action follow the saved link state: the dashboard when linked, the
		// link flow otherwise.
		if (prefs.getBoolean("device_linked", false)) {
			dashboardButton.setText(R.string.go_to_dashboard);
			dashboardButton.setOnClickListener(this::onDashboardClick);
		} else {
			dashboardButton.setText(R.string.link_device);
			dashboardButton.setOnClickListener(this::onLinkClick);
		}
	}

	/**
	 * Schedules ConfigSyncTask once on the timer after scheduleDelayMs, then runs afterRun at once
	 * on the calling thread. Timer.schedule throws IllegalStateException once onDestroy has
	 * cancelled the timer.
	 */
	public void scheduleAndRun(Runnable afterRun)
	{
		timer.schedule(new ConfigSyncTask(this), scheduleDelayMs);
		afterRun.run();
	}

	/**
	 * Hides the link spinner and rebuilds the dashboard button from the saved link state.
	 */
	public void showDashboardReady()
	{
		linkStatusProgressBar.setVisibility(View.GONE);
		updateDashboardButton();
	}

	public void showLinkComplete()
	{
		linkStatusProgressBar.setVisibility(View.GONE);
		updateDashboardButton();
	}

	@Override
	public void onBackPressed()
	{
		// finishAffinity also ends the activities below this one in the task, so Back leaves the
		// app instead of returning to an earlier screen.
		finishAffinity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		String packageName;
		Resources res;
		super.onCreate(savedInstanceState);

		prefs = PrefsCache.getAppPrefs(this);
		Intent intent = getIntent();
		// first_run is set by the welcome screen's start button; a missing intent or extra counts
		// as false.
		firstRun = (intent != null && intent.getBooleanExtra("first_run", false));

		// Network setup starts before the layout exists. The sync callback later schedules the
		// timer task and refreshes the figures.
		DeviceApi.installDevice(this, new MainActivityHolder(this));
		DeviceApi.syncAppConfig(this, () -> scheduleAndRun(this::updateEarningsDisplay));

		boolean linked = (prefs.getBoolean("device_linked", false));
		// The saved link state is read now and passed to ToggleListener along with the check.
		DeviceApi.checkLinked(this, new ToggleListener(this, linked));

		setContentView(R.layout.activity_main);

		final View frame = findViewById(R.id.main_loading);
		frame.setVisibility(View.INVISIBLE);

		PrefsCache.getAppPrefs(this);

		setContentView(R.layout.activity_main);
		try {
			// getSupportActionBar returns null when there is no action bar; the catch covers that.
			getSupportActionBar().hide();
		} catch (final NullPointerException ignored) {
		}

		switchControlView = findViewById(R.id.switch_btn_ctrl);

		switchBackgroundView = findViewById(R.id.switch_btn_bg);

		helpButtonView = findViewById(R.id.helpbutton);
		shareView = findViewById(R.id.share);

		AssetManager assets = getAssets();
		// Both typefaces load from the app's assets. Bold goes to the figures and the dashboard
		// button, regular to the labels.
		Typeface boldTypeface = Typeface.createFromAsset(assets, "gordita_bold.otf");
		Typeface regularTypeface = Typeface.createFromAsset(assets, "gordita_regular.otf");

		dataView = this.findViewById(R.id.data);
		amountDView = this.findViewById(R.id.amount_d);
		amountCView = this.findViewById(R.id.amount_c);
		dashboardButton = this.findViewById(R.id.dashboard);

		TextView[] boldViews = {dataView, amountDView, amountCView, dashboardButton};
		for (TextView view : boldViews) {
			view.setTypeface(boldTypeface);
		}

		mainVersionView = this.findViewById(R.id.main_version);

		TextView dollarView = this.findViewById(R.id.dollar);
		TextView closeTextView = this.findViewById(R.id.close_txt);
		TextView shareTextView = this.findViewById(R.id.share_txt);
		TextView usedView = this.findViewById(R.id.used);
		TextView earnedView = this.findViewById(R.id.earned);

		TextView[] regularViews = {mainVersionView, dollarView, closeTextView, shareTextView,
			usedView, earnedView};
		for (TextView view : regularViews) {
			view.setTypeface(regularTypeface);
		}

		// Fills the figures from preferences right away, before any sync result arrives.
		updateEarningsDisplay();
		packageName = getPackageName();
		res = getResources();

		mainVersionView.setText("1.362.330");

		// The switch drawables are looked up by resource name at run time.
		switchOnDrawable = ResourcesCompat.getDrawable(res, res.getIdentifier("drawable/switch_btn_on", null, packageName), null);
		switchOffDrawable = ResourcesCompat.getDrawable(res, res.getIdentifier("drawable/switch_btn_off", null, packageName), null);
		pathOnDrawable = ResourcesCompat.getDrawable(res, res.getIdentifier("drawable/path_on", null, packageName), null);
		pathOffDrawable = ResourcesCompat.getDrawable(res, res.getIdentifier("drawable/path_off", null, packageName), null);

		// With consent off, the switch is shown off. On a first run it is left alone, because
		// onRunStateChanged may accept consent later.
		if (!ConsentPrefs.isEnabled() && !firstRun) {
			resetSwitchOff();
		}

		switchBackgroundView.setOnClickListener(this::onSwitchClick);
		helpButtonView.setOnClickListener(this::onHelpClick);
		updateDashboardButton();
		// On KitKat and later the loading overlay fades out over one second; older versions just
		// hide it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Transition transition = new Fade();
			transition.setDuration(1000L);
			transition.addTarget(frame);
			TransitionManager.beginDelayedTransition(findViewById(
				R.id.main), transition);
			frame.setVisibility(View.GONE);
		} else {
			frame.setVisibility(View.INVISIBLE);
		}

		WifiManager wifiManager = (WifiManager) getApplicationContext()
			.getSystemService(Context.WIFI_SERVICE);

		// A disabled Wi-Fi radio only shows a long toast; the screen still loads.
		if (!wifiManager.isWifiEnabled()) {
			Toast.makeText(getApplicationContext(), getString(R.string.turn_on_wifi),
				Toast.LENGTH_LONG).show();
		}

		linkStatusProgressBar = findViewById(R.id.link_status_progress_bar);
		linkStatusProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(
			this, R.color.white), PorterDuff.Mode.SRC_IN);

		bottomNavigation = findViewById(R.id.bottom_navigation);
		bottomNavigation.setOnItemSelectedListener(new NavigationSelectListener(this));

		// From here on, Earnapp may turn consent back on when the app returns to the foreground.
		Earnapp.autoBackgroundAllowed = true;
		// Keeps the screen on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Marks the home tab as selected on every resume, including a return from settings.
		bottomNavigation.setSelectedItemId(R.id.home);
		if (linkPending) {
			linkPending = false;
			// The button text is blanked and the spinner shown until the link check calls back.
			dashboardButton.setText("");
			linkStatusProgressBar.setVisibility(View.VISIBLE);
			attemptLink();
		}
	}

	/**
	 * Ends the config sync timer, whose thread would otherwise keep this screen alive.
	 */
	@Override
	protected void onDestroy()
	{
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Static entry points let other classes run the private dashboard refresh and link check.
	 */
	public static void refreshDashboard(MainActivity activity)
	{
		activity.updateDashboardButton();
	}

	public static void relink(MainActivity activity)
	{
		activity.attemptLink();
	}
}
