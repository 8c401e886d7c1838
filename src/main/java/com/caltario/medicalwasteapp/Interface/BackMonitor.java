package com.caltario.medicalwasteapp.Interface;

/**
 * Back/cancel callback of a dialog.
 */
public interface BackMonitor {
    void onClick();
}
