/*
 * Holds app-wide settings: the web view addresses, the school code used in API queries and
 * database paths, the server root and the preference keys.
 */
package com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.utility

class Constants {

    companion object {
        const val WEB_VIEW_LOGIN = "https://school-portal.example/MobApp/#/login"
        const val WEB_VIEW_HOME = "https://school-portal.example/MobApp/#/"
        const val WEB_VIEW_URL = "https://school-portal.example/MobApp/#/"
        const val SCHOOL_ID = "0563"
        /**
         * Read from the rootUrl system property on each access, falling back to the built-in
         * address when it is unset.
         */
        val ROOT_URL: String
            get() = System.getProperty("rootUrl", "https://school-portal.example/ssdiary/parentApp/")
        const val BADGE_COUNT = "bcount"
        const val LOGIN_FLAG = "login"
    }

}
