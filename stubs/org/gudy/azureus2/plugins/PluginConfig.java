// Stand-in for the host's plug-in API: the plug-in's own parameters and the host's core parameters.
package org.gudy.azureus2.plugins;

public interface PluginConfig {

    int getPluginIntParameter(String key, int default_value);

    String getPluginStringParameter(String key, String default_value);

    void setPluginParameter(String key, int value);

    void setPluginParameter(String key, String value);

    int getIntParameter(String key, int default_value);

    float getFloatParameter(String key);
}
