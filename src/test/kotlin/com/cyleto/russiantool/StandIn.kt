package com.cyleto.russiantool

import com.cyleto.russiantool.model.UserInfo
import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Starts stubs/server/DictServer.java once per test JVM and points the app at it (system property dict.server). */
object StandIn {
    val data = File("target/server-data")

    fun start(): String = System.getProperty("dict.server") ?: synchronized(System::class.java) {
        data.deleteRecursively()
        val java = File(System.getProperty("java.home"), "bin/java").path
        val server = ProcessBuilder(java, "stubs/server/DictServer.java", "0", data.path).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        val output = server.inputStream.bufferedReader()
        val url = output.readLine().substringAfter("listening on ")
        Thread { output.forEachLine { } }.apply { isDaemon = true }.start()
        System.setProperty("dict.server", url)
        url
    }

    /** Runs the block with the app pointed at a closed port. */
    fun <T> down(block: () -> T): T {
        val url = start()
        System.setProperty("dict.server", "http://127.0.0.1:9/")
        try { return block() } finally { System.setProperty("dict.server", url) }
    }

    /** Makes an account on the stand-in, as the register screen does, and answers its user. */
    fun register(name: String, password: String): UserInfo {
        val form = FormBody.Builder().add("userName", name).add("nickName", name).add("pwd", password).add("app", "d").build()
        val answer = OkHttpClient().newCall(Request.Builder().url(start() + "user/register").post(form).build()).execute()
        return Gson().fromJson(JSONObject(answer.body()!!.string()).getJSONObject("data").toString(), UserInfo::class.java)
    }

    fun file(name: String) = File(data, name)

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
