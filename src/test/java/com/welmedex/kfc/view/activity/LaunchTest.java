/*
 * Starts the splash screen the way the launcher does and checks that, after its wait, it hands
 * over to the home screen exactly once. That must still hold when the splash is paused and
 * resumed, or when saved tokens cannot produce a session. The 2100 ms steps pass the two seconds
 * the splash waits.
 */
package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

/** The launcher starts the splash, which opens the home screen filled from the server. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensHomeWithServerBlocks() {
        locationAllowed();
        // The package's launch intent must exist and point to the splash class.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull(launch);
        Activity splash = start(SplashscreenActivity.class, launch);
        assertEquals(SplashscreenActivity.class.getName(), launch.getComponent().getClassName());

        advance(2100);
        HomeActivity home = next(splash);
        RecyclerView blocks = home.findViewById(R.id.home_blocks_recycler_view);
        // Home must show as many blocks as the server's home_blocks list holds.
        int expected = server.list("home_blocks").size();
        await(() -> blocks.getAdapter() != null && blocks.getAdapter().getItemCount() == expected);
    }

    /** The splash opens home once, when the user left it and came back within its two seconds. */
    @Test
    public void splashOpensHomeOnceAfterLeavingAndReturning() {
        locationAllowed();
        Activity splash = start(SplashscreenActivity.class);
        advance(1000);
        // The splash is paused and resumed one second in; the 3000 ms that follow cover any wait
        // it starts again on resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        advance(3000);
        // getNextStartedActivity removes the intent it returns, so a second call returning null
        // shows home was started only once.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Saved tokens that cannot give a session (an empty one, or no network for the refresh): the splash still goes home. */
    @Test
    public void splashGoesHomeWhenTheSessionCannotBeRefreshed() {
        locationAllowed();
        // commit writes the preferences synchronously, so the splash sees these tokens when it
        // starts.
        context().getSharedPreferences("com.welmedex.kfc", Context.MODE_PRIVATE).edit()
                .putString("prefs_kfc_auth_token", "").putString("prefs_kfc_refresh_token", "Yg==").commit();
        Activity splash = start(SplashscreenActivity.class);
        advance(2100);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        context().getSharedPreferences("com.welmedex.kfc", Context.MODE_PRIVATE).edit().putString("prefs_kfc_auth_token", "YQ==").commit();
        // The API address points where nothing answers, so the session refresh fails; finally
        // restores it even if an assertion fails.
        System.setProperty("api.url", "http://127.0.0.1:9");
        try {
            Activity offline = start(SplashscreenActivity.class);
            advance(2100);
            // peekNextStartedActivity does not remove the intent, so the wait leaves it for the
            // next line to read.
            await(() -> shadowOf(offline).peekNextStartedActivity() != null);
            assertEquals(HomeActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        } finally {
            System.setProperty("api.url", server.url());
        }
    }
}
