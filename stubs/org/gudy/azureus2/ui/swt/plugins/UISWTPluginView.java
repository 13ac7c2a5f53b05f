// Stand-in for the host's plug-in API: a view that the host shows in a window of its own.
package org.gudy.azureus2.ui.swt.plugins;

import org.eclipse.swt.widgets.Composite;

public abstract class UISWTPluginView {

    public abstract String getFullTitle();

    public abstract void initialize(Composite parent);
}
