// Stand-in for Capacitor's annotation (the bridge between the web layer and native code).
package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** An alias for one or more Android permission strings. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {
    String[] strings();

    String alias();
}
