/*
 * Groups the waste entries of one type: a type code and name, a count, a total weight, and the
 * list of Mwlist entries in that group.
 */
package com.caltario.medicalwasteapp.Entity;

import java.util.List;

public class OutgrListBean {
    private String mw_type_code;
    private String mw_type_name;
    /**
     * The count is an int and the weight a double here, while Mwlist keeps its weight as a string.
     */
    private int total_num;
    private double total_w;
    private List<Mwlist> mwgr_list;

    public OutgrListBean() {
    }

    /**
     * This leaves mw_type_code and mwgr_list null; set them afterwards if the group needs its code
     * or entries.
     */
    public OutgrListBean(String mw_type_name, int total_num, double total_w) {
        this.mw_type_name = mw_type_name;
        this.total_num = total_num;
        this.total_w = total_w;
    }

    public String getMw_type_code() {
        return mw_type_code;
    }

    public void setMw_type_code(String mw_type_code) {
        this.mw_type_code = mw_type_code;
    }

    public String getMw_type_name() {
        return mw_type_name;
    }

    public void setMw_type_name(String mw_type_name) {
        this.mw_type_name = mw_type_name;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public double getTotal_w() {
        return total_w;
    }

    public void setTotal_w(double total_w) {
        this.total_w = total_w;
    }

    public List<Mwlist> getMwgr_list() {
        return mwgr_list;
    }

    public void setMwgr_list(List<Mwlist> mwgr_list) {
        this.mwgr_list = mwgr_list;
    }

}
