// Stand-in for the host's plug-in API: what the host gives a plug-in.
package org.gudy.azureus2.plugins;

import org.gudy.azureus2.ui.swt.plugins.UISWTPluginView;

public interface PluginInterface {

    PluginConfig getPluginconfig();

    void addView(UISWTPluginView view);
}
