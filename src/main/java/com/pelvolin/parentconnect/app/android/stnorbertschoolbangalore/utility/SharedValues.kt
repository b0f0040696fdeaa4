/*
 * Wraps one private SharedPreferences file named PRIF for reading and writing string values by
 * key.
 */
package com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.utility

import android.content.Context

class SharedValues {

    companion object {

        const val SHARED_PRIF_NAME = "PRIF"
        fun add(context: Context, key: String, value: String?) {
            val editor = context.getSharedPreferences(SHARED_PRIF_NAME, Context.MODE_PRIVATE).edit()
            editor.putString(key, value)
            // apply writes to disk in the background, but a get made right after already sees the
            // new value in memory.
            editor.apply()

        }

        /**
         * A null context returns defaultValue instead of throwing.
         */
        operator fun get(context: Context?, key: String, defaultValue: String?): String? {
            return context?.getSharedPreferences(SHARED_PRIF_NAME, Context.MODE_PRIVATE)?.getString(key, defaultValue) ?: defaultValue
        }

    }

}
