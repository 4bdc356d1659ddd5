package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dordetia.jsoa.activity.login.GridViewActivity;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.jsoa.sip.core.SipSessionService2;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.standin.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would, against the dispatch stand-in on 127.0.0.1:
 * mvn -B test -Dtest=examples.AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        DispatchServer server = new DispatchServer(0);
        server.addUser("1001", "secret", "Alice");
        server.addUser("1002", "pw2", "Bob");
        server.addUser("1003", "pw3", "Carol");
        server.addGroup("9001", "Team", "1001", "1002");
        server.addGroup("9002", "Night", "1001", "1003");
        server.start();
        try {
            // The login the device keeps in its preferences.
            RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                    .putString("server", "127.0.0.1").putString("username", "1001").putString("password", "secret")
                    .putString("port_config", String.valueOf(server.getPort())).putString("org_port", "8080")
                    .commit();
            // The Application from the manifest has started the SIP service; the system creates it.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(SipSessionService.class, service).create().startCommand(0, 1);
            // The launcher, told to log in at once (restartState 2).
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), GridViewActivity.class).putExtra("restartState", 2);
            GridViewActivity main = Robolectric.buildActivity(GridViewActivity.class, launch).setup().get();

            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end && (SipSessionService2.getExistingInstance().getState() != State.REGISTERED
                    || SipUtil.listOrg == null)) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("state: " + SipSessionService2.getExistingInstance().getState());
            System.out.println("title: " + main.getTitle());
            System.out.println("groups: " + CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getGroup());
            System.out.println("organisation:");
            if (SipUtil.listOrg != null) {
                for (OrgElement e : SipUtil.listOrg) {
                    System.out.println("  " + "  ".repeat(e.getLevel()) + e.getOutlineTitle()
                            + (e.getSipNum() != null ? " <" + e.getSipNum() + ">" : ""));
                }
            }
            System.out.println("server got: " + server.received());
        } finally {
            server.stop();
        }
    }
}
