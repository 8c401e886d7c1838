/*
 * Lists past registration records in ret_list: each record holds the join_man and reg_man names
 * and phones, mw_source, pro_org_name, the arrive and leave times, the office name, count and
 * weight sums, and tr_id. It extends BaseEntity and, with its nested class, is Serializable.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class HistoryRegisterEntity extends BaseEntity implements Serializable {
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

    public static class RetListBean implements Serializable {
        /**
         * join_man_name :
         * join_man_phone :
         * mw_source : 0
         * pro_org_name :
         * reg_arrive_time :
         * reg_leave_time :
         * reg_man_name :
         * reg_man_phone :
         * reg_num_sum :
         * reg_office_name :
         * reg_weight_sum :
         * tr_id : 0
         */

        private String join_man_name;
        private String join_man_phone;
        /**
         * mw_source is an int, as in EachStageBean.RetListBean.
         */
        private int mw_source;
        private String pro_org_name;
        /**
         * Both times stay as text; nothing here parses or compares them.
         */
        private String reg_arrive_time;
        private String reg_leave_time;
        private String reg_man_name;
        private String reg_man_phone;
        /**
         * reg_num_sum and reg_weight_sum are Strings here, unlike the numeric sums in the other
         * beans, so callers must parse them before doing arithmetic, e.g. "6.0" to 6.0.
         */
        private String reg_num_sum;
        private String reg_office_name;
        private String reg_weight_sum;
        /**
         * tr_id is an int id, 0 when unset.
         */
        private int tr_id;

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

        public String getReg_num_sum() {
            return reg_num_sum;
        }

        public void setReg_num_sum(String reg_num_sum) {
            this.reg_num_sum = reg_num_sum;
        }

        public String getReg_office_name() {
            return reg_office_name;
        }

        public void setReg_office_name(String reg_office_name) {
            this.reg_office_name = reg_office_name;
        }

        public String getReg_weight_sum() {
            return reg_weight_sum;
        }

        public void setReg_weight_sum(String reg_weight_sum) {
            this.reg_weight_sum = reg_weight_sum;
        }

        public int getTr_id() {
            return tr_id;
        }

        public void setTr_id(int tr_id) {
            this.tr_id = tr_id;
        }
    }
}
