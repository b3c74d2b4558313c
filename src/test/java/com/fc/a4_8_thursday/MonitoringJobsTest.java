/*
 * Checks the screens behind the login: the bound-instrument list, one instrument's sample list
 * with expandable experiment rows, the experiment detail, the status tab with its polling, alarm
 * and sign-out buttons, and the user page. The @Before method stores token t-7 in the "storing
 * data" preferences, and every expected URL or request body carries that token. Each test queues
 * JSON replies per path, launches a screen and compares the recorded request text whole. Views are
 * read only after waiting for an adapter or a value and forcing a layout. The hold and release
 * calls let a test see a screen before and after its reply lands.
 */
package com.fc.a4_8_thursday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fc.a4_8_thursday.AllPage.BindInstActivity;
import com.fc.a4_8_thursday.AllPage.ClickIntentActivity;
import com.fc.a4_8_thursday.AllPage.SampleActivity;
import com.fc.a4_8_thursday.AllPage.UserControlActive;
import com.fc.a4_8_thursday.utils.OkhttpUtils;
import com.fc.a4_8_thursday.zcq.MsgExp;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import service.MyService;

/** Bound instruments, samples, experiment detail, instrument status with sign out, the user page. */
public class MonitoringJobsTest extends AppTest {
    private static final String BIND = "/Monitor/app/bind/selectBind.do";
    private static final String SAMPLES = "/Monitor/app/expinfo/selectSampleStatus.do";
    private static final String STATUS = "/Monitor/app/instrument/selectInstStatus.do";
    private static final String USER = "/Monitor/app/user/selectById.do";
    /**
     * One experiment's JSON, reused both as the entry of a sample's expinfoList and as the detail
     * screen's bean. Its status "9" is what shows as "Done".
     */
    private static final String EXPERIMENT = "{\"expinfoExperiment\":\"PROTON\",\"expinfoSolvent\":\"CDCl3\","
            + "\"expinfoStartTime\":\"2026-12-11 09:20:00\",\"expinfoStatus\":\"9\",\"expinfoPulseseq\":\"zg30\","
            + "\"expinfoSample\":\"S-001\",\"expinfoTotalScan\":\"16\",\"expinfoAlreadyScan\":\"8\","
            + "\"expinfoEndTime\":\"2026-12-11 09:24:00\",\"expinfoNmrfilePath\":\"/data/S-001/1\"}";

    @Before
    public void loggedIn() {
        // Every screen here reads this token, which is why each expected request ends with
        // token=t-7.
        context().getSharedPreferences("storing data", Context.MODE_PRIVATE).edit().putString("token", "t-7").commit();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the sample list for instrument "1" on host nmr400 and checks that the host id and
     * token travel in the query string. The caller passes the raw JSON that is placed after
     * "data", such as "[]" or "null".
     */
    private SampleActivity sampleScreen(String samples) throws InterruptedException {
        reply(SAMPLES, "{\"code\":\"200\",\"data\":" + samples + "}");
        Intent intent = new Intent(context(), SampleActivity.class).putExtra("bind_1", "1").putExtra("HostId", "nmr400");
        SampleActivity activity = launch(SampleActivity.class, intent);
        assertEquals("http://203.0.113.10//Monitor/app/expinfo/selectSampleStatus.do?expinfoHostId=nmr400&token=t-7",
                target(await(SAMPLES)));
        return activity;
    }

    /**
     * The adapter is set only once the reply has been handled. The forced layout is what makes the
     * RecyclerView create child views, so that getChildAt returns rows.
     */
    private RecyclerView shownList(SampleActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rc_sample);
        waitFor(() -> list.getAdapter() != null);
        layout(activity);
        return list;
    }

    @Test
    public void instrumentListShowsBoundInstrumentsAndOpensSamples() throws Exception {
        reply(BIND, "{\"code\":\"200\",\"data\":[{\"instId\":\"1\",\"instHostId\":\"nmr400\",\"instName\":\"NMR 400\","
                + "\"instCompany\":\"Central Lab\"},{\"instId\":\"2\",\"instHostId\":\"nmr600\",\"instName\":\"NMR 600\","
                + "\"instCompany\":\"Central Lab\"}]}");
        BindInstActivity activity = launch(BindInstActivity.class, null);
        // Opening the list also starts MyService.
        assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals("http://203.0.113.1//Monitor/app/bind/selectBind.do?token=t-7", target(await(BIND)));
        RecyclerView list = activity.findViewById(R.id.rc_one);
        waitFor(() -> list.getAdapter() != null);
        layout(activity);
        // The two entries in the reply give two rows, and each row shows instName and instCompany.
        assertEquals(2, list.getChildCount());
        assertEquals("NMR 600", text(list.getChildAt(1), R.id.equipment_name));
        assertEquals("Central Lab", text(list.getChildAt(1), R.id.user_name));

        list.getChildAt(1).performClick();
        Intent samples = shadowOf(activity).getNextStartedActivity();
        assertEquals(SampleActivity.class.getName(), started(samples));
        // A row click passes that entry's instId as "bind_1" and its instHostId as "HostId". These
        // are the same extras that sampleScreen supplies by hand.
        assertEquals("2", samples.getStringExtra("bind_1"));
        assertEquals("nmr600", samples.getStringExtra("HostId"));

        // Pull-to-refresh sends the bind request again, which await waits for.
        pull(activity.findViewById(R.id.swiperefresh));
        await(BIND);
        activity.findViewById(R.id.button_user).performClick();
        assertEquals(UserControlActive.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void samplesListExpandsExperimentsAndOpensOne() throws Exception {
        SampleActivity activity = sampleScreen("[{\"sample\":\"S-001\",\"sampleUser\":\"alice\",\"sampleStartTime\":"
                + "\"2026-12-11 09:15:00\",\"sampleStatus\":\"9\",\"expinfoList\":[" + EXPERIMENT + "]}]");
        // The host id from the intent is copied into "storing data" under instHostId.
        assertEquals("nmr400", context().getSharedPreferences("storing data", Context.MODE_PRIVATE).getString("instHostId", ""));
        RecyclerView list = shownList(activity);
        View row = list.getChildAt(0);
        assertEquals("S-001", text(row, R.id.tv_two));
        assertEquals("alice", text(row, R.id.tv_three));
        // Only the part of sampleStartTime from the space onward is shown, leading space included,
        // so the date part is dropped.
        assertEquals(" 09:15:00", text(row, R.id.tv_four));
        assertEquals("Done", text(row, R.id.tv_five));

        // Clicking a sample row expands its experiments inside that same row.
        row.performClick();
        layout(activity);
        // The experiment row is found as the parent of R.id.one inside the expanded sample row.
        // Clicking it opens the detail screen with that experiment passed as the Serializable
        // extra "bean".
        View experiment = (View) row.findViewById(R.id.one).getParent();
        assertEquals("PROTON", text(experiment, R.id.one));
        assertEquals("Done", text(experiment, R.id.four));
        experiment.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClickIntentActivity.class.getName(), started(detail));
        assertEquals("zg30", ((MsgExp.DataDTO.ExpinfoListDTO) detail.getSerializableExtra("bean")).getExpinfoPulseseq());

        // A second click collapses the row, so R.id.one can no longer be found inside it.
        row.performClick();
        layout(activity);
        assertNull(row.findViewById(R.id.one));
    }

    @Test
    public void experimentDetailShowsItsFields() {
        // The bean is built from the same JSON with Gson, so the detail screen is tested without
        // going through the sample list.
        MsgExp.DataDTO.ExpinfoListDTO bean = new Gson().fromJson(EXPERIMENT, MsgExp.DataDTO.ExpinfoListDTO.class);
        ClickIntentActivity activity = launch(ClickIntentActivity.class,
                new Intent(context(), ClickIntentActivity.class).putExtra("bean", bean));
        View root = activity.getWindow().getDecorView();
        // The view ids do not match the fields they show: tv_NO shows the pulse sequence,
        // tv_equipment_deta the experiment, tv_scantime_deta the total scans and tv_all_scantime
        // the scans already done.
        assertEquals("zg30", text(root, R.id.tv_NO));
        assertEquals("S-001", text(root, R.id.tv_sample_deta));
        assertEquals("CDCl3", text(root, R.id.tv_solvent_deta));
        assertEquals("PROTON", text(root, R.id.tv_equipment_deta));
        assertEquals("16", text(root, R.id.tv_scantime_deta));
        assertEquals("8", text(root, R.id.tv_all_scantime));
        assertEquals("2026-12-11 09:24:00", text(root, R.id.tv_finally_time));
        assertEquals("/data/S-001/1", text(root, R.id.expinfoNmrfilePath));
    }

    @Test
    public void statusTabShowsLevelsAndLogsOut() throws Exception {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context());
        // The username, password and token are preset so that sign-out can be shown to remove the
        // password and token while keeping the username.
        defaults.edit().putString("username", "alice").putString("password", "alice123").putString("token", "t-7").commit();
        reply(STATUS, "{\"code\":\"200\",\"data\":[{\"statusUploadTime\":\"2026-12-12 08:00:00\",\"statusHELevel\":\"72.5\","
                + "\"statusNLevel\":\"25\",\"statusSpin\":\"20\",\"statusRealTemp\":\"25.126\",\"statusInstrumentId\":\"1\","
                + "\"statusId\":\"1\"}]}");
        SampleActivity activity = sampleScreen("[]");
        // A status request is already sent when the sample screen opens, before the status tab is
        // chosen.
        await(STATUS);
        activity.findViewById(R.id.btn_state).performClick();
        waitFor(() -> activity.findViewById(R.id.tv_N) != null);
        // Unlike the query strings of the other requests, the status request sends the host id and
        // token as a form body.
        assertEquals("instHostId=nmr400&token=t-7", await(STATUS).getBody().readUtf8());
        SharedPreferences live = context().getSharedPreferences("Real_time_data2", 0);
        // The received values are stored in the "Real_time_data2" preferences, and the tab shows
        // them after the pull below.
        waitFor(() -> live.contains("statusRealTemp"));

        pull(activity.findViewById(R.id.swiperefresh));
        View root = activity.getWindow().getDecorView();
        // Values are shown with two decimals plus a unit, for example "25.126" gives "25.13℃",
        // "20" gives "20.00Hz", "25" gives "25.00%" and "72.5" gives "72.50%".
        assertEquals("25.13℃", text(root, R.id.tv_temperature));
        assertEquals("20.00Hz", text(root, R.id.tv_speed));
        assertEquals("25.00%", text(root, R.id.tv_N));
        // Here N at 25 is drawn in 0xff4dd0e1 and HE at 72.5 in black.
        // statusColoursFollowLevelsAndRefusalClearsThem swaps this with HE at 15 and N at 45,
        // which shows that the colour follows the level, not the view.
        assertEquals(0xff4dd0e1, ((TextView) root.findViewById(R.id.tv_N)).getCurrentTextColor());
        assertEquals("72.50%", text(root, R.id.tv_HE));
        assertEquals(Color.BLACK, ((TextView) root.findViewById(R.id.tv_HE)).getCurrentTextColor());
        await(STATUS);
        // Idling the main looper for ten seconds brings another status request, so the tab keeps
        // polling on a timer run by that looper.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(STATUS);

        // button2 writes "1" under two keys in the "RunOrStop" preferences, which the assertions
        // read back by those exact key names.
        activity.findViewById(R.id.button2).performClick();
        SharedPreferences alarm = context().getSharedPreferences("RunOrStop", 0);
        assertEquals("1", alarm.getString("RunOrStop", ""));
        assertEquals("1", alarm.getString("重置", ""));
        activity.findViewById(R.id.button3).performClick();
        assertEquals("http://203.0.113.10/Monitor/web/privacyPolicy.do", shadowOf(activity).getNextStartedActivity().getDataString());

        // Sign-out restarts MainActivity in a cleared task. The removal of the password is polled
        // for, then the token is checked as gone while the username stays.
        activity.findViewById(R.id.button1).performClick();
        Intent logout = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started(logout));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, logout.getFlags());
        waitFor(() -> !defaults.contains("password"));
        assertNull(defaults.getString("token", null));
        assertEquals("alice", defaults.getString("username", ""));
    }

    @Test
    public void userPageShowsAccountAndDeletesIt() throws Exception {
        reply(USER, "{\"code\":\"200\",\"data\":[{\"userName\":\"alice\",\"userPhone\":\"13800000001\"}]}");
        reply("/Monitor/app/user/delete.do", "{\"code\":\"200\"}");
        // The user reply is held back so the test can see the page before any data arrives.
        hold(USER);
        UserControlActive activity = launch(UserControlActive.class, null);
        assertEquals("http://203.0.113.1//Monitor/app/user/selectById.do?token=t-7", target(await(USER)));
        TextView name = activity.findViewById(R.id.tv_username);
        // Until the reply is released, the name field stays empty.
        assertEquals("", name.getText().toString());
        release(USER);
        waitFor(() -> name.getText().toString().equals("alice"));
        assertEquals("13800000001", ((TextView) activity.findViewById(R.id.tv_phonenumber)).getText().toString());

        activity.findViewById(R.id.button_to_login).performClick();
        assertEquals(MainActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
        activity.findViewById(R.id.button_privacy).performClick();
        // The expected policy URLs are compared whole. The user page's link uses the same host as
        // the instrument list, while the status tab's link uses the sample list's host.
        assertEquals("http://203.0.113.1/Monitor/web/privacyPolicy.do", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.button_delete).performClick();
        // Deleting the account sends the token in the query, shows delete_success and then opens
        // the login screen.
        assertTrue(target(await("delete.do")).endsWith("/Monitor/app/user/delete.do?token=t-7"));
        waitFor(() -> ShadowToast.showedToast(context().getString(R.string.delete_success)));
        assertEquals(MainActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
        activity.findViewById(R.id.btn_settings_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sampleRowsShowStatusWordsAndMissingTime() throws Exception {
        SampleActivity activity = sampleScreen("[{\"sample\":\"A\",\"sampleStatus\":\"0\",\"expinfoList\":[]},"
                + "{\"sample\":\"B\",\"sampleStartTime\":\"2026-12-12 07:40:00\",\"sampleStatus\":\"8\",\"expinfoList\":[]},"
                + "{\"sample\":\"C\",\"sampleStartTime\":\"2026-12-10 14:30:00\",\"sampleStatus\":\"10\",\"expinfoList\":[]}]");
        RecyclerView list = shownList(activity);
        // A sample without sampleStartTime shows "----". Status codes "0", "8" and "10" give
        // Editable, Acquire and Error.
        assertEquals("----", text(list.getChildAt(0), R.id.tv_four));
        assertEquals("Editable", text(list.getChildAt(0), R.id.tv_five));
        assertEquals("Acquire", text(list.getChildAt(1), R.id.tv_five));
        assertEquals("Error", text(list.getChildAt(2), R.id.tv_five));
    }

    @Test
    public void statusColoursFollowLevelsAndRefusalClearsThem() throws Exception {
        reply(STATUS, "{\"code\":\"200\",\"data\":[{\"statusUploadTime\":\"t\",\"statusHELevel\":\"15\","
                + "\"statusNLevel\":\"45\",\"statusSpin\":\"0\",\"statusRealTemp\":\"24\",\"statusInstrumentId\":\"1\","
                + "\"statusId\":\"1\"}]}");
        SampleActivity activity = sampleScreen("[]");
        activity.findViewById(R.id.btn_state).performClick();
        SharedPreferences live = context().getSharedPreferences("Real_time_data2", 0);
        waitFor(() -> live.contains("statusRealTemp"));
        pull(activity.findViewById(R.id.swiperefresh));
        assertEquals(Color.BLACK, ((TextView) activity.findViewById(R.id.tv_N)).getCurrentTextColor());
        assertEquals(0xff4dd0e1, ((TextView) activity.findViewById(R.id.tv_HE)).getCurrentTextColor());

        // A refusal with code 401 removes the stored statusRealTemp, which the wait below detects.
        reply(STATUS, "{\"code\":\"401\",\"message\":\"invalid token\"}");
        pull(activity.findViewById(R.id.swiperefresh));
        waitFor(() -> !live.contains("statusRealTemp"));
    }

    @Test
    public void emptyRepliesShowNoDataToasts() throws Exception {
        // A data array holding only null gives a toast asking for an instrument to be added, and
        // no adapter is set.
        reply(BIND, "{\"code\":\"200\",\"data\":[null]}");
        BindInstActivity instruments = launch(BindInstActivity.class, null);
        waitFor(() -> ShadowToast.showedToast(context().getString(R.string.no_data_please_wait_for_administrator_to_add_instrument)));
        assertNull(((RecyclerView) instruments.findViewById(R.id.rc_one)).getAdapter());

        // A null data value gives the no-company-information toast.
        sampleScreen("null");
        waitFor(() -> ShadowToast.showedToast(
                context().getString(R.string.the_company_information_has_no_data_please_contact_the_administrator)));
    }

    @Test
    public void emptyAndBrokenRepliesLeaveScreensOpen() throws Exception {
        // An empty reply body leads to the failed_to_refresh toast instead of closing the screen.
        reply(BIND, "");
        launch(BindInstActivity.class, null);
        waitFor(() -> ShadowToast.showedToast(context().getString(R.string.failed_to_refresh)));

        reply(SAMPLES, "");
        // With no extras and an empty body, the sample screen shows the same toast as null data.
        launch(SampleActivity.class, new Intent(context(), SampleActivity.class));
        waitFor(() -> ShadowToast.showedToast(
                context().getString(R.string.the_company_information_has_no_data_please_contact_the_administrator)));

        // An empty user array leaves the page working, as the back button still finishes it.
        reply(USER, "{\"code\":\"200\",\"data\":[]}");
        UserControlActive user = launch(UserControlActive.class, null);
        await(USER);
        user.findViewById(R.id.btn_settings_back).performClick();
        assertTrue(user.isFinishing());
    }

    @Test
    public void sampleScreenKeepsOnePageAndRefreshingAcrossRecreateAndPause() throws Exception {
        // Holding the samples reply keeps it pending while the status tab is opened.
        hold(SAMPLES);
        Intent intent = new Intent(context(), SampleActivity.class).putExtra("bind_1", "1").putExtra("HostId", "nmr400");
        ActivityController<SampleActivity> screen = Robolectric.buildActivity(SampleActivity.class, intent).setup();
        screen.get().findViewById(R.id.btn_state).performClick();
        waitFor(() -> screen.get().findViewById(R.id.tv_N) != null);
        release(SAMPLES);
        // The test waits until the shared OkHttp client has no running calls, so the recreate
        // below does not overlap a request still in progress.
        waitFor(() -> OkhttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);

        screen.recreate();
        // After recreation there is exactly one fragment, so the status tab is not added a second
        // time.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        // After recreation the test waits for three status requests in turn.
        for (int request = 0; request < 3; request++) {
            await(STATUS);
        }
        // After a full pause, stop, start and resume cycle and ten idle seconds, polling still
        // sends a status request.
        screen.pause().stop().start().resume();
        shadowOf(screen.get().getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(STATUS);
    }
}
