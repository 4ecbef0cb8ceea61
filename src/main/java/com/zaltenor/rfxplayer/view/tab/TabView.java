/*
 * A panel that shows a tab container's component in its centre. When the container names an image,
 * that image is placed above the component.
 */
package com.zaltenor.rfxplayer.view.tab;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TabView extends JPanel {

    public TabView(TabContainerView tabContainerView) {
        super(new BorderLayout());
        ClassLoader classLoader = getClass().getClassLoader();
        String imageName = tabContainerView.getImageName();
        if (imageName != null) {
            // The name is resolved from the classpath root through the class loader.
            URL resource = classLoader.getResource(imageName);
            JLabel image = new JLabel(new ImageIcon(resource));
            add(image, BorderLayout.NORTH);
        }
        add(tabContainerView.getComponent(), BorderLayout.CENTER);
        
    }
}
