/*
 * Compose screens for sign-in, registration, the connect panel and the server list. Login and
 * register share AuthForm, which reads a LoginViewModel's state flow and calls back once success
 * is set. ConnectScreen watches WgManager's state flow. On entry it loads the node label, the
 * subscription and update info once, and while the tunnel is up it runs the reconnect loop with
 * the 180-second handshake limit. ServersScreen loads the nodes once and, on a tap, chooses the
 * server and then returns through onPicked.
 */
package site.ixvoria.vpn

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.amnezia.awg.backend.Tunnel

/** A handshake older than this (WireGuard's reject-after time) counts as a dead tunnel. */
private const val DEAD_HANDSHAKE_SEC = 180L

@Composable
fun LoginScreen(onSuccess: () -> Unit, onRegister: () -> Unit) {
    val vm: LoginViewModel = viewModel()
    AuthForm(vm, loginEmailLabel, loginPasswordLabel, "Войти", vm::login, onSuccess, toRegisterButtonContent, onRegister)
}

@Composable
fun RegisterScreen(onRegistered: () -> Unit, onToLogin: () -> Unit) {
    val vm: LoginViewModel = viewModel()
    AuthForm(vm, registerEmailLabel, registerPasswordLabel, "Зарегистрироваться", vm::register, onRegistered, toLoginButtonContent, onToLogin)
}

/**
 * Holds the typed email and password itself and passes them to submit untrimmed.
 */
@Composable
private fun AuthForm(
    vm: LoginViewModel,
    emailLabel: @Composable () -> Unit,
    passwordLabel: @Composable () -> Unit,
    submitText: String,
    submit: (String, String) -> Unit,
    onSuccess: () -> Unit,
    linkContent: @Composable RowScope.() -> Unit,
    onLink: () -> Unit,
) {
    val state by vm.state.collectAsState()
    // rememberSaveable keeps the typed text across configuration changes such as rotation, which
    // plain remember would lose.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Keyed on state.success, so onSuccess runs once each time success turns true, not on every
    // recomposition.
    LaunchedEffect(state.success) { if (state.success) onSuccess() }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Every edit clears the shown error, so a stale message disappears as soon as the user
        // corrects a field.
        OutlinedTextField(email, { email = it; vm.clearError() }, label = emailLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(
            password, { password = it; vm.clearError() }, label = passwordLabel, singleLine = true,
            visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth(),
        )
        // Disabled while loading, so a second tap cannot send a duplicate request.
        Button(onClick = { submit(email, password) }, enabled = !state.loading, modifier = Modifier.fillMaxWidth()) {
            Text(submitText)
        }
        if (state.loading) CircularProgressIndicator()
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        TextButton(onClick = onLink, content = linkContent)
    }
}

@Composable
fun ConnectScreen(onOpenServers: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // statusMsg overrides the plain up or down title whenever it is set. busy and statusMsg are
    // handed on to connectVpn or disconnect.
    val statusMsg = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val renewBusy = remember { mutableStateOf(false) }
    val stats = remember { mutableStateOf<WgManager.TunnelStats?>(null) }
    val reconnecting = remember { mutableStateOf(false) }
    // remember returns the same LongRef each time, so reconnectLoop gets a mutable long that
    // outlives every restart of the loop.
    val lastReconnectAt = remember { Ref.LongRef() }
    val tunnel by WgManager.state.collectAsState()
    var nodeLabel by remember { mutableStateOf<String?>(null) }
    var subscription by remember { mutableStateOf("Проверяю подписку…") }
    var update by remember { mutableStateOf<VersionInfo?>(null) }

    // Runs once per entry into the screen. It first calls currentTunnelState on the IO dispatcher.
    // Each remote call has its own catch, so a failed subscription check still lets the update
    // check run.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) { currentTunnelState(context) }
        nodeLabel = context.readSelectedNodeLabel()
        // Null fields show as a dash, a response without a subscription shows its own text, and
        // any exception shows the failure text.
        subscription = try {
            fetchSubscription(readAccessToken(context).orEmpty()).subscription?.let {
                "Подписка: ${it.plan_code ?: "—"} · ${it.status ?: "—"} · до ${it.expires_at ?: "—"}"
            } ?: "Подписки нет"
        } catch (e: Exception) {
            "Не удалось проверить подписку"
        }
        // An update is offered only when the server's version_code is higher than the installed
        // one, and a missing code counts as 0. For example, server 12 against installed 11 shows
        // the dialog, while 11 against 11 does not.
        update = try {
            fetchVersionInfo().takeIf { (it.version_code ?: 0) > appVersionCode(context) }
        } catch (e: Exception) {
            null
        }
    }
    // While up, stats refresh and a stale handshake reconnects; down clears the stats.
    LaunchedEffect(tunnel) {
        // Keyed on tunnel, so a state change cancels the running loop and starts the branch that
        // matches the new state.
        if (tunnel == Tunnel.State.UP) {
            reconnectLoop(DEAD_HANDSHAKE_SEC, lastReconnectAt, context, stats, busy, reconnecting)
        } else {
            stats.value = null
        }
    }

    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // up is read during composition, so the click handler acts on the state that was shown
        // when the button was last drawn.
        val up = tunnel == Tunnel.State.UP
        Text(
            when {
                // A reconnect in progress takes priority over any status message, which in turn
                // takes priority over the plain up or down text.
                reconnecting.value -> "Переподключение…"
                statusMsg.value != null -> statusMsg.value!!
                up -> "Подключено"
                else -> "Отключено"
            },
            style = MaterialTheme.typography.titleLarge,
        )
        stats.value?.let {
            Text("Рукопожатие: ${it.handshakeAgeSec?.let { s -> "$s с назад" } ?: "нет"}")
            Text("Трафик: ↓ ${it.rxBytes} Б · ↑ ${it.txBytes} Б")
            it.endpoint?.let { e -> Text("Сервер: $e") }
        }
        Button(
            onClick = {
                busy.value = true
                scope.launch {
                    // busy is raised synchronously before the coroutine starts, so the button is
                    // disabled at once. Nothing in this screen lowers busy again.
                    if (up) disconnect(context, statusMsg, busy) else connectVpn(context, statusMsg, busy)
                }
            },
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (up) "Отключить" else "Подключить") }
        OutlinedButton(onClick = onOpenServers, modifier = Modifier.fillMaxWidth()) {
            Text("Сервер: ${nodeLabel ?: "авто"}")
        }
        Text(subscription)
        Button(
            onClick = {
                renewBusy.value = true
                scope.launch { openPlansOrCabinet(context, renewBusy) }
            },
            enabled = !renewBusy.value,
        ) { Text("Продлить подписку") }
        TextButton(onClick = { SessionEvents.end() }, content = logoutButtonContent)
    }

    // The dialog shows while update is non-null. Every button and dismissal sets it back to null,
    // so it does not come back until the next entry into the screen. The text falls back from the
    // notes to the version name and then to empty text. Without apk_url, the confirm button only
    // closes the dialog.
    update?.let { info ->
        AlertDialog(
            onDismissRequest = { update = null },
            title = updateAvailableTitle,
            text = { Text(info.localizedNotes() ?: info.version_name ?: "") },
            confirmButton = {
                TextButton(onClick = {
                    update = null
                    info.apk_url?.let { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
                }, content = updateButtonContent)
            },
            dismissButton = { TextButton(onClick = { update = null }, content = laterButtonContent) },
        )
    }
}

/**
 * Reads the version code as a Long through PackageInfoCompat, which works on every API level.
 */
private fun appVersionCode(context: Context): Long =
    PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

@Composable
fun ServersScreen(onPicked: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var nodes by remember { mutableStateOf<List<Node>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // A failed load leaves nodes null and shows the error. A null list from the server becomes an
    // empty list, which shows the no-servers text.
    LaunchedEffect(Unit) {
        try {
            nodes = fetchNodes(readAccessToken(context).orEmpty()).nodes.orEmpty()
        } catch (e: Exception) {
            error = "Не удалось загрузить серверы: ${e.message}"
        }
    }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TextButton(onClick = onPicked, content = backButtonContent)
        Text("Серверы", style = MaterialTheme.typography.titleLarge)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The spinner shows while a switch is running, or while the first load has produced
        // neither nodes nor an error.
        if (busy || (nodes == null && error == null)) CircularProgressIndicator()
        if (nodes?.isEmpty() == true) Text("Нет доступных серверов")
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keyed by node id, so ids must be unique in the list or LazyColumn throws. Null label
            // parts drop out: for example, a node with load 40 and is_alive false reads as its
            // label · нагрузка 40% · недоступен.
            items(nodes.orEmpty(), key = { it.id }) { node ->
                val label = listOfNotNull(
                    node.label(),
                    node.load_pct?.let { "нагрузка $it%" },
                    "Premium".takeIf { node.is_premium == true },
                    "недоступен".takeIf { node.is_alive == false },
                ).joinToString(" · ")
                // Rows stop taking taps while busy, so only one switch runs at a time. busy is
                // cleared in finally whatever the outcome, and onPicked runs only if chooseServer
                // returns without throwing.
                Text(label, Modifier.fillMaxWidth().clickable(enabled = !busy) {
                    busy = true
                    scope.launch {
                        try {
                            chooseServer(context, node)
                            onPicked()
                        } catch (e: Exception) {
                            error = "Не удалось сменить сервер: ${e.message}"
                        } finally {
                            busy = false
                        }
                    }
                }.padding(vertical = 8.dp))
            }
        }
    }
}
