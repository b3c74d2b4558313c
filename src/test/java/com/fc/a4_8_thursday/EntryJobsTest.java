/*
 * Drives the app's entry screens under Robolectric against the inherited mock web server: the
 * launcher that logs in by itself with a remembered account, the first-use consent dialog and the
 * login form. Each test seeds shared preferences and a JSON reply for a request path before
 * launching a screen. It then checks the activity started, the exact request sent, and the
 * preferences or toasts left behind. A login-form test must go through loginScreen first, because
 * without the isFirstUse flag set to false MainActivity sends the user to the consent screen
 * instead.
 */
package com.fc.a4_8_thursday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.fc.a4_8_thursday.AllPage.BindInstActivity;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

/** Launch and auto-login, first-use consent, login. */
public class EntryJobsTest extends AppTest {
    /**
     * Request paths that the tests use to queue replies and to pick out recorded requests.
     */
    private static final String LOGIN = "/Monitor/app/user/login.do";
    private static final String BIND = "/Monitor/app/bind/selectBind.do";

    private SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /**
     * Writes the three keys that a remembered account consists of, so that launch code can log in
     * without typing. commit() is synchronous, so the values are in place before the next launch.
     */
    private void remember(String name, String password) {
        defaults().edit().putBoolean("remember_password", true)
                .putString("username", name).putString("password", password).commit();
    }

    private MainActivity loginScreen() {
        // Setting isFirstUse to false makes MainActivity show the login form.
        // firstUseConsentAgreeOpensLoginAndLinkOpensPolicy shows that without it MainActivity
        // opens FirstActivity and finishes.
        context().getSharedPreferences("isFirstUse", 0).edit().putBoolean("isFirstUse", false).commit();
        return launch(MainActivity.class, null);
    }

    private void type(MainActivity activity, String name, String password) {
        ((TextInputEditText) activity.findViewById(R.id.username)).setText(name);
        ((TextInputEditText) activity.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void launcherWithoutRememberedLoginOpensLogin() throws Exception {
        // With nothing remembered, the launcher goes straight to the login screen, and the count
        // check below proves that it sends no request first.
        MainActivityFinally activity = launch(MainActivityFinally.class, null);
        assertEquals(MainActivity.class.getName(), started(nextStarted(activity)));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void launcherLogsInWithRememberedAccount() throws Exception {
        remember("alice", "alice123");
        reply(LOGIN, "{\"code\":\"200\",\"data\":{\"token\":\"t-1\"}}");
        MainActivityFinally activity = launch(MainActivityFinally.class, null);

        // The remembered pair is sent form-encoded in the request body, under the field names in
        // this string.
        assertEquals("login_p1=alice&password=alice123", await(LOGIN).getBody().readUtf8());
        assertEquals(BindInstActivity.class.getName(), started(nextStarted(activity)));
        // The token from the reply is saved both in the default preferences and in the "storing
        // data" file. The other screens read it from the "storing data" file, which
        // MonitoringJobsTest seeds in its @Before method.
        assertEquals("t-1", defaults().getString("token", ""));
        assertEquals("t-1", context().getSharedPreferences("storing data", Context.MODE_PRIVATE).getString("token", ""));
    }

    @Test
    public void launcherFallsBackToLoginWhenRefusedOrUnreachable() throws Exception {
        remember("alice", "wrong");
        reply(LOGIN, "{\"code\":\"400\",\"message\":\"wrong username or password\"}");
        MainActivityFinally refused = launch(MainActivityFinally.class, null);
        assertEquals(MainActivity.class.getName(), started(nextStarted(refused)));
        // The toast can appear after the login activity has started, so the test polls for it
        // instead of asserting at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context().getString(R.string.failed_to_verify_username_or_password), ShadowToast.getTextOfLatestToast());

        // Shutting the server down turns the same launch into a connection failure. That case
        // gives a different toast: a code 400 reply shows failed_to_verify_username_or_password,
        // while no answer at all shows failed_to_login_automatically.
        server.shutdown();
        MainActivityFinally unreachable = launch(MainActivityFinally.class, null);
        assertEquals(MainActivity.class.getName(), started(nextStarted(unreachable)));
        waitFor(() -> context().getString(R.string.failed_to_login_automatically).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void firstUseConsentAgreeOpensLoginAndLinkOpensPolicy() throws Exception {
        // With isFirstUse never written, MainActivity forwards to FirstActivity and finishes
        // itself.
        MainActivity main = launch(MainActivity.class, null);
        Intent toConsent = nextStarted(main);
        assertEquals(FirstActivity.class.getName(), started(toConsent));
        assertTrue(main.isFinishing());

        FirstActivity consent = launch(FirstActivity.class, toConsent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context().getString(R.string.xieyi_title), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        TextView body = dialog.findViewById(R.id.tv_content);
        // The first ClickableSpan in the dialog body must cover exactly the "Terms of Service"
        // words. Clicking it starts a VIEW intent for the web policy page, not an activity inside
        // the app.
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
        assertEquals("Terms of Service", body.getText().subSequence(
                ((Spanned) body.getText()).getSpanStart(links[0]), ((Spanned) body.getText()).getSpanEnd(links[0])).toString());
        links[0].onClick(body);
        Intent policy = shadowOf(consent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://203.0.113.10/Monitor/web/privacyPolicy.do", policy.getDataString());

        // Agreeing stores isFirstUse as false, so the MainActivity it opens, and any later launch,
        // shows the login form.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(MainActivity.class.getName(), started(nextStarted(consent)));
        assertFalse(context().getSharedPreferences("isFirstUse", 0).getBoolean("isFirstUse", true));
        assertTrue(consent.isFinishing());
    }

    @Test
    public void firstUseConsentDisagreeClosesApp() {
        FirstActivity consent = launch(FirstActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(consent.isFinishing());
        // Refusing starts nothing. Because isFirstUse is read with a default of true, the check
        // passes only if the flag was never set to false.
        assertNull(shadowOf(consent).getNextStartedActivity());
        assertTrue(context().getSharedPreferences("isFirstUse", 0).getBoolean("isFirstUse", true));
    }

    @Test
    public void loginWithRememberStoresAccountAndOpensInstruments() throws Exception {
        reply(LOGIN, "{\"code\":\"200\",\"data\":{\"token\":\"t-2\"}}");
        MainActivity activity = loginScreen();
        type(activity, "alice", "alice123");
        // Nothing is remembered here, so this single click is what turns remembering on. That is
        // why the account and token are found in the default preferences afterwards.
        activity.findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.login).performClick();

        assertEquals("login_p1=alice&password=alice123", await(LOGIN).getBody().readUtf8());
        assertEquals(BindInstActivity.class.getName(), started(nextStarted(activity)));
        assertEquals("alice", defaults().getString("username", ""));
        assertEquals("alice123", defaults().getString("password", ""));
        assertEquals("t-2", defaults().getString("token", ""));
    }

    @Test
    public void loginWithoutRememberHandsItsTokenToInstrumentList() throws Exception {
        // Because a remembered account is seeded here, the same single click as in the previous
        // test ends with remember_password false and the saved password cleared.
        remember("old", "old");
        // A stale token is seeded so that the bind URL asserted below proves the list screen uses
        // this login's token, t-3, and not the stored one.
        context().getSharedPreferences("storing data", Context.MODE_PRIVATE).edit().putString("token", "stale").commit();
        reply(LOGIN, "{\"code\":\"200\",\"data\":{\"token\":\"t-3\"}}");
        // A data array holding only null gives the list nothing to show; only the request URL
        // matters here.
        reply(BIND, "{\"code\":\"200\",\"data\":[null]}");
        MainActivity activity = loginScreen();
        type(activity, "alice", "alice123");
        activity.findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.login).performClick();
        Intent toList = nextStarted(activity);
        assertFalse(defaults().getBoolean("remember_password", false));
        assertEquals("", defaults().getString("password", ""));

        launch(BindInstActivity.class, toList);
        RecordedRequest list = await(BIND);
        assertEquals("http://203.0.113.1//Monitor/app/bind/selectBind.do?token=t-3", target(list));
    }

    @Test
    public void loginChecksFieldsAndShowsRefusal() throws Exception {
        MainActivity activity = loginScreen();
        // An empty password is rejected on the device: a toast is shown and the server sees no
        // request.
        type(activity, "alice", "");
        activity.findViewById(R.id.login).performClick();
        assertEquals(context().getString(R.string.username_or_password_is_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        reply(LOGIN, "{\"code\":\"400\",\"message\":\"wrong username or password\"}");
        type(activity, "alice", "bad");
        activity.findViewById(R.id.login).performClick();
        await(LOGIN);
        // The refusal toast arrives after the reply is handled, so the test polls for it, then
        // checks that no screen was opened.
        waitFor(() -> context().getString(R.string.failed_to_login).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginLinksOpenResetAndRegister() {
        MainActivity activity = loginScreen();
        activity.findViewById(R.id.forget).performClick();
        assertEquals(UpdatePasswordActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
        activity.findViewById(R.id.register).performClick();
        assertEquals(RigisterActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
    }
}
