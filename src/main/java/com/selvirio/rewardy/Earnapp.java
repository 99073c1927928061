/*
 * Keeps the ConsentPrefs setting in step with the whole process's foreground state. Going to the
 * background turns an enabled consent off and records that it did so. Coming back turns it on
 * again only when the main screen has allowed it and that record is present.
 */
package com.selvirio.rewardy;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.selvirio.rewardy.consent.ConsentPrefs;
import com.selvirio.rewardy.consent.PrefsCache;

public class Earnapp extends Application implements LifecycleObserver
{
	/**
	 * Stays false until MainActivity finishes onCreate, so coming to the foreground before then
	 * never turns consent back on.
	 */
	public static boolean autoBackgroundAllowed = false;
	SharedPreferences prefs;

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onEnterForeground()
	{
		if (autoBackgroundAllowed && !ConsentPrefs.isEnabled() && prefs.getBoolean("sdk_auto_background_disabled", false)) {
			ConsentPrefs.acceptConsent(this);
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	public void onEnterBackground()
	{
		if (ConsentPrefs.isEnabled()) {
			PrefsCache.getAppPrefs(this).edit().putBoolean("sdk_auto_background_disabled", true)
				.commit();
			ConsentPrefs.declineConsent(this);
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		prefs = PrefsCache.getAppPrefs(this);
	}
}
