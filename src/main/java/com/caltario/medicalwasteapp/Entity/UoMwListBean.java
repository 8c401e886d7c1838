/*
 * Serializable bean for one office row. The weight sum is a double and the count an int, both zero
 * until set, while the office name stays null.
 */
package com.caltario.medicalwasteapp.Entity;

import java.io.Serializable;

/**
 * One office row of getInStockInfo's uo_mw_list: office name, summed weight and bag count.
 */
public class UoMwListBean implements Serializable {
    private String reg_office_name;
    /**
     * A binary double cannot hold most decimal fractions exactly, so summed weights such as 0.1
     * plus 0.2 need rounding before display.
     */
    private double reg_weight_sum;
    private int reg_num_sum;

    public String getReg_office_name() {
        return reg_office_name;
    }

    public void setReg_office_name(String reg_office_name) {
        this.reg_office_name = reg_office_name;
    }

    public double getReg_weight_sum() {
        return reg_weight_sum;
    }

    public void setReg_weight_sum(double reg_weight_sum) {
        this.reg_weight_sum = reg_weight_sum;
    }

    public int getReg_num_sum() {
        return reg_num_sum;
    }

    public void setReg_num_sum(int reg_num_sum) {
        this.reg_num_sum = reg_num_sum;
    }
}
