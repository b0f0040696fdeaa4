/*
 * Sets the launcher icon's badge number through ShortcutBadger; a count of 0 clears it.
 */
package com.pelvolin.parentconnect.app.android.stnorbertschoolbangalore.fcm

import android.content.Context
import me.leolin.shortcutbadger.ShortcutBadger

class BadgeUtils {

    companion object {

        fun setBadge(context: Context, count: Int) = ShortcutBadger.applyCount(context, count)

    }

}
