/*
 * Rebuilds IdRelationshipStatus values from a Parcel by reading a type name string, then, for each
 * acquaintance state, one long turned into a Date. The reads must follow the same order the parcel
 * was written in.
 */
package com.sellerex.id.model

import android.os.Parcel
import android.os.ParcelFormatException
import android.os.Parcelable
import java.util.Date
import java.util.Locale

public class IdRelationshipStatusCreator : Parcelable.Creator<IdRelationshipStatus> {

    override fun createFromParcel(parcel: Parcel): IdRelationshipStatus {
        // A null string throws ParcelFormatException, while a name that is not a
        // RelationshipStatusType makes valueOf throw IllegalArgumentException. Locale.ENGLISH
        // keeps upper-casing independent of the device locale.
        return when (
            parcel.readString()?.toUpperCase(Locale.ENGLISH)?.let {
                RelationshipStatusType.valueOf(it)
            } ?: throw ParcelFormatException("Invalid parcel")) {
            // Strangers carries no date, so nothing more is read.
            RelationshipStatusType.STRANGER -> IdRelationshipStatus.Strangers
            RelationshipStatusType.REQUEST_SENT -> IdRelationshipStatus.Acquaintance
                .RequestSent(Date(parcel.readLong()))
            RelationshipStatusType.REQUEST_RECEIVED -> IdRelationshipStatus.Acquaintance
                .RequestReceived(Date(parcel.readLong()))
            RelationshipStatusType.FRIEND -> IdRelationshipStatus.Acquaintance
                .Friends(Date(parcel.readLong()))
        }
    }

    override fun newArray(size: Int): Array<IdRelationshipStatus?> {
        return kotlin.arrayOfNulls(size)
    }
}
