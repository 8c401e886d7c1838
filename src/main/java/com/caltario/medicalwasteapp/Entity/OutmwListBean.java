/*
 * Wraps a single bucket uid; there is no no-argument constructor, so every instance must be built
 * with the uid supplied.
 */
package com.caltario.medicalwasteapp.Entity;

public class OutmwListBean {

    private String bucket_uid;

    public OutmwListBean(String bucket_uid) {
        this.bucket_uid = bucket_uid;
    }


    public String getBucket_uid() {
        return bucket_uid;
    }

    public void setBucket_uid(String bucket_uid) {
        this.bucket_uid = bucket_uid;
    }
}
