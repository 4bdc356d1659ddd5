/*
 * Static helpers for a SIP client app. They switch call audio (speaker, mute, ring, call volume)
 * through the SIP phone object and the system AudioManager. They build group numbers and names
 * from the "create_gouop_num_config" preference. They also map file names to MIME types, truncate
 * and hash strings, save and read bitmaps, find storage paths, and resolve and start the app's
 * background services. Several helpers read or write process-wide state in JsoaConst and
 * JsoaGlobalVar, so a call such as resetSDCardPath changes the paths every later caller sees.
 */
package com.dordetia.utils;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.sip.implement.GroupCall;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.OrgElement;
import com.dordetia.text.UnicodeEscaper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
    public final static String TYPE_AUDIO="audio";
    public final static String TYPE_VIDEO="video";
    public final static String TYPE_SAFETY="safety";
    public final static String TYPE_FILE="file";
    public final static String TYPE_TEXT="text";
    public final static String TYPE_THUMBNAIL="thumbnail";
    public final static String TYPE_TEXT_NP="text/np";
    public final static String TYPE_DRAFT="draft";
    public final static String TYPE_PICTURE="picture";

    public static boolean IfOpenLoud=false;
    public static boolean IfCloseVoice=false;
    /**
     * Read by isNetWorkConnected; the connection never counts as up while this is false.
     */
    public static boolean ifLogin=false;
    private static int currVolume;

    public static boolean ifOpenPttLoud=true;
    public final static String TAKE_AUDIO_CALL="takeAudioCall";
    public final static String TAKE_VIDEO_CALL="takeVideoCall";

    /**
     * Returns true when at least one activity answers an Intent with this action under
     * MATCH_DEFAULT_ONLY, so a caller can check before starting it.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent timer = new Intent(action);
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(timer,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    public static void OpenSpeaker(Context context) {
        // The context argument is not used; only the SIP phone's speaker mode changes.
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setSpeakerMode(true);
    }
    public static void CloseSpeaker(Context context) {
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setSpeakerMode(false);
    }
    public static void CloseVoice(Context context) {
        // Mutes both the SIP phone and the system microphone, so the microphone stays silent even
        // if one of the two layers is reset on its own.
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setMute(true);
        ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(true);//设置麦克风为静音状态，不发送声音
    }
    public static void OpenVoice(Context context) {
        // Undoes CloseVoice on both layers; clearing only one of them would leave the microphone
        // muted.
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().setMute(false);
        ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(false);//关闭麦克风为静音状态，允许发送声音
    }
    public static void clearRing(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_RING,true);
    }
    public static void openRing(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_RING, false);
    }
    /** 设置通话音量为指定值* */
    public static void setVoiceToZero(Context context,int currVolume){
        // Despite the name, this sets the voice-call stream to whatever level the parameter gives,
        // not only zero; flag 0 means no volume UI and no sound.
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if(audioManager!=null){
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                    currVolume,
                    0);
        }
    }

    /**
     * Builds a new group head from a preference of four comma-separated tokens, for example
     * "1-9,10-99,100-999,name". Each of the first three "low-high" ranges yields one
     * StringUtil.getRandNum value, and they are concatenated, then "," and the fourth token are
     * appended. Any other token count, or an empty value, gives "". A range without "-" or with
     * non-numeric ends throws from split indexing or Integer.parseInt.
     */
    public static String create_group_head(SharedPreferences sp) {
        String group_head="";
        if(!sp.getString("create_gouop_num_config","").equals("") &&
                sp.getString("create_gouop_num_config","").split(",").length==4) {
            String[] tokens=sp.getString("create_gouop_num_config","").split(",");
            group_head+=StringUtil.getRandNum(Integer.parseInt(tokens[0].split("-")[0]),
                    Integer.parseInt(tokens[0].split("-")[1]));
            group_head+=StringUtil.getRandNum(Integer.parseInt(tokens[1].split("-")[0]),
                    Integer.parseInt(tokens[1].split("-")[1]));
            group_head+=StringUtil.getRandNum(Integer.parseInt(tokens[2].split("-")[0]),
                    Integer.parseInt(tokens[2].split("-")[1]));
            group_head+=","+tokens[3];
        }
        return group_head;
    }

    /**
     * With a valid four-token config this returns the fourth token; otherwise it returns the whole
     * raw preference value, which is "" when the key is absent.
     */
    public static String get_group_name_head(SharedPreferences sp) {
        String name_head="";
        if(!sp.getString("create_gouop_num_config","").equals("") &&
                sp.getString("create_gouop_num_config","").split(",").length==4) {
            name_head=sp.getString("create_gouop_num_config","").split(",")[3];
        }
        else {
            name_head=sp.getString("create_gouop_num_config","");
        }
        return name_head;
    }

    /**
     * Rebuilds a group string as a fresh head plus the number GroupCall extracts from the old one.
     * The contains check uses get_group_name_head, so with an empty config contains("") is true
     * and the result is just "" plus the group number. A null group, or one not containing the
     * name head, returns "".
     */
    public static String update_group_head(SharedPreferences sp,String group) {
        String new_group="";
        if(group!=null && group.contains(get_group_name_head(sp))) {
            new_group=create_group_head(sp)+ GroupCall.getGroupNum(group);
        }
        return new_group;
    }

    /**
     * Decodes a raw resource at full ARGB_8888 quality; decodeStream returns null when the data
     * cannot be decoded.
     */
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inJustDecodeBounds = false;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据文件后缀名获得对应的MIME类型。
     * @param filepath
     */
    public static String getMIMEType(String filepath) {
        String end=new String("");
        /* 取得扩展名*/
        if(filepath.contains(".")) {
            // Takes the text after the last dot in lower case, so "a/b/Photo.JPG" gives "jpg".
            end=filepath.substring(filepath.lastIndexOf(".") + 1, filepath.length()).toLowerCase();
        }
        String type = "*";//未知文件类型
        // Entries are compared in order and the first match wins, so ".rm", listed under audio and
        // video, always resolves to audio.
        String MIME_MapTable[][]= {
                /* 音频 */
                {".cd",  	"audio"},
                {".ogg",  	"audio"},
                {".mp3",  	"audio"},
                {".wma",  	"audio"},
                {".wav",  	"audio"},
                {".mp3pro",  	"audio"},
                {".rm",  	"audio"},
                {".real",	"audio"},
                {".ape",  	"audio"},
                {".module",  	"audio"},
                {".midi",  	"audio"},
                {".vqf",  	"audio"},
                {".m4a",  	"audio"},
                {".amr",  	"audio"},
                /* 视频 */
                {".avi",  	"video"},
                {".wmv",	"video"},
                {".mpeg",	"video"},
                {".mp4",  	"video"},
                {".mov",  	"video"},
                {".mkv",  	"video"},
                {".flv",  	"video"},
                {".f4v",  	"video"},
                {".m4v",  	"video"},
                {".rmvb",  	"video"},
                {".rm",  	"video"},
                {".3gp",  	"video"},
                {".ts",  	"video"},
                {".mts",  	"video"},
                {".vob",  	"video"},
                /* 图片 */
                {".jpg",	"picture"},
                {".gif",  	"picture"},
                {".png",  	"picture"},
                {".jpeg",	"picture"},
                {".bmp",  	"picture"},
                /*文档*/
                {".doc",  	"application/msword"},
                {".docx",  	"application/msword"},
                {".docm",  	"application/msword"},
                {".dotx",  	"application/msword"},
                {".dotm",  	"application/msword"},
                {".wps",  	"application/msword"},
                {".xls",  	"application/vnd.ms-excel"},
                {".xlsx",  	"application/vnd.ms-excel"},
                {".xlsm",  	"application/vnd.ms-excel"},
                {".xltx",  	"application/vnd.ms-excel"},
                {".xltm",  	"application/vnd.ms-excel"},
                {".xlsb",  	"application/vnd.ms-excel"},
                {".xlam",  	"application/vnd.ms-excel"},
                {".ppt",  	"application/vnd.ms-powerpoint"},
                {".pptx",  	"application/vnd.ms-powerpoint"},
                {".pptm",  	"application/vnd.ms-powerpoint"},
                {".ppsx",  	"application/vnd.ms-powerpoint"},
                {".potx",  	"application/vnd.ms-powerpoint"},
                {".potm",  	"application/vnd.ms-powerpoint"},
                {".ppam",  	"application/vnd.ms-powerpoint"},
                {".html",  	"text/html"},
                {".pdf",  	"application/pdf"},
                {".chm",  	"application/x-chm"},
                {".txt",  	"text/plain"},
                {".apk", "apk"}
        };
        for(int i=0;i<MIME_MapTable.length;i++){
            if(MIME_MapTable[i][0].equals("."+end)){
                type = MIME_MapTable[i][1];
                break;
            }
        }
        /* 获取文件的MIME类型 */
        if(!type.contains("/")) {
            type+="/*";
        }
        return type;
    }

    /**
     * Shortens a string to at most maxBytes bytes in the platform default charset, after
     * half-width conversion, dropping a character cut in half. maxBytes of zero or less gives null
     * when the text is longer than that. Any result of 60 or more bytes gets "..." appended, even
     * if nothing was cut, and the result is Unicode-normalized.
     */
    public static String cutByteByUtf8(String src, int maxBytes) {
        String ret = null;
        src = UnicodeEscaper.toHalfWidth(src);
        if(src != null) {
            byte[] bytes = src.getBytes();
            if(bytes.length > maxBytes) {
                if(maxBytes <= 0) {
                    ret = null;
                } else {
                    String str = null;
                    // Decoding a cut byte run can end in a replacement character. Comparing the
                    // last decoded char with the source char at the same index shows whether the
                    // cut fell inside a character; if it did, that char is dropped. A single
                    // broken char gives null.
                    str = new String(bytes, 0, maxBytes);
                    if(src.charAt(str.length()-1) == str.charAt(str.length()-1)) {
                        ret = str;
                    } else if(str.length()>=2 ) {
                        ret = str.substring(0, str.length()-1);
                    } else {
                        ret = null;
                    }
                }
            } else {
                ret = src;
            }
        }
        if(ret == null) {
            return null;
        }
        if(ret.getBytes().length >= 60) {
            ret += "...";
        }
        return UnicodeEscaper.normalizeUnicode(ret);
    }

    /**
     * Reads the system-wide font scale through hidden ActivityManagerNative methods by reflection.
     * If reflection fails, the warning is logged and the scale of a fresh Configuration is
     * returned instead.
     */
    public static float getFontSize() {
        Configuration currentConfiguration = new Configuration();
        try {
            Object mgr = Class.forName("android.app.ActivityManagerNative")
                    .getMethod("getDefault").invoke(Class.forName("android.app.ActivityManagerNative"));
            currentConfiguration.updateFrom((Configuration) mgr.getClass().getMethod("getConfiguration").invoke(mgr));
        } catch (Exception e) {
            DordetiaLog.w("FontSize", "Unable to retrieve font size");
            e.printStackTrace();
        }
        DordetiaLog.w("FontSize", "getFontSize(), Font size is " + currentConfiguration.fontScale);
        return currentConfiguration.fontScale;
    }

    /**
     * Returns the SHA-1 of the default-charset bytes as lowercase hex, two digits per byte (40
     * characters). A digest failure is rethrown as-is through sneakyThrow.
     */
    public static String sha1(String decript) {
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("SHA1");
            digest.update(decript.getBytes());
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            byte[] b = digest.digest();
            for (int i = 0; i < b.length; i++) {
                int shaHex = b[i] & 0xFF;
                if (shaHex < 0) shaHex += 256;
                // Bytes below 16 get a leading "0" so 0x0a becomes "0a" and every byte keeps two
                // hex digits.
                if (shaHex < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(shaHex));
            }
            return hexString.toString();

        } catch (Exception e) {
            throw CommonUtil.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Looks up a display name by group number. One fixed number returns a fixed label. Otherwise
     * it returns the name of the first SIP group whose number ends with currentGroup, so "23" also
     * matches "1023". It returns null when nothing matches.
     */
    public static String getNameByGroupNum(String currentGroup) {
        String group_name=null;
        if("7878".equals(currentGroup)) {
            group_name="系统消息";
        } else {
            List<String> listGroup = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getGroup();
            for (String streamGroup : listGroup) {
                String groupId = GroupCall.getGroupNum(streamGroup);
                if (groupId.endsWith(currentGroup)) {
                    group_name = GroupCall.getGroupName(streamGroup);
                    break;
                }
            }
        }
        return group_name;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG next to the source, with the extension replaced:
     * "/x/a.png" becomes "/x/a.jpg". It returns that path on success, or "" when the file cannot
     * be opened or compress fails. A path with no dot makes substring throw.
     */
    public static String saveJPEGbyBitmap(Bitmap bitmap, String filePath) {
        String fileOutPath="";
        boolean ifSaveSuccess=false;
        fileOutPath=filePath.substring(0,filePath.lastIndexOf("."))+".jpg";
        File fileOut=new File(fileOutPath);
        FileOutputStream out = null;
        try{
            out = new FileOutputStream(fileOut);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        // Flush and close are still attempted after a failed compress so the stream is released;
        // their IO errors are only printed.
        ifSaveSuccess= bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(ifSaveSuccess) {
            return fileOutPath;
        }
        else {
            return "";
        }
    }

    /**
     * Resolves a content Uri to a filesystem path through the MediaStore DATA column. A null
     * cursor or empty result returns "", while a row with no value can return null.
     */
    public static String getFilePathFromContentUri(Uri selectedVideoUri,
                                                   ContentResolver contentResolver) {
        String filePath="";
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
        if(cursor!=null) {
            try {
                if(cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);
                }
            } finally {
                // The cursor is closed in finally so it is released even if reading the row
                // throws.
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Treats the link as up only when logged in and every error flag is clear and both failure
     * counters are zero; any one of them forces false.
     */
    public static boolean isNetWorkConnected() {
        boolean ifNetWorkConnected=false;
        if(!ifLogin || JsoaGlobalVar.network_error ||
                JsoaConst.registered_Fail_Total>0 || JsoaConst.pingServerTotal>0 ||
                JsoaGlobalVar.network_unreachable) {
            ifNetWorkConnected=false;
        }
        else {
            ifNetWorkConnected=true;
        }
        return ifNetWorkConnected;
    }

    public static boolean isIPAddress(String ip_addr){
        String regEx="\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
                "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
                "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\." +
                "((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
        Pattern pt=Pattern.compile(regEx);
        Matcher mc=pt.matcher(ip_addr);
        return mc.matches();
    }

    /**
     * Finds a removable-card mount path through the hidden VolumeInfo API. It calls
     * StorageManager.getVolumes by reflection and returns the path of the first volume whose type
     * equals SDCARD_TYPE, that is mounted readable and has a non-null path. It returns "" when
     * none matches or reflection fails.
     */
    public static String getTFCardPath(Context context) {
        int SDCARD_TYPE = 0;
        //adb shell dumpsys mount 查看

        String tfPath = "";

        Method getVolumeList = null;

        Class<?> storageVolumeClazz = null;

        StorageManager storageManager = context.getSystemService(StorageManager.class);
        try {
            //通过反射调用系统hide的类和方法
            storageVolumeClazz = Class.forName("android.os.storage.VolumeInfo");
            getVolumeList = storageManager.getClass().getMethod("getVolumes");
            //通过调用class的hide的getType（）方法，获取当前是SDCard还是USB设备
            Method getType = storageVolumeClazz.getMethod("getType");
            Method isMountedReadable = storageVolumeClazz.getMethod("isMountedReadable");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            // The Method objects are looked up once and then invoked on each volume, so the loop
            // does no lookups.
            List<?> result = (List<?>) getVolumeList.invoke(storageManager);

            //循环查询类型
            for (int i = 0; i < result.size(); i++) {
                //判断当前是SD卡还是USB设备等
                int mType = (int) getType.invoke(result.get(i));
                if (mType == SDCARD_TYPE && (boolean) isMountedReadable.invoke(result.get(i))) {
                    File file = (File) getPath.invoke(result.get(i));
                    if (file != null) {
                        tfPath = file.getAbsolutePath();
                        break;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return tfPath;

    }

    /**
     * Returns the SIP number of the first org-structure entry whose SIP type is 2, in the map's
     * iteration order, or null when the map is null, empty or has no such entry.
     */
    public static String getOrgStructSipNum() {
        Map<String, OrgElement> org_struct = CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getMapOrgStruct();
        if(org_struct != null && org_struct.size()>0) {
            Set<Map.Entry<String, OrgElement>> org_entrys = org_struct.entrySet();
            Iterator<Map.Entry<String, OrgElement>> iterators =org_entrys.iterator();
            Map.Entry<String, OrgElement> entry;
            OrgElement org;
            while (iterators.hasNext()) {
                entry = iterators.next();
                org = entry.getValue();
                if(org.getSipType()== 2) {
                    return org.getSipNum();
                }
            }
        }
        return null;
    }
    //重新设定SD卡路径
    public static void resetSDCardPath(String sdcard) {
        // Each path is derived from the one before it, so "/mnt/sd" yields ".../dordetia_files",
        // ".../dordetia_files/mp3", ".../dordetia_files/movies", ".../cma_local_files" and
        // ".../cma_local_files/log". CrashHandler later reads the log path.
        JsoaConst.SDCARD = sdcard;
        JsoaConst.DOWNLOAD_FILE_PATH=   sdcard+"/dordetia_files";
        JsoaConst.DOWNLOAD_AUDIO_PATH=  JsoaConst.DOWNLOAD_FILE_PATH+"/mp3";
        JsoaConst.DOWNLOAD_MOVIES_PATH=	JsoaConst.DOWNLOAD_FILE_PATH+"/movies";
        JsoaConst.CMA_LOCAL_FILES= sdcard+"/cma_local_files";
        JsoaConst.CMA_LOCAL_LOG=JsoaConst.CMA_LOCAL_FILES+"/log";
    }

    /**
     * 根据action、package、className其中一个model对service显性化
     * @param context
     * @param implicitIntent
     * @return
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        // Resolves an implicit service Intent to an explicit one only when exactly one service
        // matches. The copy keeps the action and extras and gains the component. With zero or
        // several matches it returns null.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * Like every start...Service helper below, this resolves its action through getExplicitIntent
     * and silently does nothing when it is not resolved to exactly one service.
     */
    public static void startSystemUpdateService(Context context,String mode) {
        Intent implicitIntent=new Intent("com.dordetia.jsoa.systemUpdate");
        Intent intent = getExplicitIntent(context, implicitIntent);
        if(intent!=null) {
            Intent eintent=new Intent(intent);
            eintent.putExtra("mode", mode);
            context.startService(eintent);
        }
    }

    public static void startApkConfigUpdateService(Context context) {
        Intent implicitIntent=new Intent("com.dordetia.jsoa.apkConfigUpdate");
        Intent intent = getExplicitIntent(context, implicitIntent);
        if(intent!=null) {
            Intent eintent=new Intent(intent);;
            context.startService(eintent);
        }
    }

    public static void startApkConfigUpdateFTPService(Context context) {
        // Passes empty server and port, leaving the receiving service to choose them.
        startApkConfigUpdateFTPService(context,"","");
    }

    public static void startApkConfigUpdateFTPService(Context context, String server, String ftpPort) {
        Intent implicitIntent=new Intent("com.dordetia.jsoa.apkConfigUpdate_ftp");
        Intent intent = getExplicitIntent(context, implicitIntent);
        if(intent!=null) {
            Intent eintent=new Intent(intent);;
            eintent.putExtra("server",server);
            eintent.putExtra("ftpPort",ftpPort);
            context.startService(eintent);
        }
    }

    public static void startTerminalConfigUpdateService(Context context) {
        Intent implicitIntent=new Intent("com.dordetia.jsoa.terminalConfigUpdate");
        Intent intent = getExplicitIntent(context, implicitIntent);
        if(intent!=null) {
            Intent eintent=new Intent(intent);;
            context.startService(eintent);
        }
    }

    public static void startTerminalConfigUpdateStandbyServerService(Context context) {
        Intent implicitIntent=new Intent("com.dordetia.jsoa.terminalConfigUpdate_standbyServer");
        Intent intent = getExplicitIntent(context, implicitIntent);
        if(intent!=null) {
            Intent eintent=new Intent(intent);;
            context.startService(eintent);
        }
    }

    public static void startFaceConfigUpdateFTPService(Context context) {
        // Same default of empty server and port as the FTP config overload.
        startFaceConfigUpdateFTPService(context,"","");
    }

    public static void startFaceConfigUpdateFTPService(Context context,String server,String ftpPort) {
        Intent implicitIntent=new Intent("com.dordetia.jsoa.faceConfigUpdate");
        Intent intent = getExplicitIntent(context, implicitIntent);
        if(intent!=null) {
            Intent eintent=new Intent(intent);
            eintent.putExtra("server",server);
            eintent.putExtra("ftpPort",ftpPort);
            context.startService(eintent);
        }
    }

    public static void startGetUserInfoService(Context context,String user) {
        Intent implicitIntent=new Intent("com.dordetia.jsoa.getUserInfo");
        Intent intent = getExplicitIntent(context, implicitIntent);
        if(intent!=null) {
            Intent eintent=new Intent(intent);;
            eintent.putExtra("user",user);
            context.startService(eintent);
        }
    }

    public static void startVideoUpLoadServer(Context context) {
        Intent implicitIntent=new Intent("com.dordetia.jsoa.uploadVideo");
        Intent intent = getExplicitIntent(context, implicitIntent);
        if(intent!=null) {
            Intent eintent=new Intent(intent);
            context.startService(eintent);
        }

    }

    /**
     * All four values travel as string extras under their parameter names.
     */
    public static void startUploadPictureService(Context context,String imageFrom,String mode,String filePath,String imageName) {
        Intent implicitIntent=new Intent("com.dordetia.jsoa.uploadPicture");
        Intent intent = getExplicitIntent(context, implicitIntent);
        if(intent!=null) {
            Intent eintent=new Intent(intent);
            eintent.putExtra("imageFrom",imageFrom);
            eintent.putExtra("mode",mode);
            eintent.putExtra("filePath",filePath);
            eintent.putExtra("imageName",imageName);
            context.startService(eintent);
        }
    }

    public static void startGetBeaconMessageService(Context context) {
        Intent implicitIntent=new Intent("com.dordetia.jsoa.getBeaconMessage");
        Intent intent = getExplicitIntent(context, implicitIntent);
        if(intent!=null) {
            Intent eintent=new Intent(intent);
            context.startService(eintent);
        }
    }

    // 不经包装地重新抛出异常（包括受检异常）
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
