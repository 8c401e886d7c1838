/*
 * Carries a transfer summary: dataJson holds the overall count and weight sums, mw_list of
 * SonTransfer entries, tf_list of per-type sums and tf_offlist of PadTransferBean entries. Field
 * names follow the sample keys above; the sample's tf_off_uid key has no field, and tf_offlist
 * does not appear in it.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class GetTransferInfoPad extends BaseEntity implements Serializable {

    /**
     * dataJson : {"mw_list":[{"delivery_queue":"D005","in_queue":"RK003","person":"","status_code":"83","tf_data_type":"1","tf_queue":"ZZ001","treat_queue":"TR002"},{"delivery_queue":"D006","in_queue":"RK004","person":"","status_code":"83","tf_data_type":"1","tf_queue":"ZZ001","treat_queue":"TR002"}],"tf_list":[{"tf_num_sum":159,"tf_type_code":"001","tf_type_name":"病理","tf_weight_sum":221.6}],"tf_num_sum":159,"tf_off_uid":"D048","tf_weight_sum":221.6}
     * mess :
     * type :
     */

    private DataJsonBean dataJson;

    public DataJsonBean getDataJson() {
        return dataJson;
    }

    public void setDataJson(DataJsonBean dataJson) {
        this.dataJson = dataJson;
    }

    /**
     * Implements Serializable as the outer class does, so it can be written out as part of a
     * serialized GetTransferInfoPad.
     */
    public static class DataJsonBean implements Serializable{
        /**
         * mw_list : [{"delivery_queue":"D005","in_queue":"RK003","person":"","status_code":"83","tf_data_type":"1","tf_queue":"ZZ001","treat_queue":"TR002"},{"delivery_queue":"D006","in_queue":"RK004","person":"","status_code":"83","tf_data_type":"1","tf_queue":"ZZ001","treat_queue":"TR002"}]
         * tf_list : [{"tf_num_sum":159,"tf_type_code":"001","tf_type_name":"病理","tf_weight_sum":221.6}]
         * tf_num_sum : 159
         * tf_off_uid : D048
         * tf_weight_sum : 221.6
         */

        private int tf_num_sum;
        /**
         * Counts are ints and weights doubles: in the sample, 159 items weigh 221.6 in total.
         */
        private double tf_weight_sum;
        private List<SonTransfer> mw_list;
        private List<TfListBean> tf_list;
        /**
         * All three lists have no initial value and stay null until set.
         */
        private List<PadTransferBean> tf_offlist;


        public int getTf_num_sum() {
            return tf_num_sum;
        }

        public void setTf_num_sum(int tf_num_sum) {
            this.tf_num_sum = tf_num_sum;
        }

        public double getTf_weight_sum() {
            return tf_weight_sum;
        }

        public void setTf_weight_sum(double tf_weight_sum) {
            this.tf_weight_sum = tf_weight_sum;
        }

        public List<SonTransfer> getMw_list() {
            return mw_list;
        }

        public void setMw_list(List<SonTransfer> mw_list) {
            this.mw_list = mw_list;
        }

        public List<TfListBean> getTf_list() {
            return tf_list;
        }

        public void setTf_list(List<TfListBean> tf_list) {
            this.tf_list = tf_list;
        }

        public List<PadTransferBean> getTf_offlist() {
            return tf_offlist;
        }

        public void setTf_offlist(List<PadTransferBean> tf_offlist) {
            this.tf_offlist = tf_offlist;
        }



        /**
         * One per-type row; in the sample the only row, type "001", carries the same 159 and 221.6
         * as the totals above it.
         */
        public static class TfListBean implements Serializable {
            /**
             * tf_num_sum : 159
             * tf_type_code : 001
             * tf_type_name : 病理
             * tf_weight_sum : 221.6
             */

            private int tf_num_sum;
            private double tf_weight_sum;
            /**
             * Type code kept as text so "001" keeps its leading zeros.
             */
            private String tf_type_code;
            private String tf_type_name;

            public int getTf_num_sum() {
                return tf_num_sum;
            }

            public void setTf_num_sum(int tf_num_sum) {
                this.tf_num_sum = tf_num_sum;
            }

            public String getTf_type_code() {
                return tf_type_code;
            }

            public void setTf_type_code(String tf_type_code) {
                this.tf_type_code = tf_type_code;
            }

            public String getTf_type_name() {
                return tf_type_name;
            }

            public void setTf_type_name(String tf_type_name) {
                this.tf_type_name = tf_type_name;
            }

            public double getTf_weight_sum() {
                return tf_weight_sum;
            }

            public void setTf_weight_sum(double tf_weight_sum) {
                this.tf_weight_sum = tf_weight_sum;
            }
        }
    }
}
