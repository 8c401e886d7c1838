/*
 * Serializable bag row. Type and code are fixed at construction, while the weight is kept as text
 * that setWeight can replace.
 */
package com.caltario.medicalwasteapp.Entity;

import java.io.Serializable;

/**
 * One bag row: type, bag code and weight.
 */
public class BottomEntity2 implements Serializable {
    private String type;
    private String uid;
    private String weight;

    public BottomEntity2(String type, String uid, String weight) {
        this.type = type;
        this.uid = uid;
        this.weight = weight;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
