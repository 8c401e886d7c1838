/*
 * Holds one waste code with its in-stock weight and type name, all kept as strings, and is
 * Serializable so instances can travel in Java object streams.
 */
package com.caltario.medicalwasteapp.Entity;

import java.io.Serializable;

public class Mwlist implements Serializable {
    /**
     * The fixed version id lets streams written before a field was added or removed still be read,
     * but changing a field's type still breaks them.
     */
    private static final long serialVersionUID = -7749144682319326280L;
    private String mw_code;
    private String instock_weight;
    private String type_name;

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public Mwlist() {
    }

    /**
     * The argument order is weight, code, name, which is not the field order, and because all
     * three are strings a swapped call still compiles.
     */
    public Mwlist(String instock_weight, String mw_code, String type_name) {
        this.instock_weight = instock_weight;
        this.mw_code = mw_code;
        this.type_name = type_name;
    }

    public Mwlist(String mw_code) {
        this.mw_code = mw_code;
    }

    public String getInstock_weight() {
        return instock_weight;
    }

    public void setInstock_weight(String instock_weight) {
        this.instock_weight = instock_weight;
    }

    public String getMw_code() {
        return mw_code;
    }

    public void setMw_code(String mw_code) {
        this.mw_code = mw_code;
    }
}
