/*
 * A generic reply envelope that Gson fills by field name; @Keep stops code shrinking from renaming
 * those fields.
 */
package com.cyleto.russiantool.net

import androidx.annotation.Keep

@Keep
class ResponseModel<T> {
    var errorCode = 0
    var errorMsg: String? = null
    var data: T? = null
}
