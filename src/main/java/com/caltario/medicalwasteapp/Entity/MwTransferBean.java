/*
 * Groups one transfer record: two person ids and a time as strings, plus a list of Mwlist items,
 * with plain accessors and no checks.
 */
package com.caltario.medicalwasteapp.Entity;

import java.util.List;

/**
 * Unlike MwCheckInEntity, it does not implement Serializable, so it cannot be written with Java
 * object serialization as it stands.
 */
public class MwTransferBean {

    private String tf_manid;
    private String tf_connect_manid;
    private String tf_time;
    private List<Mwlist> mw_list;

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

    public List<Mwlist> getMw_list() {
        return mw_list;
    }

    public void setMw_list(List<Mwlist> mw_list) {
        this.mw_list = mw_list;
    }
}
