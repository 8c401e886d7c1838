/*
 * Tracks one office's planned bag count and weight alongside its alreadyBag and alreadyWeight
 * values and an isCompile flag; every value sits in a plain field and no setter checks its input.
 */
package com.caltario.medicalwasteapp.Entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and any member
 * change makes earlier serialized copies unreadable.
 */
public class OfficeCaseBean implements Serializable {
    private int bag;
    private String office;
    private int alreadyBag;
    private double weight;
    private double alreadyWeight;
    private boolean isCompile;

    /**
     * With this constructor, alreadyBag and alreadyWeight start at 0 and isCompile starts at
     * false.
     */
    public OfficeCaseBean(String office, double weight, int bag) {
        this.office = office;
        this.weight = weight;
        this.bag = bag;
    }

    /**
     * alreadyWeight is still left at 0.0 here and must be set separately.
     */
    public OfficeCaseBean(String office, double weight, int bag, int alreadyBag) {
        this.office = office;
        this.weight = weight;
        this.bag = bag;
        this.alreadyBag = alreadyBag;
    }

    public int getBag() {
        return bag;
    }

    public void setBag(int bag) {
        this.bag = bag;
    }

    public int getAlreadyBag() {
        return alreadyBag;
    }

    public void setAlreadyBag(int alreadyBag) {
        this.alreadyBag = alreadyBag;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getAlreadyWeight() {
        return alreadyWeight;
    }

    public void setAlreadyWeight(double alreadyWeight) {
        this.alreadyWeight = alreadyWeight;
    }

    /**
     * The field is named isCompile, but the accessors follow the boolean bean pattern, so
     * introspection sees a property called compile.
     */
    public boolean isCompile() {
        return isCompile;
    }

    public void setCompile(boolean compile) {
        isCompile = compile;
    }
}
