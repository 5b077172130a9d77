/*
 * Retrofit callback that copies each entry of a successful online-parameter response into
 * PrefsManager under its own key.
 */
package com.cyleto.russiantool.online

import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.net.ResponseModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineConfigCallback : Callback<ResponseModel<Map<String, Any>>> {

    override fun onResponse(
        call: Call<ResponseModel<Map<String, Any>>>,
        response: Response<ResponseModel<Map<String, Any>>>
    ) {
        try {
            val model = response.body()
            if (model!=null && model.errorCode == 200 && model.data != null) {
                val datas: Map<String, Any>? = model.data
                if (datas != null) {
                    for (key in datas.keys) {
                        PrefsManager.putValue(key, datas[key])
                    }
                }
            }
            // This runs whenever onResponse does, even for a non-200 code or a null body or data,
            // so refreshIfStale waits a full interval either way. onFailure writes nothing, so the
            // next call retries.
            PrefsManager.setLastUpdateTime(System.currentTimeMillis())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<ResponseModel<Map<String, Any>>>, t: Throwable) {}
}
