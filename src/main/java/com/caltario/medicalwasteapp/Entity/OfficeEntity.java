/*
 * Wraps one office record (name, code, uid and org_code, all strings) in a dataJson field added on
 * top of BaseEntity; the nested class has only plain accessors.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

public class OfficeEntity extends BaseEntity {

    /**
     * This stays null until setDataJson is called, so callers must check it before reading the
     * office fields.
     */
    private DataJsonBean dataJson;

    public DataJsonBean getDataJson() {
        return dataJson;
    }

    public void setDataJson(DataJsonBean dataJson) {
        this.dataJson = dataJson;
    }

    /**
     * It is static nested, so it can be created without an enclosing OfficeEntity; unlike the
     * nested classes in ScanBucketEntity and StockWeightEntity, it is not Serializable.
     */
    public static class DataJsonBean {

        private String officename;
        private String officecode;
        private String uid;
        private String org_code;

        public String getOfficecode() {
            return officecode;
        }

        public void setOfficecode(String officecode) {
            this.officecode = officecode;
        }

        public String getOfficename() {
            return officename;
        }

        public void setOfficename(String officename) {
            this.officename = officename;
        }

        public String getOrg_code() {
            return org_code;
        }

        public void setOrg_code(String org_code) {
            this.org_code = org_code;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
