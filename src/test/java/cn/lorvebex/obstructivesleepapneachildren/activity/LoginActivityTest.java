/*
 * Drives the login screen against the stub server. One test logs in with the seed account and
 * expects the home screen to open. The other uses a wrong password and expects an error toast,
 * with no user set and the screen left open. The login call answers asynchronously, so both tests
 * wait on the main looper through waitFor before checking.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.lorvebex.obstructivesleepapneachildren.AppTest;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneachildren.util.ConstantUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
    /**
     * Builds LoginActivity from the launcher intent, fills both fields and taps the button; the
     * caller must wait for the answer. SettingActivityTest reuses it to log in a second time.
     */
    static Activity launch(String account, String password) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) activity.findViewById(R.id.login_input_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_input_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void logsInAndOpensHome() {
        Activity activity = launch("13800000000", "123456");
        waitFor(activity::isFinishing);
        assertEquals("示例医生", ConstantUtil.user.getUserName());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesWrongPassword() {
        Activity activity = launch("13800000000", "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.login_prompt_login_error), ShadowToast.getTextOfLatestToast());
        // AppTest clears ConstantUtil.user before each test, so null here means the refused login
        // set nothing.
        assertNull(ConstantUtil.user);
        assertTrue(!activity.isFinishing());
    }
}
