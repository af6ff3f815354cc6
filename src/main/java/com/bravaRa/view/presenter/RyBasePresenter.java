package com.bravaRa.view.presenter;

/**
 * Presenter base: holds the view while its dialog is shown.
 */
public abstract class RyBasePresenter<V> {
    /**
     * Null before attachView and after detachView, so check it before use.
     */
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Call when the dialog closes so no closed view stays held.
     */
    public void detachView() {
        this.view = null;
    }
}
