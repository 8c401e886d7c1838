/*
 * Adds a nested dataJson object to the shared type/mess envelope. It uses get/set pairs like its
 * parent; dataJson stays null until it is set.
 */
package com.caltario.medicalwasteapp.Entity;

import com.caltario.medicalwasteapp.Base.BaseEntity;

/**
 * Reply of getUserInfo; the person's name sits in dataJson.
 */
public class PersonnelEntity extends BaseEntity {

    private DataJsonBean dataJson;

    public DataJsonBean getDataJson() {
        return dataJson;
    }

    public void setDataJson(DataJsonBean dataJson) {
        this.dataJson = dataJson;
    }

    /**
     * Static nested, so it can be created without an outer reply instance.
     */
    public static class DataJsonBean {

        private String userName;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
