package com.lf.commons.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Locks components for a holder (a panel, a tree node ...) while work for it runs: a locked
 * component and its children are disabled until the holder is released, then the ones that were
 * enabled are enabled again. A component locked with setLocked is its own holder.
 */
public class ComponentLocker {
	/** holder -> the components disabled for it */
	protected static final Map<Object, List<Component>> locks = new IdentityHashMap<Object, List<Component>>();

	/**
	 * Holders are keys of an IdentityHashMap, so an equal but distinct object is a different
	 * holder.
	 */
	protected final Object holder;

	public ComponentLocker(Object holder) {
		this.holder = holder;
	}

	/**
	 * Disables the component and its enabled children until this locker's holder is released.
	 */
	public void lock(final Component component) {
		// Both lock and release go through the event thread, so they take effect in the order they
		// were asked for.
		onEventThread(new Runnable() {
			public void run() {
				List<Component> disabled = new ArrayList<Component>();
				disable(component, disabled);
				// The map is static and shared by every holder, so each access is synchronized on
				// it.
				synchronized (locks) {
					List<Component> held = locks.get(holder);
					if (held == null) {
						locks.put(holder, disabled);
					}
					else {
						// A second lock for the same holder joins its list, so one release enables
						// both sets again.
						held.addAll(disabled);
					}
				}
			}
		});
	}

	/**
	 * Locks the component for itself, or releases what it holds.
	 */
	public static void setLocked(Component component, boolean locked) {
		if (locked) {
			new ComponentLocker(component).lock(component);
		}
		else {
			release(component);
		}
	}

	/**
	 * Enables again what was disabled for the holder; a holder without locks is ignored. Like
	 * lock, it runs on the event thread, so a release always follows the locks asked for before.
	 */
	public static void release(final Object holder) {
		onEventThread(new Runnable() {
			public void run() {
				List<Component> disabled;
				synchronized (locks) {
					// Removed before enabling, so a second release of the same holder finds
					// nothing and does nothing.
					disabled = locks.remove(holder);
				}
				if (disabled != null) {
					for (Component c : disabled) {
						c.setEnabled(true);
					}
				}
			}
		});
	}

	/**
	 * Only components that were enabled are recorded, so a release never enables one that was
	 * already disabled. Children are walked even when their parent was already disabled.
	 */
	protected static void disable(Component component, List<Component> disabled) {
		if (component.isEnabled()) {
			component.setEnabled(false);
			disabled.add(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				disable(child, disabled);
			}
		}
	}

	/**
	 * On the event thread it runs at once; from any other thread it is queued there.
	 */
	protected static void onEventThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}
}
