package com.lf.commons.statusreport;

import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;

/**
 * 	Creates objects and calls methods by name, so that optional libraries need not be on the
 * 	compile classpath. No method declares checked exceptions: with raise true a failure is thrown
 * 	as an IllegalStateException (its cause is the reflective error), with raise false the result
 * 	is null.
 */
public class ReflectionUtils {

	/**
	 * 	@param	raise		True to throw failures, false to return null.
	 * 	@param	className	The class to create.
	 * 	@param	types		The constructor's parameter types, or null to pick the public
	 * 						constructor that takes args.
	 * 	@param	args		The constructor arguments.
	 * 	@return	The new instance.
	 */
	public static Object createInstance(boolean raise, String className, Class[] types, Object... args) {
		try {
			Class<?> c = Class.forName(className);
			// With types null, the first public constructor whose parameters take args wins, in
			// the order reflection lists them; overloads that both fit are not ranked.
			Constructor<?> constructor = (types != null) ? c.getConstructor(types) : (Constructor<?>) pick(c.getConstructors(), null, args);
			return constructor.newInstance(args);
		} catch (Throwable t) {
			// Throwable is caught, so a constructor's own exception (wrapped in
			// InvocationTargetException) and class-loading errors are reported alike.
			return fail(raise, className, t);
		}
	}

	/**
	 * 	@param	className	The class to create.
	 * 	@param	raise		True to throw failures, false to return null.
	 * 	@param	typeNames	The class names of the constructor's parameter types.
	 * 	@param	args		The constructor arguments.
	 * 	@return	The new instance.
	 */
	public static Object createInstanceByTypeNames(String className, boolean raise, String[] typeNames, Object... args) {
		Class[] types = new Class[typeNames.length];
		try {
			// A type name that fails to load ends the call here, and the failure names className,
			// not the type.
			for (int i = 0; i < types.length; i++) types[i] = Class.forName(typeNames[i]);
		} catch (Throwable t) {
			return fail(raise, className, t);
		}
		return createInstance(raise, className, types, args);
	}

	/**
	 * 	@param	raise	True to throw failures, false to return null.
	 * 	@param	target	The object whose public method is called.
	 * 	@param	name	The method name.
	 * 	@param	types	The method's parameter types, or null to pick the method of that name
	 * 					that takes args.
	 * 	@param	args	The method arguments.
	 * 	@return	The method's result.
	 */
	public static Object invokeMethod(boolean raise, Object target, String name, Class[] types, Object... args) {
		try {
			// Only public methods, inherited ones included, are found, looked up on the runtime
			// class of target.
			Method method = (types != null) ? target.getClass().getMethod(name, types) : (Method) pick(target.getClass().getMethods(), name, args);
			return method.invoke(target, args);
		} catch (Throwable t) {
			return fail(raise, name, t);
		}
	}

	/**
	 * 	The first candidate (of the name, if given) whose parameters take the arguments.
	 */
	private static Executable pick(Executable[] candidates, String name, Object[] args) throws NoSuchMethodException {
		for (Executable e : candidates) {
			if ((name == null || e.getName().equals(name)) && accepts(e.getParameterTypes(), args)) return e;
		}
		// For constructors name is null, so the message reads "null taking ...".
		throw new NoSuchMethodException(name + " taking " + args.length + " argument(s)");
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < types.length; i++) {
			// Arguments arrive boxed, so primitive parameters are compared by their wrapper: an
			// int parameter takes an Integer.
			Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
			// A null argument fits any reference parameter but never a primitive one.
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) return false;
		}
		return true;
	}

	private static Object fail(boolean raise, String what, Throwable t) {
		if (raise) throw new IllegalStateException("Reflection failed for " + what, t);
		return null;
	}
}
