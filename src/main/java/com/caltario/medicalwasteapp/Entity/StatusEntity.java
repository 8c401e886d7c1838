/*
 * Holds a status reply: a message, a type, and a dataJson block of string figures (in-stock and
 * out-stock weights, abnormal_record, and the finish_today, finish_week and finish_month values).
 * Unlike OfficeEntity, OutmwBeanEntity, ScanBucketEntity and StockWeightEntity, it does not extend
 * BaseEntity and declares its own mess and type fields.
 */
package com.caltario.medicalwasteapp.Entity;

public class StatusEntity {

    /**
     * This is null until set, so callers reading the figures must check it first.
     */
    private DataJsonBean dataJson;
    private String mess;
    /**
     * The outer class and DataJsonBean each declare a field named type; they are separate values
     * and can differ.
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

    public static class DataJsonBean {

        /**
         * Every figure is a String, so comparisons or sums need parsing that copes with null or
         * non-numeric text.
         */
        private String type;
        private String abnormal_record;
        private String instock_weight;
        private String finish_week;
        private String finish_month;
        private String finish_today;
        private String outstock_weight;

        public String getInstock_weight() {
            return instock_weight;
        }

        public void setInstock_weight(String instock_weight) {
            this.instock_weight = instock_weight;
        }

        public String getOutstock_weight() {
            return outstock_weight;
        }

        public void setOutstock_weight(String outstock_weight) {
            this.outstock_weight = outstock_weight;
        }

        public String getAbnormal_record() {
            return abnormal_record;
        }

        public void setAbnormal_record(String abnormal_record) {
            this.abnormal_record = abnormal_record;
        }

        public String getFinish_month() {
            return finish_month;
        }

        public void setFinish_month(String finish_month) {
            this.finish_month = finish_month;
        }

        public String getFinish_today() {
            return finish_today;
        }

        public void setFinish_today(String finish_today) {
            this.finish_today = finish_today;
        }

        public String getFinish_week() {
            return finish_week;
        }

        public void setFinish_week(String finish_week) {
            this.finish_week = finish_week;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

    }
}
