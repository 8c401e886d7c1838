/*
 * Label/value pair fixed at construction. The two-argument constructor leaves phoneNumber null, so
 * a null from getPhoneNumber means the row has no number to show.
 */
package com.caltario.medicalwasteapp.Entity;

/**
 * Label/value row of the history details, with an optional phone number.
 */
public class DetailsEntity {
    private String leftData;
    private String rightData;
    private String phoneNumber;

    public DetailsEntity(String leftData, String rightData) {
        this(leftData, rightData, null);
    }

    public DetailsEntity(String leftData, String rightData, String phoneNumber) {
        this.leftData = leftData;
        this.rightData = rightData;
        this.phoneNumber = phoneNumber;
    }

    public String getLeftData() {
        return leftData;
    }

    public String getRightData() {
        return rightData;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
