/*
 * A serializable bucket record: a registration type code, a bucket id, an isCompile flag, running
 * weight and count totals, and a list of Mwlist items. The three-argument constructor leaves both
 * totals at 0, while the five-argument one sets them.
 */
package com.caltario.medicalwasteapp.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BucketEntity implements Serializable {
    private double in_total_w=0;
    private int in_total_num=0;
    private String reg_type_code;
    private String bucket_uid;
    private boolean isCompile;
    /**
     * Starts as an empty ArrayList and the getter returns this same list, so items added through
     * it change the bucket; setMw_list replaces it.
     */
    private List<Mwlist> mw_list = new ArrayList<>();
    public BucketEntity(String reg_type_code, String bucket_uid, boolean isCompile) {
        this.reg_type_code = reg_type_code;
        this.bucket_uid = bucket_uid;
        this.isCompile = isCompile;
    }

    public BucketEntity(String reg_type_code, String bucket_uid, boolean isCompile,double in_total_w,int in_total_num) {
        this.reg_type_code = reg_type_code;
        this.bucket_uid = bucket_uid;
        this.isCompile = isCompile;
        this.in_total_w = in_total_w;
        this.in_total_num=in_total_num;
    }

    public double getIn_total_w() {
        return in_total_w;
    }

    public void setIn_total_w(double in_total_w) {
        this.in_total_w = in_total_w;
    }

    public int getIn_total_num() {
        return in_total_num;
    }

    public void setIn_total_num(int in_total_num) {
        this.in_total_num = in_total_num;
    }

    public String getReg_type_code() {
        return reg_type_code;
    }

    public void setReg_type_code(String reg_type_code) {
        this.reg_type_code = reg_type_code;
    }

    public String getBucket_uid() {
        return bucket_uid;
    }

    public void setBucket_uid(String bucket_uid) {
        this.bucket_uid = bucket_uid;
    }

    public boolean isCompile() {
        return isCompile;
    }

    public void setCompile(boolean compile) {
        isCompile = compile;
    }

    /**
     * Fixed serial version; changing it makes objects serialized with the old value fail to load.
     */
    private static final long serialVersionUID = 4098596814467971572L;

    public List<Mwlist> getMw_list() {
        return mw_list;
    }

    public void setMw_list(List<Mwlist> mw_list) {
        this.mw_list = mw_list;
    }
}
