/*
 * Groups three roles in one class: exception helpers, an AES-CMAC key parser and primitive
 * factory, and an insets listener. The static helpers each join their arguments into a message and
 * throw. Those raising checked exceptions route them through rethrow$, so callers need no throws
 * clause. parseKey checks the type URL, decodes the protobuf key, checks version and tag size,
 * builds parameters and then a key from them. createPrimitive wraps the resulting handle in a
 * primitive and returns it only when u0_2.a(1) holds.
 */
package com.sun.jna;

import android.view.View;
import android.view.WindowInsets;
import android.window.OnBackInvokedDispatcher;

import androidx.recyclerview.widget.u0_2;

import app.work.PhotoEditorLayers;

import bytes.ByteArrays;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.yalantis.ucrop.UCropActivity;

import errors.CallbackException;
import errors.ExceptionFactory;
import errors.StringFormatter;

import insets.InsetsListener;
import insets.WindowInsetsState;

import keys.CryptoKey;

import keyset.ContactItem;
import keyset.PrimitiveCreator;
import keyset.SerializedKeyParser;

import mac.AesCmacKeyHandle;
import mac.AesCmacParameters;
import mac.ErrorReporter;
import mac.OutputPrefixTypes;
import mac.VariantConverter;

import primitives.AesCmacPrimitive;

import protos.AesCmacKey;
import protos.OutputPrefixType;

import secrets.SecretKeyMaterial;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.spec.InvalidKeySpecException;

public final class c_2 implements InsetsListener, SerializedKeyParser, PrimitiveCreator {
    public final int a;

    public c_2(int i) {
        this.a = i;
    }

    /**
     * Returns the platform's consumed-insets constant, which leaves no insets for child views to
     * apply.
     */
    public static WindowInsets a() {
        return WindowInsets.CONSUMED;
    }

    /**
     * Casts the argument to the back-dispatcher type; any other object type fails with
     * ClassCastException.
     */
    public static OnBackInvokedDispatcher d(Object obj) {
        return (OnBackInvokedDispatcher) obj;
    }

    /**
     * Throws an IOException whose message is s followed by i, e.g. "bad length " and 3 give "bad
     * length 3"; the catch hands it to rethrow$ so the checked exception escapes undeclared.
     */
    public static void f(int i, String s) {
        try {
            String message = new StringBuilder(s).append(i).toString();
            throw new IOException(message);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * obj must not be null, since its toString supplies the message.
     */
    public static void g(Object obj) {
        try {
            throw new InvalidKeySpecException(obj.toString());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * The message joins the class, obj2 and i with no separators between them.
     */
    public static void h(Object obj, int i, Object obj2) {
        String message = "Cannot create TypeBindings for class " + obj + obj2 + i;
        throw new IllegalArgumentException(message);
    }

    public static void i(String s) {
        throw new NullPointerException(s);
    }

    /**
     * The message is s, then obj, then a period, e.g. "Unknown key " and 7 give "Unknown key 7.".
     */
    public static void j(String s, Object obj) {
        try {
            throw new InvalidKeySpecException(new StringBuilder(s).append(obj).append(".").toString());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Throws IllegalStateException with s, obj and obj2 concatenated in that order.
     */
    public static void k(String s, Object obj, Object obj2) {
        String message = new StringBuilder(s).append(obj).append(obj2).toString();
        throw new IllegalStateException(message.toString());
    }

    /**
     * Wraps the factory and the joined message in a CallbackException and raises it through
     * rethrow$, so it escapes whether or not it is checked.
     */
    public static void l(String s, Object obj, Object obj2, ExceptionFactory factory) {
        try {
            String message = new StringBuilder(s).append(obj).append(obj2).toString();
            throw new CallbackException(factory, message);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public static void m(String s, Object obj, Object obj2, Object obj3) {
        String message = new StringBuilder(s).append(obj).append(obj2).append(obj3).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * Same message as m, but keeps cause as the exception's cause.
     */
    public static void n(String s, Object obj, Object obj2, Object obj3, Throwable cause) {
        String message = new StringBuilder(s).append(obj).append(obj2).append(obj3).toString();
        throw new IllegalArgumentException(message, cause);
    }

    public static void o(String s) {
        throw new RuntimeException(s);
    }

    /**
     * A wrong type URL is logged and yields null; otherwise protobuf decode and argument failures
     * are logged and rethrown as GeneralSecurityException with the original as cause.
     */
    @Override
    public CryptoKey parseKey(ContactItem contactItem) throws GeneralSecurityException {
        ContactItem contactItem2 = contactItem;
        if (!((String) contactItem2.typeUrl).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
            ErrorReporter.logError("Wrong type URL in call to AesCmacParameters.parseParameters");
            return null;
        }
        try {
            AesCmacKey parseFrom = AesCmacKey.parseFrom((ByteString) contactItem2.value, ExtensionRegistryLite.getEmptyRegistry());
            // Only key format version 0 is understood; any other version is rejected before the
            // key material is used.
            if (parseFrom.getVersion() != 0) {
                throw new GeneralSecurityException("Only version 0 keys are accepted");
            }
            // Parameters builder: the key size comes from the raw key byte length, the tag size is
            // set after the range check, and the default variant is replaced by one converted from
            // the record's output prefix type before build.
            PhotoEditorLayers photoEditorLayers = new PhotoEditorLayers(16, false);
            photoEditorLayers.parameters = null;
            photoEditorLayers.value = null;
            photoEditorLayers.extra = OutputPrefixTypes.DEFAULT_VARIANT;
            photoEditorLayers.setKeySize(parseFrom.getKeyValue().size());
            int tagSize = parseFrom.getParams().getTagSize();
            // Tag sizes 10 through 16 inclusive pass; 9 or 17 throws.
            if (tagSize < 10 || 16 < tagSize) {
                throw new GeneralSecurityException(StringFormatter.format(tagSize, "Invalid tag size for AesCmacParameters: "));
            }
            photoEditorLayers.value = tagSize;
            photoEditorLayers.extra = VariantConverter.fromProto((OutputPrefixType) contactItem2.outputPrefixType);
            AesCmacParameters build = photoEditorLayers.build();
            // Key builder: combines the built parameters, the raw key bytes wrapped as secret
            // material, and the record's id requirement.
            PhotoEditorLayers photoEditorLayers2 = new PhotoEditorLayers(15, false);
            photoEditorLayers2.value = null;
            photoEditorLayers2.extra = null;
            photoEditorLayers2.parameters = build;
            photoEditorLayers2.value = new SecretKeyMaterial(11, ByteArrays.copyFrom(parseFrom.getKeyValue().toByteArray()));
            photoEditorLayers2.extra = (Integer) contactItem2.idRequirement;
            return photoEditorLayers2.create();
        } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
            ErrorReporter.logFailure("Parsing AesCmacKey failed");
            throw new GeneralSecurityException("Parsing AesCmacKey failed", e);
        }
    }

    /**
     * The key must be an AesCmacKeyHandle, or the cast throws ClassCastException; the primitive is
     * built first but returned only when u0_2.a(1) is true, otherwise a failure is logged and null
     * returned.
     */
    @Override
    public Object createPrimitive(CryptoKey key) {
        AesCmacKeyHandle aesCmacKeyHandle = (AesCmacKeyHandle) key;
        AesCmacPrimitive aesCmacPrimitive = new AesCmacPrimitive(aesCmacKeyHandle);
        if (u0_2.a(1)) {
            return aesCmacPrimitive;
        }
        ErrorReporter.logFailure("Can not use AES-CMAC in FIPS-mode.");
        return null;
    }

    /**
     * Hands inset handling to UCropActivity.d with the same view and insets.
     */
    @Override
    public WindowInsetsState applyInsets(View view, WindowInsetsState insets) {
        return UCropActivity.d(view, insets);
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat the throw as type T, inferred unchecked at
        // call sites, so the original throwable propagates unchanged; the return type lets callers
        // write throw rethrow$(...).
        throw (T) thrown;
    }
}
