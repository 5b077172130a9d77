package com.cyleto.russiantool.helper

import android.text.TextUtils
import android.widget.Toast
import com.cyleto.russiantool.App

object ToastUtil {
    val instance get() = this

    fun showToast(text: String?) {
        // Null or empty text shows nothing. App.getContext() lets this run without an Activity.
        if (TextUtils.isEmpty(text)) return
        Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show()
    }
}
