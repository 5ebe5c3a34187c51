// Stand-in for the Easemob helpdesk SDK's Callback (com.hyphenate.helpdesk.callback): the outcome of an account, login or send call.
package com.hyphenate.helpdesk.callback

interface Callback {
    fun onSuccess()
    fun onError(code: Int, error: String?)
    fun onProgress(progress: Int, status: String?)
}
