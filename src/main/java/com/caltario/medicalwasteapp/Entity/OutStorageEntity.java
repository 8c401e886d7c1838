/*
 * Gathers the fields of one outbound stock record: totals, timing, contact details and a bucket
 * count as strings, plus a list of bucket uids and a list of waste code entries. Only the implicit
 * no-argument constructor exists, so every field starts null and must be filled through the
 * setters before the object is used.
 */
package com.caltario.medicalwasteapp.Entity;

import java.util.List;

public class OutStorageEntity {

    /**
     * The numeric values here are strings, so any arithmetic on them needs parsing that can cope
     * with null or non-numeric text.
     */
    private String total_w;//实际总重量
    private String out_stock_bag_sum;//实际总袋数
    private String out_time;//出库时间
    private String actual_w;//实际一次性重量
    private String connect_uid;//单位id
    private String outstock_type;//是否第一次Y:是 N:否
    private String connect_sign;//联系电话
    private String out_bucket_num;//1次性预收桶数
    /**
     * Each entry carries only a bucket uid; the getter returns this same list object, so changes
     * made through it alter this record.
     */
    private List<OutmwListBean> outmw_list;
    /**
     * This shares the Mwlist type with StockWeightEntity.DataJsonBean and OutgrListBean, so a
     * change to Mwlist affects all three.
     */
    private List<Mwlist> mwgr_list;

    public String getOut_stock_bag_sum() {
        return out_stock_bag_sum;
    }

    public void setOut_stock_bag_sum(String out_stock_bag_sum) {
        this.out_stock_bag_sum = out_stock_bag_sum;
    }

    public List<Mwlist> getMwgr_list() {
        return mwgr_list;
    }

    public void setMwgr_list(List<Mwlist> mwgr_list) {
        this.mwgr_list = mwgr_list;
    }

    public String getActual_w() {
        return actual_w;
    }

    public void setActual_w(String actual_w) {
        this.actual_w = actual_w;
    }

    public String getConnect_sign() {
        return connect_sign;
    }

    public void setConnect_sign(String connect_sign) {
        this.connect_sign = connect_sign;
    }

    public String getConnect_uid() {
        return connect_uid;
    }

    public void setConnect_uid(String connect_uid) {
        this.connect_uid = connect_uid;
    }

    public String getOut_time() {
        return out_time;
    }

    public void setOut_time(String out_time) {
        this.out_time = out_time;
    }

    public String getOutstock_type() {
        return outstock_type;
    }

    public void setOutstock_type(String outstock_type) {
        this.outstock_type = outstock_type;
    }

    public String getOut_bucket_num() {
        return out_bucket_num;
    }

    public void setOut_bucket_num(String out_bucket_num) {
        this.out_bucket_num = out_bucket_num;
    }

    public String getTotal_w() {
        return total_w;
    }

    public void setTotal_w(String total_w) {
        this.total_w = total_w;
    }

    public List<OutmwListBean> getOutmw_list() {
        return outmw_list;
    }

    public void setOutmw_list(List<OutmwListBean> outmw_list) {
        this.outmw_list = outmw_list;
    }


}
