/*
 * Carries a stock summary in dataJson: an overall count and weight, a per-type list of MwListBean
 * totals, a uo_mw_list, and a list of Mwlist code entries. The wrapper, DataJsonBean and
 * MwListBean are Serializable but declare no serialVersionUID, so the JVM derives one from each
 * class shape, and any member change breaks the reading of earlier serialized copies.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class StockWeightEntity extends BaseEntity implements Serializable {

    /**
     * This is null until set, so readers must check it before using the totals or lists.
     */
    private DataJsonBean dataJson;

    public DataJsonBean getDataJson() {
        return dataJson;
    }

    public void setDataJson(DataJsonBean dataJson) {
        this.dataJson = dataJson;
    }

    public static class DataJsonBean implements Serializable{
        /**
         * total_num and total_w are held apart from the lists and are not recomputed here, so they
         * match the lists only if whoever fills them keeps them in step.
         */
        private int total_num;
        private double total_w;
        private List<MwListBean> mw_list;
        private List<UoMwListBean> uo_mw_list;
        /**
         * This uses the Serializable Mwlist type, so its elements can be written along with this
         * object.
         */
        private List<Mwlist> mw_code_list;

        public int getTotal_num() {
            return total_num;
        }

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }

        public double getTotal_w() {
            return total_w;
        }

        public void setTotal_w(double total_w) {
            this.total_w = total_w;
        }

        public List<MwListBean> getMw_list() {
            return mw_list;
        }

        public void setMw_list(List<MwListBean> mw_list) {
            this.mw_list = mw_list;
        }

        public List<UoMwListBean> getUo_mw_list() {
            return uo_mw_list;
        }

        public void setUo_mw_list(List<UoMwListBean> uo_mw_list) {
            this.uo_mw_list = uo_mw_list;
        }

        public List<Mwlist> getMw_code_list() {
            return mw_code_list;
        }

        public void setMw_code_list(List<Mwlist> mw_code_list) {
            this.mw_code_list = mw_code_list;
        }

        public static class MwListBean implements Serializable {

            private String reg_type_name;
            private String reg_type_code;
            /**
             * The per-type sums are strings while total_num and total_w above are numeric, so
             * adding these up to check the totals needs parsing.
             */
            private String reg_weight_sum;
            private String reg_num_sum;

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
}
