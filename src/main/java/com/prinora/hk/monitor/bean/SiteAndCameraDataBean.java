/*
 * Holds a tree of plain mutable data. The root carries a DataBean and three status fields.
 * DataBean carries a list of WorkSiteListBean entries and a list of CameraListBean entries. Each
 * CameraListBean carries ListBean entries, and each ListBean carries ListRadioBean entries. Every
 * type has only field getters and setters, so instances are filled one property at a time and read
 * back unchanged. No method validates, converts, copies or cross-links values, and no field is
 * initialized, so readers must guard against null at every level.
 */
package com.prinora.hk.monitor.bean;

import java.util.List;

/**
 * Root of the tree. All four fields start as null, so a fresh instance reports no payload and no
 * status until the setters run.
 */
public class SiteAndCameraDataBean {

    /**
     * Sole link to the payload. getData returns null until setData is called, so a chained read
     * such as getData().getCameraList() needs a null check first.
     */
    private DataBean data;
    /**
     * Typed as Object, so it keeps whatever value was assigned, a String or any other instance;
     * callers must check the runtime type before casting.
     */
    private Object msg;
    /**
     * Wrapper Integer rather than int, so an absent value stays null instead of becoming zero.
     * Comparing two Integer objects with == compares references, so use equals, or unbox after a
     * null check.
     */
    private Integer code;
    /**
     * Wrapper Boolean that stays null until set; its getter below is named isSuccess rather than
     * getSuccess.
     */
    private Boolean success;

    public DataBean getData() {
        return data;
    }

    /**
     * Replaces the whole payload reference; nothing from a previous DataBean is merged or kept.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * Returns the stored Boolean as is, including null. Writing if (bean.isSuccess()) unboxes it
     * and throws NullPointerException when success was never set, so
     * Boolean.TRUE.equals(bean.isSuccess()) is the form that tolerates an absent value.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    /**
     * Static nested class, so it can be created without an enclosing SiteAndCameraDataBean
     * instance. It only groups two parallel lists, and nothing here ties a work site entry to a
     * camera group beyond the ids each one carries.
     */
    public static class DataBean {
        /**
         * Both lists start null rather than empty, so an unset list and an empty list are two
         * distinct states a reader must handle.
         */
        private List<WorkSiteListBean> workSiteList;
        private List<CameraListBean> cameraList;

        /**
         * Returns the stored reference, not a copy, so adding or removing elements through the
         * result changes this bean's list.
         */
        public List<WorkSiteListBean> getWorkSiteList() {
            return workSiteList;
        }

        /**
         * Keeps the caller's list object itself. Later changes the caller makes to that list show
         * through getWorkSiteList, and passing null clears it.
         */
        public void setWorkSiteList(List<WorkSiteListBean> workSiteList) {
            this.workSiteList = workSiteList;
        }

        public List<CameraListBean> getCameraList() {
            return cameraList;
        }

        /**
         * Stores the reference as given, with the same sharing behaviour as setWorkSiteList.
         */
        public void setCameraList(List<CameraListBean> cameraList) {
            this.cameraList = cameraList;
        }

        /**
         * One work site record held as a flat set of fields, all of reference type, so any of them
         * may be null. It has no link to the camera lists beyond whatever ids it stores.
         */
        public static class WorkSiteListBean {

            /**
             * Fields are listed alphabetically here, while the accessors below follow another
             * order. No annotation here generates accessors, so adding a field means writing its
             * getter and setter by hand.
             */
            private Integer aiApproval;
            private Integer aiInterval;
            /**
             * Fields typed as Object, such as this one, cameras, eqpts and jobTypeList, accept any
             * value assigned to them. Code reading them must check the runtime type, since a list,
             * a map, a string or a number are all accepted.
             */
            private Object alarmTemplatePushState;
            private Integer autoExamine;
            private Object cameras;
            private Object companyList;
            private Integer completeStatus;
            private String constructUnit;
            /**
             * Dates in this class are plain Strings or Objects and are never parsed here. Ordering
             * them as times needs explicit parsing by the caller, and string order matches time
             * order only if every value shares one fixed-width format.
             */
            private String createDate;
            private Object deduction;
            private Object eqpts;
            private Integer isActiveAi;
            private Object isClockIn;
            private Integer isTest;
            private Object jobTypeJson;
            private Object jobTypeList;
            private Object jtId;
            private Object jtShortName;
            private Object jxsbs;
            /**
             * Latitude and longitude are Strings, so numeric use needs Double.parseDouble. That
             * call throws NumberFormatException on blank or non-numeric text and
             * NullPointerException on null.
             */
            private String lat;
            private String lng;
            private Object modelNum;
            private Integer personCheckPic;
            private String projectDepName;
            /**
             * Identifiers here are Long, so they can exceed the int range and can be null;
             * unboxing one to long without a check throws NullPointerException.
             */
            private Long projectId;
            private String projectSampleName;
            private Object projectShortName;
            private Long projectStartId;
            private Integer qualityTeamCheckPic;
            private String sampleName;
            private String siteNum;
            private Object sitePicId;
            /**
             * Kept as raw text; no code in this class parses or checks its content.
             */
            private String sitePicUriJson;
            private Object startDate;
            private Integer statusFlag;
            private String superUnit;
            private Integer teamCheckPic;
            private String timeLimit;
            private String updateDate;
            /**
             * workSiteId is a nullable Long, while CameraListBean.siteId is a primitive long.
             * Matching the two needs a null check on this side. Two boxed Long values compared
             * with == are equal as references only inside the cached range of -128 to 127, so an
             * id of 1000 fails that test; use equals or unbox.
             */
            private Long workSiteId;
            private String workSiteName;

            /**
             * Accessors begin with workSiteId and do not follow field order. Each getter returns
             * the field as stored, and each setter overwrites it without checks.
             */
            public Long getWorkSiteId() {
                return workSiteId;
            }

            public void setWorkSiteId(Long workSiteId) {
                this.workSiteId = workSiteId;
            }

            public String getProjectSampleName() {
                return projectSampleName;
            }

            public void setProjectSampleName(String projectSampleName) {
                this.projectSampleName = projectSampleName;
            }

            public Long getProjectId() {
                return projectId;
            }

            public void setProjectId(Long projectId) {
                this.projectId = projectId;
            }

            public String getWorkSiteName() {
                return workSiteName;
            }

            public void setWorkSiteName(String workSiteName) {
                this.workSiteName = workSiteName;
            }

            public String getSampleName() {
                return sampleName;
            }

            public void setSampleName(String sampleName) {
                this.sampleName = sampleName;
            }

            public String getProjectDepName() {
                return projectDepName;
            }

            public void setProjectDepName(String projectDepName) {
                this.projectDepName = projectDepName;
            }

            public String getLng() {
                return lng;
            }

            public void setLng(String lng) {
                this.lng = lng;
            }

            public String getLat() {
                return lat;
            }

            public void setLat(String lat) {
                this.lat = lat;
            }

            public String getConstructUnit() {
                return constructUnit;
            }

            public void setConstructUnit(String constructUnit) {
                this.constructUnit = constructUnit;
            }

            public String getSuperUnit() {
                return superUnit;
            }

            public void setSuperUnit(String superUnit) {
                this.superUnit = superUnit;
            }

            /**
             * Unlike createDate and updateDate, startDate is an Object, so it may hold a
             * non-String value and must not be cast to String blindly.
             */
            public Object getStartDate() {
                return startDate;
            }

            public void setStartDate(Object startDate) {
                this.startDate = startDate;
            }

            public String getTimeLimit() {
                return timeLimit;
            }

            public void setTimeLimit(String timeLimit) {
                this.timeLimit = timeLimit;
            }

            public Integer getCompleteStatus() {
                return completeStatus;
            }

            public void setCompleteStatus(Integer completeStatus) {
                this.completeStatus = completeStatus;
            }

            public String getSitePicUriJson() {
                return sitePicUriJson;
            }

            public void setSitePicUriJson(String sitePicUriJson) {
                this.sitePicUriJson = sitePicUriJson;
            }

            public String getCreateDate() {
                return createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public String getUpdateDate() {
                return updateDate;
            }

            public void setUpdateDate(String updateDate) {
                this.updateDate = updateDate;
            }

            public Integer getStatusFlag() {
                return statusFlag;
            }

            public void setStatusFlag(Integer statusFlag) {
                this.statusFlag = statusFlag;
            }

            /**
             * Despite the is prefix, this accessor returns Object rather than Boolean, so reading
             * it as a flag requires checking its actual type first.
             */
            public Object getIsClockIn() {
                return isClockIn;
            }

            public void setIsClockIn(Object isClockIn) {
                this.isClockIn = isClockIn;
            }

            public String getSiteNum() {
                return siteNum;
            }

            public void setSiteNum(String siteNum) {
                this.siteNum = siteNum;
            }

            public Object getModelNum() {
                return modelNum;
            }

            public void setModelNum(Object modelNum) {
                this.modelNum = modelNum;
            }

            public Object getDeduction() {
                return deduction;
            }

            public void setDeduction(Object deduction) {
                this.deduction = deduction;
            }

            /**
             * Flag-like fields such as isTest and isActiveAi are Integers, not Booleans. Any
             * meaning for particular numbers is defined outside this class, and null means the
             * value was never set.
             */
            public Integer getIsTest() {
                return isTest;
            }

            public void setIsTest(Integer isTest) {
                this.isTest = isTest;
            }

            public Integer getIsActiveAi() {
                return isActiveAi;
            }

            public void setIsActiveAi(Integer isActiveAi) {
                this.isActiveAi = isActiveAi;
            }

            public Integer getPersonCheckPic() {
                return personCheckPic;
            }

            public void setPersonCheckPic(Integer personCheckPic) {
                this.personCheckPic = personCheckPic;
            }

            public Integer getTeamCheckPic() {
                return teamCheckPic;
            }

            public void setTeamCheckPic(Integer teamCheckPic) {
                this.teamCheckPic = teamCheckPic;
            }

            public Integer getQualityTeamCheckPic() {
                return qualityTeamCheckPic;
            }

            public void setQualityTeamCheckPic(Integer qualityTeamCheckPic) {
                this.qualityTeamCheckPic = qualityTeamCheckPic;
            }

            public Integer getAiApproval() {
                return aiApproval;
            }

            public void setAiApproval(Integer aiApproval) {
                this.aiApproval = aiApproval;
            }

            public Integer getAiInterval() {
                return aiInterval;
            }

            public void setAiInterval(Integer aiInterval) {
                this.aiInterval = aiInterval;
            }

            public Integer getAutoExamine() {
                return autoExamine;
            }

            public void setAutoExamine(Integer autoExamine) {
                this.autoExamine = autoExamine;
            }

            public Long getProjectStartId() {
                return projectStartId;
            }

            public void setProjectStartId(Long projectStartId) {
                this.projectStartId = projectStartId;
            }

            public Object getSitePicId() {
                return sitePicId;
            }

            public void setSitePicId(Object sitePicId) {
                this.sitePicId = sitePicId;
            }

            public Object getJobTypeJson() {
                return jobTypeJson;
            }

            public void setJobTypeJson(Object jobTypeJson) {
                this.jobTypeJson = jobTypeJson;
            }

            public Object getJobTypeList() {
                return jobTypeList;
            }

            public void setJobTypeList(Object jobTypeList) {
                this.jobTypeList = jobTypeList;
            }

            public Object getCompanyList() {
                return companyList;
            }

            public void setCompanyList(Object companyList) {
                this.companyList = companyList;
            }

            public Object getAlarmTemplatePushState() {
                return alarmTemplatePushState;
            }

            public void setAlarmTemplatePushState(Object alarmTemplatePushState) {
                this.alarmTemplatePushState = alarmTemplatePushState;
            }

            public Object getJtId() {
                return jtId;
            }

            public void setJtId(Object jtId) {
                this.jtId = jtId;
            }

            public Object getJtShortName() {
                return jtShortName;
            }

            public void setJtShortName(Object jtShortName) {
                this.jtShortName = jtShortName;
            }

            public Object getProjectShortName() {
                return projectShortName;
            }

            public void setProjectShortName(Object projectShortName) {
                this.projectShortName = projectShortName;
            }

            public Object getEqpts() {
                return eqpts;
            }

            public void setEqpts(Object eqpts) {
                this.eqpts = eqpts;
            }

            public Object getJxsbs() {
                return jxsbs;
            }

            public void setJxsbs(Object jxsbs) {
                this.jxsbs = jxsbs;
            }

            public Object getCameras() {
                return cameras;
            }

            public void setCameras(Object cameras) {
                this.cameras = cameras;
            }
        }

        /**
         * One camera group holding a site id, a site name and the ListBean entries under it. Each
         * entry carries its own siteId, and nothing here keeps it equal to the group's id.
         */
        public static class CameraListBean {

            /**
             * Primitive long, so it defaults to 0 when never set and can never be null; a 0 cannot
             * be told apart from a missing id.
             */
            private long siteId;
            private String siteName;
            /**
             * Starts null, so iterate only after a null check.
             */
            private List<ListBean> list;

            /**
             * Returns a primitive long, so no unboxing occurs and this getter never throws for an
             * unset value.
             */
            public long getSiteId() {
                return siteId;
            }

            public void setSiteId(long siteId) {
                this.siteId = siteId;
            }

            public String getSiteName() {
                return siteName;
            }

            public void setSiteName(String siteName) {
                this.siteName = siteName;
            }

            /**
             * Returns the live list, not a copy, like the other list getters.
             */
            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            /**
             * One camera entry. Its siteId is a nullable Long, in contrast to the enclosing
             * group's primitive long. Its projectId and jtId are Objects, while
             * WorkSiteListBean.projectId is a Long, so comparing them needs type checks.
             */
            public static class ListBean {

                /**
                 * Network and location values such as clientSupIp, clientSupPort, latitude and
                 * longitude are stored as received, with no format or range checks. A port, for
                 * example, can be any Integer, including null or a value outside 0 to 65535.
                 */
                private String area;
                private String cameraEquipId;
                /**
                 * The type codes cameraType, devType and channelNum, and the flags isOnline,
                 * isControl and is3dControl, are Integers; their value meanings are not defined in
                 * this class.
                 */
                private Integer cameraType;
                private Object cameraUuid;
                private Integer channelNum;
                private String clientSupId;
                private String clientSupIp;
                private Integer clientSupPort;
                private String createTime;
                private String devSupId;
                private Integer devType;
                private String deviceSerial;
                private String hkAreaId;
                private String hkCameraId;
                private String hkCameraName;
                private String hkVcrId;
                private Object hkVcrName;
                /**
                 * Record id as a nullable Long, separate from cameraEquipId, hkCameraId and
                 * deviceSerial, which are Strings. None of these is checked for uniqueness across
                 * entries.
                 */
                private Long id;
                private Integer is3dControl;
                private Integer isControl;
                private Integer isOnline;
                private Object jobSampleName;
                private Object jtId;
                private Object jxsbId;
                private String latitude;
                private String longitude;
                /**
                 * Stored and returned as plain text exactly as set; no masking or encoding happens
                 * in this class.
                 */
                private String password;
                private Object projectId;
                /**
                 * Nullable Long. In an expression such as entry.getSiteId() == group.getSiteId(),
                 * the group side is a primitive long, so this value is unboxed and a null here
                 * throws NullPointerException.
                 */
                private Long siteId;
                private String tempPic;
                private Object towerId;
                private String updateTime;
                private Object userId;
                private String username;
                private String videoFrom;
                /**
                 * Nested list of ListRadioBean entries for this camera. It is null until set and
                 * shared by reference, like the other lists.
                 */
                private List<ListRadioBean> listRadio;

                public String getCameraEquipId() {
                    return cameraEquipId;
                }

                public void setCameraEquipId(String cameraEquipId) {
                    this.cameraEquipId = cameraEquipId;
                }


                /**
                 * Accessors follow neither field order nor any grouping; each one simply returns
                 * or replaces a single field.
                 */
                public Long getId() {
                    return id;
                }

                public void setId(Long id) {
                    this.id = id;
                }

                public String getHkAreaId() {
                    return hkAreaId;
                }

                public void setHkAreaId(String hkAreaId) {
                    this.hkAreaId = hkAreaId;
                }

                public Long getSiteId() {
                    return siteId;
                }

                public void setSiteId(Long siteId) {
                    this.siteId = siteId;
                }

                public Integer getDevType() {
                    return devType;
                }

                public void setDevType(Integer devType) {
                    this.devType = devType;
                }

                public String getHkVcrId() {
                    return hkVcrId;
                }

                public void setHkVcrId(String hkVcrId) {
                    this.hkVcrId = hkVcrId;
                }

                public Object getHkVcrName() {
                    return hkVcrName;
                }

                public void setHkVcrName(Object hkVcrName) {
                    this.hkVcrName = hkVcrName;
                }

                public String getVideoFrom() {
                    return videoFrom;
                }

                public void setVideoFrom(String videoFrom) {
                    this.videoFrom = videoFrom;
                }

                public String getHkCameraId() {
                    return hkCameraId;
                }

                public void setHkCameraId(String hkCameraId) {
                    this.hkCameraId = hkCameraId;
                }

                public Integer getCameraType() {
                    return cameraType;
                }

                public void setCameraType(Integer cameraType) {
                    this.cameraType = cameraType;
                }

                /**
                 * Typed as Object, unlike the String camera identifiers around it, so callers must
                 * not assume it holds a String.
                 */
                public Object getCameraUuid() {
                    return cameraUuid;
                }

                public void setCameraUuid(Object cameraUuid) {
                    this.cameraUuid = cameraUuid;
                }

                public String getHkCameraName() {
                    return hkCameraName;
                }

                public void setHkCameraName(String hkCameraName) {
                    this.hkCameraName = hkCameraName;
                }

                public String getDeviceSerial() {
                    return deviceSerial;
                }

                public void setDeviceSerial(String deviceSerial) {
                    this.deviceSerial = deviceSerial;
                }

                public Integer getChannelNum() {
                    return channelNum;
                }

                public void setChannelNum(Integer channelNum) {
                    this.channelNum = channelNum;
                }

                public String getArea() {
                    return area;
                }

                public void setArea(String area) {
                    this.area = area;
                }

                public String getLatitude() {
                    return latitude;
                }

                public void setLatitude(String latitude) {
                    this.latitude = latitude;
                }

                public String getLongitude() {
                    return longitude;
                }

                public void setLongitude(String longitude) {
                    this.longitude = longitude;
                }

                public String getTempPic() {
                    return tempPic;
                }

                public void setTempPic(String tempPic) {
                    this.tempPic = tempPic;
                }

                /**
                 * Returns the Integer as stored. Unboxing it into an int, or comparing it with a
                 * primitive, throws NullPointerException when it is unset.
                 */
                public Integer getIsOnline() {
                    return isOnline;
                }

                public void setIsOnline(Integer isOnline) {
                    this.isOnline = isOnline;
                }

                public String getUsername() {
                    return username;
                }

                public void setUsername(String username) {
                    this.username = username;
                }

                public String getPassword() {
                    return password;
                }

                public void setPassword(String password) {
                    this.password = password;
                }

                public String getClientSupId() {
                    return clientSupId;
                }

                public void setClientSupId(String clientSupId) {
                    this.clientSupId = clientSupId;
                }

                public String getDevSupId() {
                    return devSupId;
                }

                public void setDevSupId(String devSupId) {
                    this.devSupId = devSupId;
                }

                public String getClientSupIp() {
                    return clientSupIp;
                }

                public void setClientSupIp(String clientSupIp) {
                    this.clientSupIp = clientSupIp;
                }

                /**
                 * Returns the port as stored. Passing it to a method that takes an int unboxes it,
                 * which fails when it is null.
                 */
                public Integer getClientSupPort() {
                    return clientSupPort;
                }

                public void setClientSupPort(Integer clientSupPort) {
                    this.clientSupPort = clientSupPort;
                }

                public Object getTowerId() {
                    return towerId;
                }

                public void setTowerId(Object towerId) {
                    this.towerId = towerId;
                }

                public String getCreateTime() {
                    return createTime;
                }

                public void setCreateTime(String createTime) {
                    this.createTime = createTime;
                }

                public String getUpdateTime() {
                    return updateTime;
                }

                public void setUpdateTime(String updateTime) {
                    this.updateTime = updateTime;
                }

                public Object getUserId() {
                    return userId;
                }

                public void setUserId(Object userId) {
                    this.userId = userId;
                }

                public Integer getIsControl() {
                    return isControl;
                }

                public void setIsControl(Integer isControl) {
                    this.isControl = isControl;
                }

                public Object getJxsbId() {
                    return jxsbId;
                }

                public void setJxsbId(Object jxsbId) {
                    this.jxsbId = jxsbId;
                }

                public Object getJtId() {
                    return jtId;
                }

                public void setJtId(Object jtId) {
                    this.jtId = jtId;
                }

                public Object getProjectId() {
                    return projectId;
                }

                public void setProjectId(Object projectId) {
                    this.projectId = projectId;
                }

                public Object getJobSampleName() {
                    return jobSampleName;
                }

                public void setJobSampleName(Object jobSampleName) {
                    this.jobSampleName = jobSampleName;
                }

                public Integer getIs3dControl() {
                    return is3dControl;
                }

                public void setIs3dControl(Integer is3dControl) {
                    this.is3dControl = is3dControl;
                }

                /**
                 * Returns the live nested list. Nothing in these classes is synchronized or
                 * volatile, so sharing an instance across threads while setters run needs outside
                 * coordination.
                 */
                public List<ListRadioBean> getListRadio() {
                    return listRadio;
                }

                public void setListRadio(List<ListRadioBean> listRadio) {
                    this.listRadio = listRadio;
                }

                /**
                 * Innermost entry under a camera. Its siteId, siteName, cameraId and hkCameraName
                 * are Objects that may repeat or contradict values held by the enclosing ListBean
                 * and CameraListBean, and nothing checks them against each other.
                 */
                public static class ListRadioBean {

                    /**
                     * Most fields here are Object. Only equipSn, longitude and latitude are
                     * Strings, and volume is an Integer.
                     */
                    private Object radioId;
                    private Object siteId;
                    private Object siteName;
                    private String equipSn;
                    private Object equipName;
                    private Object cameraId;
                    private String longitude;
                    private String latitude;
                    private Object createDate;
                    private Object updateDate;
                    /**
                     * No range is enforced on volume here, so any Integer, including a negative
                     * value or null, is kept as assigned.
                     */
                    private Integer volume;
                    private Object hkCameraName;

                    public Object getRadioId() {
                        return radioId;
                    }

                    public void setRadioId(Object radioId) {
                        this.radioId = radioId;
                    }

                    public Object getSiteId() {
                        return siteId;
                    }

                    public void setSiteId(Object siteId) {
                        this.siteId = siteId;
                    }

                    public Object getSiteName() {
                        return siteName;
                    }

                    public void setSiteName(Object siteName) {
                        this.siteName = siteName;
                    }

                    public String getEquipSn() {
                        return equipSn;
                    }

                    public void setEquipSn(String equipSn) {
                        this.equipSn = equipSn;
                    }

                    public Object getEquipName() {
                        return equipName;
                    }

                    public void setEquipName(Object equipName) {
                        this.equipName = equipName;
                    }

                    public Object getCameraId() {
                        return cameraId;
                    }

                    public void setCameraId(Object cameraId) {
                        this.cameraId = cameraId;
                    }

                    public String getLongitude() {
                        return longitude;
                    }

                    public void setLongitude(String longitude) {
                        this.longitude = longitude;
                    }

                    public String getLatitude() {
                        return latitude;
                    }

                    public void setLatitude(String latitude) {
                        this.latitude = latitude;
                    }

                    public Object getCreateDate() {
                        return createDate;
                    }

                    public void setCreateDate(Object createDate) {
                        this.createDate = createDate;
                    }

                    public Object getUpdateDate() {
                        return updateDate;
                    }

                    public void setUpdateDate(Object updateDate) {
                        this.updateDate = updateDate;
                    }

                    /**
                     * Returns the stored Integer, which is null when unset; treat null as absent
                     * rather than as zero.
                     */
                    public Integer getVolume() {
                        return volume;
                    }

                    public void setVolume(Integer volume) {
                        this.volume = volume;
                    }

                    public Object getHkCameraName() {
                        return hkCameraName;
                    }

                    public void setHkCameraName(Object hkCameraName) {
                        this.hkCameraName = hkCameraName;
                    }
                }
            }
        }
    }
}
