/*
 * Wraps one Status so it can be returned wherever a Play services Result is expected; the Status
 * is fixed at construction.
 */
package api;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * A result that carries only its Status.
 */
public class StatusResult implements Result {
    private final Status status;

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
