package com.garlelio.util.common.result;

/**
 * Either a value or the error that stopped it.
 */
public final class Result<T> {

	private final T value;
	private final Throwable error;

	private Result(T value, Throwable error) {
		this.value = value;
		this.error = error;
	}

	public static <T> Result<T> success(T value) {
		return new Result<>(value, null);
	}

	public static <T> Result<T> failure(Throwable error) {
		return new Result<>(null, error);
	}

	public boolean isSuccess() {
		// Success means a null error, so success(null) is still a success.
		return error == null;
	}

	public T getValue() {
		return value;
	}

	public Throwable getError() {
		return error;
	}

	/** The value passed to onSuccess, or the error passed to onError. */
	public <R> R fold(io.reactivex.functions.Function<T, R> onSuccess, io.reactivex.functions.Function<Throwable, R> onError) throws Exception {
		// Whatever either function throws reaches the caller unchanged.
		return isSuccess() ? onSuccess.apply(value) : onError.apply(error);
	}
}
