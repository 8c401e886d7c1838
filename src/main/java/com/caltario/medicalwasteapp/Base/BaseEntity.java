package com.caltario.medicalwasteapp.Base;

import java.io.Serializable;

/**
 * Server reply envelope: type "00" = success, "02" = token expired; mess is the message.
 */
public class BaseEntity implements Serializable {

    private String type;
    private String mess;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }
}
