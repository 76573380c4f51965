/*
 * Start screen. On creation it loads any saved user and fades the logo in over two seconds, then
 * shows a tap hint. Tapping the logo starts Auth0 web login with the client id, domain and
 * audience from string resources. Auth0Callback then calls openEventsActivity to pass the
 * logged-in user to the events list.
 */
package com.teldeza.aang.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.Toast;

import com.auth0.android.Auth0;
import com.auth0.android.provider.WebAuthProvider;
import com.teldeza.aang.Auth0Callback;
import com.teldeza.aang.R;
import com.teldeza.aang.entity.User;

public class MainActivity extends BaseActivity {
    /**
     * Fade-in length in milliseconds.
     */
    private int TWO_SECONDS_DURATION = 2000;
    private ImageView fullLogo;
    private User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        loadUserFromStorage();
        fullLogo = findViewById(R.id.full_logo);
        fullLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNextScreen();
            }
        });

        animateLogoAndToast();
    }



    private void loadUserFromStorage() {
        user = getUserStorage().getFromStorage();
    }

    private Auth0 getAuth0Account() {
        String auth0ClientId = getString(R.string.com_auth0_client_id);
        String auth0Domain = getString(R.string.com_auth0_domain);

        Auth0 account = new Auth0(auth0ClientId, auth0Domain);

        // OIDC-conformant mode is used for this login.
        account.setOIDCConformant(true);
        return  account;
    }

    public void openNextScreen() {
        String auth0Audience = getString(R.string.com_auth0_audience);
        // A new callback is created for each login attempt. It holds this activity so it can store
        // the user and open the next screen.
        WebAuthProvider.init(getAuth0Account())
                .withAudience(auth0Audience)
                .start(this, new Auth0Callback(this));
    }

    public void openEventsActivity(User user) {
        Intent intent = new Intent(this, EventsListActivity.class);
        intent.putExtra("user", user);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void animateLogoAndToast() {
        final ViewPropertyAnimator animator = fullLogo.animate();
        // Captured as final so the end action can build the toast after the animation.
        final Context context = this.getBaseContext();
        animator.withEndAction(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.tap_begin, Toast.LENGTH_SHORT).show();
            }
        });
        // The end action is registered before the fade is configured, so the hint appears once the
        // logo reaches full opacity.
        animator.alpha(1).setDuration(TWO_SECONDS_DURATION);
    }
}
