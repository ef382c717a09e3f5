package api;

import com.google.android.gms.common.api.Status;

/**
 * A StatusResult whose Status has a resolution the caller can start.
 */
public class FlaggedStatusResult extends StatusResult {
    public FlaggedStatusResult(Status status) {
        super(status);
    }
}
