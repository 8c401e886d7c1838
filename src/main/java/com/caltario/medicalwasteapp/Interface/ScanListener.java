package com.caltario.medicalwasteapp.Interface;

/**
 * Receives the text of a camera scan.
 */
public interface ScanListener {
    void result(String code);
}
