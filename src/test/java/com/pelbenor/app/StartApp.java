/*
 * Runs one full launch for manual inspection rather than checking behaviour: it builds a launcher
 * or VIEW intent, accepts the consent dialog, lets background work run, prints each screen's
 * texts, follows a started BrowserActivity and saves a PNG of the top screen. Native graphics mode
 * and a fixed 411x891 dp xhdpi screen give the screenshot real pixels and a stable size.
 */
package com.pelbenor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.pelbenor.app.browser.BrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program (the README's start command; not part of the test suite): the stubs/ server
 * and keystore stand-in, then PelbeNorApplication and MainActivity, with -Dstart.url as the launch
 * intent's data when given. Agrees to the consent dialog, prints the texts on the screen(s) and
 * writes a screenshot of the last one to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // An empty default means a plain launcher start.
        String url = System.getProperty("start.url", "");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!url.isEmpty()) {
            // A given URL turns the launch into ACTION_VIEW with that URL as data, like a link
            // opened from another app.
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // Either intent is pointed at MainActivity.
        launch.setClass(context(), MainActivity.class);
        MainActivity main = startMain(launch).get();
        // No giveConsent here, so the consent dialog is the first thing on screen.
        show("consent", latestDialog().getWindow().getDecorView());
        clickText(latestDialog().getWindow().getDecorView(), "Agree");
        settle();
        Activity top = main;
        show("MainActivity", main.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }

        // Robolectric only records started activities; a browser intent is built and set up by
        // hand so its screen can be shown and captured.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(BrowserActivity.class.getName())) {
            top = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
            settle();
            show("BrowserActivity " + next.getStringExtra("com.pelbenor.app.browser.extra.URL"),
                    top.getWindow().getDecorView());
        } else if (next != null) {
            System.out.println("== started " + next);
        }
        File png = new File("target/start.png");
        screenshot(top.getWindow().getDecorView(), png);
        System.out.println("== screenshot " + png.getAbsolutePath());
        // The main activity must still be interactive at the end.
        assertTrue(main.isInteractive());
    }

    /** Lets the app's worker threads and the stub server answer. */
    private static void settle() {
        // Idles for 1.5 s of wall time, since worker threads and the stub server run on real time
        // rather than the looper's clock.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    private static void show(String title, View root) {
        System.out.println("== " + title);
        for (String text : texts(root)) {
            System.out.println("   " + text.replace("\n", " / "));
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        // A view never laid out is measured at 822x1782 px, the configured 411x891 dp at xhdpi's
        // factor of 2, so the bitmap is not zero-sized.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(822, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1782, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when it is missing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
