/*
 * Holds a transfer record: the tf_manid and tf_connect_manid ids, a time string, and a list of
 * SonTransfer items, each pairing a waste code with its weight.
 */
package com.caltario.medicalwasteapp.Entity;

import java.util.List;

public class PadMwTransferBean {

    private String tf_manid;
    private String tf_connect_manid;
    private String tf_time;
    /**
     * This is null until set; the getter hands back the stored list itself, so edits made through
     * it change this record.
     */
    private List<SonTransfer> mw_list;

    public String getTf_manid() {
        return tf_manid;
    }

    public void setTf_manid(String tf_manid) {
        this.tf_manid = tf_manid;
    }

    public String getTf_connect_manid() {
        return tf_connect_manid;
    }

    public void setTf_connect_manid(String tf_connect_manid) {
        this.tf_connect_manid = tf_connect_manid;
    }

    public String getTf_time() {
        return tf_time;
    }

    public void setTf_time(String tf_time) {
        this.tf_time = tf_time;
    }

    public List<SonTransfer> getMw_list() {
        return mw_list;
    }

    public void setMw_list(List<SonTransfer> mw_list) {
        this.mw_list = mw_list;
    }


}
