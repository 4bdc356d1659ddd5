/*
 * A test screen that drives the static HKMonitorModule.hkMonitorModule from four buttons and plays
 * the JS side's part itself. The first button hands the module a camera list from assets and
 * registers a callback. Every request the module sends through that callback is routed to
 * jsCallback. jsCallback answers either from bundled JSON assets or by an OkHttp GET or POST whose
 * parsed reply is delivered on the UI thread. The other buttons log the storage path, open videos
 * from an asset, or exit videos, and each needs hkMonitorModule to be non-null when clicked.
 */
package com.prinora.hk.monitor;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.prinora.hk.monitor.base.BaseActivity;
import com.prinora.hk.monitor.utils.LogUtils;

import dc.squareup.okhttp3.Call;
import dc.squareup.okhttp3.Callback;
import dc.squareup.okhttp3.HttpUrl;
import dc.squareup.okhttp3.MediaType;
import dc.squareup.okhttp3.OkHttpClient;
import dc.squareup.okhttp3.Request;
import dc.squareup.okhttp3.RequestBody;
import dc.squareup.okhttp3.Response;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class Test extends BaseActivity {


    @Override
    protected int setLayout() {
        return R.layout.activity_test1;
    }

    @Override
    protected void setView() {
        // Only this button registers the callback that feeds jsCallback, so the request and answer
        // flow starts here.
        findViewById(R.id.btn1).setOnClickListener(view -> {
            openHKMonitor();
        });

        findViewById(R.id.btn2).setOnClickListener(view -> {
            // The storage path is only logged, whichever of the two callback methods the module
            // uses.
            HKMonitorModule.hkMonitorModule.getStoragePath(new UniJSCallback() {
                @Override
                public void invoke(Object o) {
                    LogUtils.i(o.toString());
                }

                @Override
                public void invokeAndKeepAlive(Object o) {
                    LogUtils.i(o.toString());
                }
            });
        });

        findViewById(R.id.btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // loadJSONFromAsset returns null when the asset cannot be read, and that null is
                // passed to the module unchanged.
                HKMonitorModule.hkMonitorModule.openVideos(loadJSONFromAsset("openVideos.json"));

            }
        });

        findViewById(R.id.btn4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HKMonitorModule.hkMonitorModule.exitVideos(null);

            }
        });
    }


    private void openHKMonitor() {
        // Both callback methods log the message and forward it to jsCallback, so requests are
        // answered whether the module keeps the callback alive or not.
        HKMonitorModule.hkMonitorModule.setHKCameraList(loadJSONFromAsset("setHKCameraList.json"), new UniJSCallback() {
            @Override
            public void invoke(Object o) {
                LogUtils.i(o.toString());

                jsCallback(o);
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
                LogUtils.i(o.toString());
                jsCallback(o);
            }
        });
    }

    // Answers the module's requests the way the JS side would, using assets or the backend
    private void jsCallback(Object object) {
        // The message text is parsed into Result, and its name picks the branch; a name matching
        // no case does nothing.
        Result result = JSONObject.parseObject(object.toString(), Result.class);

        switch (result.name) {
            case "getCruise":
                // Asset-backed answers go back to the module synchronously, while the HTTP-backed
                // cases answer later on the UI thread or not at all.
                HKMonitorModule.hkMonitorModule.setCruise(loadJSONFromAsset("setCruise.json"));
                break;
            case "getCruiseInfo":
                HKMonitorModule.hkMonitorModule.setCruiseInfo(loadJSONFromAsset("setCruiseInfo.json"));
                break;
            case "getPlayURL":
                // Each entry becomes a query parameter, so cameraIndexCode "c1" with streamType 0
                // yields a GET carrying cameraIndexCode=c1, streamType=0 and protocol=rtsp.
                JSONObject object1 = new JSONObject();
                object1.put("cameraIndexCode", result.cameraIndexCode);
                object1.put("streamType", result.streamType);
                object1.put("protocol", "rtsp");
                okhttpGet("https://test.video.example/system/hk/af/videoStream", object1, json -> {
                    HKMonitorModule.hkMonitorModule.setPlayURL(json);
                });
                break;
            case "getRecord":
                JSONObject object2 = new JSONObject();
                object2.put("cameraIndexCode", result.cameraIndexCode);
                object2.put("beginTime", result.beginTime);
                object2.put("endTime", result.endTime);
                object2.put("protocol", "rtsp");
                // Unlike getPlayURL, the playback request is sent as a JSON POST body, and its
                // parsed reply is passed to setRecord.
                okhttpPost("http://www.monitor.example/platform/hk/af/playbackURLs", object2, json -> {
                    HKMonitorModule.hkMonitorModule.setRecord(json);
                });
                break;
            case "getPreset":
                HKMonitorModule.hkMonitorModule.presetList(loadJSONFromAsset("presetList.json"));

                break;
            case "getMessage":
                HKMonitorModule.hkMonitorModule.setMessage(loadJSONFromAsset("setMessage.json"));
                break;
            case "setPreset":
                // setPreset and presetList answer with presetList.json, but deletePreset answers
                // with presetList2.json, so a deletion shows up as a different list.
                HKMonitorModule.hkMonitorModule.presetList(loadJSONFromAsset("presetList.json"));

                break;
            case "deletePreset":
                HKMonitorModule.hkMonitorModule.presetList(loadJSONFromAsset("presetList2.json"));

                break;
            case "presetList":
                HKMonitorModule.hkMonitorModule.presetList(loadJSONFromAsset("presetList.json"));

                break;
            case "ptzsControl":
                JSONObject object3 = new JSONObject();
                object3.put("cameraIndexCode", result.cameraIndexCode);
                object3.put("action", result.action);
                object3.put("command", result.command);
                // The reply is only logged by okhttpGet, because this callback does nothing with
                // the parsed body.
                okhttpGet("http://test.monitor.example/platform/hk/af/ptzsControl", object3, json -> {

                });
                break;
            case "threeDAmplifier":
                JSONObject object4 = new JSONObject();
                object4.put("cameraIndexCode", result.cameraIndexCode);
                object4.put("startX", result.startX);
                object4.put("startY", result.startY);
                object4.put("endX", result.endX);
                object4.put("endY", result.endY);
                okhttpGet("http://test.monitor.example/platform/hk/af/threeDAmplifier",object4,json -> {

                });

                break;

            case "start":
                HKMonitorModule.hkMonitorModule.openVideoPlay(loadJSONFromAsset("openVideoPlay.json"));
                break;
        }
    }

    /**
     * The whole asset is read into a buffer sized by available(), decoded as UTF-8 and parsed; any
     * IOException is printed and yields null.
     */
    public JSONObject loadJSONFromAsset(String name) {
        String json;
        try {
            InputStream is = getAssets().open(name);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return JSONObject.parseObject(json);
    }

    /**
     * Receives the parsed response body, always on the UI thread, and only for a successful
     * response.
     */
    private interface OkhttpCallback {
        void onResponse(JSONObject result);
    }

    private void okhttpGet(String url, JSONObject json, OkhttpCallback okhttpCallback) {
        // An unparseable URL makes HttpUrl.parse return null, so requireNonNull throws here; a
        // null value in json throws the same way below.
        HttpUrl.Builder builder = Objects.requireNonNull(HttpUrl.parse(url)).newBuilder();

        for (String key : json.keySet()) {
            builder.addQueryParameter(key, Objects.requireNonNull(json.get(key)).toString());
        }

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .get()
                .url(builder.build().toString())
                .build();

        Call call = client.newCall(request);

        // enqueue runs the request on OkHttp's own thread. On failure the error is only logged and
        // the callback is never called.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d("onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful response is parsed and passed on. Each body is closed.
                if (response.body() != null) {
                    // The body is read before the status check, so error bodies are logged as
                    // well.
                    String result = response.body().string();
                    LogUtils.d(result);

                    if (response.isSuccessful()) {
                        // Parsing happens inside the UI-thread task, so the module is only ever
                        // called on the main thread.
                        runOnUiThread(() -> okhttpCallback.onResponse(JSONObject.parseObject(result)));
                    }

                    response.body().close();
                }
            }
        });
    }

    private void okhttpPost(String url, JSONObject json, OkhttpCallback okhttpCallback) {
        // The JSON object's text becomes the request body, sent with a UTF-8 JSON content type.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString());

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d("onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Handles the response exactly like okhttpGet: it logs every body, forwards only
                // successful ones on the UI thread, then closes the body.
                if (response.body() != null) {
                    String result = response.body().string();
                    LogUtils.d(result);

                    if (response.isSuccessful()) {
                        runOnUiThread(() -> okhttpCallback.onResponse(JSONObject.parseObject(result)));
                    }

                    response.body().close();
                }
            }
        });
    }
}
