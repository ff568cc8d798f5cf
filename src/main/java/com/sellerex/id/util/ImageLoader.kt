/*
 * Reads avatar names, their sort order, name length limits and gradient colour pairs from the
 * remote configuration, and turns user names into avatar images. loadAvatar chooses between the
 * portrait atlas and the unknown-user image, and loadElementsAvatar falls back to the unknown-user
 * image when the atlas yields no drawable. loadAvatarAtlas waits for the remote configuration
 * promise and passes raw pixel bytes plus three integers to its callback. loadAvatarStack starts
 * one asset load per avatar and builds the stack only after every slot has reported back. The
 * getters and validateProfileName read the configuration again on each use; maxNameLength is read
 * once, when the object is first initialized.
 */
package com.sellerex.id.util

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.util.RemoteConfigKey.GRADIENTS
import com.sellerex.id.util.RemoteConfigKey.NAMES
import com.sellerex.id.util.RemoteConfigKey.NAME_LENGTH_LIMITS
import com.sellerex.id.util.RemoteConfigKey.SORT_ORDER

internal object ImageLoader {
    /**
     * Index 1 of the limits list is the upper bound, matching validateProfileName; it is null when
     * the list is missing or has fewer than two entries.
     */
    val maxNameLength: Int? = SupercellId.remoteConfiguration.getIntList(NAME_LENGTH_LIMITS)?.getOrNull(1)

    val names: List<String>
        get() {
            val names = SupercellId.remoteConfiguration.getStringList(NAMES) ?: listOf()
            val sortOrder = SupercellId.remoteConfiguration.getIntList(SORT_ORDER) ?: listOf()

            // A sort order that is not a full permutation is ignored and the names keep their
            // configured order; an empty or missing order counts as valid only when there are no
            // names.
            if (!sortOrder.isSortOrderValid(names.size))
                return names
            // Each entry picks a name by index: names [a, b, c] with order [2, 0, 1] give [c, a,
            // b].
            return sortOrder.map { total -> names[total] }
        }

    val gradients: List<AvatarBackground>
        get() {

            // GRADIENTS must be an array of arrays; inner entries that are not strings are
            // dropped, and any other shape yields an empty list.
            return SupercellId.remoteConfiguration.json?.optJSONArray(GRADIENTS.key)?.let { array ->
                val stringList = (0 until array.length()).mapNotNull { i ->
                    array.optJSONArray(i)?.let { innerArray -> (0 until innerArray.length()).mapNotNull { innerArray.opt(it) as? String } }
                }
                // Only the first two strings of each inner array are used, and extra entries are
                // ignored.
                return stringList.mapNotNull { hex ->
                    val startColor = hex.getOrNull(0)?.let { try { Color.parseColor(it) } catch (e: Exception) { null } }
                    val endColor = hex.getOrNull(1)?.let { try { Color.parseColor(it) } catch (e: Exception) { null } }
                    // A pair with a missing or unparsable colour is skipped rather than failing
                    // the whole list.
                    if (startColor != null && endColor != null) {
                        AvatarBackground(startColor, endColor)
                    } else null
                }
            } ?: listOf()
        }

    fun validateProfileName(name: String): ApiError? {
        val nameLengthLimits = SupercellId.remoteConfiguration.getIntList(NAME_LENGTH_LIMITS)
        val nameMinLength = nameLengthLimits?.getOrNull(0)
        val nameMaxLength = nameLengthLimits?.getOrNull(1)

        // A blank name is too short even when no minimum is configured. Missing limits disable
        // only their own check.
        if (name.isBlank() || nameMinLength != null && name.length < nameMinLength) {
            return ApiError("profile_name_too_short")
        }

        if (nameMaxLength != null && name.length > nameMaxLength)
            return ApiError("profile_name_too_long")

        return null
    }

    fun loadAvatar(name: String?, view: ImageView?, resources: Resources) {
        // Both a null name and a name for which createWithName returns null lead to the
        // unknown-user image.
        val avatarElements = name?.let { AvatarElements.createWithName(it) }
        if (avatarElements != null) {
            loadElementsAvatar(avatarElements, view, resources)
        } else {
            loadUnknownAvatar(view, resources)
        }
    }

    fun loadElementsAvatar(elements: AvatarElements, view: ImageView?, resources: Resources) {
        SupercellId.sharedServices.localization.loadAsset("portraits.png") { atlas, _ ->
            val drawable = BitmapUtils.getAvatarDrawable(
                atlas,
                elements.name,
                elements.background.startColor,
                elements.background.endColor,
                resources,
            )
            // A null drawable from the atlas leads to a second asset load for the fallback image.
            if (drawable != null) {
                view?.setImageDrawable(drawable)
            } else {
                loadUnknownAvatar(view, resources)
            }
        }
    }

    private fun loadUnknownAvatar(view: ImageView?, resources: Resources) {
        SupercellId.sharedServices.localization.loadAsset("unknown_user.png") { atlas, _ ->
            if (atlas is BitmapDrawable) {
                view?.setImageDrawable(
                    BitmapUtils.createRoundedDrawable(atlas.bitmap, Color.rgb(233, 233, 233), Color.rgb(233, 233, 233), resources),
                )
            } else {
                view?.setImageDrawable(null)
            }
        }
    }

    fun loadAvatarAtlas(name: String?, callback: (ByteArray?, Int, Int, Int) -> Unit) {
        // When the promise is null, nothing runs and the callback is never called.
        SupercellId.remoteConfigurationPromise?.then { remoteConfig ->
            val avatar = name?.let { AvatarElements.createWithName(it) }
            // The atlas cell is the avatar's position in the unsorted NAMES list, and -1 marks a
            // name that is absent or a missing list.
            val index = avatar?.name?.let { remoteConfig.getStringList(NAMES)?.indexOf(it) } ?: -1

            // Unknown avatars use the default background colours, and a failed load reports null
            // bytes with three zeros.
            if (avatar == null || index < 0) {
                SupercellId.sharedServices.localization.loadAsset("unknown_user.png") { drawable, _ ->
                    if (drawable is BitmapDrawable)
                        BitmapUtils.withPixelBytes(drawable.bitmap, AvatarElements.defaultBackground.startColor, AvatarElements.defaultBackground.endColor, callback)
                    else
                        callback(null, 0, 0, 0)
                }
                // Returning here keeps the portrait load below from also calling the callback.
                return@then
            }

            SupercellId.sharedServices.localization.loadAsset("portraits.png") { atlas, _ ->
                val avatarBitmap = BitmapUtils.cropAtlasCell(atlas, index, 10, 90, 90)
                if (avatarBitmap != null)
                    BitmapUtils.withPixelBytes(avatarBitmap, avatar.background.startColor, avatar.background.endColor, callback)
                else
                    callback(null, 0, 0, 0)
            }
        }
    }

    /**
     * An empty list starts no loads, so the callback is never called.
     */
    fun loadAvatarStack(avatars: List<String>, resources: Resources, callback: (Drawable) -> Unit) {
        // Each slot is written only by the load for its own index, which keeps the stack in input
        // order whatever order the loads finish in.
        val drawables = arrayOfNulls<Drawable>(avatars.size)
        val loaded = BooleanArray(avatars.size)
        avatars.forEachIndexed { i, userId ->
            val elements = AvatarElements.createWithName(userId)
            val index = elements?.name?.let { SupercellId.remoteConfiguration.getStringList(NAMES)?.indexOf(it) } ?: -1

            if (elements == null || index < 0) {
                SupercellId.sharedServices.localization.loadAsset("unknown_user.png") { drawable, _ ->
                    drawables[i] = drawable
                    loaded[i] = true

                    // Only the load that finds every slot filled builds the stack; a null drawable
                    // from the atlas still counts as loaded.
                    if (loaded.all { it })
                        callback(BitmapDrawable(resources, BitmapUtils.createAvatarStack(drawables)))
                }

                return@forEachIndexed
            }

            SupercellId.sharedServices.localization.loadAsset("portraits.png") { atlas, _ ->
                drawables[i] = BitmapUtils.getAvatarDrawable(
                    atlas,
                    elements.name,
                    elements.background.startColor,
                    elements.background.endColor,
                    resources,
                )

                loaded[i] = true

                if (loaded.all { it })
                    callback(BitmapDrawable(resources, BitmapUtils.createAvatarStack(drawables)))
            }
        }
    }

    // The sort order is valid only if it is a permutation of all name indices.
    private fun List<Int>.isSortOrderValid(numNames: Int): Boolean {
        // Duplicates are dropped before the size and bounds are compared, so a repeated index
        // leaves fewer distinct entries than the order has.
        val sortedOrder = distinct().sorted()

        // The size check compares the raw list and the distinct sorted list with numNames, so [0,
        // 0, 2] for three names fails on two distinct entries. Checking first and last is enough
        // once the distinct count matches.
        return size == numNames && sortedOrder.size == numNames
                && sortedOrder.firstOrNull() == 0
                && sortedOrder.lastOrNull() == numNames - 1
    }
}
