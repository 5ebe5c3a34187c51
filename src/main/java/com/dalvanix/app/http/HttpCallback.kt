/*
 * Reports the two outcomes of a request, and both methods also carry the whereRequest string.
 */
package com.dalvanix.app.http

interface HttpCallback {
    fun onSuccess(result: String, whereRequest: String)
    fun onError(errorMsg: String, whereRequest: String)
}
