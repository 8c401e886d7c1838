/*
 * Holds a verification response: a type string and a mess string beside a DataJsonBean, which in
 * turn carries one MwInfoBean and an untyped unus_list. Unlike in LoginEntity, dataJson here is an
 * ordinary instance field, so each object keeps its own value. Callers go from getDataJson() to
 * getMw_info() to the individual getters; each link can be null if never set, and no method checks
 * or derives anything.
 */
package com.caltario.medicalwasteapp.Entity;

import java.util.List;

/**
 * Does not extend BaseEntity or implement Serializable, unlike several sibling entities, so
 * neither BaseEntity's members nor Java object serialization apply here.
 */
public class MwVerificationEntity {

    /**
     * Null until setDataJson runs; calling getDataJson().getMw_info() on an object whose dataJson
     * was never set throws NullPointerException.
     */
    private DataJsonBean dataJson;
    private String mess;
    /**
     * type and mess are free strings; nothing here tests their content, so any decision based on
     * them lives in callers.
     */
    private String type;

    public DataJsonBean getDataJson() {
        return dataJson;
    }

    public void setDataJson(DataJsonBean dataJson) {
        this.dataJson = dataJson;
    }

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A static nested class, separate from LoginEntity.DataJsonBean despite the same name; the two
     * are unrelated types.
     */
    public static class DataJsonBean {

        private MwInfoBean mw_info;
        /**
         * With List<?>, elements can only be read as Object, and only null can be added through
         * this reference; callers must cast each element to whatever type they expect.
         */
        private List<?> unus_list;

        public MwInfoBean getMw_info() {
            return mw_info;
        }

        public void setMw_info(MwInfoBean mw_info) {
            this.mw_info = mw_info;
        }

        public List<?> getUnus_list() {
            return unus_list;
        }

        public void setUnus_list(List<?> unus_list) {
            this.unus_list = unus_list;
        }

        /**
         * A flat record mixing strings with three ints and one double; unset ints read 0,
         * reg_weight reads 0.0 and strings read null.
         */
        public static class MwInfoBean {

            private String inbucket_date;
            private String join_man_name;
            private String join_man_phone;
            private String join_man_uid;
            private String mw_code;
            /**
             * mw_source is a String here but an int in MwCheckInEntity, so copying across needs
             * Integer.parseInt or String.valueOf, e.g. "2" to 2.
             */
            private String mw_source;
            private String pro_org_code;
            private String pro_org_name;
            /**
             * reg_arrive_time, reg_leave_time, reg_date and inbucket_date are unparsed strings, so
             * ordering them with compareTo is textual and only matches time order when every value
             * uses the same fixed-width format.
             */
            private String reg_arrive_time;
            private String reg_date;
            private String reg_leave_time;
            private String reg_man_name;
            private String reg_man_phone;
            private String reg_man_uid;
            private String reg_office_name;
            private String reg_office_uid;
            private int reg_org_id;
            private int reg_rid;
            private String reg_type_code;
            private String reg_type_name;
            /**
             * reg_weight is a double here while MwCodeEntity keeps reg_weight as a String, so
             * moving a value needs conversion, e.g. Double.parseDouble("2.5") gives 2.5.
             */
            private double reg_weight;
            /**
             * states is a string with no fixed set of values enforced here.
             */
            private String states;
            /**
             * tr_id is an int here but a String in MwCheckInEntity; 0 means either unset or a
             * stored 0.
             */
            private int tr_id;

            public String getInbucket_date() {
                return inbucket_date;
            }

            public void setInbucket_date(String inbucket_date) {
                this.inbucket_date = inbucket_date;
            }

            public String getJoin_man_name() {
                return join_man_name;
            }

            public void setJoin_man_name(String join_man_name) {
                this.join_man_name = join_man_name;
            }

            public String getJoin_man_phone() {
                return join_man_phone;
            }

            public void setJoin_man_phone(String join_man_phone) {
                this.join_man_phone = join_man_phone;
            }

            public String getJoin_man_uid() {
                return join_man_uid;
            }

            public void setJoin_man_uid(String join_man_uid) {
                this.join_man_uid = join_man_uid;
            }

            public String getMw_code() {
                return mw_code;
            }

            public void setMw_code(String mw_code) {
                this.mw_code = mw_code;
            }

            public String getMw_source() {
                return mw_source;
            }

            public void setMw_source(String mw_source) {
                this.mw_source = mw_source;
            }

            public String getPro_org_code() {
                return pro_org_code;
            }

            public void setPro_org_code(String pro_org_code) {
                this.pro_org_code = pro_org_code;
            }

            public String getPro_org_name() {
                return pro_org_name;
            }

            public void setPro_org_name(String pro_org_name) {
                this.pro_org_name = pro_org_name;
            }

            public String getReg_arrive_time() {
                return reg_arrive_time;
            }

            public void setReg_arrive_time(String reg_arrive_time) {
                this.reg_arrive_time = reg_arrive_time;
            }

            public String getReg_date() {
                return reg_date;
            }

            public void setReg_date(String reg_date) {
                this.reg_date = reg_date;
            }

            public String getReg_leave_time() {
                return reg_leave_time;
            }

            public void setReg_leave_time(String reg_leave_time) {
                this.reg_leave_time = reg_leave_time;
            }

            public String getReg_man_name() {
                return reg_man_name;
            }

            public void setReg_man_name(String reg_man_name) {
                this.reg_man_name = reg_man_name;
            }

            public String getReg_man_phone() {
                return reg_man_phone;
            }

            public void setReg_man_phone(String reg_man_phone) {
                this.reg_man_phone = reg_man_phone;
            }

            public String getReg_man_uid() {
                return reg_man_uid;
            }

            public void setReg_man_uid(String reg_man_uid) {
                this.reg_man_uid = reg_man_uid;
            }

            public String getReg_office_name() {
                return reg_office_name;
            }

            public void setReg_office_name(String reg_office_name) {
                this.reg_office_name = reg_office_name;
            }

            public String getReg_office_uid() {
                return reg_office_uid;
            }

            public void setReg_office_uid(String reg_office_uid) {
                this.reg_office_uid = reg_office_uid;
            }

            public int getReg_org_id() {
                return reg_org_id;
            }

            public void setReg_org_id(int reg_org_id) {
                this.reg_org_id = reg_org_id;
            }

            public int getReg_rid() {
                return reg_rid;
            }

            public void setReg_rid(int reg_rid) {
                this.reg_rid = reg_rid;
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

            public double getReg_weight() {
                return reg_weight;
            }

            public void setReg_weight(double reg_weight) {
                this.reg_weight = reg_weight;
            }

            public String getStates() {
                return states;
            }

            public void setStates(String states) {
                this.states = states;
            }

            public int getTr_id() {
                return tr_id;
            }

            public void setTr_id(int tr_id) {
                this.tr_id = tr_id;
            }
        }
    }
}
