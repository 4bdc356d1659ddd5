package uts.sdk.modules.telritroNfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.provider.Settings;

import com.telritro.nfc.NFCUtil;
import com.telritro.nfc.StandInTag;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class IndexKtTest {
    private Activity host;
    private final List<NFCInfo> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Field adapter = NFCUtil.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        UTSAndroid.setUniActivity(host);
        IndexKt.onNFCListenerByJs(new UTSCallback(args -> got.add((NFCInfo) args[0])));
    }

    @Test
    public void tagWithTextAndUriReachesThePage() {
        IndexKt.enableNFCReadByJs();
        ShadowNfcAdapter reader = Shadow.extract(NfcAdapter.getDefaultAdapter(host));
        // The second text record is UTF-16 (status byte bit 7), as NFC Forum RTD Text allows.
        byte[] utf16 = "你好".getBytes(StandardCharsets.UTF_16BE);
        byte[] payload = new byte[3 + utf16.length];
        payload[0] = (byte) 0x82;
        payload[1] = 'z';
        payload[2] = 'h';
        System.arraycopy(utf16, 0, payload, 3, utf16.length);
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "hello"),
                NdefRecord.createUri("https://example.com/x"),
                new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload));
        reader.dispatchTagDiscovered(StandInTag.ndef(new byte[] {4, 0x1A, (byte) 0xB2}, Ndef.TYPE_2, 137, message));

        NFCInfo info = got.get(0);
        assertEquals("041AB2", info.getId());
        assertEquals(Arrays.asList("NfcA", "Ndef"), info.getTechList());
        assertEquals("org.nfcforum.ndef.type2", info.getType());
        assertEquals(137, info.getSize().intValue());
        assertTrue(info.isWritable());
        assertEquals("Type 2 (Ultralight)\n记录 1: 文本 - hello\n记录 2: 网址 - https://example.com/x\n记录 3: 文本 - 你好",
                info.getContent());
        assertEquals(3, info.getRecordCount().intValue());
        assertEquals("0x4400", info.getAtqa());

        IndexKt.disableNFCReadByJs();
        assertFalse(reader.isInReaderMode());
    }

    @Test
    public void deviceWithoutNfc() {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        assertFalse(IndexKt.isNFCSupportedByJs());
        assertFalse(IndexKt.isNFCEnabledByJs());
        IndexKt.enableNFCReadByJs();
        assertTrue(got.isEmpty());
    }

    @Test
    public void nfcSwitchAndSettings() {
        assertTrue(IndexKt.isNFCSupportedByJs());
        Shadow.<ShadowNfcAdapter>extract(NfcAdapter.getDefaultAdapter(host)).setEnabled(false);
        assertFalse(IndexKt.isNFCEnabledByJs());
        IndexKt.openNFCSettingsByJs();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
    }
}
