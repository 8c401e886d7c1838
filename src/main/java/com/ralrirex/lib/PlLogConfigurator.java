package com.ralrirex.lib;

import de.mindpipe.android.logging.log4j.LogConfigurator;

/**
 * log4j set-up for PlLog: android-logging-log4j's LogConfigurator.
 */
public class PlLogConfigurator extends LogConfigurator {
}
