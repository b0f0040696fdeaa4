// Stand-in for Firebase's Realtime Database: each value kept in memory under its path.
package com.google.firebase.database

class FirebaseDatabase {

    fun getReference(path: String) = DatabaseReference(path)

    companion object {
        val values = HashMap<String, Any?>()
        fun getInstance() = FirebaseDatabase()
    }

}

class DatabaseReference(private val path: String) {

    fun child(path: String) = DatabaseReference("${this.path}/$path")

    /**
     * This writes at once and returns the previous value, unlike Firebase, which returns a Task.
     */
    fun setValue(value: Any?) = FirebaseDatabase.values.put(path, value)

}
