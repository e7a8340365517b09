package com.belrolia.sidebar.interfaces;

import com.belrolia.sidebar.model.Bar;

public interface BarHelper {
    /**
     * Handle toggle folder
     *
     * @param groupdPos
     */
    void toggleFolder(int groupdPos);

    /**
     * Handle menu key pressed
     */
    void onMenuKeyPressed();

    /**
     * Handle receive DashClock update broadcast
     */
    void onDashClockUpdated();

    /**
     * Receives a replacement bar configuration. The base helper only stores it, so any view
     * refresh is up to the implementing helper.
     */
    void onUpdateViewIfNeed(Bar bar);

    /**
     * Handle event menu drawer opening
     */
    void onContentOpening();

    /**
     * Handle event menu drawer open
     */
    void onContentOpened();

    /**
     * Handle event menu drawer close
     */
    void onContentClosed();
}
