package quanoVia;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.gudy.azureus2.plugins.PluginConfig;

/**
 * Draws the color swatches shown beside the color choosers.
 */
public class DrawImage {

    /**
     * Returns a small image filled with the color stored under key_RED, key_GREEN and key_BLUE,
     * each falling back to the value passed when nothing is stored.
     */
    static Image labelColor(String key, int red, int green, int blue) {
        PluginConfig pluginConfig = View.getPluginInterface().getPluginconfig();

        Color color = new Color(View.getDisplay(), pluginConfig.getPluginIntParameter(key + "_RED", red),
                                                   pluginConfig.getPluginIntParameter(key + "_GREEN", green),
                                                   pluginConfig.getPluginIntParameter(key + "_BLUE", blue));

        Image image = new Image(View.getDisplay(), 30, 15);
        GC gc = new GC(image);
        gc.setBackground(color);
        gc.fillRectangle(image.getBounds());
        gc.dispose();
        color.dispose();

        return image;
    }
}
