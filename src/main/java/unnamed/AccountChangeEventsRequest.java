/*
 * Carries a request for account change events as a SafeParcelable: an event index, a legacy
 * account name and an Account. writeToParcel writes the fields under ids 1 to 4, and the annotated
 * constructor reads the same ids back, so the two must stay aligned when a field is added. The
 * setters return this so calls can be chained.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "AccountChangeEventsRequestCreator")
public class AccountChangeEventsRequest extends AbstractSafeParcelable {

    @NonNull
    public static final Parcelable.Creator<AccountChangeEventsRequest> CREATOR = new AccountChangeEventsRequestCreator();

    @SafeParcelable.VersionField(id = 1)
    public final int versionCode;

    @SafeParcelable.Field(id = 2)
    public int eventIndex = 0;

    @Deprecated
    @SafeParcelable.Field(id = 3)
    public String accountName = null;

    @SafeParcelable.Field(id = 4)
    public Account account = null;

    @Override
    public void writeToParcel(@NonNull Parcel out, int flags) {
        int begin = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, versionCode);
        SafeParcelWriter.writeInt(out, 2, eventIndex);
        // With writeNull false, a null accountName or account is left out of the parcel rather
        // than written as null.
        SafeParcelWriter.writeString(out, 3, accountName, false);
        SafeParcelWriter.writeParcelable(out, 4, account, flags, false);
        SafeParcelWriter.finishObjectHeader(out, begin);
    }

    @SafeParcelable.Constructor
    public AccountChangeEventsRequest(@SafeParcelable.Param(id = 1) int versionCode, @SafeParcelable.Param(id = 2) int eventIndex,
                               @SafeParcelable.Param(id = 3) String accountName, @SafeParcelable.Param(id = 4) Account account) {
        this.versionCode = versionCode;
        this.eventIndex = eventIndex;
        this.accountName = accountName;
        // When only a name arrives, an Account of type com.google is built from it, so a name
        // "abc" with a null account gives Account("abc", "com.google"); an empty or null name with
        // a null account leaves account null.
        if (account == null && !TextUtils.isEmpty(accountName)) {
            this.account = new Account(accountName, "com.google");
        } else {
            this.account = account;
        }
    }

    public AccountChangeEventsRequest() {
        versionCode = 1;
    }

    @NonNull
    public Account getAccount() {
        return account;
    }

    @Deprecated
    @NonNull
    public String getAccountName() {
        return accountName;
    }

    public int getEventIndex() {
        return eventIndex;
    }

    @NonNull
    public AccountChangeEventsRequest setAccount(@NonNull Account account) {
        this.account = account;
        return this;
    }

    @NonNull
    @Deprecated
    public AccountChangeEventsRequest setAccountName(@NonNull String accountName) {
        // Only the name changes here; an account is derived from a name only in the parcel
        // constructor.
        this.accountName = accountName;
        return this;
    }

    @NonNull
    public AccountChangeEventsRequest setEventIndex(int eventIndex) {
        this.eventIndex = eventIndex;
        return this;
    }
}
