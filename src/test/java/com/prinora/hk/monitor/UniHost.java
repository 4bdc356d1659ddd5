package com.prinora.hk.monitor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import static org.robolectric.Shadows.shadowOf;

/**
 * The uni-app host and the JS page around HKMonitorModule, for the example and the tests: the host
 * activity carries the module; the page hands the camera list and answers each {"name": ...}
 * message the module sends, later on the main thread as JS would.
 */
public class UniHost implements UniJSCallback {
    public final Activity host;
    public final HKMonitorModule module = new HKMonitorModule();
    public final List<JSONObject> messages = new ArrayList<>();
    public final List<ActivityController<?>> screens = new ArrayList<>();
    /** The RTSP URL the page hands for mic pushes (broastcastStart). */
    public String micUrl = "rtsp://127.0.0.1:1/mic";
    /** The helmet SIP account the page answers "voice" with (queryByUserId), when set. */
    public JSONObject helmetAccount;

    public UniHost() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = new UniSDKInstance(host);
        module.onStart();
    }

    public JSONObject asset(String name) {
        try (InputStream in = host.getAssets().open(name)) {
            return JSONObject.parseObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void cameraList() {
        module.setHKCameraList(asset("setHKCameraList.json"), this);
        settle();
    }

    /** The screen the last started activity opens, created and resumed. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("no start of " + cls.getSimpleName() + ": " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        screens.add(controller);
        settle();
        return controller.get();
    }

    /** Runs the main thread until the module's worker threads and the page's answers are done. */
    public void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(40);
            } catch (InterruptedException ignored) {
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the screens the host opened, last first, and stops the module. */
    public void close() {
        settle();
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.remove(i).pause().stop().destroy();
        }
        module.onStop();
        settle();
    }

    /** The last message of that name the module sent. */
    public JSONObject last(String name) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i) != null && name.equals(messages.get(i).getString("name"))) {
                return messages.get(i);
            }
        }
        return null;
    }

    public List<String> names() {
        List<String> names = new ArrayList<>();
        for (JSONObject message : messages) {
            names.add(message == null ? null : message.getString("name"));
        }
        return names;
    }

    /** The texts a view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Override
    public void invoke(Object data) {
        invokeAndKeepAlive(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        if ("voice".equals(data) && helmetAccount != null) {
            // The helmet part is ready: the page looks the helmet account up and hands it on.
            new Handler(Looper.getMainLooper()).postDelayed(() -> module.queryByUserId(helmetAccount), 100);
        }
        JSONObject message = data instanceof JSONObject ? (JSONObject) data : null;
        messages.add(message);
        if (message != null) {
            // JS answers through the bridge a moment later, after the screen has laid out.
            new Handler(Looper.getMainLooper()).postDelayed(() -> answer(message), 100);
        }
    }

    private void answer(JSONObject message) {
        String camera = message.getString("cameraIndexCode");
        switch (String.valueOf(message.getString("name"))) {
            case "getPlayURL":
                module.setPlayURL(json("data", "rtsp://127.0.0.1:1/live/" + camera));
                break;
            case "getRecord": {
                String day = message.getString("beginTime").substring(0, 10);
                JSONObject data = json("url", "rtsp://127.0.0.1:1/vod/" + camera);
                data.put("list", JSONObject.parseArray("[{\"beginTime\":\"" + day + "T08:00:00.000+08:00\",\"endTime\":\""
                        + day + "T09:30:00.000+08:00\"}]"));
                module.setRecord(json("data", data));
                break;
            }
            case "presetList":
            case "setPreset":
                module.presetList(asset("presetList.json"));
                break;
            case "getPreset":
                module.getPreset(asset("presetList.json"));
                break;
            case "deletePreset":
                module.presetList(asset("presetList2.json"));
                break;
            case "getCruise":
                module.setCruise(asset("setCruise.json"));
                break;
            case "getCruiseInfo":
                module.setCruiseInfo(asset("setCruiseInfo.json"));
                break;
            case "getMessage":
                module.setMessage(asset("setMessage.json"));
                break;
            case "broastcastStart": {
                JSONObject reply = json("code", 1000);
                reply.put("url", micUrl);
                module.broastcastStart(reply);
                break;
            }
            case "broastcastEnd":
                module.broastcastEnd(json("code", 1000));
                break;
            default:
        }
    }

    public static JSONObject json(String key, Object value) {
        JSONObject json = new JSONObject();
        json.put(key, value);
        return json;
    }
}
