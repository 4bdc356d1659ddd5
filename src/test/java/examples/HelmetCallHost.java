package examples;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dordetia.jsoa.SipTestHost;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.implement.SipPeer;
import com.prinora.hk.monitor.R;
import com.prinora.hk.monitor.UniHost;
import com.prinora.hk.monitor.activity.HelmetAudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.robolectric.Shadows.shadowOf;

/**
 * A helmet call from the camera module inside the app: the dispatch stand-in holds the accounts,
 * the app's start brings the SIP service up, the page calls call() and answers "voice" with the
 * helmet account; the helmet (1002) answers. Prints what the call screen shows.
 * Run: mvn -B test -Dtest=examples.HelmetCallHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HelmetCallHost {

    @Test
    public void run() throws Exception {
        int port = SipTestHost.server().getPort();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SipSessionService.class, service).create().startCommand(0, 1);
        SipPeer helmet = new SipPeer("1002", port);
        helmet.register("pw2");
        UniHost page = new UniHost();
        page.helmetAccount = JSONObject.parseObject("{\"code\":1000,\"data\":{\"hatAccount\":\"1001\",\"hatPwd\":\"secret\","
                + "\"serverIp\":\"127.0.0.1\",\"serverPort\":" + port + ",\"dataPort\":8080}}");

        page.module.call(JSONObject.parseObject("{\"callType\":2,\"hatNum\":\"1002\",\"hatName\":\"Helmet B\"}"), page);
        HelmetAudioActivity screen = page.follow(HelmetAudioActivity.class);
        System.out.println("calling: " + UniHost.texts(screen.getWindow().getDecorView()));
        String invite = await(page, helmet, "^INVITE sip:1002@");
        System.out.println("helmet got: " + invite.split("\r\n")[0]);
        helmet.reply(invite, 200, "OK");
        await(page, helmet, "^ACK ");
        page.settle();
        System.out.println("in call: " + UniHost.texts(screen.getWindow().getDecorView()));
        screen.findViewById(R.id.tv_hang_up).performClick();
        helmet.reply(await(page, helmet, "^BYE "), 200, "OK");
        page.settle();
        System.out.println("hung up, screen finishing: " + screen.isFinishing());
        System.out.println("dispatch server got: " + SipTestHost.server().received());
        page.close();
        helmet.close();
    }

    private static String await(UniHost page, SipPeer helmet, String regex) throws Exception {
        Future<String> f = Executors.newSingleThreadExecutor().submit(() -> helmet.await(regex));
        while (!f.isDone()) {
            page.settle();
        }
        page.settle();
        return f.get();
    }
}
