package site.ixvoria.vpn

/** Имя AmneziaWG-туннеля. */
internal const val TUNNEL_NAME = "hamikvpn"
