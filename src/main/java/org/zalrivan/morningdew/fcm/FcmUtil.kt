/*
 * Manages push messaging through one shared FcmUtil. It checks Google Play services and
 * notification permission, and turns push intents into UserMessage records with decrypted text. It
 * also keeps Firebase topic subscriptions in step with the saved language and a timezone-based
 * region, and sends the device token to the server. State lives in preference-backed properties:
 * the push switch, a token-synced flag, the subscribed topics as JSON and a first-request flag. A
 * sync clears the synced flag and fetches a token from Firebase when none is given. The flag is
 * set again only after the server accepts the encrypted upload.
 */
package org.zalrivan.morningdew.fcm

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.DeviceIdManager
import com.blankj.utilcode.util.requestPermissions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.util.TimeZone
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.FcmSyncData
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseModel
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.entity.UserMessage
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.decryptAes
import org.zalrivan.morningdew.ext.encryptByPublicKey2
import org.zalrivan.morningdew.ext.invokeIfTrue
import org.zalrivan.morningdew.ext.isNotNullOrEmpty
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.GsonHolder
import org.zalrivan.morningdew.util.LocaleUtil

class FcmUtil private constructor() {
    companion object {
        /**
         * Renamed on the JVM because the property's default getter would clash with getFcmUtil()
         * below; getFcmUtil, getInstance and fcmConfig all return this same instance.
         */
        @get:JvmName("fcmUtilValue")
        val fcmUtil = FcmUtil()
        fun getFcmUtil() = fcmUtil
        fun getInstance() = fcmUtil
        val fcmConfig: FcmUtil get() = fcmUtil

        fun isPushEnabled(): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(App.instance)

            // Push counts as enabled when Play services are available or only need an update, and
            // the stored fcmEnable switch is on.
            return (resultCode == ConnectionResult.SUCCESS || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) && fcmUtil.isScFcmEnable
        }

        fun hasNotificationPermission(activity: Activity): Boolean {
            val manager = NotificationManagerCompat.from(activity)
            return manager.areNotificationsEnabled()
        }

        fun isPlayServicesAvailable(): Boolean {
            val resultCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(App.instance)
            return resultCode == ConnectionResult.SUCCESS || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
        }

        fun parseMessage(intent: Intent): UserMessage = UserMessage().apply {
            status = 1
            lang = intent.getStringExtra("lang") ?: LocaleUtil.getSavedLocaleCode()
            time = System.currentTimeMillis()
            // A non-numeric messageId makes toInt() throw NumberFormatException; a missing one
            // gives 0, as a missing messageType does below.
            id = intent.getStringExtra("messageId")?.toInt() ?: 0
            title = intent.getStringExtra("title") ?: ""
            message = intent.getStringExtra("message") ?: ""

            content = intent.getStringExtra("content") ?: ""

            message = message.decryptAes()
            content = content.decryptAes()

            type = intent.getStringExtra("messageType")?.toInt() ?: 0
            // A non-zero type with a logged-in user who has an id is tied to that id; type 0, or
            // any message while logged out, falls back to the device id, and a null device id
            // makes !! throw.
            userId = if (type != 0 && UserContext.getInstance().userId.isNotNullOrEmpty() && UserContext.getInstance().isLoggedIn) {
                UserContext.getInstance().userId
            } else {
                DeviceIdManager.get().deviceId!!
            }
        }

        /**
         * 提示开启通知权限
         * 通知许可弹窗显示
         * @param isFirst 是否为第一次请求
         */
        fun showNotificationPermissionDialog(
            activity: Activity,
            fragment: Fragment?,
            isFirst: Boolean,
            cancelListener: DialogInterface.OnCancelListener?
        ): Boolean {
            // Returns true only when notifications are already enabled; otherwise the dialog is
            // shown and false comes back at once, without waiting for the user's choice.
            var result = true
            if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                result = false
                val title: Int = if (isFirst) {
                    R.string.permissions_title_first
                } else {
                    R.string.permissions_title
                }
                ThemeAlertDialogBuild(activity)
                    .title(title)
                    .content(R.string.permissions_content)
                    .positiveText(R.string.permissions_ok)
                    .onPositive { _, _ ->
                        openNotificationSettings(activity, fragment)
                    }
                    .negativeText(R.string.cancel)
                    .onNegative { dialog, _ -> cancelListener?.onCancel(dialog) }
                    .cancelable(false)
                    .show()
            }
            return result
        }

        /**
         * 检查支持谷歌服务
         * 国内设备不支持的情况
         * 显示提示窗口
         */
        fun checkPlayServices(activity: Activity, cancelListener: DialogInterface.OnCancelListener?): Boolean {
            val result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
            // An update-required result counts as usable, as in isPushEnabled, and shows no
            // dialog.
            if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) return true
            // If GoogleApiAvailability builds no dialog for the current code, the method returns
            // true; when a dialog is shown it returns false.
            val dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                activity,
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity),
                85,
                cancelListener
            )
            // After the dialog closes, services are checked again, and cancelListener is called
            // only if they are still neither available nor update-required.
            dialog?.setOnDismissListener {
                val googleApiAvailability = GoogleApiAvailability.getInstance()
                val resultCode = googleApiAvailability.isGooglePlayServicesAvailable(App.instance)
                if (resultCode != ConnectionResult.SUCCESS &&
                    resultCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                    && cancelListener != null
                ) {
                    cancelListener.onCancel(it)
                }
            }
            dialog?.setCancelable(false)
            dialog?.show()
            return dialog == null
        }

        /**
         * 开启通知设置
         */
        fun openNotificationSettings(activity: Activity, fragment: Fragment?) {
            val intent = Intent()
            val context = activity
            when {
                // From Lollipop on, the app's notification settings screen is opened; Oreo and
                // later take the package from EXTRA_APP_PACKAGE, and older releases from the
                // "app_package" and "app_uid" extras.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    } else {
                        intent.putExtra("app_package", context.packageName)
                    }
                    intent.putExtra("app_uid", context.applicationInfo.uid)
                }
                else -> {
                    // Before Lollipop the app details screen is opened instead, selected by a
                    // package: URI.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    val uri = Uri.fromParts("package", context.packageName, null)
                    intent.data = uri
                }
            }
            // With a fragment, the result is delivered to that fragment's onActivityResult rather
            // than the activity's.
            if (fragment == null) {
                activity.startActivityForResult(intent, 1450)
            } else {
                fragment.startActivityForResult(intent, 1450)
            }
        }

        private fun onTokenComplete(fcmUtil: FcmUtil, fcmToken: Task<InstanceIdResult>) {
            // A failed token task is only logged, and isTokenSync stays false as syncFcmToken left
            // it.
            if (!fcmToken.isSuccessful) {
                fcmToken.exception?.let { onSyncFailure(it) }
                return
            }
            try {
                // An exception from result!! or from the upload is caught and printed, so it does
                // not leave the Firebase listener.
                val token: String = fcmToken.result!!.token
                fcmUtil.uploadFcmToken(token)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun onSyncSuccess(fcmUtil: FcmUtil, baseModel: BaseModel<*>) {
            // Server success sets the flag that syncIfNeeded checks; setTokenSync can also set it
            // directly.
            fcmUtil.isTokenSync = true
            println("syncFcmToken: success$baseModel")
        }

        private fun onSyncFailure(throwable: Throwable) {
            println("syncFcmToken: failed$throwable")
        }
    }

    /**
     * Stored under the "fcmEnable" preference with a default of true; isPushEnabled and
     * subscribeTopics both honour it.
     */
    var isScFcmEnable by PreferencesDelegateFactory.create("fcmEnable", true)
    var scFcmEnable: Boolean
        get() = isScFcmEnable
        /**
         * Renamed because this setter would share the JVM name setScFcmEnable with isScFcmEnable's
         * setter.
         */
        @JvmName("updateScFcmEnable")
        set(value) {
            isScFcmEnable = value
        }
    /**
     * The default setter name setTokenSync would clash with the function below, so the setter is
     * exposed as updateTokenSync.
     */
    @set:JvmName("updateTokenSync")
    var isTokenSync by PreferencesDelegateFactory.create("tokenSync", false)
    fun setTokenSync(tokenSync: Boolean) {
        isTokenSync = tokenSync
    }

    /**
     * JSON of the TopicsModel last subscribed to; an empty value means no subscriptions are
     * recorded.
     */
    var topics by PreferencesDelegateFactory.create("fcmTopics", "")

    /**
     * Cleared on the first call to requestNotificationPermission, so that flow runs only once
     * while the preference is kept.
     */
    var firstRequest by PreferencesDelegateFactory.create("firstRequest", true)

    /**
     * 同步 token
     */
    fun syncIfNeeded() {
        // Re-sends only when isTokenSync is already true and push is enabled; passing null makes
        // syncFcmToken fetch the token from Firebase.
        if (isTokenSync && isPushEnabled()) {
            syncFcmToken(null)
        }
    }

    @get:JvmName("topicsModelValue")
    val topicsModel: TopicsModel? get() = getTopicsModel()
    fun getTopicsModel(): TopicsModel? = if (TextUtils.isEmpty(topics)) null else Gson().fromJson(
        topics,
        TopicsModel::class.java
    )

    /**
     * 请求通知授权
     */
    fun requestNotificationPermission(mainActivity: MainActivity) {
        if (firstRequest) {
            // The flag is cleared before any check, so the prompt is not offered again even when
            // Play services are missing.
            firstRequest = false
            if (checkPlayServices(mainActivity, null)) {
                // Below API 33 the user is sent to the settings screen instead, and topics are
                // subscribed only when notifications are already on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) { // 33
                    val showNotificationPermissionDialog = showNotificationPermissionDialog(
                        mainActivity,
                        null,
                        isFirst = true,
                        cancelListener = null
                    )
                    if (showNotificationPermissionDialog) {
                        fcmUtil.subscribeTopics()
                    }
                } else {
                    // From API 33 the POST_NOTIFICATIONS runtime permission is requested, with
                    // subscribeTopics passed as the first callback.
                    requestPermissions({ fcmUtil.subscribeTopics() }, null, Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    /**
     * 应用开关
     * 如果应用开关有更改， 则在此处进行更改
     * 检测应用开关， 如果应用开关关闭，则取消订阅后直接返回
     * 没有打开应用开关，则之后的订阅都是无意义的
     */
    fun subscribeTopics() {
        // With push off, every recorded topic is dropped and topics is cleared, so a later call
        // takes the fresh-subscription branch.
        if (!isPushEnabled()) {
            unsubscribeTopics()
            return
        }

        // 订阅主题的model
        val topicsModel: TopicsModel
        if (TextUtils.isEmpty(topics)) {
            // With no record, all six topics are subscribed: the saved language, four fixed
            // content topics and the timezone region.
            topicsModel = TopicsModel().apply {
                lang = LocaleUtil.getSavedLocaleCode() // 设置语言
                planType = "latestPlan"
                articleType = "latestArticle"
                videoType = "latestVideo"
                notificationType = "notification"
                area = getRegionTopic() // 设置地区
            }
            with(FirebaseMessaging.getInstance()) {
                subscribeToTopic(topicsModel.lang)
                subscribeToTopic(topicsModel.planType)
                subscribeToTopic(topicsModel.articleType)
                subscribeToTopic(topicsModel.videoType)
                subscribeToTopic(topicsModel.notificationType)
                subscribeToTopic(topicsModel.area)
            }
        } else {
            // With a record, only language and region are compared and swapped; the four fixed
            // topics are kept as stored.
            topicsModel = GsonHolder.gson.fromJson(topics, TopicsModel::class.java)
            with(topicsModel) {
                // 订阅语言
                val lang = LocaleUtil.getSavedLocaleCode()
                // For example, a stored lang of "en" with a saved locale of "de" unsubscribes "en"
                // and subscribes "de"; an empty stored value skips the unsubscribe.
                if (this.lang != lang) {
                    invokeIfTrue(this.lang.isNotEmpty()) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(this.lang)
                    }
                    this.lang = lang
                    FirebaseMessaging.getInstance().subscribeToTopic(this.lang)
                }

                // 订阅地区
                val regionTopic = getRegionTopic()
                if (area != regionTopic) {
                    invokeIfTrue(this.area.isNotEmpty()) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(this.area)
                    }
                    area = regionTopic
                    FirebaseMessaging.getInstance().subscribeToTopic(area)
                }
            }
        }
        // The model is written back on both branches, so the next call compares against what is
        // now subscribed.
        topics = GsonHolder.gson.toJson(topicsModel)
    }

    @SuppressLint("CheckResult")
    private fun uploadFcmToken(fcmToken: String?) {
        // A null token sends nothing; below, users who are logged out or have no id are identified
        // by device id.
        fcmToken ?: return
        // 判断是否已登录
        val userId =
            if (UserContext.getInstance().userId.isNotNullOrEmpty() && UserContext.getInstance().isLoggedIn) {
                UserContext.getInstance().userId
            } else {
                DeviceIdManager.get().deviceId
            }

        // The upload runs only while the app has a main activity, and the request is bound to that
        // activity through autoDisposeWithDialog; with no activity nothing is sent and isTokenSync
        // stays false.
        App.instance.mainActivity?.apply {
            val fcmSyncData = FcmSyncData().apply {
                this.userId = userId
                this.fcmToken = fcmToken
            }.let {
                // The payload is FcmSyncData serialized to JSON, then passed through
                // encryptByPublicKey2 before sending.
                val json = GsonHolder.gson.toJson(it)
                json.encryptByPublicKey2()
            }
            AppClient.apiService
                .syncFcmToken(fcmSyncData)
                .autoDisposeWithDialog(this)
                .subscribe(
                    { model -> onSyncSuccess(this@FcmUtil, model) },
                    { throwable -> onSyncFailure(throwable) }
                )
        }

    }

    /**
     * 同步 fcm token
     */
    fun syncFcmToken(fcmToken: String?) {
        // Returns without touching isTokenSync when there is neither a user id nor a device id.
        if (TextUtils.isEmpty(UserContext.getInstance().userId)
            && TextUtils.isEmpty(DeviceIdManager.get().deviceId)
        ) return

        // Cleared first, so the flag reads true only after this sync's upload succeeds.
        isTokenSync = false
        if (fcmToken.isNullOrEmpty()) {
            // The token fetch is asynchronous, and onTokenComplete continues with the upload when
            // it finishes.
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener { onTokenComplete(this@FcmUtil, it) }
        } else {
            uploadFcmToken(fcmToken)
        }
    }

    // 根据时区获取地区
    private fun getRegionTopic(): String {
        // rawOffset is in milliseconds and excludes daylight saving; integer division keeps whole
        // hours, truncated toward zero. UTC+8 gives 8 and "asia", and UTC+5:30 gives 5 and "asia".
        // UTC−5 gives "america", and UTC+1 or UTC−3:30 (−3) give "europe". UTC−12 is counted as
        // "asia".
        val timezoneOffset = TimeZone.getDefault().rawOffset / (1000 * 60 * 60)
        return when {
            timezoneOffset >= 5 || timezoneOffset == -12 -> {
                "asia" // 亚洲
            }
            timezoneOffset <= -4 -> {
                "america" // 美洲
            }
            else -> {
                "europe" // 欧洲
            }
        }
    }

    /**
     * 取消订阅主题
     */
    private fun unsubscribeTopics() {
        // Each non-empty stored topic is unsubscribed and topics is then cleared; with no record
        // the method returns at once.
        if (TextUtils.isEmpty(topics)) return
        val topicsModel = Gson().fromJson(topics, TopicsModel::class.java)
        if (!TextUtils.isEmpty(topicsModel.lang)) {
            FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(topicsModel.lang)
        }
        if (!TextUtils.isEmpty(topicsModel.area)) {
            FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(topicsModel.area)
        }
        if (!TextUtils.isEmpty(topicsModel.planType)) {
            FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(topicsModel.planType)
        }
        if (!TextUtils.isEmpty(topicsModel.articleType)) {
            FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(topicsModel.articleType)
        }
        if (!TextUtils.isEmpty(topicsModel.videoType)) {
            FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(topicsModel.videoType)
        }
        if (!TextUtils.isEmpty(topicsModel.notificationType)) {
            FirebaseMessaging.getInstance()
                .unsubscribeFromTopic(topicsModel.notificationType)
        }
        topics = ""
    }
}
