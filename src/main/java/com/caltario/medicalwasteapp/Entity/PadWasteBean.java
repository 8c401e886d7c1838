/*
 * Pairs an int icon value with a waste type name, a bag count and a weight string.
 */
package com.caltario.medicalwasteapp.Entity;

public class PadWasteBean {
    private int icon;
    private String wasteType;
    private int bag;
    private String weight;

    /**
     * This is the only constructor and it takes all four values; with no no-argument form, every
     * instance needs them up front.
     */
    public PadWasteBean(int icon, String wasteType, int bag, String weight) {
        this.icon = icon;
        this.wasteType = wasteType;
        this.bag = bag;
        this.weight = weight;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getWasteType() {
        return wasteType;
    }

    public void setWasteType(String wasteType) {
        this.wasteType = wasteType;
    }

    public int getBag() {
        return bag;
    }

    public void setBag(int bag) {
        this.bag = bag;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}
