package ish.foundation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Key value coding for plain objects: values are read and written by key through the object's accessors. The
 * {@link DefaultImplementation} does this by reflection, so an implementing class can delegate to it.
 */
public interface KeyValueCoding {

	/**
	 * @return the value for the key
	 */
	Object getValueForKey(String key);

	/**
	 * Sets the value for the key.
	 */
	void setValueForKey(Object value, String key);

	/**
	 * Reflective access by key. For a key "name" the getter is getName() or isName(), the setter setName(x) with
	 * one parameter; without such a method a field named "name" is used.
	 */
	public static final class DefaultImplementation {

		private DefaultImplementation() {
		}

		/**
		 * @return the value for the key, or null if the object has no accessor or field for it
		 */
		public static Object getValueForKey(Object object, String key) {
			// Only the first letter is capitalised: the key "firstName" finds getFirstName(). An
			// empty key throws StringIndexOutOfBoundsException.
			String suffix = Character.toUpperCase(key.charAt(0)) + key.substring(1);
			// The get form wins over the is form when a class has both.
			for (String name : new String[] { "get" + suffix, "is" + suffix }) {
				Method m = Utility.findMethod(object.getClass(), name, 0);
				if (m != null) {
					return Utility.invoke(object, m);
				}
			}
			Field f = Utility.findField(object.getClass(), key);
			try {
				// This falls back to a field of exactly that name, private or inherited. With
				// neither a getter nor a field, the result is null rather than an exception.
				return f == null ? null : f.get(object);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Cannot read " + key + " of " + object, e);
			}
		}

		/**
		 * @throws IllegalArgumentException if the object has no setter or field for the key
		 */
		public static void setValueForKey(Object object, Object value, String key) {
			// The first one-parameter method with this name that reflection lists is taken, so
			// overloaded setters are not told apart.
			Method m = Utility.findMethod(object.getClass(), "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1), 1);
			if (m != null) {
				// null cannot be passed to a primitive parameter; leave the value unchanged then
				if (value != null || !m.getParameterTypes()[0].isPrimitive()) {
					Utility.invoke(object, m, value);
				}
				return;
			}
			Field f = Utility.findField(object.getClass(), key);
			if (f == null) {
				throw new IllegalArgumentException("No setter or field for the key " + key + " in " + object.getClass());
			}
			try {
				// The same rule as for setters applies: a null value for a primitive field is
				// skipped without error.
				if (value != null || !f.getType().isPrimitive()) {
					f.set(object, value);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Cannot set " + key + " of " + object, e);
			}
		}
	}

	/**
	 * Helpers for invoking methods by name.
	 */
	public static final class Utility {

		private Utility() {
		}

		/**
		 * Invokes the method with the given name and no parameters, discarding any result.
		 * 
		 * @throws IllegalArgumentException if there is no such method
		 */
		public static void invokeVOIDKey(Object object, String methodName) {
			Method m = findMethod(object.getClass(), methodName, 0);
			if (m == null) {
				throw new IllegalArgumentException("No method " + methodName + "() in " + object.getClass());
			}
			invoke(object, m);
		}

		static Method findMethod(Class<?> c, String name, int parameterCount) {
			// Only superclasses are walked. Private and inherited methods are found, but methods
			// declared only in interfaces are not.
			for (Class<?> k = c; k != null; k = k.getSuperclass()) {
				for (Method m : k.getDeclaredMethods()) {
					if (m.getName().equals(name) && m.getParameterTypes().length == parameterCount) {
						m.setAccessible(true);
						return m;
					}
				}
			}
			return null;
		}

		static Field findField(Class<?> c, String name) {
			for (Class<?> k = c; k != null; k = k.getSuperclass()) {
				try {
					Field f = k.getDeclaredField(name);
					f.setAccessible(true);
					return f;
				} catch (NoSuchFieldException e) {
					// look in the superclass
				}
			}
			return null;
		}

		static Object invoke(Object object, Method m, Object... args) {
			try {
				return m.invoke(object, args);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Cannot invoke " + m, e);
			} catch (InvocationTargetException e) {
				// The method's own exception is unwrapped: runtime exceptions pass through
				// unchanged, and checked ones are wrapped in IllegalStateException.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				throw new IllegalStateException("Invoking " + m + " failed", cause);
			}
		}
	}
}
