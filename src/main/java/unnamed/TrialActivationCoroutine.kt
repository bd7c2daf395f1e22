/*
 * Runs two suspending flows that write their results into Compose state holders. activateTrial
 * reads the stored access token, calls the repository on the IO dispatcher, and maps any failure
 * to a localized message in error, with loading cleared on every path through finally.
 * checkVersion compares the fetched version code with the installed one to set outOfDate or clear
 * installPending. checkVersionOnRelease runs it only in non-debuggable builds, through
 * MainActivity's runner, so its context must be a MainActivity.
 */
package unnamed

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Resources
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.ixvoria.vpn.MainActivity
import site.ixvoria.vpn.R
import site.ixvoria.vpn.VersionInfo

/**
 * Activates the trial for the stored access token and reports the outcome
 * through [error] and [paymentStatus]; [loading] is cleared when done.
 */
suspend fun activateTrial(
    ctx: Context,
    res: Resources,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    paymentStatus: MutableState<PaymentStatus?>
) {
    try {
        val token = AccountStore.getAccessToken(ctx)
        if (token.isNullOrBlank()) {
            error.value = res.getString(R.string.error_relogin)
            loading.value = false
            return
        }
        withContext(Dispatchers.IO) { repository.activateTrial(token) }
        Analytics.log(AnalyticsEvent.PAYMENT_PAID)
        paymentStatus.value = PaymentStatus.SUCCESS
    } catch (e: ApiException) {
        // Reading the error body can itself throw; that falls back to an empty string, which leads
        // to the generic failure message.
        val body = try {
            e.response?.body?.message() ?: ""
        } catch (ignored: Exception) {
            ""
        }
        // The first matching code wins, so a body containing both codes shows trial_already_used.
        error.value = when {
            body.contains("trial_already_used") -> res.getString(R.string.trial_already_used)
            body.contains("already_has_subscription") -> res.getString(R.string.trial_has_subscription)
            else -> res.getString(R.string.trial_activate_failed)
        }
    } catch (e: Exception) {
        // Failures that are not ApiException show their message, or an empty one when it is null.
        error.value = res.getString(R.string.trial_activate_failed_format, e.message ?: "")
    } finally {
        loading.value = false
    }
}

/** Loads the latest version info and flags an available update. */
suspend fun checkVersion(
    ctx: Context,
    res: Resources,
    outOfDate: MutableState<VersionInfo?>,
    installPending: MutableState<Boolean>,
    current: MutableState<String?>
) {
    try {
        val v = withContext(Dispatchers.IO) { repository.fetchVersion() }
        val latest = v.version_code
        // A null version code, like any swallowed exception, leaves all state unchanged.
        if (latest != null) {
            if (latest > ModifierFactory.versionCode(ctx)) {
                outOfDate.value = v
                // With latest 12 and installed 10, outOfDate is set; if an install was pending,
                // current explains it did not finish.
                if (installPending.value) current.value = res.getString(R.string.update_install_not_finished)
            } else {
                installPending.value = false
            }
        }
    } catch (ignored: Exception) {}
}

/** Outside debuggable builds, runs [checkVersion] through the activity's runner. */
private suspend fun checkVersionOnRelease(
    context: Context,
    res: Resources,
    outOfDate: MutableState<VersionInfo?>,
    installPending: MutableState<Boolean>,
    current: MutableState<String?>
) {
    val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    if (!debuggable) {
        (context as MainActivity).runner.run {
            checkVersion(context, res, outOfDate, installPending, current)
        }
    }
}
