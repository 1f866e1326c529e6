package com.welmedex.kfc.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.welmedex.kfc.AppTest;
import com.welmedex.kfc.R;

import org.junit.Test;

/** J1, J3: the launcher starts the splash, which opens the home screen filled from the server. */
public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensHomeWithServerBlocks() {
        locationAllowed();
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull(launch);
        Activity splash = start(SplashscreenActivity.class, launch);
        assertEquals(SplashscreenActivity.class.getName(), launch.getComponent().getClassName());

        advance(2100);
        HomeActivity home = next(splash);
        RecyclerView blocks = home.findViewById(R.id.home_blocks_recycler_view);
        int expected = server.list("home_blocks").size();
        await(() -> blocks.getAdapter() != null && blocks.getAdapter().getItemCount() == expected);
    }
}
