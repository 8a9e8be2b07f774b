/*
 * Formats each cell of the file table by column position. It starts from the default renderer's
 * result, then overrides text, icon, tool tip, alignment and border. Columns 0 and 1 expect
 * FileCell values, column 2 a Long byte count, and columns 3 and 4 anything with a usable
 * toString. A value of another type in columns 0 to 2 throws ClassCastException. One component
 * instance is returned for every cell, so any property a branch does not set keeps its earlier
 * value.
 */
package com.lf.commons.filebrowser;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import com.lf.commons.core.Messages;
import com.lf.commons.gui.dialogs.BrowserStrings;
import com.lf.commons.ui.table.FileCell;
import com.lf.commons.statusreport.DesktopUtils;
import com.lf.vfslib.pool.OpenOptions;

/**
 * Renders the file table's columns: file cells with icons, plain text,
 * sizes with a byte count tool tip, and dates.
 */

public class FileTableCellRenderer extends DefaultTableCellRenderer {
    protected OpenOptions options = null;
    public void setOptions(OpenOptions options) {
        this.options = options;
    }
    
    /**
     * Columns are fixed by position: 0 name, 1 icon cell, 2 size as Long, 3 plain text, 4 date, 5
     * left as drawn by the superclass.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column) {

        // The superclass call applies selection and focus colours and its own border first.
        // Columns 0, 2, 3 and 4 then replace that border, while column 1 keeps it.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (column == 0) {
            FileCell data = (FileCell) value;
            setText(data.text);
            setToolTipText(data.tooltip);  
            setIcon(data.icon);
            setHorizontalAlignment(SwingConstants.LEFT);
            // 3 pixels of left padding keep the name text off the cell edge.
            super.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
        }
        else if (column == 1) {
            FileCell data = (FileCell) value;
            setText(data.text);
            setToolTipText(data.tooltip);  
            setIcon(data.icon);
            setHorizontalAlignment(SwingConstants.LEFT);
        }
        else if (column == 3) {
            if (value != null) {
                setText(value.toString());
            }
            else {
                setText(null);
            }
            setIcon(null);
            setHorizontalAlignment(SwingConstants.LEFT);
            super.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
        }
        else if (column == 2) {   // Size in bytes
            // Trailing spaces pad the right-aligned size away from the cell edge, matched by a
            // 3-pixel right border.
            setText(DesktopUtils.formatSize( ((Long)value).longValue() )+"   ");
            // The tool tip gives the detailed count followed by the localised BYTES word and a
            // space.
            String tip = DesktopUtils.formatDetail( ((Long)value).longValue() );
            String bytesText = Messages.getClassText(BrowserStrings.class, "BYTES");
            setToolTipText(tip+' '+bytesText+' ');
            setIcon(null);
            setHorizontalAlignment(SwingConstants.RIGHT);
            super.setBorder(BorderFactory.createEmptyBorder(0,0,0,3));
        }
        else if (column == 4) {   // Last modified
            if (value != null) {
                setText(value.toString());
            }
            else {
                setText(null);
            }
            // The tool tip repeats the shown date text, or is null for an empty cell.
            setToolTipText(getText());    
            setIcon(null);
            setHorizontalAlignment(SwingConstants.LEFT);
            super.setBorder(BorderFactory.createEmptyBorder(0,3,0,0));
        }
        else if (column == 5) {
            // Do nothing
        }
        else {
            // Columns beyond 5 are only reported on standard output and keep what the superclass
            // drew.
            System.out.println("Unknown column with value "+value.toString());
        }

        return this;
    }

}
