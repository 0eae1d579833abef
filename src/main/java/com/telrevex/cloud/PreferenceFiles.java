package com.telrevex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SharedPreferences file names used with app.util.PrefUtil.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PreferenceFiles {}
