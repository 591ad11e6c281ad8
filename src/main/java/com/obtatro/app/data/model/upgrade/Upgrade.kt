package com.obtatro.app.data.model.upgrade

import android.os.Parcel
import android.os.Parcelable

/**
 * An upgrade from [originalVersion] to [upgradeVersion], whose APK is at [upgradeUrl]. Parcelable,
 * so the upgrade dialog gets it in its arguments.
 */
data class Upgrade(
    val originalVersion: String,
    val upgradeVersion: String,
    val upgradeUrl: String
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(originalVersion)
        dest.writeString(upgradeVersion)
        dest.writeString(upgradeUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Upgrade> {
            override fun createFromParcel(source: Parcel): Upgrade =
                Upgrade(source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty())

            override fun newArray(size: Int): Array<Upgrade?> = arrayOfNulls(size)
        }
    }
}
