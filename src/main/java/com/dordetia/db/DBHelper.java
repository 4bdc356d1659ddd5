/*
 * Wraps one shared greenDAO session over the local SQLite file and exposes typed queries and
 * updates for seven tables: messages (SipInformation), collection records and their data, disaster
 * reports with their attachments, local contacts and call logs. The static DaoMaster, database and
 * DaoSession are created lazily by the first getDaoSession call, which the constructor makes, so
 * every DBHelper, including the singleton from init, works through the same session and identity
 * cache. Most updates load an entity by key, change fields and call update, doing nothing when no
 * row matches. Methods returning a Cursor hand ownership to the caller, who must close it.
 */
package com.dordetia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dordetia.db.dao.CallLogsDao;
import com.dordetia.db.dao.CollectionDataDao;
import com.dordetia.db.dao.CollectionRecordDao;
import com.dordetia.db.dao.DaoMaster;
import com.dordetia.db.dao.DaoSession;
import com.dordetia.db.dao.DisasterFILEDao;
import com.dordetia.db.dao.DisasterRecordDao;
import com.dordetia.db.dao.LocalContactsDao;
import com.dordetia.db.dao.SipInformationDao;
import com.dordetia.db.entity.CallLogs;
import com.dordetia.db.entity.CollectionData;
import com.dordetia.db.entity.CollectionRecord;
import com.dordetia.db.entity.DisasterFILE;
import com.dordetia.db.entity.DisasterRecord;
import com.dordetia.db.entity.LocalContacts;
import com.dordetia.db.entity.SipInformation;
import com.dordetia.domian.BackResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHelper {
	//CallLog 表
	public static final int ID_COLUMN_INDEX = 0;
	/**
	 * Fixed column positions for reading call-log cursors by index; they only hold while the
	 * CallLogs table keeps this column order.
	 */
	public static final int CALLER_NAME_COLUMN_INDEX = 1;
	public static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 2;
	public static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 3;
	public static final int DURATION_COLUMN_INDEX = 4;
	public static final int DATE_COLUMN_INDEX = 5;
	public static final int NEW_COLUMN_INDEX = 6;
	public static final int NUMBER_COLUMN_INDEX = 7;
	public static final int CALL_TYPE_COLUMN_INDEX = 8;

    private static final String TAG = "DBHelper";
    /**
     * Set once by init and returned by getInstance, which yields null until init has run.
     */
    private static DBHelper instance;
    /**
     * The next three fields are static, so they outlive any one DBHelper and are shared by all of
     * them.
     */
    private static DaoMaster daoMaster;
    private static SQLiteDatabase db;
    private static DaoSession daoSession;
    /**
     * Always the same object as the static daoSession, because the constructor takes it from
     * getDaoSession.
     */
    private DaoSession mDaoSession;
    private Context mContext;

    private SipInformationDao informationDao;
    private CollectionRecordDao collectionRecordDao;
    private CollectionDataDao collectionDataDao;
    private DisasterRecordDao disasterRecordDao;
    private DisasterFILEDao disasterFILEDao;
    private LocalContactsDao localContactsDao;
    private CallLogsDao callLogsDao;

    /**
     * Every DAO field below is taken from the shared session, so entities loaded here are cached
     * with those loaded by any other DBHelper.
     */
    public DBHelper(Context context) {
        this.mContext = context;
        this.mDaoSession = getDaoSession(context);

        informationDao = mDaoSession.getSipInformationDao();
        collectionRecordDao = mDaoSession.getCollectionRecordDao();
        collectionDataDao=mDaoSession.getCollectionDataDao();
        disasterRecordDao =mDaoSession.getDisasterRecordDao();
        disasterFILEDao=mDaoSession.getDisasterFILEDao();
        localContactsDao=mDaoSession.getLocalContactsDao();
        callLogsDao=mDaoSession.getCallLogsDao();
    }

    /**
     * Only the first call creates the helper; later calls, even with another Context, keep the
     * first one.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
    }

    public static DBHelper getInstance() {
        return instance;
    }

    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            // greenDAO's DevOpenHelper drops and recreates every table when the schema version
            // changes, so all local data is lost on an upgrade. The database file name "dordetia.db"
            // is fixed.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "dordetia.db", null);
            // SQLiteOpenHelper.getReadableDatabase normally opens the file read-write, which is
            // why inserts and deletes through this handle succeed.
            db = helper.getReadableDatabase();
            daoMaster = new DaoMaster(db);
        }
        return daoMaster;
    }

    /**
     * The first call builds the DaoMaster if needed and opens a single session; every later call
     * returns that same session whatever Context is passed.
     */
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public void dropMessageTable() {
        // The true flag makes the DROP run with IF EXISTS, so calling this when the table is
        // already gone does not fail.
        SipInformationDao.dropTable(mDaoSession.getDatabase(), true);
    }
    //删除所有表
    public void dropAllTable() {
        // Removes the tables themselves; createAllTable must run before any DAO in this class is
        // used again.
        SipInformationDao.dropTable(mDaoSession.getDatabase(), true);
        CollectionRecordDao.dropTable(mDaoSession.getDatabase(), true);
        CollectionDataDao.dropTable(mDaoSession.getDatabase(), true);
        DisasterRecordDao.dropTable(mDaoSession.getDatabase(), true);
        DisasterFILEDao.dropTable(mDaoSession.getDatabase(), true);
        LocalContactsDao.dropTable(mDaoSession.getDatabase(), true);
        CallLogsDao.dropTable(mDaoSession.getDatabase(), true);
    }
    //清空所有本地数据库
    public void deleteAllDB() {
        // Unlike dropAllTable this keeps the schema and only removes rows, so the DAOs stay usable
        // right away.
        informationDao.deleteAll();
        collectionRecordDao.deleteAll();
        collectionDataDao.deleteAll();
        disasterRecordDao.deleteAll();
        disasterFILEDao.deleteAll();
        localContactsDao.deleteAll();
        callLogsDao.deleteAll();
    }
    
    public void createAllTable() {
        // The true flag adds IF NOT EXISTS, so tables that still exist are left as they are with
        // their data.
        SipInformationDao.createTable(mDaoSession.getDatabase(), true);
        CollectionRecordDao.createTable(mDaoSession.getDatabase(), true);
        CollectionDataDao.createTable(mDaoSession.getDatabase(), true);
        DisasterRecordDao.createTable(mDaoSession.getDatabase(), true);
        DisasterFILEDao.createTable(mDaoSession.getDatabase(), true);
        LocalContactsDao.createTable(mDaoSession.getDatabase(), true);
        CallLogsDao.createTable(mDaoSession.getDatabase(), true);
    }

    //return Map list<sender type>
    public List<Map<String,Object>> getAllSendersByReceiver(String receiver) {
        // Only messages for the given receiver whose Server equals BackResult.serverback, newest
        // Date first, so each sender appears in the order of its latest message.
        List<SipInformation> SipInformationlist = informationDao.queryBuilder().where(
                SipInformationDao.Properties.Server.eq(BackResult.serverback),
                SipInformationDao.Properties.Receiver.eq(receiver)).orderDesc(SipInformationDao.Properties.Date).list();
        List<Map<String,Object>> groups = new ArrayList<>();
        List<Map<String,Object>> persons = new ArrayList<>();
        for(SipInformation message : SipInformationlist){
            String sender = message.getSender();
            int type = message.getSender_type();
            // HashMap equality compares entries, so contains() drops a second map with the same
            // sender and senderType; the same sender under another type is kept as a separate
            // entry.
            Map<String,Object> map = new HashMap<>();
            map.put("sender", sender);
            map.put("senderType", type);
            // Sender type 0 goes to groups, any other type to persons; appending persons
            // afterwards puts all type-0 senders first. Example: rows (A,1),(G,0),(A,1) give
            // [{G,0},{A,1}].
            if(type == 0){
                if(!groups.contains(map)){
                    groups.add(map);
                }
            }else{
                if(!persons.contains(map)){
                    persons.add(map);
                }
            }
        }
        groups.addAll(persons);
        return groups;
    }

    /**
     * Same filter and dedup as getAllSendersByReceiver, but senders of every type stay in one list
     * in newest-first order, without moving type 0 to the front.
     */
    public List<Map<String,Object>> getAllReceiver(String reciver){
        List<SipInformation> SipInformationlist = informationDao.queryBuilder().where(
                SipInformationDao.Properties.Server.eq(BackResult.serverback),
                SipInformationDao.Properties.Receiver.eq(reciver)).orderDesc(SipInformationDao.Properties.Date).list();
        List<Map<String, Object>> arrayList = new ArrayList<>();
        for (SipInformation message : SipInformationlist) {
            String sender = message.getSender();
            int type = message.getSender_type();
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("sender",sender);
            maps.put("senderType",type);
            if (!arrayList.contains(maps)) {
                arrayList.add(maps);
            }
        }
        return arrayList;
    }

    public Cursor getInformationsBySender(String sender) {
        // Filters on sender and the receiver BackResult.phone only; the Server column is not
        // checked here.
        return informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Sender.eq(sender),
                        SipInformationDao.Properties.Receiver.eq(BackResult.phone))
                .orderDesc(SipInformationDao.Properties.Date)
                .buildCursor().query();
    }

    public Cursor getInformationsByMimeType(String sender,String mimetype) {
        return informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Sender.eq(sender),
                        SipInformationDao.Properties.Receiver.eq(BackResult.phone),
                        SipInformationDao.Properties.Mime_type.eq(mimetype))
                .orderDesc(SipInformationDao.Properties.Date)
                .buildCursor().query();
    }

    /**
     * Inserts the entity exactly as given and returns the new row id from the DAO.
     */
    public long insertInformation(SipInformation sipInformation){
        return informationDao.insert(sipInformation);
    }

    public long insertInformation(String sender,String sender_group,int type,String mime_type,String body,
                                  long date,boolean isencryption,int destroy,int destroy_time,
                                  int isreceipt,boolean isread,String identity,int sender_type,String msg_id){
        SipInformation sipInformation = new SipInformation();
        sipInformation.setSender(sender);
        sipInformation.setSender_group(sender_group);
        // Receiver and Server are always taken from the current BackResult values, not from the
        // arguments, so later queries that filter on them find this row.
        sipInformation.setReceiver(BackResult.phone);
        sipInformation.setServer(BackResult.serverback);
        sipInformation.setType(type);
        sipInformation.setMime_type(mime_type);
        sipInformation.setContent(body);
        // Date is stored as the decimal text of the long, e.g. 1700000000000 becomes
        // "1700000000000".
        sipInformation.setDate(date + "");
        sipInformation.setEncryption(isencryption);
        // Every message inserted through this overload gets an empty encryption algorithm, even
        // when isencryption is true.
        sipInformation.setEncryption_algorithm("");
        sipInformation.setDestroy(destroy);
        sipInformation.setDestroy_time(destroy_time);
        sipInformation.setReceipt(isreceipt);
        sipInformation.setRead(isread);
        sipInformation.setIdentitying_id(identity);
        sipInformation.setSender_type(sender_type);
        sipInformation.setServer_msg_id(msg_id);
        return informationDao.insert(sipInformation);
    }

    //根据发送者，接收者查询cursor
    public Cursor getAllInformation(String sender) {
        // Unlike getInformationsBySender this also filters on Server and applies no ordering, so
        // rows come back in database order.
        return informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Sender.eq(sender),
                        SipInformationDao.Properties.Server.eq(BackResult.serverback),
                        SipInformationDao.Properties.Receiver.eq(BackResult.phone))
                .buildCursor().query();
    }

    public Cursor getAllInformation() {
        return informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Server.eq(BackResult.serverback),
                        SipInformationDao.Properties.Receiver.eq(BackResult.phone))
            .buildCursor().query();
    }

    public Cursor getInformationByIdentityingId(String identityingId) {
        // Cursor form of the same key lookup; updateInformationByIdentitying uses unique() on this
        // column, which expects at most one matching row.
        return informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Identitying_id.eq(identityingId))
                .buildCursor().query();
    }

    //根据主键Id查询
    public Cursor getInformationById(long id) {
        return informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Id.eq(id))
                .buildCursor().query();
    }

    public SipInformation getSipInformationById(long id) {
        // greenDAO's unique() returns null when no row has this id.
        return informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Id.eq(id))
                .unique();
    }

    //根据主键Id查询到回执
    public int getReceiptById(long id) {
        // The entity is dereferenced without a null check, so an unknown id ends in a
        // NullPointerException rather than a default value; the same holds for the next two
        // lookups.
        SipInformation information =  informationDao.queryBuilder().where(
                SipInformationDao.Properties.Id.eq(id)).unique();
        return information.getReceipt();
    }

    //根据主键Id查询阅后即焚
    public int getReadedDestroyById(long id) {
        SipInformation information =  informationDao.queryBuilder().where(
                SipInformationDao.Properties.Id.eq(id)).unique();
        return information.getDestroy();
    }

    //根据主键查询到是否需要回执的唯一标识
    public String getIdentityingIdById(long id) {
        SipInformation information =  informationDao.queryBuilder().where(
                SipInformationDao.Properties.Id.eq(id)).unique();
        return information.getIdentitying_id();
    }

    //删除某条消息
    public void deleteInformationById(long id) {
        informationDao.deleteByKey(id);
    }

    //删除和某人的聊天记录
    public void deleteAllInformationBySender(String sender) {
        // Matches on sender alone, so rows with any receiver or server are removed, each with its
        // own delete statement.
        List<SipInformation> allInformationList = informationDao.queryBuilder().where(SipInformationDao.Properties.Sender.eq(sender)).list();
        for (int i = 0 ;i < allInformationList.size();i++) {
            SipInformation information = allInformationList.get(i);
            informationDao.delete(information);
        }
    }

    //删除所有会话
    public void deleteAllInformation() {
        // Clears the whole message table, not only the conversations of the current receiver.
        informationDao.deleteAll();
    }

    //按照主键更新已读
    public void updateReadById(long id,boolean isread) {
            // Read-modify-write: an id with no row is skipped silently.
            SipInformation information = informationDao.queryBuilder()
                    .where(SipInformationDao.Properties.Id.eq(id)).unique();
            if (information != null) {
                information.setRead(isread);
                informationDao.update(information);
            }
    }

    //在mime类型后追加文件路径和大小
    public void updateMimetypeById(long id,String filePath,long dataSize,String totalLength) {
        SipInformation information = informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Id.eq(id)).unique();
        if (information != null) {
            String mime = information.getMime_type();
            // Keeps only the text before the first underscore, then appends path, size and total.
            // Example: "image" becomes "image_/a.jpg_100_200", and "image_/old.jpg_5_9" also
            // becomes "image_/a.jpg_100_200".
            if(information.getMime_type().contains("_")) {
                String[] mimes = mime.split("_");
                information.setMime_type(mimes[0] + "_" + filePath + "_" +dataSize+"_"+totalLength);
            } else {
                information.setMime_type(mime + "_" + filePath + "_" + dataSize + "_" + totalLength);
            }
            informationDao.update(information);
        }
    }

    //按照主键更新消息体内容
    public void updateBodyById(long id,String body) {
        SipInformation information = informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Id.eq(id)).unique();
        if (information != null) {
            information.setContent(body);
            informationDao.update(information);
        }
    }
    
    public void updateInformationSendStatus(long id,int type,int status_code) {
        SipInformation information = informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Id.eq(id)).unique();
        if (information != null) {
            information.setType(type);
            // The numeric status code is stored as its decimal text, e.g. 200 becomes "200".
            information.setStatus_code(status_code+"");
            informationDao.update(information);
        }
    }

    //按照主键更新是否需要回执的唯一标识identityingId
    public void updateInformationIdentitying(long id,String identity) {
        SipInformation information = informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Id.eq(id)).unique();
        if (information != null) {
            information.setIdentitying_id(identity);
            informationDao.update(information);
        }
    }

    public void updateInformationReceipt(long id,int isreceipt) {
        SipInformation information = informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Id.eq(id)).unique();
        if (information != null) {
            information.setReceipt(isreceipt);
            informationDao.update(information);
        }
    }

    //按照唯一标识identityingId更新回执
    public void updateInformationByIdentitying(String identity,int isreceipt) {
        // Looks the message up by identity id instead of primary key; a null identity matches
        // nothing through eq and the update is skipped.
        SipInformation information = informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Identitying_id.eq(identity)).unique();
        if (information != null) {
            information.setReceipt(isreceipt);
            informationDao.update(information);
        }
    }


    //按照主键更新是否需要阅后即焚destroy
    public void updateInformationDestroy(long id, int destroy,int isdestroy_now) {
        SipInformation information = informationDao.queryBuilder()
                .where(SipInformationDao.Properties.Id.eq(id)).unique();
        if (information != null) {
            information.setDestroy(destroy);
            // The isdestroy_now argument is written into the destroy_time field.
            information.setDestroy_time(isdestroy_now);
            informationDao.update(information);
        }
    }

    //1.录音文件

    public List<CollectionRecord> getAllCollectionRecord(){
        // Returns every collection record with no filter and no ordering.
        return collectionRecordDao.queryBuilder().list();
    }

    public CollectionRecord getCollectionRecordById(String fid){
        // Looked up by the FID column, not by the DAO key; unique() returns null when no row has
        // this FID.
        return collectionRecordDao.queryBuilder()
                .where(CollectionRecordDao.Properties.FID.eq(fid))
                .unique();
    }

    public void intertCollectionRecord(String FID, String FFULLDETAILKEYWORDS, int FTOPUBLIC,
                                   String FUPLOADERID, String FUPLOADORGID, String FENGAGEORGID,
                                   String FCALLTIME, int FAUDITSTATE, String FCASEDETAIL,
                                   String FDETAILPLACE, String FLONGITUDE, String FLATITUDE,
                                   int FEMERGENDEGREE, String FINPUTTIME, String FINPUTORGID,
                                   String FHAPPENTIME, String FMONEYDAMAGE, String FHAPPENINGDOER,
                                   String FSTARTREASON, String FRELATEDPERSONCOUNT, int FCLUEKKD,
                                   String FCLUENO, String FISRELATEDWZ, String FNAME, String
                                       FCREATETIME, String FLASTUPDATEDTIME,
                                       int FFILESTATE){

        CollectionRecord collectionRecord=new CollectionRecord();
        collectionRecord.setFID(FID);
        collectionRecord.setFFULLDETAILKEYWORDS(FFULLDETAILKEYWORDS);
        collectionRecord.setFTOPUBLIC(FTOPUBLIC);
        collectionRecord.setFUPLOADERID(FUPLOADERID);
        collectionRecord.setFUPLOADORGID(FUPLOADORGID);
        collectionRecord.setFENGAGEORGID(FENGAGEORGID);
        collectionRecord.setFCALLTIME(FCALLTIME);
        collectionRecord.setFAUDITSTATE(FAUDITSTATE);
        collectionRecord.setFCASEDETAIL(FCASEDETAIL);
        collectionRecord.setFDETAILPLACE(FDETAILPLACE);
        collectionRecord.setFLONGITUDE(FLONGITUDE);
        collectionRecord.setFLATITUDE(FLATITUDE);
        collectionRecord.setFEMERGENDEGREE(FEMERGENDEGREE);
        collectionRecord.setFINPUTTIME(FINPUTTIME);
        collectionRecord.setFINPUTORGID(FINPUTORGID);
        collectionRecord.setFHAPPENTIME(FHAPPENTIME);
        collectionRecord.setFMONEYDAMAGE(FMONEYDAMAGE);
        collectionRecord.setFHAPPENINGDOER(FHAPPENINGDOER);
        collectionRecord.setFSTARTREASON(FSTARTREASON);
        collectionRecord.setFRELATEDPERSONCOUNT(FRELATEDPERSONCOUNT);
        collectionRecord.setFCLUEKKD(FCLUEKKD);
        collectionRecord.setFCLUENO(FCLUENO);
        collectionRecord.setFISRELATEDWZ(FISRELATEDWZ);
        collectionRecord.setFNAME(FNAME);
        collectionRecord.setFCREATETIME(FCREATETIME);
        collectionRecord.setFLASTUPDATEDTIME(FLASTUPDATEDTIME);
        collectionRecord.setFFILESTATE(FFILESTATE);
        // Plain insert of a new row built field by field from the arguments; nothing is returned.
        collectionRecordDao.insert(collectionRecord);

    }

    /**
     * 接收推送消息，保存到本地插入
     */
    public void intertCollectionRecordBean(CollectionRecord collectionRecord){

        // insertOrReplace overwrites any existing row with the same key, so a pushed record
        // received twice leaves one row.
        collectionRecordDao.insertOrReplace(collectionRecord);

    }

    public void updateCollectionRecordBean(CollectionRecord collectionRecord1){
       collectionRecordDao.update(collectionRecord1);
   }

    //2.录音文件存储
    public void intertCollectionDataBean(List<CollectionData> collectionDatas){
        // Inserts the whole list in one transaction, so an empty list writes nothing.
        collectionDataDao.insertInTx(collectionDatas);
    }
    public List<CollectionData> getCollectionDataByFid(String fid){
        return collectionDataDao.queryBuilder()
                .where(CollectionDataDao.Properties.FID.eq(fid))
                .list();
    }


    public List<CollectionData> getAllCollectionData(){
        return collectionDataDao.queryBuilder().list();
    }

    /**
     * 修改录音绘图文件状态
     */
    public void updateCollectionRecordFFILESTATE(String fid, int ffilestate){
        // Updates every record with this FID, each with its own update call; when none match
        // nothing happens.
        List<CollectionRecord> list = collectionRecordDao.queryBuilder().where(CollectionRecordDao.Properties.FID.eq(fid)).list();
        int size = list.size();
        if(size > 0) {
            for (int i = 0; i < size; i++) {
                CollectionRecord collectionRecord = list.get(i);
                collectionRecord.setFFILESTATE(ffilestate);
                collectionRecordDao.update(collectionRecord);
            }
        }
    }

    /**
     * 删除录音数据
     */
    public void dropCollectionDataTable(){
        // Deletes all rows but keeps the table, so collection data can be inserted again
        // immediately.
        collectionDataDao.deleteAll();
    }

    //灾难数据库

    public long insertDisasterRecord(String lon,String lat,long datetime,String desinfo,
                                     String sip,String server,int uploadstatus) {
        DisasterRecord disasterRecord =  new DisasterRecord();
        disasterRecord.setLON(lon);
        disasterRecord.setLAT(lat);
        disasterRecord.setDATETIME(datetime);
        disasterRecord.setDESINFO(desinfo);
        disasterRecord.setSIP(sip);
        disasterRecord.setSERVER(server);
        disasterRecord.setUPLOADSTATUS(uploadstatus);
        // Returns the generated row id, which is the infoid that the attachment methods below use
        // to link files to this report.
        return disasterRecordDao.insert(disasterRecord);
    }
    /**
     * The files on disk are removed before the record row. The DisasterFILE rows for this id are
     * removed here as well.
     */
    public void deleteDisasterById(long id) {
        // deleteReportFile reads file paths from the DisasterFILE rows, so it has to run before
        // deleteInTx removes those rows; in the other order no file would be found.
        deleteReportFile(id);
        disasterFILEDao.deleteInTx(getFilesByDisasterId(id));
        disasterRecordDao.deleteByKey(id);
    }
    //灾难上报的附件也要删除
    private void deleteReportFile(Long id) {
        // Goes through every attachment row of the report and removes both the main file and the
        // picture file for each.
        List<DisasterFILE> fileList = getFilesByDisasterId(id);
        for (DisasterFILE disasterFILE : fileList) {
            String filePath = disasterFILE.getFILEPATH();
            String filepicPath = disasterFILE.getFILEPICPATH();
            deleteFile(filePath);
            deleteFile(filepicPath);
        }
    }
    private void deleteFile(String filePath) {
        // Null paths are skipped; the result of File.delete is ignored, so a file that cannot be
        // deleted is left on disk with no error.
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public void updateDisasterRecord(DisasterRecord disasterRecord){
        disasterRecordDao.update(disasterRecord);
    }
    //按id更新上报的状态
    public void updateDisasterState(long id,int uploadstatus) {
        // Changes only the upload status of the report; an unknown id does nothing.
        DisasterRecord disasterRecord = disasterRecordDao.queryBuilder()
                .where(DisasterRecordDao.Properties.Id.eq(id)).unique();
        if (disasterRecord != null) {
            disasterRecord.setUPLOADSTATUS(uploadstatus);
            disasterRecordDao.update(disasterRecord);
        }
    }
    //按上报状态删除灾难记录及其附件
    public void deleteDisasterByUploadStatus(int uploadstatus){
        // Each matching report goes through deleteDisasterById, so its attachment files and rows
        // are removed with it.
        List<DisasterRecord> recordList = disasterRecordDao.queryBuilder()
                .where(DisasterRecordDao.Properties.UPLOADSTATUS.eq(uploadstatus)).list();
        for (DisasterRecord record : recordList) {
            deleteDisasterById(record.getId());
        }
    }

    public Cursor getAllDisasterRecordBySip(String sip,String server) {
        // Reports for one SIP and server pair, latest DATETIME first; the caller must close the
        // cursor.
        return disasterRecordDao.queryBuilder()
                .where(DisasterRecordDao.Properties.SIP.eq(sip),
                        DisasterRecordDao.Properties.SERVER.eq(server))
                .orderDesc(DisasterRecordDao.Properties.DATETIME)
                .buildCursor().query();
    }
    public DisasterRecord getDisasterRecordById(long id) {
        return disasterRecordDao.queryBuilder().where(DisasterRecordDao.Properties.Id.eq(id)).unique();
    }
    //灾难附件数据库

    public long insertDisasterFile(long infoid,String filetype,String filepath,String filepicPath,int status) {
        // Delegates with an empty temperature string, so both overloads share one insert path.
        return insertDisasterFile(infoid, filetype, filepath, filepicPath, "",status);
    }
    public long insertDisasterFile(long infoid,String filetype,String filepath,String filepicPath,String temperature,int status) {
        DisasterFILE disasterFILE = new DisasterFILE();
        disasterFILE.setINFOID(infoid);
        disasterFILE.setFILETYPE(filetype);
        disasterFILE.setFILEPATH(filepath);
        disasterFILE.setFILEPICPATH(filepicPath);
        disasterFILE.setTEMPERATURE(temperature);
        disasterFILE.setSTATUS(status);
        // insertOrReplace returns the row id, so a caller can keep it for updateDisasterFilePath.
        return disasterFILEDao.insertOrReplace(disasterFILE);
    }
    public void updateDisasterFILE(DisasterFILE disasterFILE) {
        disasterFILEDao.update(disasterFILE);
    }



    public void updateDisasterFilePath(long id,String filepath) {
        // Looked up by the attachment's own id, not by its infoid.
        DisasterFILE disasterFILE = disasterFILEDao.queryBuilder().where(DisasterFILEDao.Properties.Id.eq(id)).unique();
        if (disasterFILE != null) {
            disasterFILE.setFILEPATH(filepath);
            disasterFILEDao.update(disasterFILE);
        }
    }

    //返回第一条匹配的附件，并删除重复项
    public DisasterFILE hasDisasterFile(String filetype,String filepath) {
        // All rows with this type and path. Example: three matches return the first and delete the
        // other two, so afterwards at most one row is left for the pair.
        List<DisasterFILE> filePathList = disasterFILEDao.queryBuilder()
                .where(DisasterFILEDao.Properties.FILETYPE.eq(filetype),
                        DisasterFILEDao.Properties.FILEPATH.eq(filepath)).build().list();
        if (filePathList.size() > 0) {
            DisasterFILE disasterFILE = filePathList.get(0);
            for (int i = 1;i < filePathList.size();i++) {
                DisasterFILE temp = filePathList.get(i);
                disasterFILEDao.delete(temp);
            }
            return disasterFILE;
        } else {
            return null;
        }
    }

    public DisasterFILE hasDisasterFile(long infoid,int status) {
        // unique() throws when more than one attachment of this report has this status and returns
        // null when none does.
        return disasterFILEDao.queryBuilder()
                .where(DisasterFILEDao.Properties.INFOID.eq(infoid),
                        DisasterFILEDao.Properties.STATUS.eq(status)).build().unique();
    }
    public DisasterFILE hasDisasterFile(long infoid,String filetype,String filepath,int status) {
        return disasterFILEDao.queryBuilder()
                .where(DisasterFILEDao.Properties.INFOID.eq(infoid),
                        DisasterFILEDao.Properties.FILETYPE.eq(filetype),
                        DisasterFILEDao.Properties.FILEPATH.eq(filepath),
                        DisasterFILEDao.Properties.STATUS.eq(status)).build().unique();
    }
    public List<DisasterFILE> getFilesByDisasterId(long infoid) {
        // Returns an empty list, never null, when the report has no attachments;
        // deleteDisasterById relies on that for deleteInTx.
        return disasterFILEDao.queryBuilder().where(DisasterFILEDao.Properties.INFOID.eq(infoid)).build().list();
    }

    public void deleteFilesByDisasterId(long infoid) {
        // Runs one SQL DELETE directly and leaves any already loaded entities in the session
        // cache, so files on disk are not touched here.
        disasterFILEDao.queryBuilder().where(DisasterFILEDao.Properties.INFOID.eq(infoid)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    //一、通讯录
    /**
     * 1.1插入数据
     */
    public  long insertlocalContacts(LocalContacts localContacts){
        // Returns the new row id, which the updateLocalContacts...ById methods take as their key.
        return localContactsDao.insert(localContacts);
    }
    public void updateLocalContact(LocalContacts localContacts){
        localContactsDao.update(localContacts);
    }
    public void insertOrReplaceInTxLocalContacts(List<LocalContacts> localContactses){
        // Inserts or replaces the whole list in one transaction.
        localContactsDao.insertOrReplaceInTx(localContactses);

    }

    /**
     * 更新通信录联系人的服务器ID
     */
    public void updateLocalContactsServerIdById(long id, String serverId) {
        // Writes the server id onto the contact with this local id; an unknown id is skipped.
        LocalContacts localContacts =  localContactsDao.queryBuilder().where(
                LocalContactsDao.Properties.Id.eq(id)).unique();
        if(localContacts != null){
            localContacts.setSERVERID(serverId);
            localContactsDao.update(localContacts);
        }
    }
    public void updateLocalContactsStatusById(long id,String status){
        LocalContacts localContacts=localContactsDao.queryBuilder().where(LocalContactsDao.Properties.Id.eq(id)).unique();
        if(localContacts !=null){
            localContacts.setSTATUS(status);
            localContactsDao.update(localContacts);
        }
    }


    /**
     *删除一个联系人
     */
    public void deleteLocalContactsById(long id) {
        localContactsDao.deleteByKey(id);
    }

    /**
     * 删除所有联系人
     */
    public void deleteAllLocalContacts(){
        localContactsDao.deleteAll();
    }
    public void deleteLocalContacts(String addsipnumber){
        // Removes every contact sharing this ADDSIPNUMBER in one transaction; nothing happens when
        // none match.
        List<LocalContacts> list =localContactsDao.queryBuilder().where(LocalContactsDao.Properties.ADDSIPNUMBER.eq(addsipnumber)).list();
        if(list != null && list.size() > 0){
            localContactsDao.deleteInTx(list);
        }

    }

    /**
     * 1.3 获取指定id的联系人
     */
    public LocalContacts getLocalContactsById(long id){
        return localContactsDao.queryBuilder().where(LocalContactsDao.Properties.Id.eq(id)).unique();
    }



    /**
     * 1。4 获取特定个人的联系人信息
     */
    public List<LocalContacts> getLocalContactsByAddSipNumber(String addSipNumber){
        return localContactsDao.queryBuilder().where(LocalContactsDao.Properties.ADDSIPNUMBER.eq(addSipNumber)).list();
    }
    public LocalContacts getLocalContactsByServerId(long serverId){
        // unique() returns null when no contact has this server id and throws if more than one
        // has.
        return localContactsDao.queryBuilder().where(LocalContactsDao.Properties.SERVERID.eq(serverId)).unique();
    }
    /**
     * 1.5 获取全部联系人
     */
    public List<LocalContacts> getAllLocalContacts(){
        return localContactsDao.queryBuilder().list();
    }

    //二、获取联系人列表

    /**
     * 2。1获取联系人姓名
     */
    public String  getSipNameBySipNum(String sipnumber,String addsipnumber){
        // Returns the NAME of the first contact that matches both numbers, or null when the list
        // is empty; the loop stops after its first pass.
        List<LocalContacts> list = localContactsDao.queryBuilder().where(LocalContactsDao.Properties.SIPNUMBER.eq(sipnumber),LocalContactsDao.Properties.ADDSIPNUMBER.eq(addsipnumber)).list();
        String result=null;
        for(LocalContacts contacts:list){
            result=contacts.getNAME();
            break;
        }
        return result;
    }

    //一。拨号、通话记录管理

    //1.1
    public long insertCallLog(CallLogs callLogs){
        // Each insert is followed by pruning, so the table never holds more than 500 call logs
        // after this returns.
        long result = callLogsDao.insert(callLogs);
        removeCallLogExpiredEntries();
        return result;
    }

    public int getNbrOfCallLogs(){
        // The count comes from a cursor over the whole table; an empty table gives 0, and the
        // cursor is closed before returning.
        Cursor cursor =  callLogsDao.queryBuilder().buildCursor().query();
        int count= 0;
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

    public Cursor getAllCallLogs(){
        // Newest call first by Date; the caller owns and must close the returned cursor.
        return callLogsDao.queryBuilder().orderDesc(CallLogsDao.Properties.Date).buildCursor().query();
    }

    public Cursor getCallLogsBySipUrl(String sipUrl){
        return callLogsDao.queryBuilder()
                .where(CallLogsDao.Properties.SipUrl.eq(sipUrl))
                .orderDesc(CallLogsDao.Properties.Date).buildCursor().query();
    }

    public Cursor getCallLogsBySipUrl(String sipUrl, String number){
        // Both the SIP URL and the number must match; the one-argument form above matches on the
        // URL only.
        return callLogsDao.queryBuilder().where(CallLogsDao.Properties.SipUrl.eq(sipUrl),
                CallLogsDao.Properties.Number.eq(number))
                .orderDesc(CallLogsDao.Properties.Date).buildCursor().query();
    }

    //1.2  获取一条通话记录
    public Cursor getCallLog(long id){
        // Cursor over at most one row by primary key; getCallLogsById returns the entity instead,
        // or null when the id is unknown.
        return callLogsDao.queryBuilder().where(CallLogsDao.Properties.Id.eq(id)).buildCursor().query();
    }
    public CallLogs getCallLogsById(long id){
        return callLogsDao.queryBuilder().where(CallLogsDao.Properties.Id.eq(id)).unique();
    }

    //1.3 删除一条通话记录
    public void deleteOneCallLog(long id) {
        callLogsDao.deleteByKey(id);
    }

    //1.4 删除所有通话记录
    public void deleteAllCallLogs(){
        callLogsDao.deleteAll();
    }

    //1.5 只保留500条记录
    private void removeCallLogExpiredEntries() {
        // SQLite treats a negative LIMIT as no upper bound, so this returns every row after the
        // 500 newest by Date. Example: with 503 rows the three oldest are returned and then
        // deleted in one transaction.
        List<CallLogs> expired = callLogsDao.queryBuilder().orderDesc(CallLogsDao.Properties.Date).limit(-1).offset(500).list();
        callLogsDao.deleteInTx(expired);
    }

}
