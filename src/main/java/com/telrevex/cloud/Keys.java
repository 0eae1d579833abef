/*
 * Namespace for a source-retained marker annotation; the private constructor prevents instances.
 */
package com.telrevex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Event codes posted through ui.EventBus.
 */
public final class Keys {

    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultCodes {}

    private Keys() {}
}
