package com.sellerex.id.util

/**
 * A profile's avatar image string parsed: a portrait name of the remote NAMES list and a background
 * gradient. The string is "<name>" or "<name>:<index of the gradient in ImageLoader.gradients>".
 */
class AvatarElements(val name: String, val background: AvatarBackground) {
    companion object {
        /**
         * The light gray of the unknown-user avatar.
         */
        val defaultBackground = AvatarBackground(0xFFE9E9E9.toInt(), 0xFFE9E9E9.toInt())

        /**
         * Null for a blank string; a missing or unknown gradient index gives defaultBackground.
         */
        fun createWithName(avatarImage: String): AvatarElements? {
            val name = avatarImage.substringBefore(':').trim()
            if (name.isEmpty()) {
                return null
            }
            val gradientIndex = avatarImage.substringAfter(':', "").trim().toIntOrNull()
            val background = gradientIndex?.let { ImageLoader.gradients.getOrNull(it) } ?: defaultBackground
            return AvatarElements(name, background)
        }

        /**
         * The avatar image string of a portrait and a background, as createWithName reads it.
         */
        fun avatarImage(name: String, background: AvatarBackground): String {
            val gradientIndex = ImageLoader.gradients.indexOf(background)
            return if (gradientIndex >= 0) "$name:$gradientIndex" else name
        }
    }
}
