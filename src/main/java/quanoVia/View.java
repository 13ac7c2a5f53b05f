/*
 * Builds a settings panel inside an SWT plugin tab where the user picks four colors, one for each
 * 25% band of a percentage, and chooses how an upload ratio is derived. initialize creates every
 * widget once and wires listeners that write straight into the plugin config, so the config, not
 * the widgets, holds the chosen state. Each color is stored as three integer keys, a band prefix
 * plus _RED, _GREEN and _BLUE, and the ratio mode as ratio_type 1, 2 or 3. The manual ratio field
 * is enabled only in mode 3, through enableManualRatio, which needs the display that initialize
 * stores.
 */
package quanoVia;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.gudy.azureus2.plugins.PluginConfig;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.ui.swt.plugins.UISWTPluginView;

public class View extends UISWTPluginView {

    /**
     * Static and set on each initialize, so it is null until a view has been initialized and
     * afterwards holds the display of the latest one.
     */
    private static Display display;

    private Composite   composite;

    private PluginInterface pluginInterface;
    
    /**
     * Radio buttons in one group; the one that starts selected is chosen from ratio_type.
     */
    private Button first_priority, ignore_rules, manual_set;
    private Label manual_label1, manual_label2;
    private Text input_text;
    
    /**
     * Static copy of pluginInterface for static callers through getPluginInterface; null before
     * the first initialize.
     */
    private static PluginInterface pi_static;
    
    /**
     * Cached in initialize; every listener below reads and writes settings through it.
     */
    private PluginConfig pluginConfig;

    public View(PluginInterface pluginInterface) {
        this.pluginInterface = pluginInterface;
    }
    
    public String getPluginViewName() {
        return "ExtraColumns";
    }

    public String getFullTitle() {
        return "ExtraColumns";
    }

    /**
     * Creates widgets, so it must run on the UI thread; display, pi_static and pluginConfig are
     * stored before anything is built because the listeners and enableManualRatio depend on them.
     */
    public void initialize(Composite parent) {
        display = parent.getDisplay();
        
        pi_static = pluginInterface;
        
        pluginConfig = pluginInterface.getPluginconfig();

        //The Main Composite (It's a "panel" inside a tab)
        composite = new Composite(parent, SWT.NULL);

        // The outer grid has two columns; the color group spans both, so it takes a whole row.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        composite.setLayout(layout);

        GridData gridData = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gridData);

        //Color choosers for each percentage range
        final Group color_group = new Group(composite, SWT.NULL);
        // Each row pairs a chooser button with its swatch label.
        color_group.setLayout(new GridLayout(2, false));

        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 2;
        color_group.setLayoutData(gridData);

        Button color_chooser_1 = new Button(color_group, SWT.PUSH);
        color_chooser_1.setText("Choose the color for 75% to 100%");

        final Label color_label_1 = new Label(color_group, SWT.BORDER);

        gridData = new GridData(GridData.BEGINNING);
        color_label_1.setLayoutData(gridData);

        // The three numbers are this band's default RGB and match the defaults the listener reads
        // below, so the swatch and the dialog agree before anything has been saved.
        color_label_1.setImage(DrawImage.labelColor("color75_100", 200, 0, 0)); //default value

        color_chooser_1.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                ColorDialog colorDialog1 = new ColorDialog(color_group.getShell());
                colorDialog1.setText("Choose the color for 75% to 100%");

                // The dialog opens on the stored color, falling back to the same defaults; a fresh
                // config opens at 200,0,0.
                colorDialog1.setRGB(new RGB(pluginConfig.getPluginIntParameter("color75_100_RED", 200),
                                            pluginConfig.getPluginIntParameter("color75_100_GREEN", 0), 
                                            pluginConfig.getPluginIntParameter("color75_100_BLUE", 0)));

                RGB selectedColor = colorDialog1.open();

                // open returns null when the dialog is cancelled; then nothing is stored and the
                // swatch keeps its image.
                if(selectedColor == null) return;

                // One key per channel, each 0 to 255 as in SWT's RGB.
                pluginConfig.setPluginParameter("color75_100_RED", selectedColor.red);
                pluginConfig.setPluginParameter("color75_100_GREEN", selectedColor.green);
                pluginConfig.setPluginParameter("color75_100_BLUE", selectedColor.blue);                                        

                // Rebuilt only after all three keys are stored, with the same prefix and defaults
                // as at setup.
                color_label_1.setImage(DrawImage.labelColor("color75_100", 200, 0, 0));
            }
        });

        // Same pattern as the first band, with prefix color50_75 and defaults 255,128,64.
        Button color_chooser_2 = new Button(color_group, SWT.PUSH);
        color_chooser_2.setText("Choose the color for 50% to 75%  "); //2 spaces to make the two buttons with same size :)

        final Label color_label_2 = new Label(color_group, SWT.BORDER);

        gridData = new GridData(GridData.BEGINNING);
        color_label_2.setLayoutData(gridData);

        color_label_2.setImage(DrawImage.labelColor("color50_75", 255, 128, 64)); //default value

        color_chooser_2.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                ColorDialog colorDialog2 = new ColorDialog(color_group.getShell());
                colorDialog2.setText("Choose the color for 50% to 75%  "); //2 spaces to make the two buttons with same size :)

                colorDialog2.setRGB(new RGB(pluginConfig.getPluginIntParameter("color50_75_RED", 255),
                                               pluginConfig.getPluginIntParameter("color50_75_GREEN", 128), 
                                               pluginConfig.getPluginIntParameter("color50_75_BLUE", 64)));

                RGB selectedColor = colorDialog2.open();

                if(selectedColor == null) return;

                pluginConfig.setPluginParameter("color50_75_RED", selectedColor.red);
                pluginConfig.setPluginParameter("color50_75_GREEN", selectedColor.green);
                pluginConfig.setPluginParameter("color50_75_BLUE", selectedColor.blue);                                            

                color_label_2.setImage(DrawImage.labelColor("color50_75", 255, 128, 64));
            }
        });

        // Same pattern again, with prefix color25_50 and defaults 0,128,255.
        Button color_chooser_3 = new Button(color_group, SWT.PUSH);
        color_chooser_3.setText("Choose the color for 25% to 50%  "); //2 spaces to make the two buttons with same size :)

        final Label color_label_3 = new Label(color_group, SWT.BORDER);

        gridData = new GridData(GridData.BEGINNING);
        color_label_3.setLayoutData(gridData);

        color_label_3.setImage(DrawImage.labelColor("color25_50", 0, 128, 255)); //default value

        color_chooser_3.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                ColorDialog colorDialog3 = new ColorDialog(color_group.getShell());
                colorDialog3.setText("Choose the color for 25% to 50%  "); //2 spaces to make the two buttons with same size :)

                colorDialog3.setRGB(new RGB(pluginConfig.getPluginIntParameter("color25_50_RED", 0),
                                            pluginConfig.getPluginIntParameter("color25_50_GREEN", 128), 
                                            pluginConfig.getPluginIntParameter("color25_50_BLUE", 255)));

                RGB selectedColor = colorDialog3.open();

                if(selectedColor == null) return;

                pluginConfig.setPluginParameter("color25_50_RED", selectedColor.red);
                pluginConfig.setPluginParameter("color25_50_GREEN", selectedColor.green);
                pluginConfig.setPluginParameter("color25_50_BLUE", selectedColor.blue);                                            

                color_label_3.setImage(DrawImage.labelColor("color25_50", 0, 128, 255));
            }
        });

        // Last band, prefix color0_25 and defaults 64,0,128.
        Button color_chooser_4 = new Button(color_group, SWT.PUSH);
        color_chooser_4.setText("Choose the color for 0% to 25%    "); //4 spaces to make the two buttons with same size :)

        final Label color_label_4 = new Label(color_group, SWT.BORDER);

        gridData = new GridData(GridData.BEGINNING);
        color_label_4.setLayoutData(gridData);

        color_label_4.setImage(DrawImage.labelColor("color0_25", 64, 0, 128)); //default value

        color_chooser_4.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                ColorDialog colorDialog4 = new ColorDialog(color_group.getShell());
                colorDialog4.setText("Choose the color for 0% to 25%    "); //4 spaces to make the two buttons with same size :)

                colorDialog4.setRGB(new RGB(pluginConfig.getPluginIntParameter("color0_25_RED", 64),
                                            pluginConfig.getPluginIntParameter("color0_25_GREEN", 0), 
                                            pluginConfig.getPluginIntParameter("color0_25_BLUE", 128)));

                RGB selectedColor = colorDialog4.open();

                if(selectedColor == null) return;

                pluginConfig.setPluginParameter("color0_25_RED", selectedColor.red);
                pluginConfig.setPluginParameter("color0_25_GREEN", selectedColor.green);
                pluginConfig.setPluginParameter("color0_25_BLUE", selectedColor.blue);                                            

                color_label_4.setImage(DrawImage.labelColor("color0_25", 64, 0, 128));
            }
        });
        
        Group settings_group = new Group(composite, SWT.NULL);
        settings_group.setText("Base upload ratio on...");
        settings_group.setLayout(new GridLayout(2, false));
        
        // Read with getIntParameter rather than the plugin-scoped getters, defaulting to 1000, and
        // held in thousandths: 1000 gives 1.0 and 1500 gives 1.5, shown as "1.5:1".
        long setting = pluginInterface.getPluginconfig().getIntParameter("StartStopManager_iFirstPriority_ShareRatio", 1000);
        float first_priority_ratio = (float) setting / 1000;
        
        first_priority = new Button(settings_group, SWT.RADIO);
        // The ratio is put into the text once here, so the label does not follow later changes
        // until the panel is built again.
        first_priority.setText("First Priority --> A share ratio under... (" + first_priority_ratio + ":1)");
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 2;
        first_priority.setLayoutData(gridData);
        
        first_priority.addListener(SWT.Selection, new Listener() {
           public void handleEvent(Event e) {
               // Mode 1 is the value that makes this button start selected the next time the panel
               // is built.
               pluginConfig.setPluginParameter("ratio_type", 1);
           }
        });
        
        // Read as a float and shown as is in the button text.
        float stop_ratio = pluginInterface.getPluginconfig().getFloatParameter("Stop Ratio");
        
        ignore_rules = new Button(settings_group, SWT.RADIO);
        ignore_rules.setText("Ignore Rules --> Ignore torrents that have share ratio under... (" + stop_ratio + ":1)");
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 2;
        ignore_rules.setLayoutData(gridData);
        
        ignore_rules.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                pluginConfig.setPluginParameter("ratio_type", 2);
            }
         });
        
        manual_set = new Button(settings_group, SWT.RADIO);
        manual_set.setText("Manually set ratio");
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gridData.horizontalSpan = 2;
        manual_set.setLayoutData(gridData);

        // SWT sends Selection to a radio button when it loses selection too, so this listener
        // checks getSelection: choosing another mode disables the manual field, and choosing this
        // one enables it and stores mode 3.
        manual_set.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                if(manual_set.getSelection()) {
                    enableManualRatio(true);
                    
                    pluginConfig.setPluginParameter("ratio_type", 3);
                    
                }
                else enableManualRatio(false);
            }
         });
        
        // The default 2 makes a fresh config start in Ignore Rules mode; any stored value other
        // than 1 or 3 falls to it as well.
        int type = pluginConfig.getPluginIntParameter("ratio_type", 2);
        
        if(type == 1) first_priority.setSelection(true);
        else if(type == 3) manual_set.setSelection(true);
        else ignore_rules.setSelection(true);
        
        // Holds the "Ratio of [field] :1" row in three columns.
        Composite ratio_comp = new Composite(settings_group, SWT.NULL);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gridData.horizontalSpan = 1;
        ratio_comp.setLayoutData(gridData);
                
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        ratio_comp.setLayout(gridLayout);
        
        manual_label1 = new Label(ratio_comp, SWT.NONE);
        // The leading spaces indent the row under the radio buttons.
        manual_label1.setText("           Ratio of");
        
        input_text = new Text(ratio_comp, SWT.SINGLE | SWT.BORDER | SWT.RIGHT);
        // Kept as a string, defaulting to "2", and not parsed here.
        input_text.setText(pluginConfig.getPluginStringParameter("manual_ratio", "2"));
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        // A width hint of 30 pixels keeps the field to a few characters.
        gridData.widthHint = 30;
        input_text.setLayoutData(gridData);
        
        // Only digits and '.' are accepted
        input_text.addListener(SWT.Verify, new Listener() {
            public void handleEvent(Event e) {
                    // e.text holds the typed or pasted text; a deletion brings an empty string,
                    // which passes the loop, so deleting is never blocked. Any character outside
                    // 0-9 and '.' cancels the whole insert through doit = false, so a paste of
                    // "1a" adds nothing.
                    String string = e.text;
                    char[] chars = new char[string.length()];
                    string.getChars(0, chars.length, chars, 0);
                    for (int i = 0; i < chars.length; i++) {
                            if ( !(('0' <= chars[i] && chars[i] <= '9') || chars[i] == '.')) {
                                e.doit = false;
                                return;
                            }
                    }
            }
        });
        
        input_text.addListener(SWT.Modify, new Listener() {
            public void handleEvent(Event e) {
                    // Runs after every accepted edit, so the config holds the field's current
                    // text, including an empty string when the field is cleared.
                    pluginConfig.setPluginParameter("manual_ratio", input_text.getText());
            }
        });
        
        manual_label2 = new Label(ratio_comp, SWT.NONE);
        manual_label2.setText(":1");
        
        // Done last, after both labels and the field exist; when mode 3 is restored nothing is
        // called, and they keep the enabled state they were created with.
        if(!manual_set.getSelection()) enableManualRatio(false);

    }

    public Composite getComposite() {
        return composite;
    }

    /**
     * null until initialize has run.
     */
    public static Display getDisplay() {
        return display;
    }
    
    public static PluginInterface getPluginInterface() {
        return pi_static;
    }
    
    /**
     * Returns without effect when no display was stored or it is disposed. The change is queued
     * with asyncExec, so it runs later on the UI thread and may be requested from any thread; the
     * three widget fields must be set by then, which initialize ensures by creating them before
     * its own call.
     */
    public void enableManualRatio(final boolean enable) {
        if(display == null || display.isDisposed()) return;
        
        display.asyncExec(new Runnable() {
            public void run() {
                manual_label1.setEnabled(enable);
                input_text.setEnabled(enable);
                manual_label2.setEnabled(enable);
            }
        });
    }
    
}
