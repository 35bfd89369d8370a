// Stand-in for the UC game SDK (sign-in and billing, not rebuilt).
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE, PORTRAIT
}
