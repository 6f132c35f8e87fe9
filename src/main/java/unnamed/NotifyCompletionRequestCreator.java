/*
 * createFromParcel reads the object header for the end offset, then reads each field header and
 * dispatches on its id until the end. Unknown ids are skipped, so extra fields do not break
 * reading, and the collected values build the request.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a NotifyCompletionRequest back from the fields that its writeToParcel writes, by id.
 */
public class NotifyCompletionRequestCreator implements Parcelable.Creator<NotifyCompletionRequest> {
    @Override
    public NotifyCompletionRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields absent from the parcel keep these defaults: 0, null and 0.
        int version = 0;
        String token = null;
        int status = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    token = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    status = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Skips the field's whole payload using the length in its header.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading stopped anywhere but the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new NotifyCompletionRequest(version, token, status);
    }

    @Override
    public NotifyCompletionRequest[] newArray(int size) {
        // Needed by Parcelable.Creator so typed arrays can be made.
        return new NotifyCompletionRequest[size];
    }
}
