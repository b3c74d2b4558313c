/*
 * Opens the app the way a user would: it resolves the package's MAIN/LAUNCHER activity, builds it
 * under Robolectric, and keeps building whichever activity was started last until three seconds
 * pass with no new one. The final screen is then drawn over white into an ARGB bitmap, with any
 * showing dialog drawn centred over a dimmed copy. Every visible text or bracketed hint is
 * printed, along with the latest toast, and the picture is written to target/start-screen.png.
 * HTTP requests go through a proxy on the local port named by monitor.port.
 */
package com.fc.a4_8_thursday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start (README): launches the manifest's MAIN/LAUNCHER activity in Robolectric, follows the
 * screens it opens, prints the texts of the screen that results and saves it as a PNG. Run by
 * start.sh with -Dmonitor.port set to the stand-in server's port, used here as the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port defaults to 8089 when monitor.port is unset. The proxy is set before the first
        // activity is built, so its requests already use it.
        System.setProperty("http.proxyPort", System.getProperty("monitor.port", "8089"));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is taken; if the manifest declares none, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = start(launch);
        long quietSince = System.currentTimeMillis();
        // Each newly started screen resets this three-second timer, so a chain of redirects is
        // followed for as long as each hop comes within three seconds.
        while (System.currentTimeMillis() - quietSince < 3000) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component, such as a VIEW intent for a web page, are not followed,
            // and the current screen stays.
            if (next != null && next.getComponent() != null) {
                activity = start(next);
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.println("screen: " + activity.getClass().getSimpleName());
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the size of the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            System.out.println("dialog:");
            printTexts(d);
            canvas.drawColor(0x80000000);
            canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start-screen.png");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The named class must extend Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, and a missing hint prints as "[null]".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
