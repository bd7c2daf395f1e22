/*
 * Runs one of six small background jobs chosen by variant, each as a suspend lambda: download an
 * update package into the cache and check its SHA-256, prune frames that are no longer listed,
 * save login tokens and a display name to preferences, clear session keys, read or seed an install
 * id, and launch two login tasks. invoke always goes through create, which builds a fresh instance
 * with the same variant and arguments plus the new receiver, and then calls invokeSuspend on that
 * instance. arg1, arg2 and receiver mean different things per variant, so each case casts them to
 * its own types.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.snapshots.SnapshotStateList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import site.ixvoria.vpn.LoginResponse;
import site.ixvoria.vpn.LoginUser;
import site.ixvoria.vpn.Tokens;

public final class BackgroundTaskCoroutine extends SuspendLambda implements Function2 {
    /**
     * Selects the job: 0 to 4 each have their own case, and any other value falls to the default
     * branches, which create rebuilds with variant 5.
     */
    public final int variant;
    public final Object arg1;
    public final Object arg2;
    /**
     * Variants 0 and 1 get this from the constructor and keep it through create; for the other
     * variants create fills it from invoke's first argument, a Preferences or a CoroutineScope.
     */
    public Object receiver;

    /**
     * Leaves receiver null; this form is used for variants 2 to 5, where create assigns receiver
     * right after construction.
     */
    public BackgroundTaskCoroutine(Object obj, Object obj2, Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.arg1 = obj;
        this.arg2 = obj2;
    }

    public BackgroundTaskCoroutine(Object obj, Object obj2, Object obj3, Continuation continuation, int i) {
        super(2, continuation);
        this.variant = i;
        this.receiver = obj;
        this.arg1 = obj2;
        this.arg2 = obj3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // Variant 0 returns invokeSuspend's result, which is the downloaded and verified
                // file.
                return ((BackgroundTaskCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
            case 1:
                CoroutineScope coroutineScope = (CoroutineScope) obj;
                BackgroundTaskCoroutine backgroundTaskCoroutine = (BackgroundTaskCoroutine) create((Continuation) obj2, coroutineScope);
                Unit unit = Unit.INSTANCE;
                // Variants 1 to 4 run the job but discard its result and return Unit.
                backgroundTaskCoroutine.invokeSuspend(unit);
                return unit;
            case 2:
                Preferences preferences = (Preferences) obj;
                BackgroundTaskCoroutine backgroundTaskCoroutine2 = (BackgroundTaskCoroutine) create((Continuation) obj2, preferences);
                Unit unit2 = Unit.INSTANCE;
                backgroundTaskCoroutine2.invokeSuspend(unit2);
                return unit2;
            case 3:
                Preferences preferences2 = (Preferences) obj;
                BackgroundTaskCoroutine backgroundTaskCoroutine3 = (BackgroundTaskCoroutine) create((Continuation) obj2, preferences2);
                Unit unit3 = Unit.INSTANCE;
                backgroundTaskCoroutine3.invokeSuspend(unit3);
                return unit3;
            case 4:
                Preferences preferences3 = (Preferences) obj;
                BackgroundTaskCoroutine backgroundTaskCoroutine4 = (BackgroundTaskCoroutine) create((Continuation) obj2, preferences3);
                Unit unit4 = Unit.INSTANCE;
                backgroundTaskCoroutine4.invokeSuspend(unit4);
                return unit4;
            default:
                // The default branch returns the value of the second launch made in invokeSuspend.
                return ((BackgroundTaskCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        // Each call returns a new instance, so a receiver set on one run never leaks into another;
        // variants 0 and 1 ignore obj and reuse this receiver, while the rest store obj as the
        // receiver.
        Object obj2 = this.arg2;
        Object obj3 = this.arg1;
        switch (this.variant) {
            case 0:
                return new BackgroundTaskCoroutine((Context) this.receiver, (String) obj3, (String) obj2, continuation, 0);
            case 1:
                return new BackgroundTaskCoroutine((MutableState) this.receiver, (StateOwner) obj3, (SnapshotStateList) obj2, continuation, 1);
            case 2:
                BackgroundTaskCoroutine backgroundTaskCoroutine = new BackgroundTaskCoroutine((String) obj3, (LoginResponse) obj2, continuation, 2);
                backgroundTaskCoroutine.receiver = obj;
                return backgroundTaskCoroutine;
            case 3:
                BackgroundTaskCoroutine backgroundTaskCoroutine2 = new BackgroundTaskCoroutine((String) obj3, (FlagHolder) obj2, continuation, 3);
                backgroundTaskCoroutine2.receiver = obj;
                return backgroundTaskCoroutine2;
            case 4:
                BackgroundTaskCoroutine backgroundTaskCoroutine3 = new BackgroundTaskCoroutine((String) obj3, (ValueHolder) obj2, continuation, 4);
                backgroundTaskCoroutine3.receiver = obj;
                return backgroundTaskCoroutine3;
            default:
                BackgroundTaskCoroutine backgroundTaskCoroutine4 = new BackgroundTaskCoroutine((Session) obj3, (Credentials) obj2, continuation, 5);
                backgroundTaskCoroutine4.receiver = obj;
                return backgroundTaskCoroutine4;
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            String firstName = null;
            Unit unit = Unit.INSTANCE;
            Object obj2 = this.arg2;
            Object obj3 = this.arg1;
            switch (this.variant) {
                case 0:
                    // Rethrows if the coroutine was resumed with a failure, before any work
                    // starts.
                    ResultKt.throwOnFailure(obj);
                    Context context = (Context) this.receiver;
                    File dir = new File(context.getCacheDir(), "updates");
                    // The result of mkdirs is not checked; if the directory can't be made, opening
                    // the output stream fails instead.
                    dir.mkdirs();
                    // The same file name is used every time, and opening the stream truncates it,
                    // so a new download replaces the previous one.
                    File file = new File(dir, "ExampleApp-update.apk");
                    FrameDispatcher builder = new FrameDispatcher(3);
                    builder.url((String) obj3);
                    HttpRequest request = builder.build();
                    HttpClient client = (HttpClient) HttpClientHolder.client.getValue();
                    HttpResponse response = new RealCall(client, request).execute();
                    // For this variant arg1 is the download URL and arg2 the expected hex SHA-256
                    // of the body.
                    String expectedSha256 = (String) obj2;
                    // the response, the file and the body stream are closed on every path, like Kotlin's use {}
                    try {
                        // A failed status ends the job before the file is opened, with the code in
                        // the message, for example "HTTP 404".
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code);
                        }
                        ErrorBody body = response.body;
                        if (body == null) {
                            throw new IOException("empty response body");
                        }
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        FileOutputStream output = new FileOutputStream(file);
                        try {
                            InputStream inputStream = body.source().inputStream();
                            try {
                                // Reads in 64 KiB chunks and feeds each chunk to both the file and
                                // the digest, so the hash covers exactly the bytes written; read
                                // returns -1 at end of stream, which ends the loop.
                                byte[] dataBuffer = new byte[65536];
                                while (true) {
                                    int size = inputStream.read(dataBuffer);
                                    if (size < 0) {
                                        break;
                                    }
                                    output.write(dataBuffer, 0, size);
                                    digest.update(dataBuffer, 0, size);
                                }
                            } catch (Throwable readError) {
                                Closeables.closeSuppressed(inputStream, readError);
                                throw readError;
                            }
                            inputStream.close();
                        } catch (Throwable writeError) {
                            Closeables.closeSuppressed(output, writeError);
                            throw writeError;
                        }
                        // The output is closed before the hash check, so the file is complete and
                        // no longer held open when it is returned or deleted.
                        output.close();
                        byte[] bytes = digest.digest();
                        String actualHash = HexFormatter.toHex(bytes, "", new ByteToHex(1), 30);
                        // The expected value is trimmed and lowercased, so " ABC1 " is compared as
                        // "abc1"; the comparison is an exact string match against the computed
                        // hex.
                        String expectedHash = StringUtils.trim(expectedSha256).toString().toLowerCase(Locale.ROOT);
                        if (!actualHash.equals(expectedHash)) {
                            // On mismatch the file is deleted so a package with the wrong hash
                            // isn't kept, and the exception carries both hashes.
                            file.delete();
                            throw new ChecksumMismatchException("SHA-256 mismatch: expected=" + expectedHash + " actual=" + actualHash);
                        }
                    } catch (Throwable error) {
                        Closeables.closeSuppressed(response, error);
                        throw error;
                    }
                    response.close();
                    return file;
                case 1:
                    ResultKt.throwOnFailure(obj);
                    // Walks the set held in the MutableState and removes from the owner's scope
                    // every frame that is in neither the scope's item list nor the snapshot list;
                    // for example with set {a, b}, items [a] and an empty snapshot list, only b is
                    // removed.
                    Iterable iterable = (Iterable) ((Set) ((MutableState) this.receiver).getValue());
                    StateOwner stateOwner = (StateOwner) obj3;
                    SnapshotStateList snapshotStateList = (SnapshotStateList) obj2;
                    for (Object obj4 : iterable) {
                        Frame frame = (Frame) obj4;
                        if (!((List) stateOwner.scope().state.items.getValue()).contains(frame) && !snapshotStateList.contains(frame)) {
                            stateOwner.scope().removeItem(frame);
                        }
                    }
                    return unit;
                case 2:
                    Preferences preferences = (Preferences) this.receiver;
                    ResultKt.throwOnFailure(obj);
                    // arg1 is the access token; it is stored encrypted, as is the refresh token
                    // below.
                    String accessToken = (String) obj3;
                    Key key = SettingsStore.accessTokenKey;
                    preferences.put(key, TokenCipher.encrypt(accessToken));
                    LoginResponse loginResponse = (LoginResponse) obj2;
                    Tokens tokens = loginResponse.getTokens();
                    String refreshToken;
                    if (tokens != null) {
                        refreshToken = tokens.getRefresh_token();
                    } else {
                        refreshToken = null;
                    }
                    // A missing, null or blank refresh token leaves any previously stored refresh
                    // token in place.
                    if (refreshToken != null && !StringUtils.isBlank(refreshToken)) {
                        preferences.put(SettingsStore.refreshTokenKey, TokenCipher.encrypt(refreshToken));
                    }
                    // The name kept under emailKey is chosen in this order: a non-blank email,
                    // then "@" plus a non-blank Telegram username, then a non-blank Telegram first
                    // name, then the fixed "Telegram"; with a blank email and username "abc" it
                    // stores "@abc". Each of these paths also removes deviceIdKey.
                    LoginUser user = loginResponse.getUser();
                    if (user != null) {
                        String email = user.getEmail();
                        if (email != null) {
                            String mail = StringUtils.isBlank(email) ? null : email;
                            if (mail != null) {
                                preferences.put(SettingsStore.emailKey, mail);
                                preferences.remove(SettingsStore.deviceIdKey);
                                return unit;
                            }
                        }
                    }
                    LoginUser user2 = loginResponse.getUser();
                    if (user2 != null) {
                        String telegramUsername = user2.getTelegram_username();
                        if (telegramUsername != null) {
                            String username = StringUtils.isBlank(telegramUsername) ? null : telegramUsername;
                            if (username != null) {
                                preferences.put(SettingsStore.emailKey, "@" + username);
                                preferences.remove(SettingsStore.deviceIdKey);
                                return unit;
                            }
                        }
                    }
                    LoginUser user3 = loginResponse.getUser();
                    if (user3 != null) {
                        String telegramFirstName = user3.getTelegram_first_name();
                        if (telegramFirstName != null && !StringUtils.isBlank(telegramFirstName)) {
                            firstName = telegramFirstName;
                        }
                    }
                    if (firstName == null) {
                        firstName = "Telegram";
                    }
                    preferences.put(SettingsStore.emailKey, firstName);
                    preferences.remove(SettingsStore.deviceIdKey);
                    return unit;
                case 3:
                    Preferences preferences2 = (Preferences) this.receiver;
                    ResultKt.throwOnFailure(obj);
                    String expectedAccessToken = (String) obj3;
                    // A non-null arg1 makes clearing conditional: if the stored access token, once
                    // decrypted, differs from it, nothing is removed and the flag is left alone; a
                    // null arg1 clears unconditionally.
                    if (expectedAccessToken != null && !VersionUtils.areEqual(TokenCipher.decrypt((String) preferences2.get(SettingsStore.accessTokenKey)), expectedAccessToken)) {
                        return unit;
                    }
                    ((FlagHolder) obj2).cleared = true;
                    preferences2.remove(SettingsStore.accessTokenKey);
                    preferences2.remove(SettingsStore.refreshTokenKey);
                    preferences2.remove(SettingsStore.deviceIdKey);
                    preferences2.remove(SettingsStore.selectedNodeIdKey);
                    preferences2.remove(SettingsStore.selectedNodeLabelKey);
                    preferences2.remove(SettingsStore.emailKey);
                    return unit;
                case 4:
                    Preferences preferences3 = (Preferences) this.receiver;
                    ResultKt.throwOnFailure(obj);
                    Key key3 = SettingsStore.installIdKey;
                    // An existing non-blank install id is handed back through the holder;
                    // otherwise arg1 is saved as the new id and the holder is not written.
                    String installId = (String) preferences3.get(key3);
                    if (installId != null && !StringUtils.isBlank(installId)) {
                        ((ValueHolder) obj2).value = installId;
                    } else {
                        preferences3.set(key3, (String) obj3);
                    }
                    return unit;
                default:
                    ResultKt.throwOnFailure(obj);
                    CoroutineScope coroutineScope = (CoroutineScope) this.receiver;
                    Session session = (Session) obj3;
                    Credentials creds = (Credentials) obj2;
                    // Both login tasks share the same session and credentials; the result of the
                    // first launch is discarded and the second's is returned.
                    LoginTask firstTask = new LoginTask(session, creds, null, 1);
                    // Both launches use UNDISPATCHED, and the first task is launched before the
                    // second.
                    StartMode startMode = StartMode.UNDISPATCHED;
                    CoroutineBuilders.launch(coroutineScope, null, startMode, firstTask, 1);
                    return CoroutineBuilders.launch(coroutineScope, null, startMode, new LoginTask(session, creds, null, 2), 1);
            }
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves unwrapped and with its original type.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions unchanged without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
