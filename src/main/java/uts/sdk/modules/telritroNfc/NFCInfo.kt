/*
 * Holds one NFC tag read as a UTSObject, built by enableNFCRead from NFCUtil.TagInfo; its
 * constructor order must match that call.
 */
package uts.sdk.modules.telritroNfc

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class NFCInfo (
    @JsonNotNull var id: String,                     //  卡片ID
    @JsonNotNull var techList: UTSArray<String>,     //  支持的NFC技术
    @JsonNotNull var type: String,                   //  标签类型
    @JsonNotNull var size: Number,                   //  标签大小（字节）
    @JsonNotNull var isWritable: Boolean = false,  //  是否可写
    @JsonNotNull var content: String,             //  内容
    @JsonNotNull var atqa: String,                   //  ATQA 数据
    @JsonNotNull var sak: String,                    //  SAK 数据
    @JsonNotNull var signature: String,              //  签名
    @JsonNotNull var passwordProtected: Boolean = false, //  是否密码保护
    @JsonNotNull var dataFormat: String,             //  数据格式 (例如：NDEF)
    @JsonNotNull var recordCount: Number,            //  记录数量
    @JsonNotNull var usedBytes: Number,              //  已使用字节数
    @JsonNotNull var freeBytes: Number               //  剩余字节数
) : UTSObject() {}
