// Stand-in for a physical NFC Forum tag and the platform NFC service that reads it (INfcTag).
package com.telritro.nfc;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;

public final class StandInTag {
    private StandInTag() {}

    /** An NfcA tag holding {@code message} as NDEF of the given Forum type (Ndef.TYPE_1..4). */
    public static Tag ndef(byte[] id, int ndefType, int maxSize, NdefMessage message) {
        Bundle nfcA = new Bundle();
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[] {0x44, 0x00});
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0);
        Bundle ndef = new Bundle();
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, ndefType);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, maxSize);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[] {INfcTag.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "ndefRead": return message;
                        case "isNdef": case "isPresent": case "isTagUpToDate": return true;
                        case "ndefIsWritable": return true;
                        case "connect": case "reconnect": return 0;
                        default:
                            Class<?> r = method.getReturnType();
                            return r == boolean.class ? false : r == int.class ? 0 : null;
                    }
                });
        Tag tag = new Tag(id, new int[] {TagTechnology.NFC_A, TagTechnology.NDEF},
                new Bundle[] {nfcA, ndef}, 1, 1L, service);
        // Robolectric's connect() does not record the technology, so the tag is marked connected here.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }
}
