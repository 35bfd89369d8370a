// Stand-in for the UC game SDK (sign-in and billing, not rebuilt): its methods marked @Subscribe get the events.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
