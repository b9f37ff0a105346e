/*
 * Declares the three Retrofit endpoints used for the notice, history and group lists. Each returns
 * a Call that the caller enqueues.
 */
package com.melsarel.twnt.api

import com.melsarel.twnt.model.GroupResponse
import com.melsarel.twnt.model.HistoryResponse
import com.melsarel.twnt.model.NotificationResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Backend calls made through Retrofit; paths are relative to AdManager.baseUrl.
 */
interface ApiInterface {

    @GET("Neptune/rtg_hhj/Notification")
    fun fetchNotifications(): Call<NotificationResponse>

    /**
     * With FormUrlEncoded, userId travels as a form field in the POST body, and a null userId from
     * a signed-out session is left out of it.
     */
    @FormUrlEncoded
    @POST("Neptune/rtg_hhj/History")
    fun fetchHistory(@Field("userId") userId: String?): Call<HistoryResponse>

    @FormUrlEncoded
    @POST("Neptune/rtg_hhj/Group")
    fun fetchGroup(@Field("userId") userId: String?): Call<GroupResponse>
}
