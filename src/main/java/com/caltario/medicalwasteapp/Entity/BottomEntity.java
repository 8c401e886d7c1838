/*
 * Totals row fixed at construction, with no setters; the weight is kept as text, and the
 * two-argument form sets it to "0".
 */
package com.caltario.medicalwasteapp.Entity;

/**
 * Per-type totals row: waste-type code, bag count and summed weight.
 */
public class BottomEntity {
    private String type;
    private int bag;
    private String weight;

    public BottomEntity(String type, int bag) {
        this(type, bag, "0");
    }

    public BottomEntity(String type, int bag, String weight) {
        this.type = type;
        this.bag = bag;
        this.weight = weight;
    }

    public String getType() {
        return type;
    }

    public int getBag() {
        return bag;
    }

    public String getWeight() {
        return weight;
    }
}
