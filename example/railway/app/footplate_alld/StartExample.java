package railway.app.footplate_alld;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.manager.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, under Robolectric: starts the API stand-in, launches SplashActivity, lets its
 * 2 s pass, follows the activity it starts and prints the screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(0);
        System.setProperty(RequestManager.BASE_URL_PROPERTY, server.baseUrl());
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity reached = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("API stand-in: " + server.baseUrl());
        System.out.println("Screen reached: " + reached.getClass().getSimpleName());
        server.stop();
    }
}
