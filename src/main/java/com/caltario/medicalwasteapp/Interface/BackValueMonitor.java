package com.caltario.medicalwasteapp.Interface;

/**
 * Dialog callback carrying a value; bounded by String so raw users override onClick(String).
 */
public interface BackValueMonitor<T extends String> {
    void onClick(T value);
}
