/*
 * Actions the login and register fragments forward to their host, which must implement this
 * interface.
 */
package com.cyleto.russiantool.core.account.listener

/**
 * 简单的登录和注册接口监听
 */
interface AuthListener {
    fun login(username: String, pwd: String)
    fun showRegister()
    fun register(username: String, pwd: String, nickname: String)
    fun onBack()
}
