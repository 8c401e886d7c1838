/*
 * Wraps a list of per-type summary rows alongside whatever BaseEntity carries; each row pairs a
 * type code and name with bucket, count and weight sums.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

import java.util.List;

public class MwHisDeatilEntity extends BaseEntity {

    /**
     * Null until set; the setter keeps the given list itself rather than a copy.
     */
    private List<RetListBean> ret_list;

    public List<RetListBean> getRet_list() {
        return ret_list;
    }

    public void setRet_list(List<RetListBean> ret_list) {
        this.ret_list = ret_list;
    }

    public static class RetListBean {
        /**
         * Every sum is a String, so totals across rows need parsing: reg_weight_sum values "1.5"
         * and "2" give 3.5 via Double.parseDouble, while concatenating them gives "1.52"; a null
         * or non-numeric value makes parsing throw.
         */
        private String reg_bucket_sum;
        private String reg_num_sum;
        private String reg_type_code;
        private String reg_type_name;
        private String reg_weight_sum;

        public String getReg_bucket_sum() {
            return reg_bucket_sum;
        }

        public void setReg_bucket_sum(String reg_bucket_sum) {
            this.reg_bucket_sum = reg_bucket_sum;
        }

        public String getReg_num_sum() {
            return reg_num_sum;
        }

        public void setReg_num_sum(String reg_num_sum) {
            this.reg_num_sum = reg_num_sum;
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

        public String getReg_weight_sum() {
            return reg_weight_sum;
        }

        public void setReg_weight_sum(String reg_weight_sum) {
            this.reg_weight_sum = reg_weight_sum;
        }
    }
}
