package site.ixvoria.vpn

/** Имя AmneziaWG-туннеля. */
private const val TUNNEL_NAME = "hamikvpn"
