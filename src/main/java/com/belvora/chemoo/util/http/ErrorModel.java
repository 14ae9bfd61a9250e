package com.belvora.chemoo.util.http;

/**
 * Error body the server sends with a non-2xx answer; status carries the business error code.
 */
public class ErrorModel {

    private String error;
    private String exception;
    private String message;
    private String path;
    private int status;
    private long timestamp;

    public ErrorModel() {
    }

    public ErrorModel(String error, String exception, String message, String path, int status, long timestamp) {
        this.error = error;
        this.exception = exception;
        this.message = message;
        this.path = path;
        this.status = status;
        this.timestamp = timestamp;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
