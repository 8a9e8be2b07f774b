package com.lf.commons.gui.dialogs;

/**
 * The owner of the file browser's shared texts (texts.conf keys "com.lf.commons.gui.dialogs.BrowserStrings:&lt;KEY&gt;").
 */
public final class BrowserStrings {
    /**
     * Never instantiated; the class only serves as the owner named in text keys.
     */
    private BrowserStrings() {
    }
}
