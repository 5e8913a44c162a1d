/*
 * Shows a splash screen for 2 seconds, then opens HomeActivity when Util.getLogin is true and
 * LoginActivity otherwise. The activity is itself the Runnable posted on the image view. It
 * animates the image and text into the next screen as shared elements, then finishes itself 700 ms
 * later.
 */
package railway.app.footplate_alld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashActivity extends AppCompatActivity implements Runnable {

    ImageView splash_image;
    TextView splash_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splash_image = findViewById(R.id.splash_image);
        splash_text = findViewById(R.id.splash_text);
        splash_image.postDelayed(this, 2000);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending run keeps the next screen from starting after the splash has
        // already been destroyed.
        splash_image.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void run() {

        if (Util.getLogin(this)) {
            // The shared-element animation pairs these views only with views on the target screen
            // that carry the same transition names, "splash_laat" and "splash_text".
            startActivity(new Intent(this, HomeActivity.class),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create((View) splash_image, "splash_laat"), Pair.create((View) splash_text, "splash_text"))
                            .toBundle());
        } else {
            startActivity(new Intent(this, LoginActivity.class),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create((View) splash_image, "splash_laat"), Pair.create((View) splash_text, "splash_text"))
                            .toBundle());
        }

        // Finishing is delayed so the shared-element transition can run while this activity, the
        // source of those views, still exists.
        splash_image.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 700);
    }
}
