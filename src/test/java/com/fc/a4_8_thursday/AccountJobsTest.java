/*
 * Drives the register and reset-password screens through Robolectric against the mock server from
 * AppTest. It checks the form body each screen posts and the toasts, field locks and next activity
 * that follow each reply. A reply is set for an endpoint before the click that sends to it, and
 * await then takes the recorded request so its url-encoded body can be compared as a map. Tests of
 * bad input check that the screen refuses it locally: the request count stays at zero, or at one
 * when only the account check went out.
 */
package com.fc.a4_8_thursday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/** Register and reset password. */
public class AccountJobsTest extends AppTest {
    /**
     * Each path is matched as a substring of the full URL the app sends, so reply and await need
     * only this part.
     */
    private static final String COMPANIES = "/Monitor/admin/company/selectAllCompany.do";
    private static final String CODE = "/Monitor/webApi/user/codeInsert.do";
    private static final String REGISTER = "/Monitor/webApi/user/register.do";
    private static final String CHECK = "/Monitor/webApi/user/selectPhone.do";
    private static final String UPDATE = "/Monitor/webApi/user/updatePassword.do";

    /**
     * Parses a url-encoded form body into a sorted map, e.g.
     * "verifyPhone=13900000009&type=register" gives {type=register, verifyPhone=13900000009}.
     * Splitting at the first = keeps any later = inside the value, and a pair with no = throws.
     * The result equals a Map.of with the same entries in any order, since map equality compares
     * entries only.
     */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Runs the main looper until a toast with exactly this resource's text has been shown.
     * showedToast looks at every toast shown so far, not only the latest one.
     */
    private void waitForToast(int text) throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast(context().getString(text)));
    }

    /**
     * Fills every field with valid values: an 11-digit phone and matching passwords. The agreement
     * box stays unticked and no company is picked, so each test does those steps itself.
     */
    private RigisterActivity registerForm() {
        RigisterActivity activity = launch(RigisterActivity.class, null);
        type(activity, R.id.username, "dave");
        type(activity, R.id.userNickName, "Dave");
        type(activity, R.id.phone, "13900000009");
        type(activity, R.id.password, "pw1234");
        type(activity, R.id.password1, "pw1234");
        return activity;
    }

    /**
     * The reply is set first because the click sends the request at once. It gives the first id as
     * a JSON string and the second as a number. which is the 0-based row, so 1 picks the company
     * with id 7.
     */
    private void pickCompany(RigisterActivity activity, int which) throws InterruptedException {
        reply(COMPANIES, "{\"code\":200,\"data\":[{\"companyId\":\"1\",\"companyName\":\"Central Lab\"},"
                + "{\"companyId\":7,\"companyName\":\"Polymer Institute\"}]}");
        activity.findViewById(R.id.userApplyCompany).performClick();
        // Checked right after the click, before the request is taken, so the progress dialog must
        // appear at once rather than after the list arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        await(COMPANIES);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Central Lab", "Polymer Institute"), Arrays.asList(shadowOf(picker).getItems()).stream()
                .map(CharSequence::toString).toList());
        shadowOf(picker).clickOnItem(which);
    }

    @Test
    public void registerSendsCodeAndFormThenOpensLogin() throws Exception {
        RigisterActivity activity = registerForm();
        TextView register = activity.findViewById(R.id.next);
        // Filled fields alone do not enable the register button; the agreement box does.
        assertFalse(register.isEnabled());
        activity.findViewById(R.id.checkBox2).performClick();
        assertTrue(register.isEnabled());

        pickCompany(activity, 1);
        assertEquals("Polymer Institute", ((TextView) activity.findViewById(R.id.userApplyCompany)).getText().toString());

        reply(CODE, "{\"code\":\"200\"}");
        TextView send = activity.findViewById(R.id.send);
        send.performClick();
        // The code request carries only the phone and a type of register, where the reset screen
        // sends update.
        assertEquals(Map.of("verifyPhone", "13900000009", "type", "register"), form(await(CODE).getBody().readUtf8()));
        assertFalse(send.isEnabled());
        waitForToast(R.string.succeed_to_send_verification_code);

        reply(REGISTER, "{\"code\":\"200\"}");
        type(activity, R.id.code, "123456");
        register.performClick();
        // The company goes out as its id, 7, not as the name shown, and verifyPhone repeats
        // userPhone beside the typed code.
        assertEquals(new TreeMap<>(Map.of("userName", "dave", "userNickName", "Dave", "userPhone", "13900000009",
                "userPassword", "pw1234", "userApplyCompany", "7", "verifyPhone", "13900000009", "verifyCode", "123456")),
                form(await(REGISTER).getBody().readUtf8()));
        waitForToast(R.string.succeed_to_register);
        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), started(next));
    }

    /**
     * Launches the reset screen and sends the account check by moving focus from the name field to
     * the new password field. The reply must be in place before that focus change, which posts the
     * name as input_p1.
     */
    private UpdatePasswordActivity checkedAccount(String name, String reply) throws InterruptedException {
        reply(CHECK, reply);
        UpdatePasswordActivity activity = launch(UpdatePasswordActivity.class, null);
        type(activity, R.id.name, name);
        activity.findViewById(R.id.newpass).requestFocus();
        assertEquals(Map.of("input_p1", name), form(await(CHECK).getBody().readUtf8()));
        return activity;
    }

    @Test
    public void resetPasswordChecksAccountSendsCodeAndConfirms() throws Exception {
        UpdatePasswordActivity activity = checkedAccount("alice", "{\"code\":\"200\"}");
        waitForToast(R.string.to_the_next_step);
        EditText newpass = activity.findViewById(R.id.newpass);
        // A known account unlocks newpass by giving it a key listener and locks the name field by
        // removing its listener.
        waitFor(() -> newpass.getKeyListener() != null);
        assertNull(((EditText) activity.findViewById(R.id.name)).getKeyListener());

        reply(CODE, "{\"code\":\"200\"}");
        type(activity, R.id.newpass, "new123");
        type(activity, R.id.oldpass, "new123");
        TextView getCode = activity.findViewById(R.id.getcode);
        getCode.performClick();
        assertEquals(Map.of("verifyPhone", "alice", "type", "update"), form(await(CODE).getBody().readUtf8()));
        assertFalse(getCode.isEnabled());
        waitForToast(R.string.succeed_to_send_verification_code);
        // Once the code is sent, the name and new password fields stop taking touch focus, while
        // code2 stays editable for the code.
        waitFor(() -> !newpass.isFocusableInTouchMode());
        assertFalse(activity.findViewById(R.id.name).isFocusableInTouchMode());
        assertNotNull(((EditText) activity.findViewById(R.id.code2)).getKeyListener());

        reply(UPDATE, "{\"code\":\"200\"}");
        type(activity, R.id.code2, "654321");
        activity.findViewById(R.id.confirm).performClick();
        // The account name fills both userPhone and verifyPhone, and userPassword comes from
        // newpass.
        assertEquals(Map.of("userPassword", "new123", "userPhone", "alice", "verifyPhone", "alice", "verifyCode", "654321"),
                form(await(UPDATE).getBody().readUtf8()));
        waitForToast(R.string.succeed_to_modify_password);
        assertEquals(MainActivity.class.getName(), started(nextStarted(activity)));
    }

    @Test
    public void registerChecksEachFieldBeforeSending() throws Exception {
        RigisterActivity activity = registerForm();
        // Ticks, unticks and ticks the agreement box again, checking that unticking disables the
        // register button.
        activity.findViewById(R.id.checkBox2).performClick();
        activity.findViewById(R.id.checkBox2).performClick();
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        activity.findViewById(R.id.checkBox2).performClick();

        // The checks run in a set order: send checks the phone and then the password pair, and
        // next checks the code and then the company. A 10-digit phone is refused first, and each
        // later step corrects the field just refused before spoiling the next one.
        type(activity, R.id.phone, "1390000000");
        activity.findViewById(R.id.send).performClick();
        assertEquals(context().getString(R.string.please_enter_your_mobile_phone_number), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.phone, "13900000009");
        type(activity, R.id.password1, "other");
        activity.findViewById(R.id.send).performClick();
        assertEquals(context().getString(R.string.the_two_passwords_entered_are_inconsistent), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.password1, "pw1234");
        type(activity, R.id.code, "12345");
        activity.findViewById(R.id.next).performClick();
        assertEquals(context().getString(R.string.please_enter_the_verification_code), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.code, "123456");
        activity.findViewById(R.id.next).performClick();
        assertEquals(context().getString(R.string.please_select_the_registered_company), ShadowToast.getTextOfLatestToast());
        // No request went out, so every refusal happened on the device.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void registerShowsServerMessageAndAgreementOpensPolicy() throws Exception {
        RigisterActivity activity = registerForm();
        activity.findViewById(R.id.checkBox2).performClick();
        pickCompany(activity, 0);
        reply(REGISTER, "{\"code\":\"400\",\"message\":\"wrong verification code\"}");
        type(activity, R.id.code, "000000");
        activity.findViewById(R.id.next).performClick();
        assertEquals("1", form(await(REGISTER).getBody().readUtf8()).get("userApplyCompany"));
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The agreement link opens the policy page by URL with a plain ACTION_VIEW intent.
        activity.findViewById(R.id.tv_xieyi).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://203.0.113.10/Monitor/web/privacyPolicy.do", policy.getDataString());
    }

    @Test
    public void resetPasswordKeepsFieldsLockedForUnknownAccountAndChecksInput() throws Exception {
        // An unknown account gets the invalid_username toast and leaves newpass and code2 without
        // key listeners, so the keyboard cannot type into them.
        UpdatePasswordActivity activity = checkedAccount("nobody", "{\"code\":\"400\",\"message\":\"account not found\"}");
        waitForToast(R.string.invalid_username);
        assertNull(((EditText) activity.findViewById(R.id.newpass)).getKeyListener());
        assertNull(((EditText) activity.findViewById(R.id.code2)).getKeyListener());

        type(activity, R.id.newpass, "a");
        type(activity, R.id.oldpass, "b");
        // Text set from code still passes the local checks: mismatched passwords are refused
        // before any code request, and an empty code is refused on confirm.
        activity.findViewById(R.id.getcode).performClick();
        assertEquals(context().getString(R.string.the_two_passwords_entered_are_inconsistent), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.confirm).performClick();
        waitForToast(R.string.please_enter_the_verification_code);
        assertEquals(1, server.getRequestCount());
    }
}
