/*
 * Groups transferred waste by one type: a type code and name, count and weight sums as strings,
 * and the SonTransfer items, each a waste code with its weight.
 */
package com.caltario.medicalwasteapp.Entity;

import java.util.List;

public class TransferEntity {

    /**
     * The sums are kept apart from mw_list and are not recomputed in this class, so editing the
     * list alone leaves them stale.
     */
    private String tf_num_sum;
    private String tf_type_code;
    private String tf_type_name;
    private String tf_weight_sum;
    private List<SonTransfer> mw_list;
    public String getTf_type_code() {
        return tf_type_code;
    }

    public void setTf_type_code(String tf_type_code) {
        this.tf_type_code = tf_type_code;
    }

    public List<SonTransfer> getMw_list() {
        return mw_list;
    }

    public void setMw_list(List<SonTransfer> mw_list) {
        this.mw_list = mw_list;
    }

    public String getTf_type_name() {
        return tf_type_name;
    }

    public void setTf_type_name(String tf_type_name) {
        this.tf_type_name = tf_type_name;
    }

    public String getTf_num_sum() {
        return tf_num_sum;
    }

    public void setTf_num_sum(String tf_num_sum) {
        this.tf_num_sum = tf_num_sum;
    }

    public String getTf_weight_sum() {
        return tf_weight_sum;
    }

    public void setTf_weight_sum(String tf_weight_sum) {
        this.tf_weight_sum = tf_weight_sum;
    }

}
