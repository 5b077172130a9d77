/*
 * Looks up a word, first in the local WTable store and then on the server, and reports the outcome
 * to a SearchListener on the main thread. Both entry points normalize the keyword and run the work
 * on an io thread. They emit marker Word instances that the subscriber maps to listener callbacks.
 * A server hit is decoded with TextCodec, parsed by Gson and cached with its forms before it is
 * delivered. search tries the local store first, while lookup always goes to the server.
 */
package com.cyleto.russiantool.net

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.cyleto.russiantool.db.TextCodec
import com.cyleto.russiantool.db.WTable
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.model.Word

class WordSearch {

    interface SearchListener {
        fun onFound(keyword: String?, word: Word?)
        fun onNotFound(keyword: String?)
        fun onFailed(keyword: String?)
    }

    companion object Searcher {
        // Marker words emitted to the subscriber instead of a real result
        private val notFoundWord: Word = Word(-1)
        private val errorWord: Word = Word(-100)

        /**
         * Tries an exact match first, then falls back to a stored form record and loads the head
         * word that record names. Any exception is printed and turned into null, which the caller
         * treats as a miss.
         */
        private fun lookupWord(keyword: String): Word? {
            try {
                var word = WTable.instance.queryWord(keyword)
                if (null == word){
                    val record = WTable.instance.findWordRecord(keyword)
                    if (null != record){
                        word = WTable.instance.queryWord(record.indexword)
                        return word
                    }
                }
                return word
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }


        /**
         * Saves the word, then, if bianhua is not empty, extracts its forms and stores them under
         * indexword. indexword must be non-null here, or the !! throws.
         */
        private fun cacheWordAndVariants(word: Word) {
            WTable.instance.saveWord(word)
            if (!TextUtils.isEmpty(word.bianhua)) {
                val variants = TextFormatter.instance.extractForms(word.indexword!!, word.bianhua!!)
                if (variants.isNotEmpty()) {
                    WTable.instance.saveVariants(word.indexword!!, variants)
                }
            }
        }

        @SuppressLint("CheckResult")
        fun search(
            keyword: String?,
            listener: SearchListener
        ) {
            // The keyword is lower-cased and every combining acute accent (U+0301) is removed, so
            // a stressed spelling and a plain spelling give the same key. If the result is empty,
            // no search runs and no listener method is called.
            val lowercaseKeyword = keyword?.toLowerCase() ?: ""
            val finalKeyword = lowercaseKeyword.replace("\u0301".toRegex(), "")
            if (finalKeyword.isNotEmpty()) {
                Observable.create(ObservableOnSubscribe<Word> { emitter ->
                    try {
                        val savedWord = lookupWord(finalKeyword)
                        if (null != savedWord) {
                            emitter.onNext(savedWord)
                        } else {
                            // notFoundWord is emitted before the request, so the listener receives
                            // onFailed first and then a second callback once the server answers.
                            emitter.onNext(notFoundWord)
                            // execute blocks, which works here because the observable subscribes
                            // on Schedulers.io. The second argument, 71, is passed through as the
                            // v query parameter.
                            val resp = ApiClient.createService(ApiService::class.java).parseWord(finalKeyword, 71).execute()
                            val body = resp.body()
                            // A missing body, any errorCode other than 200, or an empty data
                            // string each count as an error.
                            if (body == null || body.errorCode != 200) {
                                emitter.onNext(errorWord)
                            } else {
                                if (body.data?.isNotEmpty() == true) {
                                    val decoded = TextCodec.instance.decodeText(body.data ?: throw NullPointerException())
                                    Log.e("sam", decoded)
                                    val word = Gson().fromJson(decoded, Word::class.java)
                                    // Caching happens before delivery. A failure while saving
                                    // falls into the catch, so the listener gets the error path
                                    // instead of the word.
                                    cacheWordAndVariants(word)
                                    emitter.onNext(word)
                                } else {
                                    emitter.onNext(errorWord)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emitter.onNext(errorWord)
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Word> { word ->
                        when (word) {
                            null -> {
                                listener.onNotFound(finalKeyword)
                            }
                            notFoundWord -> {
                                listener.onFailed(finalKeyword)
                            }
                            errorWord -> {
                                listener.onNotFound(finalKeyword)
                            }
                            else -> listener.onFound(finalKeyword, word)
                        }
                })
            }
        }

        @SuppressLint("CheckResult")
        fun lookup(
            keyword: String?,
            listener: SearchListener
        ) {
            // Unlike search, this also strips every caret before removing accents. It never reads
            // the local store, so each call makes a network request.
            val lowercaseKeyword = keyword?.toLowerCase() ?: ""
            val finalKeyword = lowercaseKeyword.replace("^", "")
                .replace("\u0301".toRegex(), "")
            if (finalKeyword.isNotEmpty()) {
                Observable.create(ObservableOnSubscribe<Word> { emitter ->
                    try {
                        // As in search, onFailed reaches the listener before the server result
                        // does.
                        emitter.onNext(notFoundWord)
                        val resp = ApiClient.createService(ApiService::class.java).parseWord(finalKeyword, 71).execute()
                        val body = resp.body()
                        if (body == null || body.errorCode != 200) {
                            emitter.onNext(errorWord)
                        } else {
                            if (body.data?.isNotEmpty() == true) {
                                val decoded = TextCodec.instance.decodeText(body.data ?: throw NullPointerException())
                                Log.e("sam", decoded)
                                val word = Gson().fromJson(decoded, Word::class.java)
                                cacheWordAndVariants(word)
                                emitter.onNext(word)
                            } else {
                                emitter.onNext(errorWord)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emitter.onNext(errorWord)
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Word> { word ->
                        when (word) {
                            null -> {
                                listener.onNotFound(finalKeyword)
                            }
                            notFoundWord -> {
                                listener.onFailed(finalKeyword)
                            }
                            errorWord -> {
                                listener.onNotFound(finalKeyword)
                            }
                            else -> listener.onFound(finalKeyword, word)
                        }
                    })
            }
        }
    }
}
