package com.lf.vfslib.core;

import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Collects what VfsLib logs: install() gives VfsLib a logger at level ALL whose only handler is a
 * fresh instance of this class.
 */
public class LogRecords extends Handler {
	/**
	 * Vector, because records can be published from any thread.
	 */
	public final List<LogRecord> records = new Vector<LogRecord>();

	public static LogRecords install() {
		Logger logger = Logger.getLogger("com.lf.vfslib.test");
		// Keeps records off the parent handlers. The logger name is fixed, so removing the old
		// handlers means each install() replaces the previous collector.
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.ALL);
		for (Handler h : logger.getHandlers()) logger.removeHandler(h);
		LogRecords log = new LogRecords();
		logger.addHandler(log);
		VfsLib.getInstance().setLogger(logger);
		// Drops anything published while the logger was being handed to VfsLib.
		log.records.clear();
		return log;
	}

	/** @return	"LEVEL message" of each record since the last call, which clears them. */
	public List<String> take() {
		List<String> lines = new Vector<String>();
		for (LogRecord r : this.records) lines.add(r.getLevel() + " " + r.getMessage());
		this.records.clear();
		return lines;
	}

	@Override public void publish(LogRecord record) { this.records.add(record); }
	@Override public void flush() { }
	@Override public void close() { }
}
