// The SmartRefreshLayout 1.x name of the refresh layout interface (1.x is not served): hands on to 2.x.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
