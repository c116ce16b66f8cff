package cn.lorvebex.obstructivesleepapneachildren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.lorvebex.obstructivesleepapneachildren.AppTest;
import cn.lorvebex.obstructivesleepapneachildren.R;
import cn.lorvebex.obstructivesleepapneachildren.util.ConstantUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class SettingActivityTest extends AppTest {
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsEmailClearsCacheAndChangesAccount() throws Exception {
        login();
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.setting_email).performClick();
        assertEquals(activity.getString(R.string.setting_email), dialogMessage());

        File cache = activity.getCacheDir();
        new File(cache, "pictures").mkdirs();
        assertTrue(new File(cache, "pictures/a.jpg").createNewFile());
        assertTrue(new File(cache, "b.jpg").createNewFile());
        activity.findViewById(R.id.setting_clear_cache).performClick();
        yes();
        assertEquals(0, cache.list().length);

        activity.findViewById(R.id.setting_change_account).performClick();
        yes();
        assertNull(ConstantUtil.user);
        assertTrue(ConstantUtil.thisActivityClose);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
