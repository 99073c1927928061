/*
 * Gives each thread its own SimpleDateFormat for the stored pattern and locale, set to UTC,
 * because a SimpleDateFormat instance is not meant to be shared across threads.
 */
package com.selvirio.rewardy.infra;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

class UtcDateFormat extends ThreadLocal<SimpleDateFormat>
{
    private String pattern;
    private Locale locale;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    UtcDateFormat(String pattern, Locale locale)
    {
        this.pattern = pattern;
        this.locale = locale;
    }


    // -------------------------------------------------------------------------
    // Override
    // -------------------------------------------------------------------------

    @Override
    protected SimpleDateFormat initialValue()
    {
        // Called once per thread on its first get(), so an invalid pattern throws at that point.
        SimpleDateFormat sdf = new SimpleDateFormat(this.pattern, this.locale);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf;
    }

}
