package com.belvora.chemoo.util.http;

/**
 * Error body the server sends with a non-2xx answer; status carries the business error code.
 */
public class ErrorModel {

    /**
     * Null when the body carries no message.
     */
    private String message;
    /**
     * Stays 0 when the body carries no status.
     */
    private int status;

    public ErrorModel() {
    }

    /** An answer made on this side (no body to parse): only message and status are read. */
    public ErrorModel(String error, String exception, String message, String path, int status, long timestamp) {
        this.message = message;
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
