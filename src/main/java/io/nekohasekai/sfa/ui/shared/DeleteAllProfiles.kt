package io.nekohasekai.sfa.ui.shared

import io.nekohasekai.sfa.database.ProfileManager

// Deletes every stored profile; any failure is ignored.
suspend fun deleteAllProfiles() {
    runCatching {
        val profileList = ProfileManager.list().toMutableList()
        if (profileList.isEmpty()) {
            // runCatching is inline, so this return leaves deleteAllProfiles itself.
            return
        }
        for (profile in profileList) {
            ProfileManager.delete(profile)
        }
    }
}
