package com.cyleto.russiantool.helper

import android.text.TextUtils
import android.widget.Toast
import com.cyleto.russiantool.App

object ToastUtil {
    fun showToast(text: String?) {
        // Null or empty text shows nothing. App.context lets this run without an Activity.
        if (TextUtils.isEmpty(text)) return
        Toast.makeText(App.context, text, Toast.LENGTH_SHORT).show()
    }
}
