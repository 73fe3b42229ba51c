/*
 * Holds one department record as eight string fields with plain getters and setters. parentId and
 * isLeaf are kept as text, so building a department tree from a list of these is left to the
 * caller.
 */
package com.garvelor.patient.bean;

/**
 * A department (科室) from the server's department list (kept in DataCenter). All values are strings as sent.
 */
public class RoomBean {

    private String createTime;
    private String deptId;
    private String id;
    /**
     * isLeaf is text, not a boolean, so compare it with equals rather than treating it as true or
     * false.
     */
    private String isLeaf;
    private String name;
    private String parentId;
    /**
     * sequence is a string, so ordering by String comparison puts "10" before "2", and it must be
     * parsed to an int to sort numerically.
     */
    private String sequence;
    private String updateTime;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(String isLeaf) {
        this.isLeaf = isLeaf;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
