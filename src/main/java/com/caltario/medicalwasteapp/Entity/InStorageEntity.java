/*
 * Gathers one storage-entry record: identifiers and a time as strings, a list of BucketEntity
 * items, and two separate forms of extra information, one a plain string and one an UnusInfoBean.
 * Every member is a field with a matching getter and setter; nothing is derived or validated, so
 * any consistency between the totals and the list is up to callers.
 */
package com.caltario.medicalwasteapp.Entity;

import java.io.Serializable;
import java.util.List;

public  class InStorageEntity implements Serializable {
    /**
     * Fixed explicitly so serialized instances keep deserializing after edits that leave it
     * unchanged; changing the number makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -2869010596898284178L;

    private String connect_uid;
    private String in_time;
    private String trolley_use_id;
    /**
     * Totals are numeric (total_w double, total_num int) while the matching actual values are
     * strings, so comparing them needs parsing, e.g. actual_num "3" through Integer.parseInt
     * against total_num 3; unset totals read 0, unset actuals read null.
     */
    private double total_w;
    private String actual_w;
    private String actual_netw;
    private int total_num;
    private String actual_num;
    private List<BucketEntity> instockbucket_list;
    /**
     * Independent of unus_info: setting one never updates the other, and its accessors are named
     * getmUnusInfo and setmUnusInfo.
     */
    private String mUnusInfo;
    private UnusInfoBean unus_info;

    public String getConnect_uid() {
        return connect_uid;
    }

    public void setConnect_uid(String connect_uid) {
        this.connect_uid = connect_uid;
    }

    public String getIn_time() {
        return in_time;
    }

    public void setIn_time(String in_time) {
        this.in_time = in_time;
    }

    public String getTrolley_use_id() {
        return trolley_use_id;
    }

    public void setTrolley_use_id(String trolley_use_id) {
        this.trolley_use_id = trolley_use_id;
    }

    public double getTotal_w() {
        return total_w;
    }

    public void setTotal_w(double total_w) {
        this.total_w = total_w;
    }

    public String getActual_w() {
        return actual_w;
    }

    public void setActual_w(String actual_w) {
        this.actual_w = actual_w;
    }

    public String getActual_netw() {
        return actual_netw;
    }

    public void setActual_netw(String actual_netw) {
        this.actual_netw = actual_netw;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public String getActual_num() {
        return actual_num;
    }

    public void setActual_num(String actual_num) {
        this.actual_num = actual_num;
    }

    public List<BucketEntity> getInstockbucket_list() {
        return instockbucket_list;
    }

    public void setInstockbucket_list(List<BucketEntity> instockbucket_list) {
        this.instockbucket_list = instockbucket_list;
    }

    public UnusInfoBean getUnus_info() {
        return unus_info;
    }

    public void setUnus_info(UnusInfoBean unus_info) {
        this.unus_info = unus_info;
    }

    public String getmUnusInfo() {
        return mUnusInfo;
    }

    public void setmUnusInfo(String mUnusInfo) {
        this.mUnusInfo = mUnusInfo;
    }
}
