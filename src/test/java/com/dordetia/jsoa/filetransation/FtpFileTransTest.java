package com.dordetia.jsoa.filetransation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.FileRwUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The FTP queue against a real FTP server on 127.0.0.1, up to where it stops. */
@RunWith(RobolectricTestRunner.class)
public class FtpFileTransTest {

    @Test
    public void queueStopsAtTheHiddenCredentialsBeforeReachingTheServer() throws Exception {
        File home = Files.createTempDirectory("ftphome").toFile();
        File local = Files.createTempDirectory("ftplocal").toFile();
        Files.write(new File(local, "a.log").toPath(), "crash".getBytes());
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setServerAddress("127.0.0.1");
        lf.setPort(0);
        sf.addListener("default", lf.createListener());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("pw");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        sf.getUserManager().save(user);
        FtpServer server = sf.createServer();
        server.start();
        try {
            CmaSipPhoneHelper.getInstance().setContext(RuntimeEnvironment.getApplication());
            CmaSipPhoneHelper.getInstance().getSharedPreferences().edit()
                    .putString("ftp_port", "" + sf.getListener("default").getPort()).commit();
            List<Throwable> died = new CopyOnWriteArrayList<>();
            Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
            List<String> heard = new CopyOnWriteArrayList<>();
            FtpFileTransImpl impl = new FtpFileTransImpl();
            impl.setAccount("127.0.0.1", "tester", "pw");
            try {
                assertEquals(0, impl.transFile(local.getPath(), "logs", "a.log", 0, "a.log",
                        new IFileTransaction.IFileTranscationListener() {
                            public void onTransState(String f, int type, String ref, int state, String msg) {
                                heard.add(msg);
                            }
                            public void onTransProgressUpdate(String f, int type, String ref, int p) {
                                heard.add("" + p);
                            }
                        }));
                for (int i = 0; i < 400 && died.isEmpty(); i++) Thread.sleep(50);
            } finally {
                Thread.setDefaultUncaughtExceptionHandler(old);
            }
            // The worker reads the port through FileTransManager, whose user name is
            // Base64.encodeBytes(new byte[] {}).substring(0, 3) on the empty hidden bytes.
            Throwable e = died.get(0);
            assertTrue(e instanceof ExceptionInInitializerError
                    ? e.getCause() instanceof StringIndexOutOfBoundsException : e instanceof NoClassDefFoundError);
            assertTrue(heard.isEmpty());
            assertFalse(new File(home, "logs/a.log").exists());
            try {
                FileTransManager.getFtpFileTransImpl(FileTransManager.TYPE_LOG, "127.0.0.1");
                fail();
            } catch (LinkageError expected) {
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void copyNameOfAnUploadedFileKeepsItsCaseAndNeedsNoExtension() {
        assertEquals("/sdcard/Movies/Clip(1).MP4", FileRwUtils.getRenameFileName("/sdcard/Movies/Clip.MP4"));
        assertEquals("/sdcard/v1.2/record(1)", FileRwUtils.getRenameFileName("/sdcard/v1.2/record"));
    }
}
