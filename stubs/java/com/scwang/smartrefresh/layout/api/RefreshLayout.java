// Small replacement for SmartRefreshLayout 1.x's RefreshLayout: the type handed to the listeners.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
