package com.evledex.thinkmail.ui;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface BasePresenter {

    /**
     * Method that control the lifecycle of the view.
     */
    void start();
}
