/*
 * Walks one settings session end to end after a login: the email entry, clearing the cache,
 * changing account, and logging in again while a stopped home screen is still alive. Each
 * confirmation goes through yes(), which presses the newest dialog's positive button.
 */
package cn.lorvebex.obstructivesleepapneachildren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cn.lorvebex.obstructivesleepapneachildren.AppTest;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.activity.home.HomeActivity;
import cn.lorvebex.obstructivesleepapneachildren.util.ConstantUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SettingActivityTest extends AppTest {
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click handler finish before the test
        // checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsEmailClearsCacheAndChangesAccount() throws Exception {
        login();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_email).performClick();
        assertEquals(activity.getString(R.string.setting_email), dialogMessage());

        File cache = activity.getCacheDir();
        new File(cache, "pictures").mkdirs();
        assertTrue(new File(cache, "pictures/a.jpg").createNewFile());
        assertTrue(new File(cache, "b.jpg").createNewFile());
        activity.findViewById(R.id.setting_clear_cache).performClick();
        yes();
        // Both the top-level file and the nested folder with its file must be gone, so clearing
        // reaches into subfolders.
        assertEquals(0, cache.list().length);

        activity.findViewById(R.id.setting_change_account).performClick();
        yes();
        // Changing account both drops the user and sets thisActivityClose, and the next started
        // activity must be the login screen.
        assertNull(ConstantUtil.user);
        assertTrue(ConstantUtil.thisActivityClose);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Logging in again brings the home under the login screen back, and it stays open on coming back.
        home.pause().stop();
        Activity login = LoginActivityTest.launch("13800000000", "123456");
        waitFor(login::isFinishing);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        Intent intent = shadowOf(login).getNextStartedActivity();
        // Only the two flag bits are compared, so the intent may carry other flags as well.
        assertEquals(flags, intent.getFlags() & flags);
        // The intent is delivered to the existing home, which is then restarted, to check that the
        // home is reused and does not close.
        home.newIntent(intent).restart().resume();
        assertFalse(home.get().isFinishing());
    }
}
