/*
 * Bridges JavaScript calls to NFCUtil, passing it the current uni activity, which must exist or
 * the `!!` throws. Each tag that NFCUtil reads is copied into an NFCInfo and handed to one stored
 * listener. Register the listener before enabling read mode, or tags read meanwhile are dropped.
 */
package uts.sdk.modules.telritroNfc

import com.telritro.nfc.NFCUtil

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback

/**
 * Holds one listener at a time; while it is null, `?.invoke` silently discards each tag read.
 */
var mCallback : ((result : NFCInfo)->Unit)? = null
// 开启读取模式
val enableNFCRead = fun () {
	NFCUtil.enableReadMode(UTSAndroid.getUniActivity()!!, fun(nfcInfo: NFCUtil.TagInfo) {
		// Copies every TagInfo field into NFCInfo in constructor order, converting the native
		// techList into a UTSArray.
		var data  = NFCInfo(nfcInfo.id, UTSArray.fromNative<String>(nfcInfo.techList), nfcInfo.type, nfcInfo.size, nfcInfo.isWritable, nfcInfo.content, nfcInfo.atqa, nfcInfo.sak, nfcInfo.signature, nfcInfo.passwordProtected, nfcInfo.dataFormat, nfcInfo.recordCount, nfcInfo.usedBytes, nfcInfo.freeBytes)
		mCallback?.invoke(data)
	})
}
// 关闭读取模式
val disableNFCRead = fun () {
	NFCUtil.disableReadMode(UTSAndroid.getUniActivity()!!)
}
val isNFCSupported = fun () : Boolean {
	return NFCUtil.isNFCSupported(UTSAndroid.getUniActivity()!!)
}
val isNFCEnabled = fun () : Boolean {
	return NFCUtil.isNFCEnabled(UTSAndroid.getUniActivity()!!)
}
val openNFCSettings = fun () {
	NFCUtil.openNFCSettings(UTSAndroid.getUniActivity()!!);
}

fun onNFCListener(callback : (result : NFCInfo) -> Unit) {	
	 // Replaces any earlier listener rather than adding a second one.
	 mCallback = callback
}

// Reuses the cached JS wrapper if present, otherwise creates and caches one
fun onNFCListenerByJs(callback: UTSCallback) {	
	// Throws if callback is null; the cast turns the untyped fnJS into an NFCInfo listener.
	onNFCListener((callback!!.fnJS ?: run {	
		val fnJS = fun(res: NFCInfo) {	
			callback.invoke(res)	
		}	
		callback.fnJS = fnJS	
		return@run fnJS	
	}) as (result : NFCInfo) -> Unit)	
}
// 开启读取模式
fun enableNFCReadByJs() {
	 enableNFCRead()
}

// 关闭读取模式
fun disableNFCReadByJs() {
	 disableNFCRead()
}

fun isNFCSupportedByJs() : Boolean {
	return isNFCSupported()
}

fun isNFCEnabledByJs() : Boolean {
	return isNFCEnabled()
}

// 跳转到 NFC 设置页面
fun openNFCSettingsByJs() {
	openNFCSettings()
}
