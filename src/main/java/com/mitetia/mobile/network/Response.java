package com.mitetia.mobile.network;

/**
 * Outcome of a call: the converted result, or the error message when it failed.
 */
public class Response<T> {
    private final T result;
    private final String error;

    Response(T result, String error) {
        this.result = result;
        this.error = error;
    }

    /**
     * Success depends on error alone; a successful call may still carry a null result.
     */
    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
