/*
 * Defines the app's navigation graph. A boot route checks for a stored access token and forwards
 * to connect or login, while a listener active for the composition's lifetime handles session end
 * by stopping the tunnel, clearing credentials and resetting navigation to login.
 */
package site.ixvoria.vpn

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AppNav(modifier: Modifier = Modifier) {
    val controller = rememberNavController()
    val context = LocalContext.current

    // When the session ends, tear down the tunnel, clear stored credentials and return to login.
    LaunchedEffect(Unit) {
        SessionEvents.ended.collect {
            SessionEvents.reset()
            // withContext suspends until the tunnel is down off the main thread, so credentials
            // are cleared and navigation happens only afterwards.
            withContext(Dispatchers.IO) { WgManager.down(context) }
            clearSession(context)
            controller.navigate("login") {
                // Popping the whole graph inclusively empties the back stack, so Back cannot
                // return to signed-in screens; launchSingleTop avoids stacking a second login.
                popUpTo(controller.graph.id) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    NavHost(controller, startDestination = "boot", modifier = modifier) {
        composable("boot") {
            LaunchedEffect(Unit) {
                val hasToken = !readAccessToken(context).isNullOrBlank()
                val next = if (hasToken) "connect" else "login"
                // Removing boot means Back from the next screen leaves the app instead of
                // reshowing the spinner.
                controller.navigate(next) { popUpTo("boot") { inclusive = true } }
            }
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        composable("login") {
            LoginScreen(
                onSuccess = {
                    controller.navigate("connect") { popUpTo("login") { inclusive = true } }
                },
                onRegister = { controller.navigate("register") },
            )
        }
        composable("register") {
            // Register sits above login, so popping up to login inclusively removes both screens.
            RegisterScreen(
                onRegistered = {
                    controller.navigate("connect") { popUpTo("login") { inclusive = true } }
                },
                onToLogin = { controller.popBackStack() },
            )
        }
        composable("connect") {
            ConnectScreen(onOpenServers = { controller.navigate("servers") })
        }
        composable("servers") {
            // Popping returns to connect, the screen that opened servers.
            ServersScreen(onPicked = { controller.popBackStack() })
        }
    }
}
