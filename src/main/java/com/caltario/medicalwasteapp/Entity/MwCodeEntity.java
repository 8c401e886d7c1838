/*
 * Describes a single coded item with a type code, weight, date and code, all kept as strings and
 * built through one of two constructors.
 */
package com.caltario.medicalwasteapp.Entity;

import java.io.Serializable;

public class MwCodeEntity implements Serializable {
    private static final long serialVersionUID = -5734619169938775495L;

    private String reg_type_code;
    private String reg_weight;
    private String reg_date;
    private String mw_code;

    /**
     * Only mw_code is set, so reg_type_code, reg_weight and reg_date stay null; e.g. new
     * MwCodeEntity("A") leaves getReg_weight() null. Because two constructors are declared, Java
     * adds no no-argument constructor.
     */
    public MwCodeEntity(String mw_code) {
        this.mw_code = mw_code;
    }

    /**
     * The argument order puts mw_code last, unlike the one-argument form, where it is the only
     * argument.
     */
    public MwCodeEntity(String reg_type_code, String reg_weight, String reg_date, String mw_code) {
        this.reg_type_code = reg_type_code;
        this.reg_weight = reg_weight;
        this.reg_date = reg_date;
        this.mw_code = mw_code;
    }

    public String getReg_type_code() {
        return reg_type_code;
    }

    public void setReg_type_code(String reg_type_code) {
        this.reg_type_code = reg_type_code;
    }

    public String getReg_weight() {
        return reg_weight;
    }

    public void setReg_weight(String reg_weight) {
        this.reg_weight = reg_weight;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getMw_code() {
        return mw_code;
    }

    public void setMw_code(String mw_code) {
        this.mw_code = mw_code;
    }
}
