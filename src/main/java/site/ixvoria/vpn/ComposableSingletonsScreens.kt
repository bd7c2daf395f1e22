/*
 * Holds fixed composable lambdas that draw single Text labels, so screens can pass them into
 * content slots. The RowScope lambdas match button content slots. The plain ones match label or
 * title slots.
 */
package site.ixvoria.vpn

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal var loginEmailLabel: @Composable (() -> Unit) = @Composable {
    Text("Email")
}

internal var loginPasswordLabel: @Composable (() -> Unit) = @Composable {
    Text("Пароль")
}

internal var toRegisterButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Нет аккаунта? Зарегистрироваться")
}

internal var registerEmailLabel: @Composable (() -> Unit) = @Composable {
    Text("Email")
}

internal var registerPasswordLabel: @Composable (() -> Unit) = @Composable {
    // The label states the 8-character minimum, but this lambda only shows the text and does not
    // enforce it.
    Text("Пароль (мин. 8 символов)")
}

internal var toLoginButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Уже есть аккаунт? Войти")
}

internal var logoutButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    // The logout and back texts are the only two here that set a fixed color instead of the
    // default text color.
    Text("Выйти", color = Color(0xFF9AA0BD))
}

internal var updateAvailableTitle: @Composable (() -> Unit) = @Composable {
    Text("Доступно обновление")
}

internal var updateButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Обновить")
}

internal var laterButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Позже")
}

internal var backButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
    Text("Назад", color = Color(0xFF9AA0BD))
}
