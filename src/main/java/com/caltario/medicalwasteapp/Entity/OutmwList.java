/*
 * Describes one bucket row: its uid, the registered type code and name, a bucket count and the
 * bucket weight.
 */
package com.caltario.medicalwasteapp.Entity;

public class OutmwList {

    /**
     * The count is an int but the weight is a string, so summing weights across rows needs parsing
     * first.
     */
    private int out_bucket_sum;
    private String out_bucket_w;
    private String reg_type_code;
    private String reg_type_name;
    /**
     * This matches bucket_uid in OutmwListBean and ScanBucketEntity.DataJsonBean by name only, and
     * nothing in this class ties them together.
     */
    private String bucket_uid;

    public int getOut_bucket_sum() {
        return out_bucket_sum;
    }

    public void setOut_bucket_sum(int out_bucket_sum) {
        this.out_bucket_sum = out_bucket_sum;
    }

    public String getOut_bucket_w() {
        return out_bucket_w;
    }

    public void setOut_bucket_w(String out_bucket_w) {
        this.out_bucket_w = out_bucket_w;
    }

    public String getReg_type_code() {
        return reg_type_code;
    }

    public void setReg_type_code(String reg_type_code) {
        this.reg_type_code = reg_type_code;
    }

    public String getReg_type_name() {
        return reg_type_name;
    }

    public void setReg_type_name(String reg_type_name) {
        this.reg_type_name = reg_type_name;
    }

    public String getBucket_uid() {
        return bucket_uid;
    }

    public void setBucket_uid(String bucket_uid) {
        this.bucket_uid = bucket_uid;
    }
}
