// Stand-in for the UC game SDK (sign-in and billing, not rebuilt): marks a receiver's method for an event.
package cn.gundam.sdk.shell.even;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
    int event();
}
