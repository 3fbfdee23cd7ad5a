/*
 * Every read parses the whole stored list, and every change writes the whole list back with
 * commit. create and delete are synchronized on the object, so they can't interleave reads and
 * writes and lose a change. An empty store reads as "[]", an empty list.
 */
package io.nekohasekai.sfa.database

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.nekohasekai.sfa.Application

/** Profiles kept as one JSON list in SharedPreferences; ids come from a counter and are never reused. */
object ProfileManager {
    private val preferences get() = Application.application.getSharedPreferences("profiles", Context.MODE_PRIVATE)
    private val listType = object : TypeToken<MutableList<Profile>>() {}.type

    private fun all(): MutableList<Profile> = Gson().fromJson(preferences.getString("list", "[]"), listType)

    private fun save(profiles: List<Profile>) = preferences.edit().putString("list", Gson().toJson(profiles)).commit()

    fun list(): List<Profile> = all().sortedBy { it.userOrder }

    fun get(id: Long): Profile? = all().find { it.id == id }

    /**
     * With no profiles this gives 1; with orders 3 and 7 it gives 8.
     */
    fun nextOrder(): Long = (all().maxOfOrNull { it.userOrder } ?: 0L) + 1

    /** The id the next created profile gets, which also names its config file. */
    fun nextFileID(): Long = preferences.getLong("next_id", 1L)

    @Synchronized
    fun create(profile: Profile): Profile {
        profile.id = nextFileID()
        // With next_id at 5 the profile gets id 5 and the counter becomes 6, before the list is
        // saved.
        preferences.edit().putLong("next_id", profile.id + 1).apply()
        save(all() + profile)
        return profile
    }

    @Synchronized
    fun delete(profile: Profile) {
        save(all().filter { it.id != profile.id })
    }
}
