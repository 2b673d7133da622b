/*
 * Looks up a public method by name alone and calls it by reflection. Lookup or call failures
 * become a null Method, false, or a default value. Unchecked exceptions thrown by the called
 * method itself are rethrown.
 */
package lime.taxi.key.lib.helpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtils {

    /**
     * getMethods covers public methods, inherited ones included, and only the name is compared. No
     * match returns null, and so does an overloaded name, because it is ambiguous.
     */
    public static Method findMethod(final Class<?> targetClass, final String methodName) {
        if (targetClass == null) {
            return null;
        }
        final Method[] methods = targetClass.getMethods();
        Method targetMethod = null;
        for (final Method method : methods) {
            if (method.getName().equals(methodName)) {
                if (targetMethod != null) {
                    // несколько кандидатов
                    return null;
                }
                targetMethod = method;
            }
        }
        return targetMethod;
    }

    public static Method findMethodOfObject(final Object targetObject, final String methodName) {
        // targetObject must be non-null, since getClass is called on it.
        return findMethod(targetObject.getClass(), methodName);
    }

    /**
     * outResult is an optional out-parameter: its first slot is cleared up front and gets the
     * return value on success, which is null for void methods.
     */
    public static boolean tryInvoke(final Object targetObject, final Method targetMethod, final Object[] outResult, final Object... args) {
        if (outResult != null && outResult.length > 0) {
            outResult[0] = null;
        }
        if (targetMethod == null) {
            return false;
        }
        try {
            final Object res = targetMethod.invoke(targetObject, args);
            if (outResult != null && outResult.length > 0) {
                outResult[0] = res;
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            // The call is unwrapped: an Error or RuntimeException from the target is rethrown
            // as-is, and a checked exception becomes false.
            final Throwable cause = e.getCause();
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            return false;
        }
    }

    /**
     * Возвращает результат функции, если все получилось, или defaultValue
     */
    public static Object invokeOr(final Object targetObject, final Method targetMethod, final Object defaultValue, final Object... args) {
        // The array starts as defaultValue, but tryInvoke clears it first. So on failure the
        // explicit return supplies the default, and on success the real result is returned, even
        // if it is null.
        final Object result[] = new Object[] {defaultValue};
        if (!tryInvoke(targetObject, targetMethod, result, args)) {
            return defaultValue;
        }
        return result[0];
    }
}
