/*
 * Extracts the throwable from a result value: only a Failure yields its exception, and any other
 * object, including null, gives null.
 */
package core;

import java.io.Serializable;

public abstract class Result implements Serializable {
    public static final Throwable exceptionOrNull(Object obj) {
        if (obj instanceof Failure) {
            return ((Failure) obj).exception;
        }
        return null;
    }
}
