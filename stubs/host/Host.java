// Stand-in for the host, the desktop BitTorrent client: it loads the plug-in named in
// plugin.properties, keeps the configuration in one properties file and shows each view in a window.
package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.gudy.azureus2.plugins.Plugin;
import org.gudy.azureus2.plugins.PluginConfig;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.ui.swt.plugins.UISWTPluginView;

/**
 * Acts as both the plug-in interface and its configuration, backed by one properties file: plug-in
 * parameters sit under the prefix, every plug-in parameter set rewrites the whole file, each added
 * view gets its own shell, and main keeps dispatching events until every shell is closed.
 */
public class Host implements PluginInterface, PluginConfig {

    // Plug-in parameters are kept under this prefix, core parameters under their own names.
    private static final String PLUGIN_PREFIX = "Plugin.";

    private final File file;

    private final Properties config = new Properties();

    public Host(File file) throws IOException {
        this.file = file;
        if(file.exists()) try (InputStream in = new FileInputStream(file)) {
            config.load(in);
        }
    }

    public static void main(String[] args) throws Exception {
        new Host(new File(args.length > 0 ? args[0] : "host.properties")).loadPlugin();

        Display display = Display.getDefault();
        while(display.getShells().length > 0) {
            if(!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
    }

    /**
     * Creates the class that plugin.properties names and initializes it with this host.
     */
    public void loadPlugin() throws Exception {
        Properties plugin = new Properties();
        try (InputStream in = Host.class.getResourceAsStream("/plugin.properties")) {
            plugin.load(in);
        }
        Class<?> plugin_class = Class.forName(plugin.getProperty("plugin.class"));
        ((Plugin) plugin_class.getDeclaredConstructor().newInstance()).initialize(this);
    }

    public PluginConfig getPluginconfig() {
        return this;
    }

    public void addView(UISWTPluginView view) {
        Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new GridLayout());
        shell.setText(view.getFullTitle());
        view.initialize(shell);
        shell.pack();
        shell.open();
    }

    public int getPluginIntParameter(String key, int default_value) {
        return getIntParameter(PLUGIN_PREFIX + key, default_value);
    }

    public String getPluginStringParameter(String key, String default_value) {
        return config.getProperty(PLUGIN_PREFIX + key, default_value);
    }

    public void setPluginParameter(String key, int value) {
        setPluginParameter(key, String.valueOf(value));
    }

    public void setPluginParameter(String key, String value) {
        config.setProperty(PLUGIN_PREFIX + key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            config.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getIntParameter(String key, int default_value) {
        String value = config.getProperty(key);
        return value == null ? default_value : Integer.parseInt(value.trim());
    }

    public float getFloatParameter(String key) {
        String value = config.getProperty(key);
        return value == null ? 0 : Float.parseFloat(value.trim());
    }
}
