/*
 * Runs each game job end to end through GameLauncher and checks what JS gets back. setUp resets
 * the channel adapter's init flag and the channel SDK's recorded params, starts a fresh activity,
 * then swaps System.out for a buffer. play() runs bridge lines and returns what they printed, and
 * result() picks out the line delivering a given action and code. Assertions read those lines, the
 * params the channel SDK last received, toasts, logs and printed pages.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;

import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.a.b;
import com.dh.platform.channel.uc.DHPlatform2uc;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.ChannelServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each job as the game script calls it through NativeMgr, with what JS is handed back. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * A role line: action, then area id, area name, role id, role name, level, a further field and
     * the creation time. The role test reads these back from the channel params.
     */
    private static final String ROLE = "OnDHGameSetUserInfo|LOGIN_GAME|1|S1|r1|Hero|5|100|1700000000";
    /**
     * Ends with an empty slot so each test appends its own game order id. 600 is itemPrice in fen,
     * which the unpaid test expects as amount "6.00".
     */
    private static final String PAY = "OnDHGamePay|1|acc|1|r1|gold|Gold|60|60 gold|600|10|";
    /**
     * Buffer that System.out points at during a test, so play() can return the printed output.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    private final UCGameSdk uc = UCGameSdk.defaultSdk();
    private ActivityController<AppActivity> game;

    @Before
    public void setUp() throws Exception {
        // The channel keeps its state across activities; each test starts from a new install.
        Field isInit = DHPlatform2uc.class.getDeclaredField("isInit");
        // Without this reset, tests expecting "Not initialized" would depend on whether an earlier
        // test had already run init.
        isInit.setAccessible(true);
        isInit.set(DHPlatform2uc.getInstance(), false);
        uc.lastParams = null;
        game = GameLauncher.start();
        // Swapped after start(), so the log stream set there still points at the real console.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(console);
    }

    /**
     * Output is cleared first, so each return holds only these calls. With no calls, play() just
     * settles and collects answers that arrive asynchronously.
     */
    private String play(String... calls) throws Exception {
        out.reset();
        for (String call : calls) {
            GameLauncher.call(call);
        }
        GameLauncher.settle();
        return out.toString();
    }

    /** The line that hands JS onDHSDKResult(action, code, ...), without the escapes. */
    private static String result(String out, int action, int code) {
        for (String line : out.split("\n")) {
            // Inside the printed JS call the JSON quotes are escaped, so the match is on the
            // unescaped prefix, such as '{"action":1,"code":0,', and the returned line has its
            // backslashes removed.
            if (line.contains("'onDHSDKResult','{\"action\":" + action + ",\"code\":" + code + ",")) {
                return line.replace("\\", "");
            }
        }
        // The failure message includes the whole output, so a missing result shows what did
        // arrive.
        throw new AssertionError("no result " + action + "," + code + " in:\n" + out);
    }

    @Test
    public void initAnswersSuccessAgainOnceInitialised() throws Exception {
        String out = play("OnDHGameInit", "OnDHGameInit");
        // Splitting with limit -1 and subtracting one counts occurrences: two inits must print the
        // success JSON twice, so a second init also answers success.
        assertEquals(2, out.split("\\{\"action\":0,\"code\":0,\"msg\":\"success\"}", -1).length - 1);
    }

    @Test
    public void loginGivesTheAccountThatTheServerFoundForTheSid() throws Exception {
        String before = play("OnDHGameLogin");
        // Login before init must fail with "Not initialized" and show the channel's toast.
        assertTrue(result(before, 1, 1).contains("\"msg\":\"Not initialized\""));
        assertEquals("初始化未完成，请稍后再重试", ShadowToast.getTextOfLatestToast());
        // After init the login result must carry a six-digit memo from the server.
        assertTrue(result(play("OnDHGameInit", "OnDHGameLogin"), 1, 0).matches(".*\"memo\":\"\\d{6}\".*"));
    }

    @Test
    public void loginFailsOnUnknownSidOrUnreachableServer() throws Exception {
        // A hand-built post with an unknown sid goes straight to the login check, bypassing the
        // channel SDK.
        JsonObject post = JsonParser.parseString("{id:'',service:'',sign:'',game:{},data:{sid:'nobody'}}")
                .getAsJsonObject();
        List<String> failures = new ArrayList<>();
        DHPlatform.getInstance().getSDKCfg().a(game.get(), post, new b() {
            @Override
            public void onResult(DHPlatformLoginResult result) {
                failures.add("found " + result.memo);
            }

            @Override
            public void onFailed(int code, String msg) {
                failures.add(code + " " + msg);
            }
        });
        GameLauncher.settle();
        // The server's own refusal comes back through onFailed with its code and msg.
        assertEquals("[101 unknown sid]", failures.toString());
        // With the server stopped, login must fail with code -1 and a ConnectException. The
        // finally block restarts it even when the assertion fails.
        ChannelServer.stop();
        try {
            String out = play("OnDHGameInit", "OnDHGameLogin");
            assertTrue(result(out, 1, 1).contains("-1") && out.contains("ConnectException"));
        } finally {
            ChannelServer.start(DHMetaDataUtils.getString(game.get(), "dh_server_url"));
        }
    }

    @Test
    public void roleReachesUcForItsThreeActionsAndABadNumberIsRefused() throws Exception {
        play("OnDHGameInit", ROLE);
        // The LOGIN_GAME role must arrive with each field under the channel's own key.
        assertEquals("r1 Hero 5 1700000000 1 S1", String.join(" ", String.valueOf(uc.lastParams.get("roleId")),
                String.valueOf(uc.lastParams.get("roleName")), String.valueOf(uc.lastParams.get("roleLevel")),
                String.valueOf(uc.lastParams.get("roleCTime")), String.valueOf(uc.lastParams.get("zoneId")),
                String.valueOf(uc.lastParams.get("zoneName"))));
        uc.lastParams = null;
        // Neither ENTER_SERVER nor a non-numeric level "x" may set params, so lastParams stays
        // null.
        play(ROLE.replace("LOGIN_GAME", "ENTER_SERVER"), ROLE.replace("|5|", "|x|"));
        assertNull(uc.lastParams);
    }

    @Test
    public void payOrdersFromTheServerThenUcAnswersUnpaidOrPaid() throws Exception {
        String login = result(play("OnDHGameInit", "OnDHGameLogin", ROLE), 1, 0);
        String unpaid = result(play(PAY + "o-1"), 2, 1);
        // Without payment the result is failure 2,1 with cancel true.
        assertTrue(unpaid, unpaid.contains("\"desc\":\"UC") && unpaid.contains("\"cancel\":true"));
        assertEquals("6.00", uc.lastParams.get("amount"));
        // The channel's accountId must equal the memo that login returned.
        assertTrue(login.contains("\"memo\":\"" + uc.lastParams.get("accountId") + "\""));
        assertEquals(uc.lastParams.get("cpOrderId"), uc.lastParams.get("callbackInfo"));
        assertEquals(32, String.valueOf(uc.lastParams.get("sign")).length());
        // setUp does not reset the paid answer, so the finally below switches it back for the
        // other tests.
        uc.setAnswersPaid(true);
        try {
            assertTrue(result(play(PAY + "o-2"), 2, 0).contains("\"msg\":\"finish\""));
        } finally {
            uc.setAnswersPaid(false);
        }
    }

    @Test
    public void payIsRefusedBeforeInitAndWhenTheServerRefusesTheOrder() throws Exception {
        // Pay before init fails; after login, an itemPrice written "6.00" is refused by the server
        // with 201.
        assertTrue(result(play(PAY + "o-3"), 2, 1).contains("\"msg\":\"Not initialized\""));
        String refused = result(play("OnDHGameInit", "OnDHGameLogin", PAY.replace("600", "6.00") + "o-3"), 2, 1);
        assertTrue(refused, refused.contains("201") && refused.contains("order without itemPrice"));
    }

    @Test
    public void logoutAndAccountSwitchReachTheGame() throws Exception {
        result(play("OnDHGameInit", "OnDHGameLogin", "OnDHLoginOut"), 4, 0);
        // The account switch comes from the channel side, so play() with no calls only collects
        // the logout result 4,0 it causes.
        uc.switchAccount();
        assertTrue(result(play(), 4, 0).contains("success"));
    }

    @Test
    public void exitFinishes() throws Exception {
        assertTrue(result(play("OnDHGameInit", "OnDHGamedExit"), 3, 0).contains("finish"));
    }

    @Test
    public void queryFindsTheOrdersOrNamesTheUnknownIds() throws Exception {
        // Paying with memo q-1 creates a server order, which the query then finds by that id.
        play("OnDHGameInit", "OnDHGameLogin", PAY + "q-1");
        assertTrue(result(play("OnDHGameQuerySkus|q-1"), 20, 0).contains("q-1"));
        // Unknown ids fail with request 20 code 1, and the ids appear in the message.
        assertTrue(result(play("OnDHGameQuery|q-8,q-9"), 20, 1).contains("q-8,q-9"));
    }

    @Test
    public void adPageAnswersWhenClosed() throws Exception {
        String out = play("OnDHGameAd|{\"id\":7}");
        assertTrue(out, out.contains("page http://127.0.0.1:18765/page/ad?info=%7B%22id%22%3A7%7D\n<html>"));
        // Closing the ad page hands back the original JSON unchanged as msg.
        assertTrue(result(out, 5, 0).contains("\"msg\":\"{\"id\":7}\""));
    }

    @Test
    public void pagesForBindPolicyWebviewAccountDeletionAndFaq() throws Exception {
        String page = "page http://127.0.0.1:18765/page/";
        String out = play("OnBindAccount", "OnDHGameOpenExec|dh_user_server|x|", "OnDHGameOpenExec|notice|3|r1",
                "OnDeleteAccount", "OnDHGameOpenService|r1|Hero|5");
        // Each page must show under its key. The notice line also checks that the page body was
        // fetched and printed.
        for (String shown : new String[] {"bind\n", "dh_user_server\n", "notice?areaId=3&roleId=r1\n<html><body><h1>notice",
                "destroyAccount\n", "faq?"}) {
            assertTrue(out, out.contains(page + shown));
        }
        // The FAQ page carries the role's id, name and level as query parameters.
        assertTrue(out.contains("roleId=r1") && out.contains("roleName=Hero") && out.contains("roleLevel=5"));
        // A non-numeric area makes the plugin call fail, and the data shows an empty JSON object
        // as the call.
        assertTrue(result(play("OnDHGameOpenExec|notice|x|r1"), 99, 1).contains("unknown plugin call: {}"));
    }

    @Test
    public void openBrowserStartsAView() throws Exception {
        // Only the started-intent line is printed, so no dialog was opened.
        assertEquals("started android.intent.action.VIEW http://localhost/help\n",
                play("OnOpenBrowser|http://localhost/help"));
    }

    @Test
    public void trackEventLogsAtTheLevelNamed() throws Exception {
        // Levels w and e map to warn and error; v is not recognised and falls back to debug.
        play("OnDHGameTrackEvent|gold|w|spent 10", "OnDHGameTrackEvent|gold|e|lost", "OnDHGameTrackEvent|gold|v|got");
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gold")) {
            logs.add(item.type + " " + item.msg);
        }
        assertEquals(List.of(Log.WARN + " spent 10", Log.ERROR + " lost", Log.DEBUG + " got"), logs);
    }

    @Test
    public void clipboardCopiesAndReadsBack() throws Exception {
        // Copying then reading must both notify JS with code 0 and the copied text.
        String out = play("copyText|hello", "getClipboardText");
        assertTrue(out, out.contains("OnNativeNotify('copyText','{\"code\":0,\"msg\":\"hello\"}')"));
        assertTrue(out, out.contains("OnNativeNotify('getClipboardText','{\"code\":0,\"msg\":\"hello\"}')"));
    }

    @Test
    public void eventsAfterTheActivityIsDestroyedAreDroppedUntilTheNextActivityInits() throws Exception {
        play("OnDHGameInit");
        // After the activity is destroyed, an account switch must print no JS notification.
        game.pause().stop().destroy();
        uc.switchAccount();
        assertFalse(play().contains("OnNativeNotify"));
        // A new activity must init and log in normally again.
        game = GameLauncher.start();
        result(play("OnDHGameInit", "OnDHGameLogin"), 1, 0);
    }
}
