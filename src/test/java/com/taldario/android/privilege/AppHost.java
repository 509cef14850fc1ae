package com.taldario.android.privilege;

import android.app.Activity;
import android.content.Intent;
import com.taldario.android.privilege.activity.ChangeCityActivty;
import com.taldario.android.privilege.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): plays the host. Starts the backend replacement, launches the manifest's
 * launcher activity and then each activity that the app starts, until the home screen is resumed;
 * prints it with its visible texts and saves target/start.png. On a first run the app asks for a
 * city: the host picks the one named by -Dcity (default 上海) as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void start() throws Exception {
        AppDriver.server();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = AppDriver.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
        for (int step = 0; step < 20 && !(current instanceof MainActivity); step++) {
            if (current instanceof ChangeCityActivty) AppDriver.click(current, System.getProperty("city", "上海"));
            Activity next = AppDriver.follow();
            if (next != null) current = next;
        }
        System.out.println("Resumed: " + current.getClass().getName());
        System.out.println("Texts: " + AppDriver.texts(current));
        AppDriver.screenshot(current, "target/start.png");
    }
}
