package com.norratia.android.server.model.sdk;

import java.net.HttpURLConnection;

/**
 * The status that the API answers a failed call with; a call that fails before an answer gets
 * one too. Two statuses are equal when their codes are.
 */
public class StatusModel {
    /** Any status with this code means the call needs a signed-in user. */
    public static final StatusModel ERROR_CODE_USER_NOT_AUTHORIZED = new StatusModel(HttpURLConnection.HTTP_UNAUTHORIZED, "User not authorized");

    public int status_code;
    public String status_reason;

    /**
     * Used by Gson. Code 0 also marks a call that failed before any answer.
     */
    public StatusModel() {
    }

    public StatusModel(int statusCode, String statusReason) {
        this.status_code = statusCode;
        this.status_reason = statusReason;
    }

    /**
     * Equality rests on the code alone, so status.equals(ERROR_CODE_USER_NOT_AUTHORIZED) holds for
     * any 401, whatever its reason.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof StatusModel && ((StatusModel) other).status_code == status_code;
    }

    @Override
    public int hashCode() {
        return status_code;
    }
}
