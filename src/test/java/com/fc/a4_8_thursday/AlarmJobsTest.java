/*
 * Tests the alarm service MyService and the StartMonitorActivity alarm screen under Robolectric.
 * setUp seeds the preferences the code reads: the token and host id, RunOrStop at "0" and last
 * levels of 0.5. It also makes every media source look 600 ms long and collects exceptions from
 * any thread so that noCrash can fail on them. Service tests reply with chosen nitrogen and helium
 * levels, move the main looper clock on 15 s per polling round, and check vibration, sound, the
 * stored levels and the RunOrStop and 重置 flags.
 */
package com.fc.a4_8_thursday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.fc.a4_8_thursday.AllPage.BindInstActivity;
import com.fc.a4_8_thursday.AllPage.SampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import service.MyService;

/** The alarm service and the alarm screen. */
public class AlarmJobsTest extends AppTest {
    private static final String STATUS = "/Monitor/app/instrument/selectInstStatus.do";
    /**
     * Counts media source preparations. Tests expect 1 throughout, so the service keeps one
     * prepared player and replays it.
     */
    private final AtomicInteger soundsPrepared = new AtomicInteger();
    /**
     * Written by the uncaught-exception handler on whatever thread failed and read by the test
     * thread, hence a copy-on-write list.
     */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private SharedPreferences alarm;
    private Vibrator vibrator;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            soundsPrepared.incrementAndGet();
            // MediaInfo(600, 0) stands for a 600 ms clip prepared with no delay, which is why the
            // sound has ended 1 s after it starts.
            return new ShadowMediaPlayer.MediaInfo(600, 0);
        });
        // These two values make up the status request body checked later,
        // "token=t-5&instHostId=nmr600".
        context().getSharedPreferences("storing data", Context.MODE_PRIVATE).edit()
                .putString("token", "t-5").putString("instHostId", "nmr600").commit();
        alarm = context().getSharedPreferences("RunOrStop", 0);
        alarm.edit().putString("RunOrStop", "0").commit();
        context().getSharedPreferences("Real_time_data", 0).edit().putFloat("N", 0.5f).putFloat("H", 0.5f).commit();
        vibrator = context().getSystemService(Vibrator.class);
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
    }

    @After
    public void noCrash() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
    }

    /**
     * Builds a one-record status reply in which only the two levels vary, both sent as JSON
     * strings.
     */
    private void status(String nitrogen, String helium) {
        reply(STATUS, "{\"code\":\"200\",\"data\":[{\"statusUploadTime\":\"t\",\"statusHELevel\":\"" + helium
                + "\",\"statusNLevel\":\"" + nitrogen + "\",\"statusSpin\":\"0\",\"statusRealTemp\":\"24\","
                + "\"statusInstrumentId\":\"2\",\"statusId\":\"2\"}]}");
    }

    private ServiceController<MyService> startedService() {
        return Robolectric.buildService(MyService.class).create().startCommand(0, 1);
    }

    /** The service's next round, 15 s on, with these levels, until it has kept them. */
    private void nextRound(String nitrogen, String helium) throws InterruptedException {
        status(nitrogen, helium);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(STATUS);
        SharedPreferences levels = context().getSharedPreferences("Real_time_data", 0);
        // Compares exactly with Float.parseFloat of the same text, so the service must store the
        // parsed value, e.g. "0.24" as 0.24f. Waiting for this ensures the round has finished
        // before the test reads the flags.
        waitFor(() -> levels.getFloat("N", 0) == Float.parseFloat(nitrogen) && levels.getFloat("H", 0) == Float.parseFloat(helium));
    }

    @Test
    public void serviceRingsAndVibratesWhenNitrogenRunsLow() throws Exception {
        status("0.25", "0.5");
        MyService service = startedService().get();
        MediaPlayer sound = service.getMediaPlay().getMediaPlayer();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(context().getString(R.string.the_instrument_alarm_service_is_running), shadowOf(notification).getContentTitle());
        assertEquals(context().getString(R.string.click_to_enter_the_detailed_interface), shadowOf(notification).getContentText());
        assertEquals(R.drawable.small_icon, notification.getSmallIcon().getResId());
        assertEquals(SampleActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The one preparation already happened during start-up, before the test took the status
        // request.
        assertEquals(1, soundsPrepared.get());

        assertEquals("token=t-5&instHostId=nmr600", await(STATUS).getBody().readUtf8());
        // Nitrogen at 0.25 is enough to ring while helium stays at 0.5.
        waitFor(() -> shadowOf(vibrator).isVibrating());
        assertEquals("0", alarm.getString("重置", ""));
        waitFor(sound::isPlaying);
        assertEquals(0.25f, context().getSharedPreferences("Real_time_data", 0).getFloat("N", 0), 0);
        // The clip lasts 600 ms, so 1 s on the sound has ended. 2 s later it plays again while
        // soundsPrepared stays 1, so the same player restarts without a new preparation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(sound.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(sound::isPlaying);
        assertEquals(1, soundsPrepared.get());
        nextRound("0.24", "0.5");
        assertEquals("0", alarm.getString("RunOrStop", ""));
    }

    @Test
    public void thresholdsRaiseAndClearTheAlarm() throws Exception {
        // Here helium at 0.2 alone raises the alarm, with nitrogen at 0.5.
        status("0.5", "0.2");
        MediaPlayer sound = startedService().get().getMediaPlay().getMediaPlayer();
        await(STATUS);
        waitFor(() -> shadowOf(vibrator).isVibrating());
        assertEquals("0", alarm.getString("重置", ""));

        // A reply with no code or data does not stop the ringing.
        reply(STATUS, "{\"message\":\"busy\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        await(STATUS);
        waitFor(sound::isPlaying);
        // Readings of 0.31 nitrogen and 0.21 helium clear the alarm: 重置 turns to "1" while
        // RunOrStop is left at "0".
        nextRound("0.31", "0.21");
        assertEquals("1", alarm.getString("重置", ""));
        assertEquals("0", alarm.getString("RunOrStop", ""));
        waitFor(() -> !shadowOf(vibrator).isVibrating() && !sound.isPlaying());
    }

    @Test
    public void steadyLowLevelKeepsRingingAndRiseStopsIt() throws Exception {
        status("0.29", "0.5");
        MyService service = startedService().get();
        await(STATUS);
        waitFor(() -> shadowOf(vibrator).isVibrating());
        // An unchanged low nitrogen of 0.29 keeps the alarm on.
        nextRound("0.29", "0.49");
        assertEquals("0", alarm.getString("RunOrStop", ""));

        // Nitrogen at 0.3, only 0.01 above the ringing 0.29, sets RunOrStop to "1", and 3 s later
        // the sound is no longer playing.
        nextRound("0.3", "0.49");
        assertEquals("1", alarm.getString("RunOrStop", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(service.getMediaPlay().getMediaPlayer().isPlaying());
    }

    @Test
    public void stoppedServicePollsAndRingsNoMore() throws Exception {
        status("0.25", "0.5");
        ServiceController<MyService> service = startedService();
        await(STATUS);
        waitFor(() -> shadowOf(vibrator).isVibrating());
        // After destroy, a 15 s looper advance brings no status request within 1 s of real time,
        // so the polling has stopped.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void alarmScreenOffersToStopAndStops() throws Exception {
        StartMonitorActivity activity = launch(StartMonitorActivity.class, null);
        TextView[] message = new TextView[1];
        // The snackbar shows up after a delay, so each pass moves the looper clock 200 ms and then
        // looks up the Material library's snackbar_text id.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            message[0] = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            return message[0] != null;
        });
        assertEquals(context().getString(R.string.to_turn_off_vibration_and_ringing_click_the_button_above),
                message[0].getText().toString());
        View close = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        close.performClick();
        assertEquals("1", alarm.getString("RunOrStop", ""));

        // Set back to "0" so the next assertion shows that the button sets it again.
        alarm.edit().putString("RunOrStop", "0").commit();
        activity.findViewById(R.id.button).performClick();
        assertEquals(BindInstActivity.class.getName(), started(shadowOf(activity).getNextStartedActivity()));
        assertTrue(activity.isFinishing());
        assertEquals("1", alarm.getString("RunOrStop", ""));
    }

    @Test
    public void alarmScreenStaysQuietWhenAlarmIsStopped() throws Exception {
        // With RunOrStop already "1", no snackbar appears even 2 s on.
        alarm.edit().putString("RunOrStop", "1").commit();
        StartMonitorActivity activity = launch(StartMonitorActivity.class, null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    }
}
