/*
 * Lists past delivery records in ret_list, each with actual_num and actual_w, out_bucket_num, the
 * out_man name and phone, out_org_name, out_time, a connect name and phone, and the id rid. It
 * extends BaseEntity and, like its nested class, is Serializable.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class HistoryDeliveryEntity extends BaseEntity implements Serializable {
    /**
     * Has no initial value, so it is null until set.
     */
    private List<RetListBean> ret_list;

    public List<RetListBean> getRet_list() {
        return ret_list;
    }

    public void setRet_list(List<RetListBean> ret_list) {
        this.ret_list = ret_list;
    }

    /**
     * Serializable so the records can be written out along with the outer entity.
     */
    public static class RetListBean implements Serializable {
        /**
         * actual_num : 0
         * actual_w : 0
         * createManid : 0
         * modifyManid : 0
         * out_bucket_num : 0
         * out_man_name :
         * out_man_phone :
         * out_org_name :
         * out_time :
         * rid : 0
         */

        private int actual_num;
        /**
         * actual_w is a double and actual_num an int, so the weight keeps fractions while the
         * count stays whole.
         */
        private double actual_w;
        private int createManid;
        private int modifyManid;
        private int out_bucket_num;
        private String out_man_name;
        private String out_man_phone;
        private String out_org_name;
        /**
         * Kept as text; nothing here parses or compares it.
         */
        private String out_time;
        /**
         * connect_phone and connect_name are not in the sample above; both stay null unless set.
         */
        private String connect_phone;
        private String connect_name;
        /**
         * rid is an int, 0 by default as the sample shows.
         */
        private int rid;

        public int getActual_num() {
            return actual_num;
        }

        public void setActual_num(int actual_num) {
            this.actual_num = actual_num;
        }

        public String getConnect_name() {
            return connect_name;
        }

        public void setConnect_name(String connect_name) {
            this.connect_name = connect_name;
        }

        public String getConnect_phone() {
            return connect_phone;
        }

        public void setConnect_phone(String connect_phone) {
            this.connect_phone = connect_phone;
        }

        public double getActual_w() {
            return actual_w;
        }

        public void setActual_w(double actual_w) {
            this.actual_w = actual_w;
        }

        public int getCreateManid() {
            return createManid;
        }

        public void setCreateManid(int createManid) {
            this.createManid = createManid;
        }

        public int getModifyManid() {
            return modifyManid;
        }

        public void setModifyManid(int modifyManid) {
            this.modifyManid = modifyManid;
        }

        public int getOut_bucket_num() {
            return out_bucket_num;
        }

        public void setOut_bucket_num(int out_bucket_num) {
            this.out_bucket_num = out_bucket_num;
        }

        public String getOut_man_name() {
            return out_man_name;
        }

        public void setOut_man_name(String out_man_name) {
            this.out_man_name = out_man_name;
        }

        public String getOut_man_phone() {
            return out_man_phone;
        }

        public void setOut_man_phone(String out_man_phone) {
            this.out_man_phone = out_man_phone;
        }

        public String getOut_org_name() {
            return out_org_name;
        }

        public void setOut_org_name(String out_org_name) {
            this.out_org_name = out_org_name;
        }

        public String getOut_time() {
            return out_time;
        }

        public void setOut_time(String out_time) {
            this.out_time = out_time;
        }

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }
    }
}
