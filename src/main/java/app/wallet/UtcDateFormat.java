package app.wallet;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

/////
//date format fixed to the UTC time zone.
/////
@SuppressLint("SimpleDateFormat")
public final class UtcDateFormat extends SimpleDateFormat {
    //default value
    public static final int DEFAULT_VALUE = 0;

    //UK locale, UTC time zone.
    public UtcDateFormat(@Nullable String pattern) {
        // The UK locale fixes month and day names whatever the device locale is.
        super(pattern, Locale.UK);
        // Without this the format would use the device's default zone.
        setTimeZone(TimeZone.getTimeZone("UTC"));
    }
}
