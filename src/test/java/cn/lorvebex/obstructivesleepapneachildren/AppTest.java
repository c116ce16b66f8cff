package cn.lorvebex.obstructivesleepapneachildren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import cn.lorvebex.obstructivesleepapneachildren.util.ConstantUtil;
import cn.lorvebex.obstructivesleepapneachildren.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Runs each test against a fresh server replacement; helpers wait for the app's threads and calls. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        ConstantUtil.user = null;
        ConstantUtil.thisActivityClose = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where network callbacks and worker results arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs the seed account in through HttpUtil, as the login screen does. */
    protected static void login() {
        HttpUtil.login(RuntimeEnvironment.getApplication(), "13800000000", "123456", user -> ConstantUtil.user = user);
        waitFor(() -> ConstantUtil.user != null);
    }

    /** The message of the newest dialog, or null. */
    protected static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
