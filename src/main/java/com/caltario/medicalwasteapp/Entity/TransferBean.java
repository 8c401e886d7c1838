/*
 * Holds a transfer summary reply: a message, a type, and a dataJson block with a department name,
 * count and weight sums as strings, and a list of TransferEntity groups. Like StatusEntity, it
 * declares mess and type itself instead of extending BaseEntity.
 */
package com.caltario.medicalwasteapp.Entity;

import java.util.List;

public class TransferBean {

    private DataJsonBean dataJson;
    private String mess;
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

    public static class DataJsonBean {

        private String dept_name;
        /**
         * The sums are strings and are not derived from tf_list here, so they match the list only
         * if whoever fills them keeps them in step.
         */
        private String tf_num_sum;
        private String tf_weight_sum;
        /**
         * Unlike the other fields, this one is package-private, so code in this package can reach
         * it without the accessors.
         */
        List<TransferEntity> tf_list;

        public String getDept_name() {
            return dept_name;
        }

        public void setDept_name(String dept_name) {
            this.dept_name = dept_name;
        }

        public String getTf_num_sum() {
            return tf_num_sum;
        }

        public void setTf_num_sum(String tf_num_sum) {
            this.tf_num_sum = tf_num_sum;
        }

        public String getTf_weight_sum() {
            return tf_weight_sum;
        }

        public void setTf_weight_sum(String tf_weight_sum) {
            this.tf_weight_sum = tf_weight_sum;
        }

        public List<TransferEntity> getTf_list() {
            return tf_list;
        }

        public void setTf_list(List<TransferEntity> tf_list) {
            this.tf_list = tf_list;
        }
    }
}
