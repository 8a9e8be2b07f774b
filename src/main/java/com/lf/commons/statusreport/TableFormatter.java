package com.lf.commons.statusreport;

/**
 * 	Formats rows as a plain-text table.
 */
public class TableFormatter {

	/**
	 * 	@param	rows	The rows; null cells are empty.
	 * 	@param	columns	The number of columns shown (the first of each row).
	 * 	@param	headers	The column headers shown first, or null for none.
	 * 	@return	One line per row, each column padded to its widest cell and two spaces apart.
	 */
	public static String format(Object[][] rows, int columns, String[] headers) {
		Object[][] all = rows;
		if (headers != null) {
			// Headers become row 0, so their widths count too.
			all = new Object[rows.length + 1][];
			all[0] = headers;
			System.arraycopy(rows, 0, all, 1, rows.length);
		}
		int[] widths = new int[columns];
		for (Object[] row : all) {
			for (int c = 0; c < columns; c++) {
				// Cells past a row's end count as empty, so short rows are allowed.
				widths[c] = Math.max(widths[c], cell(row, c).length());
			}
		}
		StringBuilder text = new StringBuilder();
		for (Object[] row : all) {
			StringBuilder line = new StringBuilder();
			for (int c = 0; c < columns; c++) {
				String cell = cell(row, c);
				line.append(cell);
				// Each cell is padded to its column width plus 2: with width 3, "ab" gets three
				// spaces.
				for (int i = cell.length(); i < widths[c] + 2; i++) line.append(' ');
			}
			// stripTrailing removes the padding after the last column and any trailing empty
			// cells.
			text.append(line.toString().stripTrailing()).append('\n');
		}
		return text.toString();
	}

	private static String cell(Object[] row, int column) {
		return (column < row.length && row[column] != null) ? row[column].toString() : "";
	}
}
