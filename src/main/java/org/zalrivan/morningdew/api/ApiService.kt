/*
 * Declares the Retrofit endpoints for plans, content feeds, users, collections, the life tree,
 * notes, notifications and feedback, each mapping one relative path and its annotated parameters
 * to a request. Most calls yield BaseModel of a model class. getVerifyPara yields VerifyParaModel
 * bare, and getHomePage, getArticleDetail and noteUpload wrap the body in Response, so callers
 * also see status and headers. Many identity parameters default to encryptSequence() of
 * UserContext's userId or of o_2.b().d(), and Kotlin evaluates those defaults anew at each call.
 */
package org.zalrivan.morningdew.api

import com.blankj.utilcode.util.o_2

import io.reactivex.k_2

import okhttp3.a0_2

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
import org.zalrivan.morningdew.ext.encryptSequence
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

interface ApiService {

    /**
     * All three values go into the query string, e.g. getPlanList("3", 2, "") builds
     * v1/plan/planList?categoryId=3&page=2&planId=.
     */
    @GET("v1/plan/planList")
    fun getPlanList(@Query("categoryId") categoryId: String, @Query("page") page: Int, @Query("planId") planId: String): k_2<BaseModel<PlanListModel>>

    /**
     * the plan page data
     */
    @GET("v1/plan/planHome")
    fun getPlanHome(@Query("type") type: String): k_2<BaseModel<PlanHomeModel>>

    /**
     * userId has no default but comes after two parameters that do, so a Kotlin caller passing
     * only the user id must name it, as getAppStart(userId = id); a single positional argument
     * would bind to device instead. Retrofit also adds the fixed header Cache-Time: 120 to this
     * request.
     */
    @GET("v2/AppStart")
    @Headers("Cache-Time:120")
    fun getAppStart(@Query("device") device: String = "android",
                    @Query("sequence") sequence: String = o_2.b().d().encryptSequence(),
                    @Query("userId") userId: String): k_2<BaseModel<AppStartModel>>

    @GET("v1/plan/planDetailContent")
    fun getPlanContent(@Query("id") id: String): k_2<BaseModel<PlanContentDetailModel>>

    /**
     * version travels as an HTTP header, not a query parameter, so the URL depends only on id.
     */
    @GET("v1/plan/planDetail")
    fun getPlanDetail(@Query("id") id: String, @Header("version") version: Int): k_2<BaseModel<PlanContentListModel>>

    /**
     * Takes no parameters and is not wrapped in BaseModel; UpdateToken.requestVerify reads
     * verifyString and timeMillis from it to build its token.
     */
    @GET("v1/verifyPara")
    fun getVerifyPara(): k_2<VerifyParaModel>

    /** ============= user =================== */

    /**
     * fetch user's saved collection from server
     * find out what you need in the return collection
     */
    @GET("v1/update.collection")
    fun updateCollection(@Query("userCollection") userCollection: String): k_2<BaseModel<MyCollectionModel>>

    /* upload collection */
    @POST("v1/setCollection.collection")
    fun uploadCollection(@Body body: a0_2,
                         @Query("userId") userId: String = UserContext.getInstance().userId.encryptSequence(),
                         @Query("deviceId") dId: String = o_2.b().d().encryptSequence()
    ): k_2<BaseModel<UploadCollectionModel>>

    /**
     * With the two defaults, getCollection(version) sends the encrypted ids of the current user
     * and of o_2.b().d(), so callers pass only the version.
     */
    @GET("v1/getCollection.collection")
    fun getCollection(@Query("version") version: Int,
                      @Query("userId") userId: String = UserContext.getInstance().userId.encryptSequence(),
                      @Query("deviceId") dId: String = o_2.b().d().encryptSequence()
    ): k_2<BaseModel<SafeSyncCollection>>

    /**
     * Each register call is a POST whose payload goes in a query parameter, so the payload appears
     * in the URL and the request has no body; the facebook and anonymous variants below follow the
     * same shape.
     */
    @POST("v1/google.registered")
    fun registerGoogle(@Query("googleData") googleData: String): k_2<BaseModel<SafeUser>>

    @POST("v1/facebook.registered")
    fun registerFacebook(@Query("facebookData") facebookData: String): k_2<BaseModel<SafeUser>>

    @POST("v1/anonymous.registered")
    fun registerAnonymous(@Query("anonymousData") anonymousData: String): k_2<BaseModel<SafeUser>>

    /**
     * loginUser and loginFacebook take the same three query parameters and differ only in path;
     * nothing here defaults, so the caller supplies the sequence value itself.
     */
    @POST("v1/userGoLogin")
    fun loginUser(@Query("sequence") sequence: String,
                  @Query("userId") userId: String,
                  @Query("userSignature") userSignature: String
    ): k_2<BaseModel<SafeUser>>

    @POST("v1/userFbLogin")
    fun loginFacebook(@Query("sequence") sequence: String,
                  @Query("userId") userId: String,
                  @Query("userSignature") userSignature: String
    ): k_2<BaseModel<SafeUser>>

    /**
     * Unlike the login calls, user data travels in the request body rather than the URL.
     */
    @POST("v1/userUpdate")
    fun updateUser(@Body body: a0_2): k_2<BaseModel<SafeUser>>


    /**
     * tree page data from local
     */
    @GET("v1/getLocalGrowth.userGrowth")
    fun getLocalLifeTree(@Query("totalDays") totalDays: Int,
                         @Query("continuousDays") continuousDays: Int,
                         @Query("version") version: Int
    ): k_2<BaseModel<LifeTreeModel>>

    /**
     * tree page data
     */
    @GET("v1/getGrowth.userGrowth")
    fun getLifeTree(@Query("growthData") encodeString: String): k_2<BaseModel<SafeLifeTree>>

    /**
     * About us data
     */
    @GET("v1/aboutUs")
    fun getAboutUs(): k_2<BaseModel<AboutUsModel>>

    /**
     * youtube api key
     */
    @GET("v1/getYouTubeKey")
    fun getYoutubeKey(): k_2<BaseModel<YoutubeKeyModel>>

    /**
     * Takes no parameters; the Response wrapper lets the caller read the HTTP status and headers
     * as well as the body.
     */
    @GET("v2/home/getHomePage")
    fun getHomePage(): k_2<Response<BaseModel<HomeModel>>>

    /**
     * Two Kotlin names differ from the wire keys: subCategoryId is sent as subCategory, and id
     * stays id.
     */
    @GET("v1/find/categoryFeed")
    fun getCategoryFeed(@Query("category") category: String, @Query("page") page: Int, @Query("subCategory") subCategoryId: Int, @Query("id") id: Int): k_2<BaseModel<CategoryListModel>>

    @GET("v1/plan/planSearch")
    fun searchPlans(@Query("page") page: Int, @Query("keyword") keyword: String): k_2<BaseModel<PlanListModel>>

    /**
     * Parameter order differs from searchPlans (keyword before page here, page first there), so
     * positional callers must match each signature.
     */
    @GET("v1/find/articleSearch")
    fun searchArticles(@Query("keyword") keyword: String, @Query("type") type: String, @Query("page") page: Int): k_2<BaseModel<CategoryListModel>>

    /**
     * contentId is sent as id and recommendCount as recommend; the result comes wrapped in
     * Response like getHomePage.
     */
    @GET("v1/find/article")
    fun getArticleDetail(@Query("id") contentId: Int, @Query("recommend") recommendCount: Int): k_2<Response<BaseModel<ArticleDetailModel>>>

    /**
     * The Kotlin name category is sent under the query key id.
     */
    @GET("v1/GodWordList")
    fun getGodWordList(@Query("page") page: Int, @Query("id") category: Int): k_2<BaseModel<GodWordListModel>>

    @GET("v2/find/sections")
    fun getSections(): k_2<BaseModel<SectionsModel>>

    /**
     * Yields the same HomeModel type as getHomePage, but as a plain BaseModel without the Response
     * wrapper.
     */
    @GET("v2/find/sectionFeed")
    fun getSectionFeed(@Query("section") section: String): k_2<BaseModel<HomeModel>>

    /**
     * FormUrlEncoded puts both fields in a form body instead of the URL; platform is sent as
     * android unless the caller overrides it.
     */
    @FormUrlEncoded
    @POST("v1/fcm/statistics")
    fun uploadNotificationStastic(@Field("notificationId") notificationId: String, @Field("platform") platform: String = "android"): io.reactivex.k_2<BaseModel<FcmTokenModel>>

    /**
     * userId must be given, while deviceId and deviceType are filled in when omitted.
     */
    @GET("v1/getMessage")
    fun getUserMessage(@Query("userId") userId: String, @Query("deviceId") deviceId: String = o_2.b().d().encryptSequence(), @Query("deviceType") deviceType: String = "android"): k_2<BaseModel<UserMessageModel>>

    @POST("v1/fcm/syncToken")
    fun syncFcmToken(@Query("fcmData") fcmData: String): k_2<BaseModel<FcmTokenModel>>

    /**
     * The body carries the changes and lastSyncUSN goes in the query; the Response wrapper exposes
     * the upload's HTTP status to the caller.
     */
    @POST("v1/note/upload.userNoteSync")
    fun noteUpload(@Body body: a0_2, @Query("lastSyncUSN") lastSyncUSN: Int, @Query("userId") userId: String = UserContext.getInstance().userId.encryptSequence()): k_2<Response<BaseModel<SafeNoteSyncStateModel>>>

    /**
     * Needs no arguments; userId defaults to the encrypted id of the current user.
     */
    @GET("v1/note/getSyncState.userNoteSync")
    fun getNoteSyncState(@Query("userId") userId: String = UserContext.getInstance().userId.encryptSequence()): k_2<BaseModel<NoteSyncStateModel>>

    /**
     * 获得笔记内容
     */
    @GET("v1/note/getContent.userNoteSync")
    fun getNoteContent(@Query("guid") guid: String, @Query("contentUpdateTime") contentUpdateTime: Long, @Query("userId") userId: String = UserContext.getInstance().userId.encryptSequence()): k_2<BaseModel<NoteContentModel>>

    /**
     * Unlike setUserPlan, userId has no default here, so the caller supplies the value sent to the
     * server.
     */
    @GET("v1/get.userPlan")
    fun getUserPlan(@Query("userId") userId: String, @Query("version") version: Int): k_2<BaseModel<SafePlanSyncModel>>

    @POST("v1/set.userPlan")
    fun setUserPlan(@Body body: a0_2, @Query("userId") userId: String = UserContext.getInstance().userId.encryptSequence()): k_2<BaseModel<PlanUploadResult>>

    /**
     * planIds is a single query string, so the caller joins several ids into whatever format it
     * sends.
     */
    @GET("v1/update.userPlan")
    fun updatePlans(@Query("planIds") planIds: String): k_2<BaseModel<PlanListModel>>

    /**
     * Sends both lastSyncUSN and syncUSN along with separate page numbers for notebooks, notes and
     * tags.
     */
    @GET("v1/note/download.userNoteSync")
    fun getDownloadNote(@Query("lastSyncUSN") lastSyncUSN: Int, @Query("syncUSN") syncUSN: Int, @Query("notebookPage") notebookPage: Int, @Query("notePage") notePage: Int, @Query("tagPage") tagPage: Int, @Query("userId") userId: String = UserContext.getInstance().userId.encryptSequence()): k_2<BaseModel<SafeNoteDownloadModel>>

    /**
     * Only the body is sent; this method adds no user or device id parameters.
     */
    @POST("v1/sendFeedBack")
    fun sendFeedback(@Body body: a0_2): k_2<BaseModel<FeedbackResultModel>>
}
