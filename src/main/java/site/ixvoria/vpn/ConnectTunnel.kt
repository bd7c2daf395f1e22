package site.ixvoria.vpn

import android.content.Context

/** Поднятие туннеля по готовому конфигу (WgManager.up). */
fun connectTunnel(context: Context, conf: String) {
    // Runs on the caller's thread, with no dispatcher switch here.
    WgManager.up(context, conf)
}
