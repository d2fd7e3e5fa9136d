package com.torberio.font;

import android.app.Activity;
import android.content.Intent;

import com.torberio.font.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app from its launcher activity and prints what the reached screen shows.
 * mvn -B test -Dtest=StartApp [-Dstart.offline=true]. Not a test: surefire's default run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        if (Boolean.getBoolean("start.offline")) {
            StandIn.offline();
        } else {
            StandIn.online();
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StandIn.run(1500);
        // the host's part: each activity the program starts is created and shown, until none is started
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            StandIn.run(3000);
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : StandIn.texts(screen.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
