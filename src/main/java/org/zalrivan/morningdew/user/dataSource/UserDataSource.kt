/*
 * Registers and logs in users against the backend in four ways: anonymously by device id, through
 * Facebook from a profile JSON object, through Google from a sign-in account, and by logging in
 * again for an account already stored in UserContext. Each flow follows the same path. It encrypts
 * the request with encryptByPublicKey2, subscribes with a dialog tied to a lifecycle owner,
 * decrypts the returned user with decryptByPrivateKey2, and stores that user through
 * UserContext.saveUser. Results reach the caller only through resultCallback, so the callback must
 * be set before a flow starts. New Facebook and Google registrations also create a default
 * notebook.
 */
package org.zalrivan.morningdew.user.dataSource

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.DeviceIdManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.AnonymousData
import org.zalrivan.morningdew.api.model.FacebookData
import org.zalrivan.morningdew.api.model.GoogleData
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.config.ResultCodes
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.decryptByPrivateKey2
import org.zalrivan.morningdew.ext.encryptByPublicKey2
import org.zalrivan.morningdew.ext.generateUniqueToken
import org.zalrivan.morningdew.ext.invokeIfTrue
import org.zalrivan.morningdew.note.datasource.NotebookRepository
import org.zalrivan.morningdew.util.GsonHolder
import org.json.JSONObject
import network.subscribeResult
import ui.util.isNetworkConnected

class UserDataSource {
    /**
     * One listener is shared by every flow. If it is null, results are dropped. It receives
     * ResultCodes values and, on some failure paths, the raw server status.
     */
    var resultCallback: ((code: Int) -> Unit)? = null

   /**
    * With isFirstRegister true, a new User keyed by the device id is saved. With false, only the
    * stored clientId is updated. Nothing runs and no callback fires when the device id is empty,
    * there is no current activity or the network is down.
    */
   fun registerAnonymous(isFirstRegister: Boolean = true) {
       val sequence = DeviceIdManager.get().deviceId
       if (TextUtils.isEmpty(sequence)) {
           return
       }
       if (App.getInstance().currentActivity != null && App.getInstance().currentActivity!!.isNetworkConnected()) {
           // The cast requires the current activity to be a LifecycleOwner. The dialog and the
           // disposal of the request follow that activity's lifecycle.
           val lifecycleOwner = App.getInstance().currentActivity as LifecycleOwner
           val data = AnonymousData()
           val jsonData = GsonHolder.gson.toJson(data)
           AppClient.apiService.userAnonymousRegister(jsonData.encryptByPublicKey2())
                   .autoDisposeWithDialog(lifecycleOwner)
                   .subscribeResult(
                           { model ->
                               val jsonObject = GsonHolder.gson.fromJson(model.user?.decryptByPrivateKey2(), User::class.java)
                               val status = model.status
                               // Both 200 and 604 take the success path.
                               if (status == 200 || status == ResultCodes.statusCode604) {
                                   // An empty string means there is no clientId. Every later use
                                   // is guarded by isNotEmpty, so an empty value is never stored.
                                   val clientId = if (jsonObject != null && !TextUtils.isEmpty(jsonObject.clientId)) {
                                       jsonObject.clientId
                                   } else {
                                       ""
                                   }
                                   if (isFirstRegister) {
                                       // userStatus is set to 1 and userId to the device id. The
                                       // default notebook and the 901 callback depend on saveUser
                                       // returning true.
                                       val user = User(userStatus = 1, userId = sequence)
                                       clientId.isNotEmpty().invokeIfTrue { user.clientId = clientId }
                                       if (UserContext.instance.saveUser(user)) {
                                           // Here the notebook gets a freshly generated token,
                                           // whereas the Facebook and Google flows use the server
                                           // guid.
                                           NotebookRepository.instance.createDefaultNotebook(generateUniqueToken())
                                           resultCallback?.invoke(ResultCodes.errorCode901)
                                       }
                                   } else {
                                       // On a repeat registration the callback fires even when no
                                       // clientId came back.
                                       clientId.isNotEmpty().invokeIfTrue {
                                           UserContext.instance.setClientId(clientId)
                                       }
                                       resultCallback?.invoke(ResultCodes.errorCode901)
                                   }
                                   clientId.isNotEmpty().invokeIfTrue {
                                       // The clientId is stored in the "LiveChat" preferences file
                                       // under the device id as key.
                                       DeviceIdManager.get().deviceId?.let { SPUtils.getInstance("LiveChat").put(it, clientId) }
                                   }
                               } else if (status == ResultCodes.statusCode605) {
                                   // On status 605 the user is disabled but the clientId is still
                                   // recorded. This branch fires no callback, other statuses do
                                   // nothing, and the error handler is empty.
                                   UserContext.instance.disableUser()
                                   val clientId = if (jsonObject != null && !TextUtils.isEmpty(jsonObject.clientId)) {
                                       jsonObject.clientId
                                   } else {
                                       ""
                                   }
                                   clientId.isNotEmpty().invokeIfTrue {
                                       UserContext.instance.setClientId(clientId)
                                       DeviceIdManager.get().deviceId?.let { SPUtils.getInstance("LiveChat").put(it, clientId) }
                                   }
                               }
                           },
                           { }
                   )
       }
   }

    /**
     * The FacebookData request is built from optional profile fields. Any failure while building
     * it reports 1001 and calls signOutFacebook.
     */
    fun registerFacebook(jsonObject: JSONObject, lifecycleOwner: LifecycleOwner) {
        val sequence = DeviceIdManager.get().deviceId
        if (TextUtils.isEmpty(sequence)) {
            return
        }
        sequence!!.encryptByPublicKey2()
        try {
            // fbId and fbAvatar are captured by the success handler, which uses them as the user
            // id and the fallback avatar.
            var fbId = ""
            var fbAvatar = ""
            val data = FacebookData()
            if (jsonObject.has("first_name")) {
                // The opt result is cast to String. A non-string value throws, and the catch block
                // below handles it.
                data.firstName = jsonObject.opt("first_name") as String
            }
            if (jsonObject.has("last_name")) {
                data.lastName = jsonObject.opt("last_name") as String
            }
            if (jsonObject.has("name")) {
                data.fbName = jsonObject.opt("name") as String
            }
            if (jsonObject.has("email")) {
                data.email = jsonObject.opt("email") as String
            }
            if (jsonObject.has("id")) {
                fbId = jsonObject.opt("id") as String
                if (!TextUtils.isEmpty(fbId)) {
                    // The large-picture address built from the id is used only if the server
                    // returns no avatar.
                    fbAvatar = "https://graph.facebook.com/$fbId/picture?type=large"
                    data.facebook = fbId
                }
            }
            val jsonData = GsonHolder.gson.toJson(data)
            AppClient.apiService.userFBRegister(jsonData.encryptByPublicKey2())
                .autoDisposeWithDialog(lifecycleOwner)
                .subscribeResult({
                    val status = it.status
                    if (status == 200) {
                        val user =
                            GsonHolder.gson.fromJson(it.user?.decryptByPrivateKey2(), User::class.java)
                        user?.apply {
                            userStatus = 1
                            // accountType 1 marks this flow's accounts. Google registration uses
                            // 2.
                            accountType = 1
                            userId = fbId
                            if (avatar.isNotEmpty()) {
                                // A relative avatar such as "img/a.png" becomes serverUrl +
                                // "/img/a.png". Values starting with "http" in any letter case are
                                // left as they are.
                                if (!avatar.startsWith("http", true)) {
                                    avatar = App.getInstance().serverUrl + "/" + avatar
                                }
                            } else {
                                avatar = fbAvatar
                            }
                        }
                        if (user != null && UserContext.instance.saveUser(user)) {
                            // The notebook is keyed by the guid the server returned.
                            NotebookRepository.instance.createDefaultNotebook(user.guid)
                            resultCallback?.invoke(ResultCodes.statusSuccess)
                        } else {
                            resultCallback?.invoke(ResultCodes.statusCode1001)
                        }
                    } else {
                        // Statuses 603, 605 and 607 are passed through raw, and all other failures
                        // map to 1001. Every failure path ends in signOutFacebook.
                        if (status == ResultCodes.statusCode603 || status == ResultCodes.statusCode605 || status == ResultCodes.statusCode607) {
                            resultCallback?.invoke(it.status)
                            UserContext.instance.signOutFacebook()
                        } else {
                            resultCallback?.invoke(ResultCodes.statusCode1001)
                            UserContext.instance.signOutFacebook()
                        }
                    }
                }, {
                    // The error handler reports 1000, which keeps transport errors apart from
                    // server rejections.
                    resultCallback?.invoke(ResultCodes.statusCode1000)
                    UserContext.instance.signOutFacebook()
                })
        } catch (e: Exception) {
            e.printStackTrace()
            resultCallback?.invoke(ResultCodes.statusCode1001)
            UserContext.instance.signOutFacebook()
        }
    }

    fun loginWithAccount() {
        val sequence = DeviceIdManager.get().deviceId
        if (TextUtils.isEmpty(sequence)) {
            return
        }
        // The device id, stored userId and stored signature are each encrypted before being sent
        // as separate arguments.
        val encryptedSequence = sequence!!.encryptByPublicKey2()
        val guid = UserContext.instance.userId.encryptByPublicKey2()
        val tokens = UserContext.instance.userSignature.encryptByPublicKey2()
        if (App.getInstance().currentActivity != null && App.getInstance().currentActivity!!.isNetworkConnected()) {
            val lifecycleOwner = App.getInstance().currentActivity as LifecycleOwner
            // Google is checked first, so if both flags are true the Google login is used. If
            // neither is true, call is null and no request or callback happens.
            val call = when {
                UserContext.instance.isGoogleAccount -> {
                    AppClient.apiService.userGoogleLogin(encryptedSequence, guid, tokens)
                }
                UserContext.instance.isFacebookAccount -> {
                    AppClient.apiService.userFBLogin(encryptedSequence, guid, tokens)
                }
                else -> null
            }
            // The error handler only calls resetSession and reports nothing through
            // resultCallback.
            call?.autoDisposeWithDialog(lifecycleOwner)?.subscribeResult({ model ->
                val status = model.status
                if (status == 200) {
                    val user = GsonHolder.gson.fromJson(model.user?.decryptByPrivateKey2(), User::class.java)
                    user?.apply {
                        userStatus = 1
                        // The server's user is overwritten with the locally stored accountType,
                        // userId and signature, so these survive the save. Unlike registration, an
                        // empty avatar stays empty.
                        accountType = UserContext.instance.user.accountType
                        userId = UserContext.instance.userId
                        userSignature = UserContext.instance.userSignature
                        if (avatar.isNotEmpty() && !avatar.startsWith("http", true)) {
                            avatar = App.getInstance().serverUrl + "/" + avatar
                        }
                    }
                    if (user != null && UserContext.instance.saveUser(user)) {
                        resultCallback?.invoke(ResultCodes.statusSuccess)
                    } else {
                        resultCallback?.invoke(ResultCodes.statusCode1001)
                    }
                } else {
                    // Status 605 disables the user without a callback. Statuses 603 and 606 clear
                    // the provider session and report 608. Any other status does nothing.
                    if (status == ResultCodes.statusCode605) {
                        UserContext.instance.disableUser()
                    } else if (status == ResultCodes.statusCode603 || status == ResultCodes.statusCode606){
                        resetSession()
                        resultCallback?.invoke(ResultCodes.statusCode608)
                    }
                }
            }, { resetSession() })
        }
    }

    /**
     * Reports 1000 at once if the device id or the Google id token is missing. The token is the
     * only field sent.
     */
    fun registerGoogle(account: GoogleSignInAccount, lifecycleOwner: LifecycleOwner) {
        if (TextUtils.isEmpty(DeviceIdManager.get().deviceId) || account.idToken.isNullOrEmpty()) {
            resultCallback?.invoke(ResultCodes.statusCode1000)
            return
        }
        val data = GoogleData()
        data.tokens = account.idToken
        val jsonData = GsonHolder.gson.toJson(data)
        AppClient.apiService.userGoogleRegister(jsonData.encryptByPublicKey2())
            .autoDisposeWithDialog(lifecycleOwner)
            .subscribeResult({
                val status = it.status
                if (status == 200) {
                    val user = GsonHolder.gson.fromJson(it.user?.decryptByPrivateKey2(), User::class.java)
                    user?.apply {
                        // userId and email both come from the account email, or are empty if there
                        // is none.
                        userId = account.email ?: ""
                        email = account.email ?: ""
                        userStatus = 1
                        accountType = 2
                        if (avatar.isNotEmpty()) {
                            if (!avatar.startsWith("http", true)) {
                                avatar = App.getInstance().serverUrl + "/" + avatar
                            }
                        } else {
                            // The Google photo URL is the fallback when the server gives no
                            // avatar.
                            avatar = account.photoUrl?.toString() ?: ""
                        }
                    }
                    if (user != null && UserContext.instance.saveUser(user)) {
                        NotebookRepository.instance.createDefaultNotebook(user.guid)
                        resultCallback?.invoke(ResultCodes.statusSuccess)
                    } else {
                        resultCallback?.invoke(ResultCodes.statusCode1001)
                    }
                } else {
                    // Statuses 605 and 603 are passed through raw, and others become 1001. Every
                    // failure, including the error handler, calls signInGoogle.
                    if (status == ResultCodes.statusCode605 || status == ResultCodes.statusCode603) {
                        resultCallback?.invoke(it.status)
                        UserContext.instance.signInGoogle()
                    } else {
                        resultCallback?.invoke(ResultCodes.statusCode1001)
                        UserContext.instance.signInGoogle()
                    }
                }
            }, {
                resultCallback?.invoke(ResultCodes.statusCode1000)
                UserContext.instance.signInGoogle()
            })
    }

    /**
     * Both flags are checked independently, so an account marked as both Google and Facebook runs
     * both calls.
     */
    private fun resetSession() {
        if (UserContext.instance.isGoogleAccount) {
            UserContext.instance.signInGoogle()
        }
        if (UserContext.instance.isFacebookAccount) {
            UserContext.instance.signOutFacebook()
        }
    }
}
