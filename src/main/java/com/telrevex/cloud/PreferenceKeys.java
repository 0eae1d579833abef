package com.telrevex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Keys used with app.util.PrefUtil.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PreferenceKeys {}
