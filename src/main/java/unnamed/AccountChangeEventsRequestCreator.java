/*
 * Rebuilds an AccountChangeEventsRequest from a SafeParcelable parcel. validateObjectHeader
 * returns where the object ends. The loop then reads one field header at a time and picks the
 * field by its id until that end. ensureAtEnd checks that reading stopped exactly there. Fields
 * that are not present keep their defaults of zero or null.
 */
package unnamed;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads an AccountChangeEventsRequest back from the fields that its writeToParcel writes, by id.
 */
public class AccountChangeEventsRequestCreator implements Parcelable.Creator<AccountChangeEventsRequest> {
    @Override
    public AccountChangeEventsRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        int eventIndex = 0;
        String accountName = null;
        Account account = null;
        // Each field is recognised by its id, so the writer may put fields in any order.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    eventIndex = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    accountName = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
                    break;
                // Unknown ids are skipped by their stated size, so a parcel carrying extra fields
                // still reads.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountChangeEventsRequest(versionCode, eventIndex, accountName, account);
    }

    @Override
    public AccountChangeEventsRequest[] newArray(int size) {
        return new AccountChangeEventsRequest[size];
    }
}
