package com.game.fortune.login

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import unnamed.AppLogger
import unnamed.GoogleAccountData
import unnamed.GoogleSignInClientProvider

/**
 * Helper class for Google Sign-In functionality.
 * Handles the process of authenticating a user using Google Sign-In
 * and retrieving their Google account credentials.
 */
object GoogleSignInHelper {
    /**
     * Shared log tag for this helper's warnings.
     */
    const val TAG: String = "GoogleSignIn"
    /**
     * Initiates the Google Sign-In flow.
     *
     * @param activity The current FragmentActivity context needed for activity result registration.
     * @param callback A callback to handle success or error during the sign-in process.
     */
    fun signIn(activity: FragmentActivity, callback: Callback<GoogleAccountData>?) {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken("")
            .build()

        val googleSignInClient = GoogleSignIn.getClient(activity, options)
        // Clears the previously signed-in account so the sign-in intent asks for an account again
        // instead of reusing the last one.
        googleSignInClient.signOut()
        var googleSignInLauncher: ActivityResultLauncher<Intent>? = null
        // Registered directly on the registry rather than tied to a lifecycle, so it stays
        // registered until the finally block below unregisters it.
        googleSignInLauncher = activity.activityResultRegistry.register(
            "GoogleSignIn",
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            try {
                val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
                // Throws ApiException when sign-in failed or was canceled; the status code decides
                // the error code reported.
                val googleSignInAccount = task.getResult(ApiException::class.java)
                val googleAccountData = GoogleAccountData(googleSignInAccount)
                callback?.onSuccess(googleAccountData)
            } catch (e: Exception) {
                // The callback gets the error before the failure is logged.
                handleSignInError(e, callback)
                AppLogger.tag(TAG).debug("Google SignIn get result failed: $e")
            } finally {
                // The launcher is registered per sign-in attempt, so release it once a result arrives
                googleSignInLauncher?.unregister()
            }
        }

        googleSignInLauncher.launch(googleSignInClient.signInIntent)
    }

    /**
     * Signs the user out of Google Sign-In.
     *
     * @param context The application context to get the sign-in client.
     * @param callback An optional callback to handle success or error during sign-out.
     */
    fun signOut(context: Context, callback: Callback<Any?>? = null) {
        val googleSignInClient = GoogleSignInClientProvider.getClient(context)
        // A sign-out failure reports 10001, the same code as a generic sign-in failure. Success
        // passes Unit.
        googleSignInClient.signOut().addOnSuccessListener(
            { callback?.onSuccess(Unit) }
        ).addOnFailureListener { e: Exception ->
            callback?.onError(
                10001,
                e.localizedMessage
            )
        }
    }

    /**
     * Callback interface to notify the caller of success or error in the sign-in process.
     *
     * @param T The type of the result returned on success.
     */
    interface Callback<T> {
        /**
         * Called when the operation completes successfully.
         *
         * @param t The result of the sign-in process.
         */
        fun onSuccess(t: T)

        /**
         * Called when the operation encounters an error.
         *
         * @param errorCode The error code.
         * @param errorMessage A description of the error.
         */
        fun onError(errorCode: Int, errorMessage: String?)
    }

    /**
     * Maps a sign-in failure to an error code and reports it to [callback].
     */
    fun handleSignInError(e: Exception, callback: Callback<GoogleAccountData>?) {
        // Error codes: 10001 generic failure, 10002 canceled, 10004 network error.
        // Non-ApiException failures report the localized message. ApiException failures report
        // toString(), which carries the status code.
        if (e !is ApiException) {
            callback?.onError(10001, e.localizedMessage)
            return
        }
        when (e.statusCode) {
            CommonStatusCodes.CANCELED, GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> {
                AppLogger.tag(TAG)
                    .warn("Google SignIn was canceled.")
                callback?.onError(10002, e.toString())
            }

            CommonStatusCodes.NETWORK_ERROR -> {
                AppLogger.tag(TAG)
                    .warn("Google SignIn encountered a network error.")
                callback?.onError(10004, e.toString())
            }

            else -> {
                AppLogger.tag(TAG).warn("Couldn't get credential from result.$e")
                callback?.onError(10001, e.toString())
            }
        }
    }
}
