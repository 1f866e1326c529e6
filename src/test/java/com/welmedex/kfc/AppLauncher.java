package com.welmedex.kfc;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the app from its launcher under Robolectric and prints what its first screens show (README).
 * It talks to the stand-in at API_URL when that is set, else to one it starts itself.
 */
public class AppLauncher extends AppTest {

    @BeforeClass
    public static void useGivenServer() {
        if (System.getenv("API_URL") != null) {
            System.setProperty("api.url", System.getenv("API_URL"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        locationAllowed();
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity splash = start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        show(splash);
        advance(2100);
        Activity home = next(splash);
        long shown = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > shown);
        show(home);
    }

    private void show(Activity a) {
        System.out.println("== " + a.getClass().getSimpleName());
        for (String text : texts(a.getWindow().getDecorView())) {
            if (!text.isEmpty()) {
                System.out.println("   " + text);
            }
        }
    }
}
