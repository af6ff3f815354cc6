/*
 * Marker view for PayPresenter; it declares no callbacks.
 */
package com.bravaRa.view.imview;

public interface RyPayView {
}
