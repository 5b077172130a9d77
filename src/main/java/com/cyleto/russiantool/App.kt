/*
 * On create, stores itself in a companion field and then initialises FontManager; the three
 * getters return that same instance.
 */
package com.cyleto.russiantool

import android.app.Application
import android.content.Context
import com.cyleto.russiantool.helper.FontManager

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        FontManager.init(this)
    }

    companion object {
        private lateinit var app: App

        fun getApp(): App = app

        fun getContext(): Context = app

        fun getInstance(): App = app
    }
}
