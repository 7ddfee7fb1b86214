package com.altedex.enghinditranslator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import translate.TranslateServer;

/**
 * The start (README): runs the app as Android would, each launcher activity of the manifest through
 * to resumed, with the translation stand-in from stubs/ on loopback, and writes a screenshot of each
 * window to target/. Not part of the plain test run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.setProperty("translate.host", TranslateServer.start());
        // setPackage limits the query to launcher activities of this manifest package, so every
        // window that Android could launch is visited.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("terjemahan.bahasa.inggris");
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0)) {
            Class<? extends Activity> type =
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup() runs the activity through create, start and resume and makes it visible.
            Activity activity = Robolectric.buildActivity(type).setup().get();
            // Runs the work queued on the main looper during startup, so the screenshot shows the
            // settled window.
            shadowOf(Looper.getMainLooper()).idle();
            View window = activity.getWindow().getDecorView();
            // createBitmap throws if the width or height is 0, so the decor view must already be
            // laid out.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                    Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The path is relative to the working directory. There is one file per activity class,
            // and each run overwrites it.
            String file = "target/" + type.getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of " + type.getSimpleName() + ": " + file);
        }
    }
}
