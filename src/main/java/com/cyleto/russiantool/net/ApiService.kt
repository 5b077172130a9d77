/*
 * Declares the dictionary server's HTTP endpoints for Retrofit. Every method returns a Call, so
 * each caller chooses between a blocking execute and an asynchronous enqueue. Most JSON replies
 * come wrapped in ResponseModel, while the text-to-speech and file download calls return the raw
 * body. The user-specific POSTs send form fields and identify the user by a token string.
 */
package com.cyleto.russiantool.net

import com.cyleto.russiantool.model.CollBean
import com.cyleto.russiantool.model.UserInfo
import com.cyleto.russiantool.update.AppInfo
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    @GET("file/api/tts")
    fun textToSpeech(@Query("key") key: String): Call<ResponseBody>

    /**
     * With encoded = true the slashes in url stay unescaped, so a relative path with several
     * segments is appended to the base URL as it is.
     */
    @GET("{url}")
    fun downloadFile(@Path(value = "url", encoded = true) url: String): Call<ResponseBody>

    /**
     * uid, type and id become path segments in that order. For example, uid 5, type mp3 and id 3
     * give music/down/limit/5/mp3/3.
     */
    @GET("music/down/limit/{uid}/{type}/{id}")
    fun downloadMusicLimited(
        @Path("uid") uid: String,
        @Path("type") type: String,
        @Path("id") id: Int
    ): Call<ResponseModel<String?>>

    @GET("toolapp/version")
    fun getAppVersion(@Query("tag") tag: String): Call<ResponseModel<AppInfo>>

    @FormUrlEncoded
    @POST("user/register")
    fun register(
        @Field("userName") userName: String, @Field(
            "nickName"
        ) nickName: String, @Field("pwd") pwd: String, @Field("app") app: String
    ): Call<ResponseModel<UserInfo>>

    /**
     * Login sends the fields username and password, not the userName and pwd names that register
     * uses.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun login(
        @Field("username") userName: String,
        @Field("password") pwd: String,
        @Field("app") app: String
    ): Call<ResponseModel<UserInfo>>

    @FormUrlEncoded
    @POST("user/bcoll")
    fun saveCollection(
        @Field("token") token: String, @Field(
            "words"
        ) words: Int, @Field("coll") coll: String
    ): Call<ResponseModel<String>>

    @FormUrlEncoded
    @POST("user/retoken")
    fun refreshToken(@Field("token") oldToken: String): Call<ResponseModel<UserInfo>>

    @FormUrlEncoded
    @POST("user/fcoll")
    fun getCollections(@Field("token") token: String): Call<ResponseModel<CollBean>>

    @FormUrlEncoded
    @POST("user/fcollid")
    fun getCollectionById(@Field("token") token: String, @Field("id") id: Int): Call<ResponseModel<CollBean>>

    @FormUrlEncoded
    @POST("user/vip")
    fun buyVip(@Field("token") token: String, @Field("money") money: String): Call<ResponseModel<UserInfo>>

    @GET("music/down/{uid}/{type}/{id}")
    fun downloadMusic(
        @Path("uid") uid: String,
        @Path("type") type: String,
        @Path("id") id: Int
    ): Call<ResponseModel<String>>

    @FormUrlEncoded
    @POST("feedback/api/feedback/user")
    fun submitFeedback(
        @Field("msg") msg: String?,
        @Field("addr") addr: String?,
        @Field("type") type: String
    ): Call<ResponseModel<String>>

    @FormUrlEncoded
    @POST("feedback/api/feedback/word/wrong")
    fun reportError(
        @Field("key") keyword: String,
        @Field("errormsg") errorMsg: String,
        @Field("msg") advice: String
    ): Call<ResponseModel<String?>>

    /**
     * The data string is not plain JSON. WordSearch runs it through TextCodec.decodeText before
     * parsing it as a Word.
     */
    @GET("word/api/searchx")
    fun parseWord(@Query("key") key: String, @Query("v") v: Int): Call<ResponseModel<String>>

    /**
     * Gson reads the numeric values in this loosely typed map as Double.
     */
    @GET("app/online/params")
    fun getOnlineParams(@Query("version") version: Int): Call<ResponseModel<Map<String, Any>>>

    @FormUrlEncoded
    @POST("user/fcolls")
    fun getCollectionList(@Field("token") token: String): Call<ResponseModel<List<CollBean>>>
}
