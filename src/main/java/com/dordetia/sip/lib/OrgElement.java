package com.dordetia.sip.lib;

/**
 * A node of the organisation tree: a department ("dep") or a user ("user").
 */
public class OrgElement {
    private final String id;
    private final String outlineTitle;
    private final boolean mhasParent;
    private final boolean mhasChild;
    private String parent;
    private final int level;
    private boolean expanded;
    private final String phoneNum;
    private final String sipNum;
    private final String type;
    private final int sipType;
    private final int priority;
    private String deptName;
    private String officeName;

    public OrgElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild, String parent,
                      int level, boolean expanded, String phoneNum, String sipNum, String type, int sipType,
                      int priority) {
        this.id = id;
        this.outlineTitle = outlineTitle;
        this.mhasParent = mhasParent;
        this.mhasChild = mhasChild;
        this.parent = parent;
        this.level = level;
        this.expanded = expanded;
        this.phoneNum = phoneNum;
        this.sipNum = sipNum;
        this.type = type;
        this.sipType = sipType;
        this.priority = priority;
    }

    public OrgElement(String id, String outlineTitle, boolean mhasParent, boolean mhasChild, String parent,
                      int level, boolean expanded, String phoneNum, String sipNum, String type, int sipType,
                      int priority, String deptName, String officeName) {
        this(id, outlineTitle, mhasParent, mhasChild, parent, level, expanded, phoneNum, sipNum, type, sipType,
                priority);
        this.deptName = deptName;
        this.officeName = officeName;
    }

    public String getId() {
        return id;
    }

    public String getOutlineTitle() {
        return outlineTitle;
    }

    public boolean isMhasParent() {
        return mhasParent;
    }

    public boolean isMhasChild() {
        return mhasChild;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getLevel() {
        return level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getSipNum() {
        return sipNum;
    }

    public String getType() {
        return type;
    }

    public int getSipType() {
        return sipType;
    }

    public int getPriority() {
        return priority;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getOfficeName() {
        return officeName;
    }

    @Override
    public String toString() {
        return type + ":" + outlineTitle + (sipNum != null ? "(" + sipNum + ")" : "");
    }
}
