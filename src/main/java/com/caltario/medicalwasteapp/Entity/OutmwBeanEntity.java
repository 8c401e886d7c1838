/*
 * Carries a summary in dataJson: actual bucket and weight totals, the creator and modifier ids,
 * and the per-bucket OutmwList rows; the outer class adds only that wrapper on top of BaseEntity.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

import java.util.List;

/**
 * 一次性出库返回bean
 */

public class OutmwBeanEntity extends BaseEntity {

    /**
     * This is null until set, so readers must check it before reaching the totals or the list.
     */
    private DataJsonBean dataJson;

    public DataJsonBean getDataJson() {
        return dataJson;
    }

    public void setDataJson(DataJsonBean dataJson) {
        this.dataJson = dataJson;
    }

    public static class DataJsonBean {

        /**
         * The totals are held apart from outmw_list and nothing here recomputes them, so they can
         * disagree with the rows if either is changed alone.
         */
        private int actout_bucket_sum;
        private double actout_weight_sum;
        private int createManid;
        private int modifyManid;
        /**
         * The element type is OutmwList, which carries per-bucket counts and weights, not
         * OutmwListBean, which carries only a uid.
         */
        private List<OutmwList> outmw_list;

        public int getActout_bucket_sum() {
            return actout_bucket_sum;
        }

        public void setActout_bucket_sum(int actout_bucket_sum) {
            this.actout_bucket_sum = actout_bucket_sum;
        }

        public double getActout_weight_sum() {
            return actout_weight_sum;
        }

        public void setActout_weight_sum(double actout_weight_sum) {
            this.actout_weight_sum = actout_weight_sum;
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

        public List<OutmwList> getOutmw_list() {
            return outmw_list;
        }

        public void setOutmw_list(List<OutmwList> outmw_list) {
            this.outmw_list = outmw_list;
        }

    }
}
