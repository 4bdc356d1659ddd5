package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;

import com.telritro.nfc.StandInTag;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import uts.sdk.modules.telritroNfc.IndexKt;
import uts.sdk.modules.telritroNfc.NFCInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The uni-app host and page around the NFC module: a page listens, starts reading, a tag is held to the reader, the page stops. */
@RunWith(RobolectricTestRunner.class)
public class NfcHost {
    @Test
    public void readOneTag() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        UTSAndroid.setUniActivity(host);

        IndexKt.onNFCListenerByJs(new UTSCallback(args -> {
            NFCInfo info = (NFCInfo) args[0];
            System.out.println("page got: id=" + info.getId() + " techList=" + info.getTechList()
                    + " type=" + info.getType() + " size=" + info.getSize()
                    + " isWritable=" + info.isWritable() + " atqa=" + info.getAtqa() + " sak=" + info.getSak()
                    + " signature=" + info.getSignature() + " dataFormat=" + info.getDataFormat()
                    + " recordCount=" + info.getRecordCount() + " usedBytes=" + info.getUsedBytes()
                    + " freeBytes=" + info.getFreeBytes() + "\ncontent:\n" + info.getContent());
            return null;
        }));
        System.out.println("isNFCSupported=" + IndexKt.isNFCSupportedByJs());
        IndexKt.enableNFCReadByJs();

        ShadowNfcAdapter reader = Shadow.extract(NfcAdapter.getDefaultAdapter(host));
        System.out.println("reader mode on: " + reader.isInReaderMode());
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "hello"),
                NdefRecord.createUri("https://example.com/x"));
        reader.dispatchTagDiscovered(StandInTag.ndef(new byte[] {4, 0x1A, (byte) 0xB2, 0x3C},
                Ndef.TYPE_2, 137, message));

        IndexKt.disableNFCReadByJs();
        System.out.println("reader mode on: " + reader.isInReaderMode());
    }
}
