/*
 * Runs the connect sequence: it reads the stored access token, fetches a config plan, then raises
 * the tunnel, and it reports progress through the observable states it is given. A caught failure
 * is sorted by API code, with 403 and 409 handled separately. On a 409 whose body lists devices,
 * it tries to replace the device matching this phone's model and then connects again, once.
 * Without a match it publishes the device list instead.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.os.Build
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import site.ixvoria.vpn.Device
import site.ixvoria.vpn.DeviceLimitError
import site.ixvoria.vpn.R

private suspend fun connectWorkflow(
    ctx: Context,
    res: Resources,
    statusText: ObservableState<String?>,
    isConnectingFromApi: ObservableState<Boolean>,
    errorInfo: ObservableState<ConnectErrorInfo>,
    errorMessage: ObservableState<String?>,
    loading: ObservableState<Boolean>,
    showDeviceLimit: ObservableState<List<Device>?>
) {
    try {
        val rawToken = SettingsStore.getAccessToken(ctx)
        // A missing or blank token stops the sequence before any network call, and the finally
        // block still clears isConnectingFromApi.
        if (rawToken == null || rawToken.isBlank()) {
            statusText.value = res.getString(R.string.error_no_token_relogin)
            isConnectingFromApi.value = false
            return
        }
        val bearerToken = "Bearer $rawToken"

        SessionManager.setState(SessionState.AUTHENTICATED)
        statusText.value = res.getString(R.string.status_fetching_config)
        val plan = withContext(Dispatchers.IO) { fetchConfigAction(ctx, bearerToken) }
        Analytics.track(AnalyticsEvent.CONFIG_OK)
        statusText.value = res.getString(R.string.status_raising_tunnel)
        val result = withContext(Dispatchers.IO) { raiseTunnelAction(ctx, plan) }
        // The failure text embeds whatever message resource errorInfo holds at this moment.
        statusText.value = if (result.isSuccess()) {
            null
        } else {
            res.getString(R.string.protocol_connect_failed, res.getString(errorInfo.value.messageRes))
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so that coroutine cancellation propagates instead of being
        // shown as an error message.
        if (e is CancellationException) {
            throw e
        }
        val apiEx = e as? ApiException
        var devicesList: List<Device>? = null
        // On 409 the error body lists the account's devices; inactive ones are skipped
        if (apiEx?.code == 409) {
            try {
                val errStr = apiEx.response?.errorBody?.string()
                val deviceLimitError = ErrorBodyParser().parse(DeviceLimitError::class.java, errStr)
                val devices = deviceLimitError?.devices
                if (devices != null) {
                    // Devices whose is_active is null are kept, because only an explicit false
                    // removes one.
                    devicesList = devices.filter { it.is_active() != false }
                }
            } catch (ignored: Exception) {}
        }
        // 403 is checked before the device list is used, so it wins even when a list was parsed.
        if (apiEx?.code == 403) {
            val msg = res.getString(R.string.sub_expired_payment_required)
            errorMessage.value = msg
            loading.value = false
            statusText.value = msg
            return
        }
        // For example, a 409 with an unparsable body shows error_device_limit_reached, and an
        // IOException shows the generic format with its message, or common_unknown when it has
        // none.
        if (devicesList.isNullOrEmpty()) {
            statusText.value = if (apiEx?.code == 409) {
                res.getString(R.string.error_device_limit_reached)
            } else {
                res.getString(R.string.error_generic_format, e.message ?: res.getString(R.string.common_unknown))
            }
            return
        }
        // Both a null and a blank model, such as "  ", become "Android".
        val localDevModel = Build.MODEL?.trim()?.let { if (it.isBlank()) "Android" else it } ?: "Android"
        val matchedDevice = devicesList!!.findByModel(localDevModel)
        if (matchedDevice == null) {
            showDeviceLimit.value = devicesList
            statusText.value = null
            return
        }
        statusText.value = res.getString(R.string.device_limit_replacing)
        try {
            // The replacement is tried once, and a failure here is not retried.
            val replacedPlan = withContext(Dispatchers.IO) { replaceDeviceAction(ctx, res, matchedDevice) }
            statusText.value = res.getString(R.string.status_raising_tunnel)
            val result = withContext(Dispatchers.IO) { raiseTunnelAction(ctx, replacedPlan) }
            statusText.value = if (result.isSuccess()) null else res.getString(R.string.error_connect_failed)
        } catch (retryError: Exception) {
            val retryApiEx = retryError as? ApiException
            // A second 409 falls back to the same device picker as an unmatched model.
            if (retryApiEx?.code == 409) {
                showDeviceLimit.value = devicesList
                statusText.value = null
                return
            }
            if (retryApiEx?.code == 403) {
                val msg = res.getString(R.string.sub_expired_payment_required)
                errorMessage.value = msg
                loading.value = false
                statusText.value = msg
                return
            }
            statusText.value = res.getString(
                R.string.error_generic_format,
                retryError.message ?: res.getString(R.string.common_unknown)
            )
        }
    } finally {
        // This runs on every exit, including the early returns and cancellation.
        isConnectingFromApi.value = false
    }
}
