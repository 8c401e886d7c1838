/*
 * Sums up transfers for one department as strings: the name, a count sum, a weight sum and an
 * isExternal flag, and implements Serializable.
 */
package com.caltario.medicalwasteapp.Entity;

import java.io.Serializable;

/**
 * With no serialVersionUID, the JVM derives one from the class shape, so changing members breaks
 * the reading of older serialized copies.
 */
public class PadTransferBean implements Serializable {
    private String isExternal;
    private String dept_name;
    private String tf_num_sum;
    private String tf_weight_sum;

    public PadTransferBean() {
    }

    /**
     * The parameter order differs from the field order, with isExternal last; since all four are
     * strings, a swapped call still compiles.
     */
    public PadTransferBean(String dept_name, String tf_num_sum, String tf_weight_sum, String isExternal) {
        this.dept_name = dept_name;
        this.tf_num_sum = tf_num_sum;
        this.tf_weight_sum = tf_weight_sum;
        this.isExternal = isExternal;
    }

    public String getIsExternal() {
        return isExternal;
    }

    public void setIsExternal(String isExternal) {
        this.isExternal = isExternal;
    }

    public String getDept_name() {
        return dept_name;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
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
