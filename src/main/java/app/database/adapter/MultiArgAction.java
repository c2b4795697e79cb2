/*
 * Holds three loosely typed values and casts them only when invoke runs, so a wrong type fails
 * with ClassCastException at call time, not at construction. Kinds 0 and 1 need three Strings and
 * a SQLite connection argument. Every other kind needs two byte arrays, a Function1 and a String
 * argument.
 */
package app.database.adapter;

import androidx.sqlite.SQLiteConnection;
import com.veldato.database.dao.GroupPeerDao_Impl;
import com.veldato.database.dao.MessageDao_Impl;
import com.veldato.utils.BiometricAuthHelper;
import kotlin.jvm.functions.Function1;

import java.io.Serializable;

public final class MultiArgAction implements Function1 {
	public final int kind;
	public final Serializable first;
	public final Serializable second;
	public final Object third;

	public MultiArgAction(Serializable first, Serializable second, Object third, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public final Object invoke(Object arg) {
		switch (kind) {
			case 0:
				return GroupPeerDao_Impl.updateProfilePhoto((String) first, (String) second, (String) third, (SQLiteConnection) arg);
			case 1:
				return MessageDao_Impl.updateMessageFields((String) first, (String) second, (String) third, (SQLiteConnection) arg);
			// Here the argument is a String input, not a connection, and is forwarded with both
			// byte arrays and the callback to BiometricAuthHelper.completeWithInput.
			default:
				return BiometricAuthHelper.completeWithInput((byte[]) first, (byte[]) second, (Function1) third, (String) arg);
		}
	}
}
