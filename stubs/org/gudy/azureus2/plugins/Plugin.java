// Stand-in for the host's plug-in API: the host creates this class and hands it its PluginInterface.
package org.gudy.azureus2.plugins;

public interface Plugin {

    void initialize(PluginInterface pluginInterface);
}
