/*
 * Carries the result for one scanned bucket inside dataJson: its uid, name, id, registered type
 * code, and the in-stock count and weight totals. The wrapper and its nested class are both
 * Serializable with fixed version ids.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

import java.io.Serializable;

public class ScanBucketEntity extends BaseEntity implements Serializable {


    /**
     * The fixed id keeps streams readable after fields are added or removed, but changing a
     * field's type still breaks them.
     */
    private static final long serialVersionUID = 1842940642372813888L;

    /**
     * The nested class must stay Serializable, or writing this object throws
     * NotSerializableException whenever dataJson is non-null.
     */
    private DataJsonBean dataJson;

    public DataJsonBean getDataJson() {
        return dataJson;
    }

    public void setDataJson(DataJsonBean dataJson) {
        this.dataJson = dataJson;
    }

    public static class DataJsonBean implements Serializable {


        private static final long serialVersionUID = -1705392091195372383L;
        /**
         * The totals are numeric here, unlike the string weights in Mwlist and OutmwList, so they
         * can be used in arithmetic without parsing.
         */
        private int in_total_num;
        private String bucket_name;
        private double in_total_w;
        private String bucket_uid;
        private String id;
        private String reg_type_code;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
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

        public String getBucket_name() {
            return bucket_name;
        }

        public void setBucket_name(String bucket_name) {
            this.bucket_name = bucket_name;
        }

        public String getBucket_uid() {
            return bucket_uid;
        }

        public void setBucket_uid(String bucket_uid) {
            this.bucket_uid = bucket_uid;
        }

        public String getReg_type_code() {
            return reg_type_code;
        }

        public void setReg_type_code(String reg_type_code) {
            this.reg_type_code = reg_type_code;
        }
    }
}
