/*
 * Sends the app's HTTP requests to the server at BackResult.serverback and BackResult.orgPort
 * through one shared DefaultHttpClient. Each public operation stores its arguments in instance
 * fields, sets urltype and url, and calls deailRequest. deailRequest reads those fields to build a
 * GET, a form POST or a JSON POST. It executes the request on the calling thread and passes the
 * body or the exception to a ResaultCallBack. Because request data lives in shared fields, every
 * method that writes them is synchronized on the singleton, so requests run one at a time. A
 * JSESSIONID taken from a response is replayed as a cookie on later requests.
 */
package com.dordetia.utils;

import com.dordetia.db.entity.DisasterRecord;
import com.dordetia.db.entity.LocalContacts;
import com.dordetia.domian.BackResult;
import com.dordetia.jsoa.activity.event.EventIndicator;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

public class HttpClientUtils {

    private final String TAG = "HttpClientUtils";

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private volatile static HttpClientUtils instance = null;

    DefaultHttpClient client = null;

    /**
     * Null means no session is known yet. deailRequest fills it from the cookie store after a
     * response, and login clears it so a fresh session is captured.
     */
    static String JSESSIONID = null;

    private HttpClientUtils(){
        client = new DefaultHttpClient();
    }

    // 双重校验锁获取一个单例对象实例
    public static HttpClientUtils getInstance(){
        if (null == instance) {
            synchronized (HttpClientUtils.class) {
                if (null == instance) {
                    instance = new HttpClientUtils();
                }
            }
        }
        return instance;
    }


    /* =============================================组织架构与用户名对应关系=================================================== */
    private String adminid = "";
    String unitName = "";
    /**
     * Type 0 is a GET to the getUserId action, with unitName from adminId and username from the
     * local phone.
     */
    public synchronized void getUserId (String adminId, ResaultCallBack resaultCallBack) {
        unitName = adminId;
        this.resaultCallBack = resaultCallBack;
        urltype = 0;
        url = "http://" + BackResult.serverback + ":" + BackResult.orgPort + "/cmt/?action=getUserId&unitName="+ adminId +"&username="+ BackResult.phone;
        deailRequest();
    }


    /* =============================================Web Client登录=================================================== */

    public synchronized void login (String adminName, int urltype, ResaultCallBack resaultCallBack) {
        this.urltype = 1;
        this.adminid = adminName;
        this.resaultCallBack = resaultCallBack;
        // Clearing the stored session first makes deailRequest pick up the JSESSIONID issued by
        // this login response instead of keeping the old one.
        JSESSIONID = null;
        url = "http://" + BackResult.serverback + ":"+ BackResult.orgPort +"/cmt/login";
        deailRequest();
    }


    /******************************************* 独立的组操作 **********************************************/
    /* =============================================Web Client添加固定组=================================================== */

    public synchronized void addGroup (String number, String adminid, String members, ResaultCallBack resaultCallBack) {
        // Type 2 sends number, name and members as POST form fields, plus dpttAdmin, recording
        // "yes" and the fixed-group pttType.
        this.number = number;
        this.name = adminid;
        this.members = members;
        this.resaultCallBack = resaultCallBack;
        this.urltype = 2;
        url = "http://" + BackResult.serverback + ":"+ BackResult.orgPort +"/cmt/ptt/add";
        deailRequest();
    }


    /* =============================================线索研判=================================================== */
    private EventIndicator eventMsg;
    private String idEventMsg;
    /**
     * Type 3 posts the indicator's fields from eventMsg together with callRecords and
     * routeAndState. A null eventMsg fails inside deailRequest and reaches resCallErroyBack.
     */
    public synchronized void addClueInfo (EventIndicator eventMsg, String idEventIndicatorInfo, String routeAndState, String callRecords, ResaultCallBack resaultCallBack) {
        this.eventMsg = eventMsg;
        this.idEventMsg = idEventIndicatorInfo;
        this.routeAndState = routeAndState;
        this.callRecords = callRecords;
        this.resaultCallBack = resaultCallBack;
        this.urltype = 3;
        url = "http://" + BackResult.serverback + ":"+ BackResult.orgPort +"/api/user/xichengIndiAdd";
        deailRequest();
    }


    /* =============================================指示上报=================================================== */
    private String instructId;
    private String instructHeader;
    private String instructSts;
    /**
     * Type 4 posts feedbackId, feedbackHeader and feedbackSts from the three arguments.
     */
    public synchronized void uploadInstructInfo (String id, String head, String sts, ResaultCallBack resaultCallBack) {
        this.instructId = id;
        this.instructHeader = head;
        this.instructSts = sts;
        this.resaultCallBack = resaultCallBack;
        this.urltype = 4;
        url = "http://" + BackResult.serverback + ":"+ BackResult.orgPort +"/api/user/xichengFeedBackStsUpdate";
        deailRequest();
    }


    /* =============================================SiChuan 灾情上报=================================================== */

    private DisasterRecord disaster;
    private String idDisasterRecord;
    private String callRecords;
    private String routeAndState;

    /**
     * The overload is chosen by the first argument's static type. Type 5 sends exactly the same
     * form fields as subInfo (type 10); only the URL differs.
     */
    public synchronized void addClueInfo (DisasterRecord disaster, String idDisasterRecord, String routeAndState, String callRecords, ResaultCallBack resaultCallBack) {
        this.disaster = disaster;
        this.idDisasterRecord = idDisasterRecord;
        this.routeAndState = routeAndState;
        this.callRecords = callRecords;
        this.resaultCallBack = resaultCallBack;
        this.urltype = 5;
        url = "http://" + BackResult.serverback + ":"+ BackResult.orgPort +"/cmt/user/sichuan/clueInfoAdd";
        deailRequest();
    }


    /* =============================================灾情上报=================================================== */
    public synchronized void subInfo (DisasterRecord disaster, String idDisasterRecord, String routeAndState, String callRecords, ResaultCallBack resaultCallBack) {
        this.disaster = disaster;
        this.idDisasterRecord = idDisasterRecord;
        this.routeAndState = routeAndState;
        this.callRecords = callRecords;
        this.resaultCallBack = resaultCallBack;
        this.urltype = 10;
        url = "http://" + BackResult.serverback + ":"+ BackResult.orgPort +"/smallApps/sichuanInfo/subInfo";
        deailRequest();
    }
    /* =============================================免登录组操作=================================================== */

    public void addGroupUnLogin (String number, String name, String members, ResaultCallBack resaultCallBack) {
        groupUnLogin(number,name,members,"add",resaultCallBack);
    }

    private String number = "";
    private String name = "";
    private String members = "";

    public void modifyGroupUnLogin (String number, String name,String members, ResaultCallBack resaultCallBack) {
        groupUnLogin(number,name,members,"modify",resaultCallBack);
    }

    /**
     * Type 6 is a GET with everything in the query string. Only name and members go through
     * encodeParam, so members "1001,1002" becomes "1001%2C1002", while number and dpttAdmin are
     * appended as given.
     */
    private synchronized void groupUnLogin (String number, String name,String members, String type, ResaultCallBack resaultCallBack) {
        this.number = number;
        this.name = name;
        this.members = members;
        this.resaultCallBack = resaultCallBack;
        this.urltype = 6;
        url = "http://" + BackResult.serverback + ":"+ BackResult.orgPort +"/cmt/otherDevice/ptt/"+type+"?number="+number+"&name="+encodeParam(name)+"&dpttAdmin="+BackResult.phone+"&recording=y&pttType=固定组&members="+encodeParam(members);
        deailRequest();
    }

    /**
     * Type 7 is a GET. The second parameter is sent as "level", and number is sent as
     * parentPttNumber.
     */
    public synchronized void deleteGroupUnLogin (String number, String name, ResaultCallBack resaultCallBack) {
        this.resaultCallBack = resaultCallBack;
        this.urltype = 7;
        url = "http://" + BackResult.serverback + ":"+ BackResult.orgPort +"/cmt/otherDevice/ptt/delete?parentPttNumber="+number+"&level="+name+"&dpttAdmin="+BackResult.phone;
        deailRequest();
    }

    /**
     * Type 8 issues a GET to any full URL the caller gives, adding the session cookie when one is
     * known.
     */
    public synchronized void addHttpGet(String url, ResaultCallBack resaultCallBack) {
        this.resaultCallBack = resaultCallBack;
        this.urltype = 8;
        this.url = url;
        deailRequest();

    }

    private Map<String, String> mapParams;

    /**
     * Type 11 sends mapParams as a JSON object body. For example, a map with key a and value 1
     * becomes {"a":"1"}.
     */
    public synchronized void addHttpPost(String url, Map<String, String> mapParams, ResaultCallBack resaultCallBack) {
        this.resaultCallBack = resaultCallBack;
        this.urltype = 11;
        this.mapParams = mapParams;
        this.url = url;
        deailRequest();

    }

    /* =============================================本地联系人=================================================== */
    private LocalContacts localContacts;
    private String requestType;

    public void addLocalLinkman(LocalContacts localContacts, ResaultCallBack resaultCallBack) {
        localLinkman(localContacts,"add",resaultCallBack);
    }

    public void deleteLocalLinkman(LocalContacts localContacts, ResaultCallBack resaultCallBack) {
        localLinkman(localContacts,"del",resaultCallBack);
    }

    public void editLocalLinkman(LocalContacts localContacts, ResaultCallBack resaultCallBack) {
        localLinkman(localContacts,"edit",resaultCallBack);
    }

    public void findLocalLinkman(LocalContacts localContacts, ResaultCallBack resaultCallBack) {
        localLinkman(localContacts,"find",resaultCallBack);
    }

    public void findPageLocalLinkman(LocalContacts localContacts, ResaultCallBack resaultCallBack) {
        localLinkman(localContacts,"findPage",resaultCallBack);
    }

    /**
     * The type string both completes the URL path and, in deailRequest, picks the form fields.
     */
    public synchronized void localLinkman (LocalContacts localContacts, String type, ResaultCallBack resaultCallBack) {
        this.localContacts = localContacts;
        this.resaultCallBack = resaultCallBack;
        this.urltype = 9;
        this.requestType = type;
        url = "http://" + BackResult.serverback + ":"+ BackResult.orgPort +"/smallApps/generator/localLinkman/"+type;
        deailRequest();
    }

    /* ============================================= 共同部分 =================================================== */

    // 处理http请求
    int urltype = 0;
    /**
     * These fields hold one request's state between the entry point and deailRequest. They are not
     * reset afterwards, so a field a request does not set keeps the previous request's value.
     */
    String url = "";
    ResaultCallBack resaultCallBack = null;
    String result = null;
    InputStream is = null;
    HttpGet httpGet = null;
    HttpPost httppost = null;
    private synchronized void deailRequest(){
        try {

            // Types 0, 6, 7 and 8 are GETs and every other type is a POST. The same list is
            // repeated where the request is executed, and the two lists must stay identical.
            if ( 0 == urltype || 6 == urltype || 7==urltype || 8 == urltype ) {
                httpGet = new HttpGet(url);
                if (JSESSIONID != null) {
                    httpGet.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
                }
            } else if (1 == urltype) {
                httppost = new HttpPost(url);
                // Login replaces the client's cookie store with a new one holding only
                // loginType=admin for the server host. This drops cookies gathered earlier,
                // including any old JSESSIONID.
                BasicCookieStore cStore = new BasicCookieStore();
                BasicClientCookie cookie = new BasicClientCookie("loginType","admin");
                cookie.setDomain(BackResult.serverback);
                cookie.setPath("/");
                cStore.addCookie(cookie);
                client.setCookieStore(cStore);

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The credentials are form-encoded as UTF-8: the password comes from
                // BackResult.loginPasswd, and the username from the adminid stored by login.
                params.add(new BasicNameValuePair("j_password", BackResult.loginPasswd));
                params.add(new BasicNameValuePair("j_username", adminid));
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                httppost.setEntity(formEntity);
            } else if (2 == urltype) {
                httppost = new HttpPost(url);
                if (JSESSIONID != null) {
                    httppost.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("number", number));
                params.add(new BasicNameValuePair("name", name));
                params.add(new BasicNameValuePair("dpttAdmin", BackResult.phone));
                params.add(new BasicNameValuePair("recording", "yes"));
                params.add(new BasicNameValuePair("pttType", "固定组"));
                params.add(new BasicNameValuePair("members", members));
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                httppost.setEntity(formEntity);
            } else if (3 == urltype) {
                httppost = new HttpPost(url);
                if (JSESSIONID != null) {
                    httppost.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("indiId", idEventMsg));
                params.add(new BasicNameValuePair("eventId", eventMsg.getEventId()));
                params.add(new BasicNameValuePair("indiReportStage", eventMsg.getReportStage()));
                params.add(new BasicNameValuePair("indiAffectedPopulation", eventMsg.getAffectedPopulation()));
                params.add(new BasicNameValuePair("indiScope", eventMsg.getScope()));
                params.add(new BasicNameValuePair("indiCurrentSituation", eventMsg.getCurrentSituation()));
                params.add(new BasicNameValuePair("indiTakeMeasures", eventMsg.getTakeMeasures()));
                params.add(new BasicNameValuePair("indiDifficulty", eventMsg.getDifficulty()));
                params.add(new BasicNameValuePair("indiNumberDisease", eventMsg.getDiseaseNumber()));
                params.add(new BasicNameValuePair("indiNewDeaths", eventMsg.getNewDeaths()));
                params.add(new BasicNameValuePair("indiEndTime", eventMsg.getEndTime()));
                params.add(new BasicNameValuePair("indiSip", eventMsg.getSip()));
                params.add(new BasicNameValuePair("indiSts", eventMsg.getStatus()));
                params.add(new BasicNameValuePair("callRecords", callRecords));
                params.add(new BasicNameValuePair("routeAndStatus", routeAndState));

                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                httppost.setEntity(formEntity);
            } else if (4 == urltype) {
                httppost = new HttpPost(url);
                if (JSESSIONID != null) {
                    httppost.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("feedbackId", instructId));
                params.add(new BasicNameValuePair("feedbackHeader", instructHeader));
                params.add(new BasicNameValuePair("feedbackSts", instructSts));
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                httppost.setEntity(formEntity);
            } else if (5 == urltype || 10 == urltype) {
                httppost = new HttpPost(url);
                if (JSESSIONID != null) {
                    httppost.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("lon", disaster.getLON()));
                params.add(new BasicNameValuePair("lat", disaster.getLAT()));
                // Appending "" turns whatever getDATETIME returns into its text form.
                params.add(new BasicNameValuePair("dateTime", disaster.getDATETIME() + ""));
                params.add(new BasicNameValuePair("desInfo", disaster.getDESINFO()));
                params.add(new BasicNameValuePair("sip", disaster.getSIP()));
                params.add(new BasicNameValuePair("routeAndStatus", routeAndState));

                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                httppost.setEntity(formEntity);
            } else if (9 == urltype) {
                httppost = new HttpPost(url);
                if (JSESSIONID != null) {
                    httppost.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
                }
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // del sends only id, and find sends only sip_account. edit sends id and then the
                // full field set; add and findPage send the full field set without id.
                if ("del".equals(requestType)) {
                    params.add(new BasicNameValuePair("id", localContacts.getSERVERID()));
                } else if ("find".equals(requestType)) {
                    params.add(new BasicNameValuePair("sip_account", BackResult.phone));
                } else {
                    if ("edit".equals(requestType)) {
                        params.add(new BasicNameValuePair("id", localContacts.getSERVERID()));
                    }
                    params.add(new BasicNameValuePair("sip_account", BackResult.phone));
                    params.add(new BasicNameValuePair("name", localContacts.getNAME()));
                    params.add(new BasicNameValuePair("dept_name", localContacts.getDEPTNAME()));
                    params.add(new BasicNameValuePair("job", localContacts.getOFFICENAME()));
                    params.add(new BasicNameValuePair("remark", localContacts.getREMARK()));
                    params.add(new BasicNameValuePair("num", localContacts.getSIPNUMBER()));
                }
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                httppost.setEntity(formEntity);
            } else if (11 == urltype) {
                httppost = new HttpPost(url);
                if (JSESSIONID != null) {
                    httppost.setHeader("Cookie", "JSESSIONID=" + JSESSIONID);
                }
                // The JSON content type is set even when mapParams is null and no body is
                // attached.
                httppost.setHeader("Content-type", "application/json");

                if (mapParams != null) {
                    try {
                        String json = new Gson().toJson(mapParams);
                        StringEntity s = new StringEntity(json, "UTF-8");
                        httppost.setEntity(s);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            HttpResponse res = null;
            DordetiaLog.e(TAG,url);
            if ( 0 == urltype || 6 == urltype || 7==urltype || 8 == urltype ) {
                res = client.execute(httpGet);
            } else {
                res = client.execute(httppost);
            }

            HttpEntity entity = res.getEntity();
            is = entity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line breaks, so a multi-line body is joined without separators. For
            // example, "{" and "}" on two lines become "{}".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = String.valueOf(sb);
            DordetiaLog.d(TAG, "result:" + result);
            // String.valueOf never returns null, so only an empty body triggers the 20-second
            // sleep. The lock is held meanwhile, so other requests wait.
            if (null == result || "".equals(result)) {
                Thread.sleep(20 * 1000);
            }
            // Once a session id is stored, later responses no longer update it, until login clears
            // it again.
            if (JSESSIONID == null) {
                CookieStore cs = client.getCookieStore();
                List<Cookie> cookies = cs.getCookies();
                for (int i = 0; i < cookies.size(); i++) {
                    if ("JSESSIONID".equals(cookies.get(i).getName())) {
                        JSESSIONID = cookies.get(i).getValue();
                        break;
                    }
                }
            }
            // The callback runs on the thread that made the request. An exception thrown inside
            // resCallBack is also caught below and triggers resCallErroyBack.
            resaultCallBack.resCallBack(result);
        } catch (Exception e) {
            resaultCallBack.resCallErroyBack(e);
            e.printStackTrace();
        } finally {
            // On success the stream was already closed above, so this second close is harmless and
            // its errors are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns null for null input, otherwise form-URL-encodes with UTF-8. For example, "a b,c"
     * becomes "a+b%2Cc"; the raw value is returned only if UTF-8 were unsupported.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Returns epoch milliseconds as text. Null or empty input yields the current time, and
     * anything else is parsed by DateUtils2.parseDate.
     */
    private String strToDateLong(String strDate)  {
        if ("".equals(strDate) || strDate == null)  {
            return String.valueOf(System.currentTimeMillis());
        }
        Date date2 = DateUtils2.parseDate(strDate);
        return String.valueOf(date2.getTime());
    }

    /**
     * deailRequest calls resCallBack with the response body on success and resCallErroyBack with
     * the exception on failure, both on the requesting thread.
     */
    public interface ResaultCallBack{
        void resCallBack(String result);
        void resCallErroyBack(Exception e);
    }
}
