package com.sellerex.id.ui.scancode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.ui.LoggedInBackEntry
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.mainActivity
import com.sellerex.id.ui.publicprofile.PublicProfileFragment
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * Reads a friend's code: a picture from the device's camera app is decoded with zxing, and the
 * player the code links to is opened.
 */
internal class ScanCodeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<WidthAdjustingMultilineButton>(R.id.scan_code_button).setOnClickListener {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE)
        }
    }

    @Deprecated("Fragment result API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
            (data?.extras?.get("data") as? Bitmap)?.let { scanImage(it) }
        }
    }

    /**
     * Decodes the code in the picture and opens the player's profile. Returns false when the
     * picture holds no code that links to a player.
     */
    fun scanImage(picture: Bitmap): Boolean {
        view?.findViewById<ImageView>(R.id.scan_code_preview)?.setImageBitmap(picture)
        val pixels = IntArray(picture.width * picture.height)
        picture.getPixels(pixels, 0, picture.width, 0, 0, picture.width, picture.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(picture.width, picture.height, pixels)))
        val link = try {
            QRCodeReader().decode(image).text
        } catch (e: ReaderException) {
            return false
        }
        // The code holds the player's universal link; its last path segment (".../p/<scid>") names
        // the profile. Only a link in the form of the player's own shared link counts.
        val linkPrefix = SupercellId.sharedServices.profile.value?.resolvedProfile?.universalLink?.substringBeforeLast('/') ?: return false
        val profileId = Uri.parse(link).lastPathSegment?.takeIf { link == "$linkPrefix/$it" } ?: return false
        mainActivity()?.pushEntry(PublicProfileFragment.BackStackEntry(profileId, null, null, null, null, null, false, null))
        return true
    }

    class BackStackEntry() : LoggedInBackEntry() {
        constructor(parcel: Parcel) : this()

        override fun bodyFragmentClass(): Class<out BaseFragment> = ScanCodeFragment::class.java

        companion object CREATOR : Parcelable.Creator<BackStackEntry> {
            override fun createFromParcel(parcel: Parcel) = BackStackEntry(parcel)
            override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
        }
    }

    companion object {
        private const val REQUEST_PICTURE = 1
    }
}
