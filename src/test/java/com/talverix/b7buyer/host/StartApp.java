package com.talverix.b7buyer.host;

import android.app.Activity;
import android.content.Intent;

import com.talverix.b7buyer.view.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start command (README): starts the server stand-in, then the app as a device would (the
 * Application from the manifest, then the launcher), follows each screen the app opens, prints it
 * and draws the last one to target/start-screen.png. It ends where the app waits for its user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.startServer();
        System.out.println("server stand-in on " + System.getProperty("b7buyer.server"));
        AppHost.grantPermissions();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppHost.app(), WelcomeActivity.class.getName());
        Activity screen = AppHost.start(WelcomeActivity.class, launch);
        System.out.println("screen: " + AppHost.describe(screen));
        // waits counts rounds in a row with no new screen; each such round advances timers by two
        // seconds, so a screen opened by a timer up to about ten seconds later is still followed,
        // and any new screen resets the count.
        for (int waits = 0; waits < 5; ) {
            Activity next = AppHost.follow();
            if (next == null) {
                AppHost.settle(Duration.ofSeconds(2));
                waits++;
                continue;
            }
            screen = next;
            waits = 0;
            System.out.println("screen: " + AppHost.describe(screen));
        }
        // A relative path, so the file lands under the working directory the test runs in.
        File png = new File("target/start-screen.png");
        AppHost.snapshot(screen, png);
        System.out.println("last screen drawn to " + png.getAbsolutePath());
    }
}
