package com.lf.commons.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs a piece of work on its own thread, with a start step that shows only when the work takes
 * longer than a delay (for example a progress dialog) and an end step. Start and end run on the
 * event thread; end always runs, after start when start ran.
 */
public class DelayedTask implements Runnable {
	protected final int priority;
	protected final Runnable start;
	protected final int delay;
	protected final Runnable work;
	protected final Runnable end;
	protected boolean done = false;

	protected DelayedTask(int priority, Runnable start, int delay, Runnable work, Runnable end) {
		this.priority = priority;
		this.start = start;
		this.delay = delay;
		this.work = work;
		this.end = end;
	}

	/**
	 * @param	priority	The priority of the work thread (Thread.MIN_PRIORITY is 1).
	 * @param	start		Run on the event thread when the work is not done after delay ms.
	 * @param	delay		The delay in milliseconds.
	 * @param	work		Run on the work thread.
	 * @param	end			Run on the event thread after the work.
	 */
	public static DelayedTask create(int priority, Runnable start, int delay, Runnable work, Runnable end) {
		return new DelayedTask(priority, start, delay, work, end);
	}

	public void start() {
		// The timer fires on the event thread, and end is queued there only after done is set, so
		// a start that runs always runs before end.
		Timer timer = new Timer(delay, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if(!isDone()) {
					start.run();
				}
			}
		});
		// One shot, so start runs at most once per task.
		timer.setRepeats(false);
		timer.start();
		Thread thread = new Thread(this, "[commons] Delayed Task");
		thread.setPriority(priority);
		// A daemon thread, so unfinished work does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Synchronized with the write in run, so the event thread sees done once the work thread has
	 * set it.
	 */
	protected synchronized boolean isDone() {
		return done;
	}

	@Override
	public void run() {
		try {
			// end is still queued when work throws; the exception then ends the work thread.
			work.run();
		} finally {
			synchronized(this) {
				done = true;
			}
			// Queued only after done is set, so a timer firing later sees done and skips start.
			SwingUtilities.invokeLater(end);
		}
	}
}
