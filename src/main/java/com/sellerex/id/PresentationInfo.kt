/*
 * Defines a closed set of parcelable presentation variants. Each variant writes only its own
 * fields and exposes a CREATOR through a named companion object so Android can rebuild it from a
 * Parcel.
 */
package com.sellerex.id

import android.os.Parcel
import android.os.Parcelable
import com.sellerex.id.util.KParcelable

sealed class PresentationInfo : KParcelable {
    /**
     * Shared by every variant; 0 reports no file descriptors in the parcelled contents.
     */
    override fun describeContents(): Int = 0

    /**
     * Returns null unless overridden; among these variants only Default overrides it.
     */
    open fun getScid(): String? = null

    class Default(
        private val scid: String?,
        @JvmField val displayName: String?,
    ) : PresentationInfo() {
        companion object DefaultCompanion {
            @JvmField
            val CREATOR: Parcelable.Creator<Default> = PresentationInfoDefaultCreator()
        }

        override fun getScid(): String? = scid

        /**
         * Writes scid then displayName, either of which may be null; the reading side has to
         * consume them in this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(scid)
            dest.writeString(displayName)
        }
    }

    class PublicProfile(@JvmField val scid: String) : PresentationInfo() {
        companion object PublicProfileCompanion {
            @JvmField
            val CREATOR: Parcelable.Creator<PublicProfile> = PresentationInfoPublicProfileCreator()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(scid)
        }
    }

    class FriendInfo(
        @JvmField val scid: String,
        @JvmField val name: String?,
        @JvmField val imageUrl: String?
    ) : PresentationInfo(){
        companion object FriendInfoCompanion {
            @JvmField
            val CREATOR: Parcelable.Creator<FriendInfo> = PresentationInfoFriendInfoCreator()
        }

        /**
         * Writes scid, name and imageUrl in that order; only the last two may be null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(scid)
            dest.writeString(name)
            dest.writeString(imageUrl)
        }
    }

    class Messages: PresentationInfo() {
        companion object MessagesCompanion {
            @JvmField
            val CREATOR: Parcelable.Creator<Messages> = PresentationInfoMessagesCreator()
        }

        /**
         * Messages has no fields, so its parcel body is empty.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {}
    }
}
