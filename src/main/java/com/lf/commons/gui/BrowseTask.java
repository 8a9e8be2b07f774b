package com.lf.commons.gui;

/**
 * The list that a browse task selects its entry in before it opens it.
 */
public interface BrowseTask {

    /**
     * @param entry  The entry to select.
     * @param scroll True to scroll the entry into view.
     */
    void select(Object entry, boolean scroll);
}
