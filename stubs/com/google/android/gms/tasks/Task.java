/*
 * Stand-in for Play services' completed task (its Maven AAR's dependencies do not resolve in a Maven build here).
 */
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;
	private final Exception exception;

	public Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	/**
	 * The result, or the failure when it is of the given type (any other failure is wrapped).
	 */
	public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
		if (exception != null) {
			if (exceptionType.isInstance(exception)) {
				throw exceptionType.cast(exception);
			}
			throw new IllegalStateException(exception);
		}
		return result;
	}
}
