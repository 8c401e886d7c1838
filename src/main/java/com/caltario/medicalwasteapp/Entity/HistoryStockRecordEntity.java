/*
 * Holds a list of records, each a flat set of counts, a double measurement, contact and person
 * names and phones, a time string and an int id, alongside whatever BaseEntity carries. The outer
 * class only wraps the list through one getter and setter; callers read each RetListBean through
 * its own accessors, and no method computes or checks anything.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or in RetListBean, so Java derives one from each class's
 * structure; adding, removing or retyping a field changes it, and forms serialized before the
 * change stop deserializing.
 */
public class HistoryStockRecordEntity extends BaseEntity implements Serializable {

    /**
     * Null until setRet_list is called; the setter stores the caller's list itself rather than a
     * copy, so later changes to that list show through getRet_list.
     */
    private List<RetListBean> ret_list;

    public List<RetListBean> getRet_list() {
        return ret_list;
    }

    public void setRet_list(List<RetListBean> ret_list) {
        this.ret_list = ret_list;
    }

    public static class RetListBean implements Serializable{
        /**
         * Unset numeric fields read as 0 or 0.0 and unset strings as null, so a 0 here cannot be
         * told apart from a missing value.
         */
        private int actual_num;
        private double actual_w;
        private String connect_name;
        private String connect_phone;
        private String in_man_name;
        private String in_man_phone;
        private String in_time;
        private int rid;

        public int getActual_num() {
            return actual_num;
        }

        public void setActual_num(int actual_num) {
            this.actual_num = actual_num;
        }

        public double getActual_w() {
            return actual_w;
        }

        public void setActual_w(double actual_w) {
            this.actual_w = actual_w;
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

        public String getIn_man_name() {
            return in_man_name;
        }

        public void setIn_man_name(String in_man_name) {
            this.in_man_name = in_man_name;
        }

        public String getIn_man_phone() {
            return in_man_phone;
        }

        public void setIn_man_phone(String in_man_phone) {
            this.in_man_phone = in_man_phone;
        }

        public String getIn_time() {
            return in_time;
        }

        public void setIn_time(String in_time) {
            this.in_time = in_time;
        }

        public int getRid() {
            return rid;
        }

        public void setRid(int rid) {
            this.rid = rid;
        }
    }
}
