package com.dalvanix.app.help

import com.hyphenate.helpdesk.easeui.ui.ChatFragment

/**
 * The customer-service chat screen: the helpdesk kit's chat fragment, reading the IntentBuilder
 * arguments (service number, visitor info) that ChatActivity passes on.
 */
class CustomChatFragment : ChatFragment()
