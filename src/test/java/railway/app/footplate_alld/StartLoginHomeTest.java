/*
 * Robolectric tests of the app's start path: the splash hands over to login after a delay, login
 * checks the CMS ID and opens home, and each home button starts its own screen. The splash test
 * advances the main looper by hand to get past the delay. The login test relies on the ID saved at
 * login, which makes the next startApp go straight to home. Home entries are found by their
 * numeric tags, 0 to 12.
 */
package railway.app.footplate_alld;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, home menu. */
public class StartLoginHomeTest extends AppTestCase {

    @Test
    public void firstStartShowsSplashThenOpensLogin() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_image)).getDrawable());
        assertEquals("Footplate", ((TextView) splash.findViewById(R.id.splash_text)).getText().toString());
        // Nothing starts before the delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Advancing 2000 ms runs the delayed start of login, and 700 ms more passes before the
        // splash finishes itself, so it closes only after login has started.
        shadowOf(splash.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        shadowOf(splash.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertTrue(splash.isFinishing());

        // A second splash, left by back before its delay ends, must start nothing, even after 2000
        // ms more on the shared main looper.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(splash.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertNull("a screen opened after back", shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void loginRefusesEmptyIdThenOpensHomeAndIsRemembered() {
        LoginActivity login = launch(startApp());
        ((TextView) login.findViewById(R.id.edit_userid)).setText("  ");
        click(login, "Login");
        assertEquals("Please enter your CMS ID.", alert());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((TextView) login.findViewById(R.id.edit_userid)).setText(ID);
        click(login, "Login");
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login stores the ID, which Util.getID reads back.
        assertEquals(ID, Util.getID(login));

        // With the ID stored, a fresh start skips login and opens home.
        assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void eachHomeEntryOpensItsScreen() {
        HomeActivity home = home();
        Class<?>[] screens = {RecordDepartureActivity.class, RecordArrivalActivity.class, RecordBasicDetailActivity.class,
                RecrdSkillDdetailActivity.class, RecrdSkillDdetailActivity.class, RecordNonRunDepartureActivity.class,
                RecordNonRunArrivalActivity.class, RecordOtherDetailActivity.class, AbnormalityFeedingActivity.class,
                MultiAbnormalityFeedingActivity.class, SafetyDriveActivity.class, ReportActivity.class,
                DownloadDetailActivity.class};
        for (int tag = 0; tag < screens.length; tag++) {
            home.findViewById(android.R.id.content).findViewWithTag(String.valueOf(tag)).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals("entry " + tag, screens[tag].getName(), intent.getComponent().getClassName());
            // Entries 3 and 4 open the same screen, and the flag extra tells them apart; the
            // opposite defaults used here fail the check if the extra is missing in either case.
            if (tag == 3) assertTrue(intent.getBooleanExtra("flag", false));
            if (tag == 4) assertFalse(intent.getBooleanExtra("flag", true));
            // The downloads entry is handed the logged-in ID as the id extra.
            if (tag == 12) assertEquals(ID, intent.getStringExtra("id"));
        }
    }
}
