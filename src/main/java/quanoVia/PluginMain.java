package quanoVia;

import org.gudy.azureus2.plugins.Plugin;
import org.gudy.azureus2.plugins.PluginInterface;

/**
 * The class that the host loads, as named in plugin.properties. It hands the settings view to the host.
 */
public class PluginMain implements Plugin {

    public void initialize(PluginInterface pluginInterface) {
        View view = new View(pluginInterface);
        pluginInterface.addView(view);
    }
}
