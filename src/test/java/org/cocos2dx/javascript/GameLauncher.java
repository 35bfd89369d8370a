/*
 * Drives the app from the JVM. start() launches ChannelServer on the manifest's dh_server_url and
 * builds AppActivity through its setup, and call() invokes a static NativeMgr method by reflection
 * for each line. After each call, settle() pumps the main looper so answers posted from background
 * threads run. Any dialog still showing is read, its page fetched and printed, then closed with
 * its button, and any started intent is printed. All of this goes to System.out, which GameTest
 * captures.
 */
package org.cocos2dx.javascript;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.server.ChannelServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: AppActivity under Robolectric with the channel server stand-in, playing the game script's
 * bridge calls from -Dcalls=FILE, one a line: NativeMgr's method name and its string arguments, split by '|'.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void play() throws Exception {
        // start must come first, so the server is listening and onCreate has initialised NativeMgr
        // before any call.
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Blank lines are skipped; every other line runs and settles in file order.
            if (!line.isBlank()) {
                call(line);
            }
        }
    }

    static ActivityController<AppActivity> start() throws Exception {
        // Robolectric's log output goes to whatever System.out holds at this moment.
        ShadowLog.stream = System.out;
        ChannelServer.start(DHMetaDataUtils.getString(RuntimeEnvironment.getApplication(), "dh_server_url"));
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Calls as the JS bridge does, lets the work finish, prints a page shown (then closes it) and an intent started. */
    static void call(String line) throws Exception {
        // Limit -1 keeps trailing empty fields: "OnDHGameOpenExec|dh_user_server|x|" gives four
        // parts, so a three-String method is sought. Without it the empty last argument would
        // vanish and a two-argument method would be looked up.
        String[] parts = line.split("\\|", -1);
        Class<?>[] types = new Class<?>[parts.length - 1];
        Arrays.fill(types, String.class);
        // The methods are static, hence the null target; a name or arity with no String-only match
        // throws NoSuchMethodException.
        NativeMgr.class.getMethod(parts[0], types).invoke(null, (Object[]) Arrays.copyOfRange(parts, 1, parts.length));
        settle();
        // Only the latest dialog is checked, so a call that opened two pages prints only the last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // Follows DHUIHelper.ShowWebPage's layout: the content view's first child is the
            // LinearLayout, holding the button at 0 and the WebView at 1.
            ViewGroup page = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            String url = shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl();
            // The page's URL is fetched over HTTP and its body printed after it.
            System.out.println("page " + url + "\n" + new String(new URL(url).openStream().readAllBytes(), UTF_8));
            // Clicking close dismisses the dialog, running any onClose hook; settling again lets
            // the result it sends reach the output.
            page.getChildAt(0).performClick();
            settle();
        }
        // getNextStartedActivity consumes the intent, so each one is printed once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            System.out.println("started " + intent.getAction() + " " + intent.getData());
        }
    }

    static void settle() throws InterruptedException {
        // Fifteen rounds of idle() plus 20 ms sleeps give background HTTP threads about 300 ms to
        // post answers onto the main looper, where the next idle() runs them.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
