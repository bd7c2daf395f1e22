/*
 * Serializes one interface setting into a shared StringBuilder, choosing among static Interface
 * helpers by a numeric kind fixed at construction. The same appender type serves every setting, so
 * a caller creates one instance per setting and passes it to something that feeds values through
 * accept.
 */
package unnamed;

import java.util.function.Consumer;

import org.amnezia.awg.config.Interface;
import org.amnezia.awg.crypto.Key;

public final class InterfaceConfigAppender implements Consumer {
    /**
     * Selects the Interface helper that accept calls; 0 through 27 each map to a distinct helper,
     * and every other value, negatives included, uses the default branch.
     */
    public final int kind;
    public final StringBuilder builder;

    public InterfaceConfigAppender(int i, StringBuilder stringBuilder) {
        this.kind = i;
        this.builder = stringBuilder;
    }

    // Appends the value to the builder with the formatter selected by kind.
    @Override
    public final void accept(Object obj) {
        StringBuilder stringBuilder = this.builder;
        // The cast must match the kind: 1 expects a Key; 4, 11 to 16 and 19 expect an Integer; all
        // others expect a String. A value of the wrong type throws ClassCastException before
        // anything is appended.
        switch (this.kind) {
            case 0:
                Interface.R(stringBuilder, (String) obj);
                return;
            case 1:
                Interface.L(stringBuilder, (Key) obj);
                return;
            case 2:
                Interface.N(stringBuilder, (String) obj);
                return;
            case 3:
                Interface.J(stringBuilder, (String) obj);
                return;
            case 4:
                Interface.K(stringBuilder, (Integer) obj);
                return;
            case 5:
                Interface.e(stringBuilder, (String) obj);
                return;
            case 6:
                Interface.l(stringBuilder, (String) obj);
                return;
            case 7:
                Interface.H(stringBuilder, (String) obj);
                return;
            case 8:
                Interface.a0(stringBuilder, (String) obj);
                return;
            case 9:
                Interface.s(stringBuilder, (String) obj);
                return;
            case 10:
                Interface.f(stringBuilder, (String) obj);
                return;
            case 11:
                Interface.z(stringBuilder, (Integer) obj);
                return;
            case 12:
                Interface.U(stringBuilder, (Integer) obj);
                return;
            case 13:
                Interface.G(stringBuilder, (Integer) obj);
                return;
            case 14:
                Interface.V(stringBuilder, (Integer) obj);
                return;
            case 15:
                Interface.Z(stringBuilder, (Integer) obj);
                return;
            case 16:
                Interface.x(stringBuilder, (Integer) obj);
                return;
            case 17:
                Interface.S(stringBuilder, (String) obj);
                return;
            case 18:
                Interface.k(stringBuilder, (String) obj);
                return;
            case 19:
                Interface.u(stringBuilder, (Integer) obj);
                return;
            case 20:
                Interface.P(stringBuilder, (String) obj);
                return;
            case 21:
                Interface.c0(stringBuilder, (String) obj);
                return;
            case 22:
                Interface.b0(stringBuilder, (String) obj);
                return;
            case 23:
                Interface.I(stringBuilder, (String) obj);
                return;
            case 24:
                Interface.c(stringBuilder, (String) obj);
                return;
            case 25:
                Interface.m(stringBuilder, (String) obj);
                return;
            case 26:
                Interface.Q(stringBuilder, (String) obj);
                return;
            case 27:
                Interface.j(stringBuilder, (String) obj);
                return;
            // Any kind above 27, such as 28 or 99, or below 0 ends here.
            default:
                Interface.a(stringBuilder, (String) obj);
                return;
        }
    }
}
