// Stand-in for Google sign-in (com.google.android.gms:play-services-auth): there is no Google account
// service here, so the sign-in screen never answers with an account and signing out only clears the
// last account.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    /** Status code of a sign-in that did not complete. */
    private const val SIGN_IN_FAILED = 12500

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(context.applicationContext ?: context, options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        // Any result without this extra fails with 12500, a cancelled screen included, where
        // Google sign-in reports its own status such as 12501 for a cancellation.
        val account = data?.getParcelableExtra<GoogleSignInAccount>(GoogleSignInClient.EXTRA_ACCOUNT)
        return if (account != null) Task.forResult(account) else Task.forException(ApiException(SIGN_IN_FAILED))
    }
}

class GoogleSignInClient internal constructor(private val context: Context, val options: GoogleSignInOptions) {
    /**
     * Points at an activity in this app's own package that answers ACTION_SIGN_IN, not at a Play
     * services screen, and the options are not put into the intent.
     */
    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN).setPackage(context.packageName)

    /**
     * Returns a finished, successful task and changes no state, while the real client signs the
     * account out.
     */
    fun signOut(): Task<Void?> = Task.forResult(null)

    companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
        const val EXTRA_ACCOUNT = "googleSignInAccount"
    }
}

class GoogleSignInOptions private constructor(
    val scopes: Set<Scope>,
    val serverClientId: String?,
    val requestEmail: Boolean,
    val requestId: Boolean
) {
    class Builder(options: GoogleSignInOptions) {
        private val scopes = options.scopes.toMutableSet()
        private var serverClientId = options.serverClientId
        private var email = options.requestEmail
        private var id = options.requestId

        fun requestEmail() = apply { email = true }
        fun requestId() = apply { id = true }
        fun requestScopes(scope: Scope, vararg more: Scope) = apply { scopes.add(scope); scopes.addAll(more) }
        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId }
        fun build() = GoogleSignInOptions(scopes, serverClientId, email, id)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(setOf(Scope("openid")), null, false, true)
    }
}

class GoogleSignInAccount(
    val id: String?,
    val idToken: String?,
    val email: String?,
    val displayName: String?,
    val photoUrl: Uri?
) : android.os.Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(idToken)
        dest.writeString(email)
        dest.writeString(displayName)
        dest.writeString(photoUrl?.toString())
    }

    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<GoogleSignInAccount> {
            override fun createFromParcel(source: android.os.Parcel) = GoogleSignInAccount(
                source.readString(), source.readString(), source.readString(), source.readString(),
                source.readString()?.let { Uri.parse(it) }
            )

            override fun newArray(size: Int) = arrayOfNulls<GoogleSignInAccount>(size)
        }
    }
}
