// Stand-in for the Easemob helpdesk UI kit's UIProvider (com.hyphenate.helpdesk.easeui): holds the app's nick and avatar provider.
package com.hyphenate.helpdesk.easeui

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.hyphenate.chat.Message

class UIProvider private constructor() {
    interface UserProfileProvider {
        fun setNickAndAvatar(context: Context?, message: Message?, userAvatarView: ImageView?, usernickView: TextView?)
    }

    private var profileProvider: UserProfileProvider? = null

    fun init(context: Context?) {}

    fun setUserProfileProvider(provider: UserProfileProvider) {
        profileProvider = provider
    }

    companion object {
        private val instance = UIProvider()

        @JvmStatic
        fun getInstance() = instance
    }
}
