package com.caltario.medicalwasteapp.Interface;

/**
 * Confirm callback of a dialog or task.
 */
public interface Monitor {
    void onClick();
}
