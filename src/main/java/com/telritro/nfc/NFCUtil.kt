/*
 * Reads NFC tags through Android reader mode and turns each one into a TagInfo summary; it also
 * builds and writes NDEF text or URI records. enableReadMode stores a callback in shared singleton
 * state. Each detected tag goes through getDetailedTagInfo, which takes one of two paths. The NDEF
 * path parses the records by TNF and type string. The other path dumps raw data from the
 * MifareClassic, MifareUltralight and IsoDep techs. The summary fields are then derived from the
 * tech list and from the content text. disableReadMode clears the shared state, so tags that
 * arrive later are ignored.
 */
package com.telritro.nfc

import android.app.Activity
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.MifareClassic
import android.nfc.tech.MifareUltralight
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.nfc.tech.NfcA
import android.provider.Settings
import android.util.Log

import java.io.IOException
import java.nio.charset.Charset

object NFCUtil {
    private const val TAG = "NFCUtils"
    // 统一读取回调类型，确保在 NFC 回调中能安全调用
    private var currentCallback: ((TagInfo) -> Unit)? = null
    /**
     * Set and cleared together with currentCallback. The reader callback checks both before
     * delivering a tag, so a tag that arrives after disableReadMode is only logged.
     */
    private var isReading = false
    /**
     * Fetched lazily by enableReadMode and then reused. disableReadMode does nothing to the
     * hardware until this has been set once.
     */
    private var adapter: NfcAdapter? = null
    /**
     * Polls all four NFC radio technologies (A, B, F, V). No other reader-mode flags are set.
     */
    private const val READ_FLAGS = NfcAdapter.FLAG_READER_NFC_A or
            NfcAdapter.FLAG_READER_NFC_B or
            NfcAdapter.FLAG_READER_NFC_F or
            NfcAdapter.FLAG_READER_NFC_V
    /**
     * Returns false when the device has no adapter or enabling throws. The callback receives one
     * TagInfo per detected tag.
     */
    fun enableReadMode(activity: Activity, block: (TagInfo) -> Unit): Boolean {
        return try {
            // Clears any earlier callback and reader mode first, so repeated calls leave only the
            // newest block registered.
            disableReadMode(activity)
            if (adapter == null) {
                adapter = NfcAdapter.getDefaultAdapter(activity.applicationContext)
            }
            if (adapter == null) {
                Log.e(TAG, "NFC adapter is null")
                // This return leaves enableReadMode itself with false, not just the try
                // expression.
                return false
            }
            currentCallback = block
            isReading = true
            adapter?.enableReaderMode(activity, { tag ->
                try {
                    Log.d(TAG, "NFC tag detected: ${bytesToHex(tag.id)}")
                    if (isReading && currentCallback != null) {
                        currentCallback?.invoke(getDetailedTagInfo(tag))
                    } else {
                        Log.w(TAG, "Callback is null or reading is disabled, ignoring tag")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error processing NFC tag: ${e.message}", e)
                }
            }, READ_FLAGS, null)
            true
        } catch (e: Exception) {
            Log.e(TAG, "Error enabling NFC read mode: ${e.message}", e)
            false
        }
    }
    fun disableReadMode(activity: Activity) {
        try {
            // State is cleared before the adapter call, so tag callbacks still in flight are
            // dropped even if disableReaderMode throws.
            isReading = false
            currentCallback = null
            adapter?.disableReaderMode(activity)
            Log.d(TAG, "NFC read mode disabled")
        } catch (e: Exception) {
            Log.e(TAG, "Error disabling NFC read mode: ${e.message}", e)
        }
    }
    /**
     * Queries a fresh adapter and leaves the cached one untouched.
     */
    fun isNFCSupported(activity: Activity): Boolean {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity.applicationContext)
        return nfcAdapter != null
    }
    fun isNFCEnabled(activity: Activity): Boolean {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity.applicationContext)
        return nfcAdapter != null && nfcAdapter.isEnabled
    }
    fun openNFCSettings(activity: Activity) {
        try {
            // If the NFC settings screen cannot be started, it falls back to the general wireless
            // settings. A second failure is only logged.
            activity.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
        } catch (e: Exception) {
            Log.e(TAG, "Error opening NFC settings: ${e.message}")
            try {
                activity.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
            } catch (e: Exception) {
                Log.e(TAG, "Error opening wireless settings: ${e.message}")
            }
        }
    }
    /**
     * ATQA and SAK hold "0x"-prefixed hex. They are empty when the tag has no NfcA tech and "-1"
     * when reading them failed. getDetailedTagInfo always sets passwordProtected to false.
     */
    data class TagInfo(
        val id: String,
        val techList: List<String>,
        val type: String,
        val size: Int,
        val isWritable: Boolean,
        val content: String,
        val atqa: String = "",
        val sak: String = "",
        val signature: String = "",
        val passwordProtected: Boolean = false,
        val dataFormat: String = "",
        val recordCount: Int = 0,
        val usedBytes: Int = 0,
        val freeBytes: Int = 0
    )
    /**
     * Only tags that expose Ndef get a type, size and writable flag. For other tags, size stays 0,
     * so calculateMemoryUsage returns its fixed pair. content is free text, either a type line
     * followed by records or an error or raw dump, and recordCount and the memory figures are
     * derived from it.
     */
    private fun getDetailedTagInfo(tag: Tag): TagInfo {
        val id = bytesToHex(tag.id)
        /**
         * Keeps only the simple class name, e.g. "android.nfc.tech.NfcA" becomes "NfcA".
         * determineSignature and determineDataFormat compare against these short names.
         */
        val techList = tag.techList.map { it.substringAfterLast('.') }
        var ndefType = "Unknown"
        var size = 0
        var isWritable = false
        var content = ""
        val ndef = Ndef.get(tag)
        if (ndef != null) {
            try {
                ndef.connect()
                ndefType = ndef.type
                size = ndef.maxSize
                isWritable = ndef.isWritable
                val ndefMessage = ndef.ndefMessage
                if (ndefMessage != null) {
                    content = parseNdefMessageByType(ndefMessage, ndefType)
                    val typeDescription = getNdefTypeDescription(ndefType)
                    // The description line goes in front, so content always starts with the type
                    // label on the NDEF path.
                    content = "$typeDescription\n$content"
                } else {
                    content = "空标签"
                }
                ndef.close()
            } catch (e: Exception) {
                Log.e(TAG, "Error reading NDEF: ${e.message}")
                content = "读取错误: ${e.message}"
                // Closes the connection on the error path too, and ignores a failure to close.
                runCatching { ndef.close() }
            }
        } else {
            // 尝试读取非 NDEF 标签
            content = readNonNdefTag(tag)
        }
        val (atqa, sak) = extractNfcADetails(tag)
        val signature = determineSignature(techList, id)
        val dataFormat = determineDataFormat(techList, ndefType)
        val recordCount = countNdefRecords(content)
        val (usedBytes, freeBytes) = calculateMemoryUsage(tag, size, content)
        return TagInfo(
            id = id,
            techList = techList,
            type = ndefType,
            size = size,
            isWritable = isWritable,
            content = content,
            atqa = atqa,
            sak = sak,
            signature = signature,
            passwordProtected = false,
            dataFormat = dataFormat,
            recordCount = recordCount,
            usedBytes = usedBytes,
            freeBytes = freeBytes
        )
    }
    /**
     * Writes two uppercase hex digits per byte, high nibble first; for example, bytes 0x0A, 0xFF
     * give "0AFF". The mask after each shift removes the sign extension of negative bytes, so -1
     * gives "FF".
     */
    private fun bytesToHex(bytes: ByteArray): String {
        val HEX_CHARS = "0123456789ABCDEF"
        val result = StringBuilder(bytes.size * 2)
        bytes.forEach {
            result.append(HEX_CHARS[(it.toInt() shr 4) and 0x0f])
            result.append(HEX_CHARS[it.toInt() and 0x0f])
        }
        return result.toString()
    }
    /**
     * Each record becomes "记录 N: <kind> - <text>", with N counted from 1 and a newline between
     * records but none after the last. countNdefRecords relies on this prefix.
     */
    private fun parseNdefMessageByType(ndefMessage: NdefMessage, ndefType: String): String {
        val records = ndefMessage.records
        val result = StringBuilder()
        records.forEachIndexed { index, record ->
            result.append("记录 ${index + 1}: ")
            when {
                record.tnf == NdefRecord.TNF_WELL_KNOWN -> {
                    when {
                        record.type.contentEquals(NdefRecord.RTD_TEXT) -> {
                            result.append("文本 - ${parseTextRecordByType(record, ndefType)}")
                        }
                        record.type.contentEquals(NdefRecord.RTD_URI) -> {
                            result.append("网址 - ${parseUriRecordByType(record, ndefType)}")
                        }
                        else -> {
                            result.append("未知格式 - ${parseUnknownRecordByType(record, ndefType)}")
                        }
                    }
                }
                record.tnf == NdefRecord.TNF_MIME_MEDIA -> {
                    result.append("MIME - ${parseMimeRecordByType(record, ndefType)}")
                }
                else -> {
                    result.append("其他 - ${parseOtherRecordByType(record, ndefType)}")
                }
            }
            if (index < records.size - 1) {
                result.append("\n")
            }
        }
        return result.toString()
    }
    /**
     * The checks run in order and the first digit found wins. A type string with no digit 1–5
     * gives 未知类型.
     */
    private fun getNdefTypeDescription(ndefType: String): String {
        return when {
            ndefType.contains("1") -> "Type 1 (Topaz)"
            ndefType.contains("2") -> "Type 2 (Ultralight)"
            ndefType.contains("3") -> "Type 3 (FeliCa)"
            ndefType.contains("4") -> "Type 4 (ISO-DEP)"
            ndefType.contains("5") -> "Type 5 (ISO15693)"
            else -> "未知类型"
        }
    }
    /**
     * The low six bits of the status byte give the language code length, and the text follows it.
     * For example, payload [2,'e','n','H','i'] has length 2, so decoding starts at index 3 and
     * takes 5-2-1 = 2 bytes, giving "Hi". An empty payload throws, and the error text is returned
     * instead.
     */
    private fun parseTextRecordByType(record: NdefRecord, ndefType: String): String {
        return try {
            val payload = record.payload
            val languageCodeLength = payload[0].toInt() and 0x3F
            val textStartIndex = languageCodeLength + 1
            // Bit 7 of the status byte marks UTF-16 text.
            val textCharset = Charset.forName(if (payload[0].toInt() and 0x80 != 0) "UTF-16" else "UTF-8")
            when {
                // For type-2 tags, a decoded result containing characters in U+0080–U+009F is
                // decoded again from the same bytes as ISO-8859-1.
                ndefType.contains("2") -> {
                    val text = String(payload, textStartIndex, payload.size - languageCodeLength - 1, textCharset)
                    if (text.any { it.code in 0x80..0x9F }) {
                        String(payload, textStartIndex, payload.size - languageCodeLength - 1, Charset.forName("ISO-8859-1"))
                    } else {
                        text
                    }
                }
                ndefType.contains("4") -> {
                    String(payload, textStartIndex, payload.size - languageCodeLength - 1, textCharset)
                }
                else -> {
                    String(payload, textStartIndex, payload.size - languageCodeLength - 1, textCharset)
                }
            }
        } catch (e: Exception) {
            "解析错误: ${e.message}"
        }
    }
    private fun parseUriRecordByType(record: NdefRecord, ndefType: String): String {
        return try {
            val payload = record.payload
            // Masking reads the prefix code as 0–255. Only codes 1–6 expand to a scheme; any other
            // code gives the rest of the payload with nothing prepended.
            val prefix = payload[0].toInt() and 0xFF
            val uriString = String(payload, 1, payload.size - 1, Charset.forName("UTF-8"))
            // Both branches apply the same prefix table, so the result does not depend on
            // ndefType.
            when {
                ndefType.contains("3") -> {
                    val prefixString = when (prefix) {
                        0x01 -> "http://www."
                        0x02 -> "https://www."
                        0x03 -> "http://"
                        0x04 -> "https://"
                        0x05 -> "tel:"
                        0x06 -> "mailto:"
                        else -> ""
                    }
                    prefixString + uriString
                }
                else -> {
                    val prefixString = when (prefix) {
                        0x01 -> "http://www."
                        0x02 -> "https://www."
                        0x03 -> "http://"
                        0x04 -> "https://"
                        0x05 -> "tel:"
                        0x06 -> "mailto:"
                        else -> ""
                    }
                    prefixString + uriString
                }
            }
        } catch (e: Exception) {
            "解析错误: ${e.message}"
        }
    }
    /**
     * A payload is shown as UTF-8 text only for "text/" MIME types on type-4 tags. Every other
     * case reports just the byte count.
     */
    private fun parseMimeRecordByType(record: NdefRecord, ndefType: String): String {
        val mimeType = String(record.type)
        return when {
            ndefType.contains("4") && mimeType.startsWith("text/") -> {
                try {
                    String(record.payload, Charset.forName("UTF-8"))
                } catch (e: Exception) {
                    "MIME数据: ${record.payload.size} 字节"
                }
            }
            else -> "MIME数据: ${record.payload.size} 字节"
        }
    }
    /**
     * Type-1 tags always get hex. Otherwise the payload is decoded as UTF-8 and kept as text only
     * if every character is a letter, a digit, whitespace or one of the listed punctuation marks.
     * Invalid UTF-8 decodes to replacement characters, which fail this test, so hex is shown.
     */
    private fun parseUnknownRecordByType(record: NdefRecord, ndefType: String): String {
        return when {
            ndefType.contains("1") -> bytesToHex(record.payload)
            else -> {
                try {
                    val text = String(record.payload, Charset.forName("UTF-8"))
                    if (text.any { !it.isLetterOrDigit() && !it.isWhitespace() && ".,!?-_@#$%^&*()[]{}|\\:;\"'<>/".contains(it).not() }) {
                        bytesToHex(record.payload)
                    } else {
                        text
                    }
                } catch (e: Exception) {
                    bytesToHex(record.payload)
                }
            }
        }
    }
    /**
     * Absolute-URI records show the payload as UTF-8. External types show their type name and
     * size, and empty records show a fixed label. Any other TNF falls back to hex.
     */
    private fun parseOtherRecordByType(record: NdefRecord, ndefType: String): String {
        return when (record.tnf) {
            NdefRecord.TNF_ABSOLUTE_URI -> {
                try {
                    String(record.payload, Charset.forName("UTF-8"))
                } catch (e: Exception) {
                    bytesToHex(record.payload)
                }
            }
            NdefRecord.TNF_EXTERNAL_TYPE -> {
                "外部类型: ${String(record.type)} (${record.payload.size} 字节)"
            }
            NdefRecord.TNF_EMPTY -> {
                "空记录"
            }
            else -> {
                bytesToHex(record.payload)
            }
        }
    }
    /**
     * A tag can expose more than one of these techs, and each section found is appended in turn.
     * Each reader returns its own error text rather than throwing, so one failing tech does not
     * hide the others.
     */
    private fun readNonNdefTag(tag: Tag): String {
        val result = StringBuilder()
        val mifare = MifareClassic.get(tag)
        if (mifare != null) {
            val mifareInfo = readMifareClassic(mifare)
            result.append(mifareInfo)
        }
        val mifareUl = MifareUltralight.get(tag)
        if (mifareUl != null) {
            val mifareULInfo = readMifareUltralight(mifareUl)
            result.append(mifareULInfo)
        }
        val isoDep = IsoDep.get(tag)
        if (isoDep != null) {
            val isoDepInfo = readIsoDep(isoDep)
            result.append(isoDepInfo)
        }
        return if (result.isEmpty()) {
            "No readable data found"
        } else {
            result.toString()
        }
    }
    private fun readMifareClassic(mifareClassic: MifareClassic): String {
        return try {
            mifareClassic.connect()
            val result = StringBuilder()
            result.append("Mifare Classic Data:\n")
            result.append("Size: ${mifareClassic.size} bytes\n")
            result.append("Sector Count: ${mifareClassic.sectorCount}\n")
            result.append("Block Count: ${mifareClassic.blockCount}\n")
            // Only sector 0 is tried, with the default key A. Block 0 is read only after that
            // authentication succeeds.
            if (mifareClassic.authenticateSectorWithKeyA(0, MifareClassic.KEY_DEFAULT)) {
                val data = mifareClassic.readBlock(0)
                result.append("Block 0: ${bytesToHex(data)}\n")
            } else {
                result.append("Authentication failed for sector 0\n")
            }
            mifareClassic.close()
            result.toString()
        } catch (e: Exception) {
            Log.e(TAG, "Error reading Mifare Classic: ${e.message}")
            runCatching { mifareClassic.close() }
            "Error reading Mifare Classic: ${e.message}"
        }
    }
    private fun readMifareUltralight(mifareUltralight: MifareUltralight): String {
        return try {
            mifareUltralight.connect()
            val result = StringBuilder()
            result.append("Mifare Ultralight Data:\n")
            // Each readPages call returns four pages starting at page i, so the lines for
            // successive i overlap. The loop stops at the first page that cannot be read.
            for (i in 0 until 8) {
                try {
                    val data = mifareUltralight.readPages(i)
                    result.append("Page $i: ${bytesToHex(data)}\n")
                } catch (e: Exception) {
                    result.append("Page $i: Read error\n")
                    break
                }
            }
            mifareUltralight.close()
            result.toString()
        } catch (e: Exception) {
            Log.e(TAG, "Error reading Mifare Ultralight: ${e.message}")
            runCatching { mifareUltralight.close() }
            "Error reading Mifare Ultralight: ${e.message}"
        }
    }
    private fun readIsoDep(isoDep: IsoDep): String {
        return try {
            isoDep.connect()
            val result = StringBuilder()
            result.append("ISO-DEP Data:\n")
            // A tag reports historical bytes or a hi-layer response depending on its underlying
            // technology. The other is null, so an empty array stands in and prints as an empty
            // string.
            result.append("Historical Bytes: ${bytesToHex(isoDep.historicalBytes ?: byteArrayOf())}\n")
            result.append("Hi Layer Response: ${bytesToHex(isoDep.hiLayerResponse ?: byteArrayOf())}\n")
            isoDep.close()
            result.toString()
        } catch (e: Exception) {
            Log.e(TAG, "Error reading ISO-DEP: ${e.message}")
            runCatching { isoDep.close() }
            "Error reading ISO-DEP: ${e.message}"
        }
    }
    /**
     * The status byte holds only the language code length, with bit 7 clear, so
     * parseTextRecordByType reads the text back as UTF-8. For example, "en" gives status 2,
     * followed by the two code bytes and then the text.
     */
    fun createTextRecord(text: String, languageCode: String = "en"): NdefRecord {
        val languageCodeBytes = languageCode.toByteArray(Charset.forName("US-ASCII"))
        val textBytes = text.toByteArray(Charset.forName("UTF-8"))
        val payload = ByteArray(1 + languageCodeBytes.size + textBytes.size)
        payload[0] = languageCodeBytes.size.toByte()
        System.arraycopy(languageCodeBytes, 0, payload, 1, languageCodeBytes.size)
        System.arraycopy(textBytes, 0, payload, 1 + languageCodeBytes.size, textBytes.size)
        return NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, ByteArray(0), payload)
    }
    fun createUriRecord(uri: String): NdefRecord {
        val uriBytes = uri.toByteArray(Charset.forName("UTF-8"))
        val payload = ByteArray(uriBytes.size + 1)
        val prefix = when {
            uri.startsWith("http://www.") -> 0x01.toByte()
            uri.startsWith("https://www.") -> 0x02.toByte()
            uri.startsWith("http://") -> 0x03.toByte()
            uri.startsWith("https://") -> 0x04.toByte()
            uri.startsWith("tel:") -> 0x05.toByte()
            uri.startsWith("mailto:") -> 0x06.toByte()
            else -> 0x00.toByte()
        }
        payload[0] = prefix
        val finalUri = when (prefix.toInt()) {
            0x01 -> uri.substring("http://www.".length)
            0x02 -> uri.substring("https://www.".length)
            0x03 -> uri.substring("http://".length)
            0x04 -> uri.substring("https://".length)
            0x05 -> uri.substring("tel:".length)
            0x06 -> uri.substring("mailto:".length)
            else -> uri
        }
        val finalUriBytes = finalUri.toByteArray(Charset.forName("UTF-8"))
        System.arraycopy(finalUriBytes, 0, payload, 1, finalUriBytes.size)
        // Drop the unused tail left by the stripped prefix
        return NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, ByteArray(0), payload.copyOf(finalUriBytes.size + 1))
    }
    fun writeNdefMessage(tag: Tag, data: String): Boolean {
        try {
            val record = when {
                data.startsWith("http://") || data.startsWith("https://") -> createUriRecord(data)
                data.startsWith("WIFI:") -> createTextRecord(data)
                else -> createTextRecord(data)
            }
            val message = NdefMessage(arrayOf(record))
            val ndef = Ndef.get(tag)
            // When Ndef is present, every path returns from this block, so formatting is tried
            // only for tags without Ndef.
            if (ndef != null) {
                try {
                    ndef.connect()
                    if (!ndef.isWritable) {
                        return false
                    }
                    if (ndef.maxSize < message.toByteArray().size) {
                        return false
                    }
                    ndef.writeNdefMessage(message)
                    return true
                } finally {
                    // The finally block closes the tag even on the early false returns. An
                    // exception from close reaches the outer catch and gives false.
                    ndef.close()
                }
            }
            val ndefFormatable = NdefFormatable.get(tag)
            if (ndefFormatable != null) {
                try {
                    ndefFormatable.connect()
                    ndefFormatable.format(message)
                    return true
                } finally {
                    ndefFormatable.close()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error writing NDEF data: ${e.message}", e)
        }
        return false
    }
    /**
     * Uses the same write-or-format steps for a ready-made message. An IOException is logged
     * separately, but both catches return false.
     */
    fun writeNdefMessage(tag: Tag, message: NdefMessage): Boolean {
        return try {
            val ndef = Ndef.get(tag)
            if (ndef != null) {
                try {
                    ndef.connect()
                    if (!ndef.isWritable) {
                        return false
                    }
                    if (ndef.maxSize < message.toByteArray().size) {
                        return false
                    }
                    ndef.writeNdefMessage(message)
                    true
                } finally {
                    ndef.close()
                }
            } else {
                val ndefFormatable = NdefFormatable.get(tag)
                if (ndefFormatable != null) {
                    try {
                        ndefFormatable.connect()
                        ndefFormatable.format(message)
                        true
                    } finally {
                        ndefFormatable.close()
                    }
                } else {
                    false
                }
            }
        } catch (e: IOException) {
            Log.e(TAG, "IO Error writing NDEF message: ${e.message}")
            false
        } catch (e: Exception) {
            Log.e(TAG, "Error writing NDEF message: ${e.message}")
            false
        }
    }
    /**
     * Opens its own NfcA connection, separate from the NDEF one, which is already closed by now.
     * SAK is formatted as two hex digits, e.g. 8 gives "0x08". The pair is ("", "") for tags
     * without NfcA and ("-1", "-1") when connecting or reading fails.
     */
    private fun extractNfcADetails(tag: Tag): Pair<String, String> {
        val nfcA = NfcA.get(tag) ?: return Pair("", "")
        return try {
            nfcA.connect()
            val atqa = bytesToHex(nfcA.atqa)
            val sak = String.format("%02X", nfcA.sak)
            nfcA.close()
            Pair("0x$atqa", "0x$sak")
        } catch (e: Exception) {
            runCatching { nfcA.close() }
            Pair("-1", "-1")
        }
    }
    /**
     * Returns a fixed label chosen by the first matching tech, in the order shown. Nothing is read
     * from the tag.
     */
    private fun determineSignature(techList: List<String>, tagId: String): String {
        return when {
            techList.contains("MifareUltralight") -> "有效 (NXP 公共密钥)"
            techList.contains("MifareClassic") -> "未验证"
            techList.contains("IsoDep") -> "加密签名"
            else -> ""
        }
    }
    /**
     * The Ndef checks come first, so a tag with both Ndef type 2 and MifareClassic is reported as
     * "NFC Forum Type 2".
     */
    private fun determineDataFormat(techList: List<String>, type: String): String {
        return when {
            techList.contains("Ndef") && type.contains("2") -> "NFC Forum Type 2"
            techList.contains("Ndef") && type.contains("4") -> "NFC Forum Type 4"
            techList.contains("MifareClassic") -> "Mifare Classic Format"
            else -> "未知格式"
        }
    }
    /**
     * Counts the "记录" prefixes that parseNdefMessageByType writes. For example, two records split
     * into three pieces, giving 2. Content from the non-NDEF or error paths has no prefix and
     * gives 0.
     */
    private fun countNdefRecords(content: String): Int {
        return when {
            content.contains("记录") -> content.split("记录").size - 1
            else -> 0
        }
    }
    /**
     * Without an NDEF size, the fixed pair is returned. Otherwise the used figure is the UTF-8
     * length of the display text plus 16, capped at totalSize, and free space is never below 0.
     * For example, a 40-byte content with size 144 gives (56, 88). A 200-byte content with size
     * 144 gives (144, 0).
     */
    private fun calculateMemoryUsage(tag: Tag, totalSize: Int, content: String): Pair<Int, Int> {
        if (totalSize <= 0) {
            return Pair(13, 137)
        }
        val contentSize = content.toByteArray(Charset.forName("UTF-8")).size
        val usedBytes = contentSize + 16
        val freeBytes = totalSize - usedBytes
        return Pair(minOf(usedBytes, totalSize), maxOf(0, freeBytes))
    }
}
