package com.dordetia.jsoa.services;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dordetia.domian.BackResult;
import com.dordetia.mediastream.Mediastreamer;
import com.dordetia.videoclient.SipVideoDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SipFloatingServiceTest {

    @Test
    public void startActionStreamsTheCallInSoftModeAndStopReleasesIt() {
        SipVideoDataModel model = SipVideoDataModel.getInstance();
        model.isSoftEncode = true;
        model.localPort = 40000;
        model.remotePort = 40002;
        model.weith = 320;
        model.hight = 240;
        model.payLoad = 99;
        BackResult.serverback = "127.0.0.1";
        Intent start = new Intent("com.dordetia.jsoa.start_sipfloatindservice");
        // the action resolves to this service through the manifest's filter
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(start, 0).size() == 1);
        ServiceController<SipFloatingService> c = Robolectric.buildService(SipFloatingService.class, start).create().startCommand(0, 1);
        List<String> args = Mediastreamer.getArgs(1);
        assertTrue(args.toString(), args.contains("127.0.0.1:40002") && args.contains("99") && args.contains("320"));
        c.withIntent(new Intent("com.dordetia.jsoa.stop_sipfloatindservice")).startCommand(0, 2);
        assertNull(Mediastreamer.getArgs(1));
    }

    @Test
    public void aSecondStartInSoftModeLeavesNoStreamRunningAfterStop() {
        SipVideoDataModel.getInstance().isSoftEncode = true;
        BackResult.serverback = "127.0.0.1";
        ServiceController<SipFloatingService> c = Robolectric.buildService(SipFloatingService.class,
                new Intent("com.dordetia.jsoa.start_sipfloatindservice")).create().startCommand(0, 1).startCommand(0, 2);
        c.withIntent(new Intent("com.dordetia.jsoa.stop_sipfloatindservice")).startCommand(0, 3);
        for (int handle = 1; handle <= 4; handle++) assertNull(Mediastreamer.getArgs(handle));
    }
}
