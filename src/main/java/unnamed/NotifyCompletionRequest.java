/*
 * Carries a token and an integer status as a SafeParcelable, written field by field with ids 1 to
 * 3 that the creator reads back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "NotifyCompletionRequestCreator")
public final class NotifyCompletionRequest extends AbstractSafeParcelable {

    public static final Parcelable.Creator<NotifyCompletionRequest> CREATOR = new NotifyCompletionRequestCreator();

    /**
     * Always 1: the constructor's version argument is not stored.
     */
    @SafeParcelable.VersionField(id = 1)
    public final int version = 1;
    
    @SafeParcelable.Field(id = 2)
    public final String token;
    
    @SafeParcelable.Field(id = 3)
    public final int status;

    @SafeParcelable.Constructor
    public NotifyCompletionRequest(@SafeParcelable.Param(id = 1) int version, @SafeParcelable.Param(id = 2) String token, @SafeParcelable.Param(id = 3) int status) {
        // Rejects a null token at construction, so writeToParcel never has a null token to write.
        this.token = Preconditions.checkNotNull(token);
        this.status = status;
    }

    public NotifyCompletionRequest(String token, int status) {
        this(1, token, status);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Each written id must match its field annotation and the creator's reading;
        // finishObjectHeader must close the header begun here after the last field.
        int begin = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        SafeParcelWriter.writeString(parcel, 2, token, false);
        SafeParcelWriter.writeInt(parcel, 3, status);
        SafeParcelWriter.finishObjectHeader(parcel, begin);
    }
}
