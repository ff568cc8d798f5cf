/*
 * Records where the current profile came from, the server or persistent storage, plus an optional
 * local profile that overrides it when read through resolvedProfile. withLocalProfile swaps the
 * local profile and keeps the source, and serverProfile returns the server copy only for
 * FromServer.
 */
package com.sellerex.id.util.donation

import com.sellerex.id.model.IdProfile

sealed class ProfileState {
    class FromPersistentStorage(val fromPersistentStorage: IdProfile, val local: IdProfile? = null) : ProfileState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FromPersistentStorage) return false
            return fromPersistentStorage == other.fromPersistentStorage && local == other.local
        }

        override fun hashCode(): Int {
            var result = fromPersistentStorage.hashCode()
            // Combines like a data class: 31 times the source hash plus the local hash, with 0 for
            // null.
            result = 31 * result + (local?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "FromPersistentStorage(fromPersistentStorage=$fromPersistentStorage, local=$local)"
        }
    }
    class FromServer(val fromServer: IdProfile, val local: IdProfile? = null) : ProfileState() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FromServer) return false
            return fromServer == other.fromServer && local == other.local
        }

        override fun hashCode(): Int {
            var result = fromServer.hashCode()
            result = 31 * result + (local?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "FromServer(fromServer=$fromServer, local=$local)"
        }
    }

    val resolvedProfile get() = when (this) {
        is FromServer -> local ?: fromServer
        is FromPersistentStorage -> local ?: fromPersistentStorage
    }

    /**
     * Null for FromPersistentStorage, even when a local profile is set.
     */
    val serverProfile get() =  (this as? FromServer)?.fromServer

    /**
     * Passing null clears the override, so resolvedProfile falls back to the source profile.
     */
    fun withLocalProfile(localProfile: IdProfile?): ProfileState {
        return when (this) {
            is FromServer -> FromServer(fromServer, localProfile)
            is FromPersistentStorage -> FromPersistentStorage(fromPersistentStorage, localProfile)
        }
    }

}
