/*
 * These tests run the plug-in through the stub host, each start with a fresh temporary properties
 * file. They find the view's radio buttons, image labels and text field by walking its shell's
 * widget tree, then drive them with synthetic Selection events and text changes. Afterwards they
 * read the file back to see what was saved. The helpers depend on the shell and file fields, so
 * start must run first in every test.
 */
package quanoVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.Host;

/**
 * Loads the plug-in the way the host does, from plugin.properties with a configuration file of its
 * own, and works the widgets of the view that it shows.
 */
public class ViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file;
    private Shell shell;

    /**
     * Disposing the previous shell keeps a second start in one test from leaving two windows. The
     * newest shell is taken to be the one Host.addView just opened.
     */
    private void start(String config) throws Exception {
        if(shell != null) shell.dispose();
        file = folder.newFile();
        Files.writeString(file.toPath(), config);
        new Host(file).loadPlugin();
        Shell[] shells = Display.getDefault().getShells();
        shell = shells[shells.length - 1];
        runPending();
    }

    @After
    public void close() {
        if(shell != null) shell.dispose();
    }

    /**
     * readAndDispatch returns false once the queue is empty, so this drains pending events without
     * ever sleeping.
     */
    private static void runPending() {
        while(Display.getDefault().readAndDispatch());
    }

    /**
     * Rereads the file on every call, so it sees each setPluginParameter write. The host adds the
     * "Plugin." prefix, so keys must carry it, and a key never written gives null.
     */
    private String stored(String key) throws Exception {
        Properties config = new Properties();
        try (Reader in = new FileReader(file)) {
            config.load(in);
        }
        return config.getProperty(key);
    }

    /**
     * The search visits children in order and descends into each one, so list order follows
     * creation order and the tests' index positions depend on it. A matching Composite is added
     * and also searched.
     */
    private static <T extends Control> List<T> find(Composite parent, Class<T> type, List<T> found) {
        for(Control child : parent.getChildren()) {
            if(type.isInstance(child)) found.add(type.cast(child));
            if(child instanceof Composite) find((Composite) child, type, found);
        }
        return found;
    }

    /**
     * The SWT.RADIO style bit separates radio buttons from the tree's other buttons.
     */
    private List<Button> radios() {
        List<Button> radios = new ArrayList<Button>();
        for(Button button : find(shell, Button.class, new ArrayList<Button>())) {
            if((button.getStyle() & SWT.RADIO) != 0) radios.add(button);
        }
        return radios;
    }

    /**
     * Only labels holding an image count, which excludes plain text labels.
     */
    private List<Label> swatches() {
        List<Label> swatches = new ArrayList<Label>();
        for(Label label : find(shell, Label.class, new ArrayList<Label>())) {
            if(label.getImage() != null) swatches.add(label);
        }
        return swatches;
    }

    /** Selects a radio button as a click does: Selection goes to the deselected one, then to the selected one. */
    private void click(Button radio) {
        for(Button other : radios()) {
            if(other != radio && other.getSelection()) {
                other.setSelection(false);
                other.notifyListeners(SWT.Selection, new Event());
            }
        }
        radio.setSelection(true);
        radio.notifyListeners(SWT.Selection, new Event());
        // Lets any events posted by the listeners run before the caller asserts.
        runPending();
    }

    /**
     * PaletteData.getRGB handles direct and indexed palettes alike, so the centre pixel comes back
     * as an RGB either way.
     */
    private static RGB pixel(Label swatch) {
        ImageData data = swatch.getImage().getImageData();
        return data.palette.getRGB(data.getPixel(data.width / 2, data.height / 2));
    }

    private Text manualField() {
        return find(shell, Text.class, new ArrayList<Text>()).get(0);
    }

    @Test
    public void startShowsTheViewWithTheCoreValues() throws Exception {
        // Core keys have no prefix. "Stop\\ Ratio" puts an escaped space in the file, so
        // Properties reads the key as "Stop Ratio". The test expects 2500 to show as "(2.5:1)".
        start("StartStopManager_iFirstPriority_ShareRatio=2500\nStop\\ Ratio=1.5\n");

        assertEquals("ExtraColumns", shell.getText());
        assertEquals(4, swatches().size());
        assertEquals("Base upload ratio on...", find(shell, Group.class, new ArrayList<Group>()).get(1).getText());
        List<Button> radios = radios();
        assertEquals(3, radios.size());
        assertTrue(radios.get(0).getText().endsWith("(2.5:1)"));
        assertTrue(radios.get(1).getText().endsWith("(1.5:1)"));
        assertEquals("Manually set ratio", radios.get(2).getText());
    }

    @Test
    public void swatchShowsTheStoredColorOrTheDefault() throws Exception {
        // Only the first swatch's key is stored. The second swatch has nothing stored, so it must
        // show the default the view passes in.
        start("Plugin.color75_100_RED=10\nPlugin.color75_100_GREEN=20\nPlugin.color75_100_BLUE=30\n");

        List<Label> swatches = swatches();
        assertEquals(new RGB(10, 20, 30), pixel(swatches.get(0)));
        assertEquals(new RGB(255, 128, 64), pixel(swatches.get(1)));
    }

    @Test
    public void ratioTypeIsStoredAndSelectedOnTheNextStart() throws Exception {
        // With no stored type, the second radio starts selected.
        start("");
        assertTrue(radios().get(1).getSelection());

        // Each radio stores its position as the type, counting from 1.
        click(radios().get(0));
        assertEquals("1", stored("Plugin.ratio_type"));
        click(radios().get(1));
        assertEquals("2", stored("Plugin.ratio_type"));
        click(radios().get(2));
        assertEquals("3", stored("Plugin.ratio_type"));

        // Each start writes a new file, so only the given text counts and the clicks above are
        // gone.
        start("Plugin.ratio_type=3\n");
        assertTrue(radios().get(2).getSelection());
        // An out-of-range type falls back to the same default as none.
        start("Plugin.ratio_type=7\n");
        assertTrue(radios().get(1).getSelection());
    }

    @Test
    public void manualRatioTakesOnlyDigitsAndDotsWhileSelected() throws Exception {
        start("");
        Text field = manualField();
        assertEquals("2", field.getText());
        assertFalse(field.getEnabled());

        click(radios().get(2));
        assertTrue(field.getEnabled());
        // setText sends a Verify event. The rejected text leaves "2" and stores nothing, so
        // invalid input never reaches the config.
        field.setText("1a");
        assertEquals("2", field.getText());
        assertNull(stored("Plugin.manual_ratio"));
        field.setText("1.5");
        assertEquals("1.5", stored("Plugin.manual_ratio"));

        click(radios().get(0));
        assertFalse(field.getEnabled());

        // The stored ratio and the enabled state must come from the stored type at startup, with
        // no click needed.
        start("Plugin.ratio_type=3\nPlugin.manual_ratio=0.75\n");
        assertEquals("0.75", manualField().getText());
        assertTrue(manualField().getEnabled());
    }
}
