package com.caltario.medicalwasteapp.Entity;

/**
 * Checkable list item: name and type (a waste-type code, or a Bluetooth MAC in the device picker).
 */
public class WasteTypeBean {
    private String name;
    private String type;
    private boolean checked;

    public WasteTypeBean(String name, String type, boolean checked) {
        this.name = name;
        this.type = type;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
