/*
 * Describes a stage-query response: a message, a type and ret_list, whose entries each carry a
 * waste code, its source, a producer organisation, a registering office id and name, a type code
 * and name, and a registered weight. Field names follow the keys in the sample above; the sample's
 * rtns and reg_r keys have no field in RetListBean.
 */
package com.caltario.medicalwasteapp.Entity;

import java.util.List;

public class EachStageBean {

    /**
     * mess :
     * ret_list : [{"mw_code":"13211147400012","mw_source":1,"pro_org_name":"","reg_office_uid":"0001","reg_type_code":"061","reg_type_name":"放射性废物","reg_weight":"5.0","rtns":""},{"mw_code":"13211147400011","mw_source":1,"pro_org_name":"","reg_office_uid":"0001","reg_type_code":"051","reg_type_name":"药物性废物","reg_weight":"5.0","rtns":""},{"mw_code":"1321114740006","mw_source":1,"pro_org_name":"","reg_office_uid":"0001","reg_type_code":"04","reg_type_name":"损伤性废物","reg_weight":"6.0","rtns":""},{"mw_code":"1321114740005","mw_source":1,"pro_org_name":"","reg_office_uid":"0001","reg_type_code":"022","reg_type_name":"传染性废物","reg_weight":"6.0","reg_r":"红灯（非新冠）"},{"mw_code":"1321114740004","mw_source":1,"pro_org_name":"","reg_office_uid":"0001","reg_type_code":"021","reg_type_name":"传染性废物","reg_weight":"6.0","reg_r":"红灯（新冠）"},{"mw_code":"1321114740003","mw_source":1,"pro_org_name":"","reg_office_uid":"0001","reg_type_code":"012","reg_type_name":"化学性废物","reg_weight":"6.0","rtns":""},{"mw_code":"1321114740002","mw_source":1,"pro_org_name":"","reg_office_uid":"0001","reg_type_code":"011","reg_type_name":"化学性废物","reg_weight":"6.0","rtns":""},{"mw_code":"1321114740001","mw_source":1,"pro_org_name":"","reg_office_uid":"0001","reg_type_code":"001","reg_type_name":"病理性废物","reg_weight":"6.0","rtns":""}]
     * type :
     */

    private String mess;
    private String type;
    /**
     * Has no initial value, so it is null until setRet_list runs.
     */
    private List<RetListBean> ret_list;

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

    public List<RetListBean> getRet_list() {
        return ret_list;
    }

    public void setRet_list(List<RetListBean> ret_list) {
        this.ret_list = ret_list;
    }

    public static class RetListBean {
        /**
         * mw_code : 13211147400012
         * mw_source : 1
         * pro_org_name :
         * reg_office_uid : 0001
         * reg_type_code : 061
         * reg_type_name : 放射性废物
         * reg_weight : 5.0
         * rtns :
         */

        private String mw_code;
        private String pro_org_name;
        /**
         * Type code stays a String so leading zeros survive: "061" and "001" would become 61 and 1
         * as numbers.
         */
        private String reg_type_code;
        private String reg_type_name;
        /**
         * Weight arrives as text such as "5.0"; callers must parse it before summing.
         */
        private String reg_weight;
        /**
         * mw_source is an int; the sample shows 1 in every entry.
         */
        private int mw_source;
        /**
         * reg_office_name does not appear in the sample; it stays null unless set.
         */
        private String reg_office_name;
        /**
         * Office id kept as text so "0001" keeps its leading zeros.
         */
        private String reg_office_uid;

        /**
         * Codes are kept as text: a value such as 13211147400012 is beyond the int range of
         * 2147483647.
         */
        public String getMw_code() {
            return mw_code;
        }

        public void setMw_code(String mw_code) {
            this.mw_code = mw_code;
        }

        public int getMw_source() {
            return mw_source;
        }

        public void setMw_source(int mw_source) {
            this.mw_source = mw_source;
        }

        public String getPro_org_name() {
            return pro_org_name;
        }

        public void setPro_org_name(String pro_org_name) {
            this.pro_org_name = pro_org_name;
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

        public String getReg_weight() {
            return reg_weight;
        }

        public void setReg_weight(String reg_weight) {
            this.reg_weight = reg_weight;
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


    }
}
