package com.lf.commons.statusreport;

import java.awt.Desktop;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Optional;

/**
 * 	Desktop helpers: sizes and bytes as text, the browser, and checks on classes and the call stack.
 */
public class DesktopUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	/**
	 * 	@param	size	A size in bytes.
	 * 	@return	The size in the largest unit (1024 steps) that keeps it at 1 or more, with one
	 * 			decimal below 10 ("0 B", "1.5 KB", "12 MB").
	 */
	public static String formatSize(long size) {
		double value = size;
		int unit = 0;
		// Math.abs lets negative sizes scale too. The loop stops at EB, which a long never passes,
		// since Long.MAX_VALUE is about 8 EB.
		while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// There is one decimal only below 10: 1536 gives "1.5 KB" and 12582912 gives "12 MB".
		return new DecimalFormat(Math.abs(value) < 10 ? "0.#" : "0").format(value) + ' ' + UNITS[unit];
	}

	/**
	 * 	@param	size	A size in bytes.
	 * 	@return	The exact number with grouping ("1,536").
	 */
	public static String formatDetail(long size) {
		return NumberFormat.getIntegerInstance().format(size);
	}

	/**
	 * 	@param	b		The byte.
	 * 	@param	upper	True for upper-case digits.
	 * 	@return	The byte as two hexadecimal digits.
	 */
	public static String toHex(byte b, boolean upper) {
		// Masking keeps a negative byte to two digits: -1 gives "ff", not "ffffffff".
		return String.format(upper ? "%02X" : "%02x", b & 0xff);
	}

	/**
	 * 	@param	withLine	True to add the line number (":123").
	 * 	@return	"&lt;class&gt;.&lt;method&gt;()" of the method that called this one.
	 */
	public static String getCallerMethod(boolean withLine) {
		// frame(0) passes over frame() and this method, landing on the caller.
		StackWalker.StackFrame frame = frame(0).get();
		return frame.getClassName() + '.' + frame.getMethodName() + "()" + (withLine ? ":" + frame.getLineNumber() : "");
	}

	/**
	 * 	@param	url	The page to show in the desktop's browser.
	 */
	public static void openUrl(String url) throws IOException, URISyntaxException {
		Desktop.getDesktop().browse(new URI(url));
	}

	/**
	 * 	@param	c		The class.
	 * 	@param	name	A method name.
	 * 	@return	True when the class itself declares a method of that name.
	 */
	public static boolean hasMethod(Class c, String name) {
		// Counts declared methods only: inherited ones do not count, private ones do.
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name)) return true;
		}
		return false;
	}

	/**
	 * 	Same as {@link #hasMethod(Class, String)}: the feature is the declared method.
	 */
	public static boolean checkFeature(Class c, String name) {
		return hasMethod(c, name);
	}

	/**
	 * 	@param	c		A class.
	 * 	@param	method	The name of a method of it.
	 * 	@return	True when that method directly called the method that calls this one.
	 */
	public static boolean isCalledFrom(Class c, String method) {
		Optional<StackWalker.StackFrame> caller = frame(1);
		return caller.isPresent() && caller.get().getClassName().equals(c.getName()) && caller.get().getMethodName().equals(method);
	}

	/**
	 * 	Same as {@link ArrayHelper#append(Object[], Object)}: the result keeps the component type.
	 */
	public static Object[] append(Object[] array, Object item) {
		return ArrayHelper.append(array, item);
	}

	/**
	 * 	@param	up	0 for the method that called the public method of this class asking, 1 for its caller.
	 */
	private static Optional<StackWalker.StackFrame> frame(int up) {
		// The walk starts at frame() itself. Skipping 2 drops it and the public method asking, and
		// each step of up moves one caller further out. An empty Optional means the stack is not
		// that deep.
		return StackWalker.getInstance().walk(s -> s.skip(2 + up).findFirst());
	}
}
