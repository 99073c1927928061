/*
 * Rebuilds settings from a Parcel through their Parcel constructor and makes typed arrays of them
 * when Android unpacks parceled data.
 */
package com.selvirio.rewardy.infra;

import android.os.Parcel;
import android.os.Parcelable;

final class CustomConsentSettingsCreator implements Parcelable.Creator {
    @Override
    public CustomConsentSettings createFromParcel(Parcel source) {
        return new CustomConsentSettings(source);
    }

    @Override
    public CustomConsentSettings[] newArray(int size) {
        return new CustomConsentSettings[size];
    }
}
