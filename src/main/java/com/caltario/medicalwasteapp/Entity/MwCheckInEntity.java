/*
 * Bundles one check-in: string ids, times and names, an int source value and a list of
 * MwCodeEntity items built elsewhere. Fields are set and read only through the paired accessors;
 * nothing is validated, so the list may be null, empty or hold duplicate codes.
 */
package com.caltario.medicalwasteapp.Entity;

import java.io.Serializable;
import java.util.List;

public class MwCheckInEntity implements Serializable {
    /**
     * Declared explicitly so edits that keep it unchanged do not break deserializing earlier
     * serialized forms; for writing to succeed, the list held in mw_list and each of its elements
     * must be serializable as well.
     */
    private static final long serialVersionUID = -5290850745356991418L;

    private String join_man_sign;
    private String pro_org_uid;
    /**
     * tr_id is a String here while MwVerificationEntity.MwInfoBean holds tr_id as an int, so
     * moving a value between them needs conversion, e.g. Integer.parseInt("12") gives 12.
     */
    private String tr_id;
    private String reg_arrive_time;
    private String reg_leave_time;
    private String reg_office_name;
    private String reg_office_uid;
    private String join_man_uid;
    private String trolley_use_id;
    /**
     * The only numeric field; unset it reads 0. MwVerificationEntity.MwInfoBean keeps mw_source as
     * a String instead.
     */
    private int mw_source;

    private List<MwCodeEntity> mw_list;

    public String getReg_office_name() {
        return reg_office_name;
    }

    public void setReg_office_name(String reg_office_name) {
        this.reg_office_name = reg_office_name;
    }

    public int getMw_source() {
        return mw_source;
    }

    public void setMw_source(int mw_source) {
        this.mw_source = mw_source;
    }

    public String getJoin_man_sign() {
        return join_man_sign;
    }

    public void setJoin_man_sign(String join_man_sign) {
        this.join_man_sign = join_man_sign;
    }

    public String getPro_org_uid() {
        return pro_org_uid;
    }

    public void setPro_org_uid(String pro_org_uid) {
        this.pro_org_uid = pro_org_uid;
    }

    public String getTr_id() {
        return tr_id;
    }

    public void setTr_id(String tr_id) {
        this.tr_id = tr_id;
    }

    public String getReg_arrive_time() {
        return reg_arrive_time;
    }

    public void setReg_arrive_time(String reg_arrive_time) {
        this.reg_arrive_time = reg_arrive_time;
    }

    public String getReg_leave_time() {
        return reg_leave_time;
    }

    public void setReg_leave_time(String reg_leave_time) {
        this.reg_leave_time = reg_leave_time;
    }

    public String getReg_office_uid() {
        return reg_office_uid;
    }

    public void setReg_office_uid(String reg_office_uid) {
        this.reg_office_uid = reg_office_uid;
    }

    public String getJoin_man_uid() {
        return join_man_uid;
    }

    public void setJoin_man_uid(String join_man_uid) {
        this.join_man_uid = join_man_uid;
    }

    public String getTrolley_use_id() {
        return trolley_use_id;
    }

    public void setTrolley_use_id(String trolley_use_id) {
        this.trolley_use_id = trolley_use_id;
    }

    public List<MwCodeEntity> getMw_list() {
        return mw_list;
    }

    public void setMw_list(List<MwCodeEntity> mw_list) {
        this.mw_list = mw_list;
    }
}
