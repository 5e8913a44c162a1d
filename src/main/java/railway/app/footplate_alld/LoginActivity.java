/*
 * Takes an ID from the text field and, if it is not blank after trimming, stores it as the login
 * through Util and then replaces itself with the home screen.
 */
package railway.app.footplate_alld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class LoginActivity extends AppCompatActivity {

    EditText edit_userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edit_userid = findViewById(R.id.edit_userid);
    }

    public void onLogin(View view) {
        String id = edit_userid.getText().toString().trim();
        if (id.isEmpty()) {
            Util.showAlert(this, "Please enter your CMS ID.");
            return;
        }
        // Saved before HomeActivity starts, so later screens can read the ID back through
        // Util.getID.
        Util.setLogin(this, id);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
