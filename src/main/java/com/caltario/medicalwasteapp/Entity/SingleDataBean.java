/*
 * Holds one office entry: its weight, a uid, a serial number, an alreadyWeight string and an
 * isCompile flag; the constructors set office, weight and uid, and one of them also sets the flag.
 */
package com.caltario.medicalwasteapp.Entity;

public class SingleDataBean {
    private String office;
    private double weight;
    /**
     * The explicit 0 matches the int default, and nothing here changes serial except setSerial.
     */
    private int serial = 0;
    /**
     * Unlike the double alreadyWeight in OfficeCaseBean, this is a String, and it stays null until
     * setAlreadyWeight is called.
     */
    private String alreadyWeight;
    private boolean isCompile;

    private String uid;

    /**
     * With this constructor, isCompile starts false and serial starts at 0.
     */
    public SingleDataBean(String office, double weight, String uid) {
        this.office = office;
        this.weight = weight;
        this.uid = uid;
    }

    public SingleDataBean(String office, double weight, boolean isCompile, String uid) {
        this.office = office;
        this.weight = weight;
        this.isCompile = isCompile;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getAlreadyWeight() {
        return alreadyWeight;
    }

    public void setAlreadyWeight(String alreadyWeight) {
        this.alreadyWeight = alreadyWeight;
    }

    /**
     * The accessor pair follows the boolean bean pattern, so introspection names the property
     * compile, not isCompile.
     */
    public boolean isCompile() {
        return isCompile;
    }

    public void setCompile(boolean compile) {
        isCompile = compile;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }
}
