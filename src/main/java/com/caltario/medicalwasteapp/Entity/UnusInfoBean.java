/*
 * Serializable bean of three string fields, each null until its setter runs; the snake_case names
 * carry through to the getters and setters.
 */
package com.caltario.medicalwasteapp.Entity;

import java.io.Serializable;

/**
 * Anomaly record sent as unus_info of the in-stock report.
 */
public class UnusInfoBean implements Serializable {
    /**
     * Stage and type code are plain text, not enums, so any value the setter receives is stored
     * without checks.
     */
    private String happen_stage;
    private String unusual_type_code;
    private String unusual_remark;

    public String getHappen_stage() {
        return happen_stage;
    }

    public void setHappen_stage(String happen_stage) {
        this.happen_stage = happen_stage;
    }

    public String getUnusual_type_code() {
        return unusual_type_code;
    }

    public void setUnusual_type_code(String unusual_type_code) {
        this.unusual_type_code = unusual_type_code;
    }

    public String getUnusual_remark() {
        return unusual_remark;
    }

    public void setUnusual_remark(String unusual_remark) {
        this.unusual_remark = unusual_remark;
    }
}
