/*
 * Pairs one waste code with its weight, both kept as strings; it is the item type of the mw_list
 * fields in PadMwTransferBean and TransferEntity.
 */
package com.caltario.medicalwasteapp.Entity;

public class SonTransfer {
    private String mw_code;
    private String mw_weight;

    public String getMw_code() {
        return mw_code;
    }

    public void setMw_code(String mw_code) {
        this.mw_code = mw_code;
    }

    public String getMw_weight() {
        return mw_weight;
    }

    public void setMw_weight(String mw_weight) {
        this.mw_weight = mw_weight;
    }
}
