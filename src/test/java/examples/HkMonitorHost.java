package examples;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prinora.hk.monitor.UniHost;
import com.prinora.hk.monitor.activity.MonitorListActivity;
import com.prinora.hk.monitor.activity.MonitorPlayActivity;
import com.prinora.hk.monitor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera module in its uni-app host: the host starts the module, the page hands the camera
 * list and answers the module's messages; prints what the screens show.
 * Run: mvn -B test -Dtest=examples.HkMonitorHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HkMonitorHost {

    @Test
    public void run() {
        UniHost page = new UniHost();
        page.module.getStoragePath(page);
        System.out.println("storage: " + page.messages.remove(0));
        page.cameraList();
        System.out.println("module -> page: " + page.names());

        page.module.openHKMonitor(com.alibaba.fastjson.JSONObject.parseObject("{\"token\":\"t-1\",\"siteId\":0}"));
        MonitorListActivity list = page.follow(MonitorListActivity.class);
        RecyclerView cameras = list.findViewById(R.id.rv_monitor);
        System.out.println("camera list: " + UniHost.texts(cameras));
        cameras.findViewHolderForAdapterPosition(4).itemView.performClick();
        System.out.println("offline tap toast: " + ShadowToast.getTextOfLatestToast());
        cameras.findViewHolderForAdapterPosition(2).itemView.performClick();
        System.out.println("type-3 tap -> page: " + page.messages.get(page.messages.size() - 1));
        cameras.findViewHolderForAdapterPosition(1).itemView.performClick();

        MonitorPlayActivity player = page.follow(MonitorPlayActivity.class);
        System.out.println("module -> page: " + page.names());
        System.out.println("player: " + UniHost.texts(player.findViewById(R.id.rl_title))
                + " progress " + (player.findViewById(R.id.progress).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        player.findViewById(R.id.itv_capture).performClick();
        System.out.println("capture: " + ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.itv_talk).performClick();
        page.settle();
        System.out.println("talk: " + UniHost.texts(player.findViewById(R.id.itv_talk)));
        page.close();
    }
}
