// The start, as the host runs the app here: the backend stand-in, then the launcher activity from the
// manifest under Robolectric with the app's real classes. With -Dpaythrough.user/-Dpaythrough.password
// it signs in and follows the screens the app opens. It prints each screen reached and its visible texts.
package com.app.paythrough.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.paythrough.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in: " + Host.backend().baseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = open(launch);
        String user = System.getProperty("paythrough.user");
        if (user == null) {
            return;
        }
        ((android.widget.EditText) screen.findViewById(R.id.et_pay_id)).setText(user);
        ((android.widget.EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("paythrough.password", ""));
        screen.findViewById(R.id.btn_login).performClick();
        for (int hop = 0; hop < 3; hop++) {
            final Activity current = screen;
            Host.idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null, 10000);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = open(next);
        }
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idleUntil(() -> false, 1500);
        System.out.println("Screen: " + type.getSimpleName());
        for (String text : Host.texts(activity)) {
            System.out.println("  | " + text.replace('\n', ' '));
        }
        return activity;
    }
}
