/*
 * Describes what a tab gives its container for display, plus a callback run when the tab is
 * selected.
 */
package com.zaltenor.rfxplayer.view.tab;

import java.awt.Component;

import javax.swing.Icon;

public interface TabContainerView {

    Icon getIcon();

    String getTitle();

    Component getComponent();

    String getImageName();
    
    void selected();
}
