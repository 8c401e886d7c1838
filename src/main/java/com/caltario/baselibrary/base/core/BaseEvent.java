package com.caltario.baselibrary.base.core;

/**
 * EventBus event of BaseActivity/BaseFragment.
 */
public class BaseEvent {
}
