/*
 * Names the gesture direction passed to refresh listeners; only TOP exists.
 */
package com.belvora.chemoo.ui.view.swipyrefreshlayout;

/**
 * 刷新手势的方向
 */
public enum SwipyRefreshLayoutDirection {
    TOP
}
