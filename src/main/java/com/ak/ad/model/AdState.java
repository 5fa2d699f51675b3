package com.ak.ad.model;

/**
 * Where the user is with an own-platform ad after a click (AdRecord.getState).
 */
public enum AdState {
    /** nothing done yet */
    NEW,
    /** the app download was started */
    DOWNLOADING,
    /** the app was opened and the activation reported */
    ACTIVATED,
    /** opening the installed app failed */
    LAUNCH_FAILED,
    /** the deep link opened the app */
    DEEPLINK_OPENED,
    /** the deep link could not be opened */
    DEEPLINK_FAILED
}
