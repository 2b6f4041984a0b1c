/*
 * Holds an invite code string, an optional list of Code entries and two optional integers, and
 * moves them through an Android Parcel. The Parcel constructor and writeToParcel must handle the
 * fields in the same order: codes, invite_code, invite_len, invited_id.
 */
package com.cymezo.idpicture.bean

import android.os.Parcel
import android.os.Parcelable

data class ShareInvite(
    val codes: List<Code>?,
    val invite_code: String,
    val invite_len: Int?,
    val invited_id: Int?
) : Parcelable {
    // Each nullable value is preceded by a presence flag (0 = null, 1 = present)
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            ArrayList<Code>(size).apply {
                // Each entry is rebuilt by Code's own creator, so Code.writeToParcel must write
                // exactly what that creator reads.
                repeat(size) { add(Code.CREATOR.createFromParcel(parcel)) }
            }
        },
        parcel.readString()!!,
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (codes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes before the items so the constructor knows how many to read; an empty
            // list writes 1 then 0.
            parcel.writeInt(codes.size)
            for (code in codes) {
                code.writeToParcel(parcel, flags)
            }
        }
        // Written without a flag because it is non-null; the constructor's !! throws if the string
        // read back is null.
        parcel.writeString(invite_code)
        if (invite_len == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(invite_len)
        }
        if (invited_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(invited_id)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareInvite> {
        override fun createFromParcel(parcel: Parcel): ShareInvite {
            return ShareInvite(parcel)
        }

        override fun newArray(size: Int): Array<ShareInvite?> {
            return arrayOfNulls(size)
        }
    }
}
