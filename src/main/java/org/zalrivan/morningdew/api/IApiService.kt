/*
 * Declares the app's REST endpoints as a Retrofit interface. Retrofit builds the implementation
 * from the annotations, and each method returns an RxJava Observable that makes its HTTP request
 * when subscribed. Most bodies are parsed into BaseModel wrappers around a model type. Several
 * methods fill userId, deviceId or sequence by default from UserContext's current user id or
 * DeviceIdManager's device id, each passed through toQueryValue. Kotlin evaluates these defaults
 * anew at every call, so a login or logout between calls changes the values sent. Methods
 * returning Response expose the HTTP status and headers as well as the parsed body.
 */
package org.zalrivan.morningdew.api

import com.blankj.utilcode.util.DeviceIdManager

import io.reactivex.Observable

import okhttp3.RequestBody

import org.zalrivan.morningdew.api.model.AboutAppModel
import org.zalrivan.morningdew.api.model.AboutUsModel
import org.zalrivan.morningdew.api.model.AppStartModel
import org.zalrivan.morningdew.api.model.ArticleDetailModel
import org.zalrivan.morningdew.api.model.CategoryListModel
import org.zalrivan.morningdew.api.model.FcmTokenModel
import org.zalrivan.morningdew.api.model.FeedbackResultModel
import org.zalrivan.morningdew.api.model.GodWordListModel
import org.zalrivan.morningdew.api.model.HomeModel
import org.zalrivan.morningdew.api.model.LifeTreeModel
import org.zalrivan.morningdew.api.model.MyCollectionModel
import org.zalrivan.morningdew.api.model.NoteContentModel
import org.zalrivan.morningdew.api.model.NoteSyncStateModel
import org.zalrivan.morningdew.api.model.PlanContentDetailModel
import org.zalrivan.morningdew.api.model.PlanContentListModel
import org.zalrivan.morningdew.api.model.PlanHomeModel
import org.zalrivan.morningdew.api.model.PlanListModel
import org.zalrivan.morningdew.api.model.SafeLifeTree
import org.zalrivan.morningdew.api.model.SafeNoteDownloadModel
import org.zalrivan.morningdew.api.model.SafeNoteSyncStateModel
import org.zalrivan.morningdew.api.model.SafeSyncCollection
import org.zalrivan.morningdew.api.model.SafeUser
import org.zalrivan.morningdew.api.model.SectionsModel
import org.zalrivan.morningdew.api.model.UploadCollectionModel
import org.zalrivan.morningdew.api.model.UserMessageModel
import org.zalrivan.morningdew.api.model.VerifyParaModel
import org.zalrivan.morningdew.api.model.YoutubeKeyModel
import org.zalrivan.morningdew.base.BaseModel
import org.zalrivan.morningdew.entity.PlanUploadResult
import org.zalrivan.morningdew.entity.SafePlanSyncModel
import org.zalrivan.morningdew.ext.toQueryValue
import org.zalrivan.morningdew.user.dataSource.UserContext

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL configured on
 * the Retrofit instance that creates this service.
 */
interface IApiService {

    /**
     * 获取god word列表
     */
    @GET("v1/GodWordList")
    fun godWordList(
        @Query("page") page: Int,
        @Query("id") id: Int
    ): Observable<BaseModel<GodWordListModel>>

    /**
     * 获取分类列表
     */
    @GET("v1/find/categoryFeed")
    fun getCategoryList(
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("subCategory") subCategory: Int,
        @Query("id") currentId: Int
    ): Observable<BaseModel<CategoryListModel>>

    /**
     * 获取explore article
     */
    @GET("v1/find/article")
    fun getArticleDetail(
        @Query("id") id: Int,
        @Query("recommend") recommend: Int
    ): Observable<Response<BaseModel<ArticleDetailModel>>>

    /*
    * 获取search数据
    * */
    @GET("v1/find/articleSearch")
    fun getFindSearch(
        @Query("keyword") keyword: String,
        @Query("type") type: String,
        @Query("page") page: Int
    ): Observable<BaseModel<CategoryListModel>>

    /**
     * The whole registration payload travels as the single query parameter anonymousData, so it is
     * part of the URL even though this is a POST with no body.
     */
    @POST("v1/anonymous.registered")
    fun userAnonymousRegister(
        @Query("anonymousData") anonymousData: String
    ): Observable<BaseModel<SafeUser>>

    /**
     * Same pattern as anonymous registration, with the Google payload in the googleData query
     * parameter.
     */
    @POST("v1/google.registered")
    fun userGoogleRegister(
        @Query("googleData") googleData: String
    ): Observable<BaseModel<SafeUser>>

    /**
     * Same pattern again, with the Facebook payload in the facebookData query parameter.
     */
    @POST("v1/facebook.registered")
    fun userFBRegister(
        @Query("facebookData") facebookData: String
    ): Observable<BaseModel<SafeUser>>

    /**
     * Only version must be supplied. userId and deviceId come from the defaults at call time, so
     * two calls with the same version can target different users.
     */
    @GET("v1/getCollection.collection")
    fun getCollection(
        @Query("version") version: Int,
        @Query("userId") userId: String = UserContext.getInstance().userId.toQueryValue(),
        @Query("deviceId") deviceId: String = DeviceIdManager.get().deviceId.toQueryValue()
    ): Observable<BaseModel<SafeSyncCollection>>

    /**
     * The serialized collection goes in the request body while the user and device ids travel as
     * query parameters beside it.
     */
    @POST("v1/setCollection.collection")
    fun uploadCollection(
        @Body bodyRequest: RequestBody,
        @Query("userId") userId: String = UserContext.getInstance().userId.toQueryValue(),
        @Query("deviceId") deviceId: String = DeviceIdManager.get().deviceId.toQueryValue(),
    ): Observable<BaseModel<UploadCollectionModel>>


    /**
     * The two day counters and the version are sent as plain integers in the query string.
     */
    @GET("v1/getLocalGrowth.userGrowth")
    fun getLocalGrowth(
        @Query("totalDays") totalDays: Int,
        @Query("continuousDays") continuousDays: Int,
        @Query("version") version: Int
    ): Observable<BaseModel<LifeTreeModel>>

    /**
     * Unlike getLocalGrowth, the data goes as one string in growthData, and the response is read
     * as SafeLifeTree rather than LifeTreeModel.
     */
    @GET("v1/getGrowth.userGrowth")
    fun getOnlineGrowth(
        @Query("growthData") growthData: String
    ): Observable<BaseModel<SafeLifeTree>>

    /**
     * The collection is sent inside a GET query parameter, so its whole length ends up in the URL.
     */
    @GET("v1/update.collection")
    fun updateMyCollection(@Query("userCollection") collection: String): Observable<BaseModel<MyCollectionModel>>

    /**
     * userId has no default here and must be passed by the caller. deviceType is fixed to the
     * literal "android" unless overridden.
     */
    @GET("v1/getMessage")
    fun getUserMessage(
        @Query("userId") userId: String,
        @Query("deviceId") deviceId: String = DeviceIdManager.get().deviceId.toQueryValue(),
        @Query("deviceType") deviceType: String = "android"
    ): Observable<BaseModel<UserMessageModel>>

    /**
     * This is the only method whose response is not wrapped in BaseModel, so VerifyParaModel must
     * match the raw response shape itself.
     */
    @GET("v1/verifyPara")
    fun getVerifyPara(): Observable<VerifyParaModel>

    /**
     * The token data is carried in the query string of a POST with no body.
     */
    @POST("v1/fcm/syncToken")
    fun syncFcmToken(
        @Query("fcmData") fcmData: String
    ): Observable<BaseModel<FcmTokenModel>>

    @GET("v1/getYouTubeKey")
    fun getYoutubeApiKey(): Observable<BaseModel<YoutubeKeyModel>>

    /**
     * The platform string is the caller's choice here, unlike the hard-coded "android" defaults
     * elsewhere in this interface.
     */
    @GET("v1/aboutApp")
    fun getAboutApp(
        @Query("platform") platform: String,
    ): Observable<BaseModel<AboutAppModel>>

    /**
     * The Cache-Time header is fixed to 120 on every request of this method, and nothing in this
     * interface acts on it. userId has no default and follows two defaulted parameters, so a
     * Kotlin caller keeps those defaults by writing getAppStart(userId = id).
     */
    @GET("v2/AppStart")
    @Headers("Cache-Time:120")
    fun getAppStart(
        @Query("device") device: String = "android",
        @Query("sequence") sequence: String = DeviceIdManager.get().deviceId.toQueryValue(),
        @Query("userId") userId: String
    ): Observable<BaseModel<AppStartModel>>

    @GET("v1/aboutUs")
    fun getAboutUs(): Observable<BaseModel<AboutUsModel>>

    /**
     * The feedback content is whatever RequestBody the caller builds, and its media type is set by
     * that body.
     */
    @POST("v1/sendFeedBack")
    fun sendFeedBack(
        @Body bodyRequest: RequestBody,
    ): Observable<BaseModel<FeedbackResultModel>>

    //version 2
    @GET("v2/find/sections")
    fun getSections(): Observable<BaseModel<SectionsModel>>

    /**
     * The section value is sent as given, and the result is parsed with the same HomeModel used by
     * getHome.
     */
    @GET("v2/find/sectionFeed")
    fun getSectionFeed(
        @Query("section") section: String
    ): Observable<BaseModel<HomeModel>>

    /**
     * 获取下载信息
     */
    @GET("v1/note/download.userNoteSync")
    fun getDownloadNote(
        @Query("lastSyncUSN") lastSyncUSN: Int,
        @Query("syncUSN") syncUSN: Int,
        @Query("notebookPage") notebookPage: Int,
        @Query("notePage") notePage: Int,
        @Query("tagPage") tagPage: Int,
        @Query("userId") userId: String = UserContext.getInstance().userId.toQueryValue()
    ): Observable<BaseModel<SafeNoteDownloadModel>>

    /**
     * A note's content is looked up by guid and contentUpdateTime. The Long type keeps values
     * above Int.MAX_VALUE intact.
     */
    @GET("v1/note/getContent.userNoteSync")
    fun getNoteContent(
        @Query("guid") guid: String,
        @Query("contentUpdateTime") contentUpdateTime: Long,
        @Query("userId") userId: String = UserContext.getInstance().userId.toQueryValue(),
    ): Observable<BaseModel<NoteContentModel>>

    /**
     * Only the current user id is sent, through the default.
     */
    @GET("v1/note/getSyncState.userNoteSync")
    fun getNoteSyncState(
        @Query("userId") userId: String = UserContext.getInstance().userId.toQueryValue()
    ): Observable<BaseModel<NoteSyncStateModel>>

    /**
     * Returns SafeUser, the same type the register and login calls return.
     */
    @POST("v1/userUpdate")
    fun userUpdateAvatar(
        @Body bodyRequest: RequestBody,
    ): Observable<BaseModel<SafeUser>>

    /**
     * 笔记上传接口
     * @param bodyRequest RequestBody
     * @param lastSyncUSN Int
     * @param userId String
     * @return Observable<Response<BaseModel<SafeNoteSyncStateModel>>>
     */
    @POST("v1/note/upload.userNoteSync")
    fun noteUpload(
        @Body bodyRequest: RequestBody,
        @Query("lastSyncUSN") lastSyncUSN: Int,
        @Query("userId") userId: String = UserContext.getInstance().userId.toQueryValue()
    ): Observable<Response<BaseModel<SafeNoteSyncStateModel>>>

    //计划列表
    @GET("v1/plan/planList")
    fun getPlanList(
        @Query("categoryId") categoryId: String,
        @Query("page") page: Int,
        @Query("planId") planId: String
    ): Observable<BaseModel<PlanListModel>>

    //计划详情
    @GET("v1/plan/planDetail")
    fun getPlanContent(
        @Query("id") id: String,
        @Header("version") version: Int
    ): Observable<BaseModel<PlanContentListModel>>

    //计划详情的内容
    @GET("v1/plan/planDetailContent")
    fun getPlanContentDetail(
        @Query("id") id: String,
    ): Observable<BaseModel<PlanContentDetailModel>>

    //计划home
    @GET("v1/plan/planHome")
    fun getPlanHome(
        @Query("type") deviceType: String,
    ): Observable<BaseModel<PlanHomeModel>>

    //计划列表搜索
    @GET("v1/plan/planSearch")
    fun getPlanSearch(
        @Query("page") page: Int,
        @Query("keyword") keyword: String,
    ): Observable<BaseModel<PlanListModel>>


    /**
     * Unlike setUserPlan, userId here has no default and must be passed explicitly.
     */
    @GET("v1/get.userPlan")
    fun getUserPlan(
        @Query("userId") userId: String,
        @Query("version") version: Int
    ): Observable<BaseModel<SafePlanSyncModel>>

    /**
     * The plan data goes in the body, with the current user id added as a query parameter by
     * default.
     */
    @POST("v1/set.userPlan")
    fun setUserPlan(
        @Body bodyRequest: RequestBody,
        @Query("userId") userId: String = UserContext.getInstance().userId.toQueryValue()
    ): Observable<BaseModel<PlanUploadResult>>

    /**
     * All plan ids are joined into one query string by the caller.
     */
    @GET("v1/update.userPlan")
    fun updateUserPlan(@Query("planIds") planIds: String): Observable<BaseModel<PlanListModel>>

    /**
     * Retrofit requires FormUrlEncoded for Field parameters, so notificationId and platform are
     * sent as form fields in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("v1/fcm/statistics")
    fun uploadNotificationStastic(
        @Field("notificationId") notificationId: String,
        @Field("platform") platform: String = "android"
    ): Observable<BaseModel<FcmTokenModel>>

    /**
     * All three credentials, including userSignature, are query parameters, so they appear in the
     * request URL.
     */
    @POST("v1/userGoLogin")
    fun userGoogleLogin(
        @Query("sequence") sequence: String,
        @Query("userId") userId: String,
        @Query("userSignature") userSignature: String
    ): Observable<BaseModel<SafeUser>>

    /**
     * Same shape as the Google login, sent to the Facebook endpoint.
     */
    @POST("v1/userFbLogin")
    fun userFBLogin(
        @Query("sequence") sequence: String,
        @Query("userId") userId: String,
        @Query("userSignature") userSignature: String
    ): Observable<BaseModel<SafeUser>>

    /**
     * Wrapping in Response lets the caller check the status code first. On a non-2xx reply body()
     * is null and the error payload is in errorBody().
     */
    @GET("v2/home/getHomePage")
    fun getHome(): Observable<Response<BaseModel<HomeModel>>>


}
