/*
 * Marker type for screen navigators such as HomeNavigator; it declares nothing.
 */
package com.caltario.baselibrary.base.cleanmvp.presenter;

public interface BaseNavigator {
}
