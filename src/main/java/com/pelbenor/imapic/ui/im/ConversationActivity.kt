/*
 * Subclasses ChatActivity without changing its behaviour, since onCreate only calls the
 * superclass.
 */
package com.pelbenor.imapic.ui.im

import android.os.Bundle

import com.paradigm.botkit.ChatActivity

class ConversationActivity : ChatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
