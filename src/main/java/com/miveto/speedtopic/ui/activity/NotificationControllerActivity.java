package com.miveto.speedtopic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.miveto.speedtopic.MfApplication;
import com.miveto.speedtopic.ui.base.BaseActivity;
import com.miveto.speedtopic.ui.MainActivity;

public class NotificationControllerActivity extends BaseActivity {
    private MfApplication app;

    /**
     * A logged-in user is sent on, to MainActivity, with all incoming extras copied. When logged
     * out, nothing is started and the screen just closes.
     */
    private void routeIntent(Intent intent) {
        Intent targetActivity = null;
        if (this.app.isLoggedIn()) {
            targetActivity = new Intent(this.context, MainActivity.class);
        }
        if (targetActivity != null) {
            targetActivity.putExtras(intent);
            startActivity(targetActivity);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = MfApplication.getInstance();
        // Without a "target_page" extra, a toast is shown and the screen closes.
        if (getIntent().hasExtra("target_page")) {
            routeIntent(getIntent());
            return;
        }
        Toast.makeText(this.context, "error", Toast.LENGTH_SHORT).show();
        finish();
    }
}
