package gms.telemetry.result;

import com.google.android.gms.common.api.Status;

import api.FlaggedStatusResult;
import api.StatusResult;

public class StatusResultFactory {

    public static StatusResult fromStatus(Status status) {
        // hasResolution() picks the subclass; both wrap the same Status.
        return status.hasResolution() ? new FlaggedStatusResult(status) : new StatusResult(status);
    }
}
