package com.veldato.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.web3j.crypto.MnemonicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;

import kotlin.Pair;

/**
 * The user's identity. Everything derives from the BIP-39 seed of the account: the Ed25519
 * signing key, the X25519 encryption key, the ML-KEM (Kyber) key, the Solana wallet key and the
 * keys of the three onion services (messaging, friend requests, voice). The derived root secret is
 * kept in this app's private preferences; the seed words themselves are kept wrapped under the
 * device password (or a system password when the user set none).
 */
public final class KeyManager {
    private static final String PREFS = "veldato_keystore";
    private static final String MAIN_WALLET = "main";

    /** The shared instance; getInstance creates it once. */
    public static volatile KeyManager instance;

    public static final app.security.KeyManagerProvider Companion = new app.security.KeyManagerProvider();

    private final Context context;
    private final SharedPreferences prefs;
    /** The words of a seed just made or restored, kept in memory until the backup screen shows them. */
    private volatile String seedPhraseForBackup;

    public KeyManager(Context context, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static KeyManager getInstance(Context context) {
        KeyManager keyManager = instance;
        if (keyManager == null) {
            synchronized (KeyManager.class) {
                keyManager = instance;
                if (keyManager == null) {
                    keyManager = new KeyManager(context.getApplicationContext(), null);
                    instance = keyManager;
                }
            }
        }
        return keyManager;
    }

    // ---- setup ----

    public boolean isInitialized() {
        return prefs.contains("root");
    }

    /**
     * Makes (or restores) the identity from the 12 seed words. The words are kept wrapped under a
     * fresh system password until the user sets a device password with rewrapSeed.
     */
    public void initializeFromSeed(String mnemonic) {
        String words = mnemonic.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        if (!MnemonicUtils.validateMnemonic(words)) {
            throw new IllegalArgumentException("Invalid seed phrase");
        }
        byte[] seed = MnemonicUtils.generateSeed(words, "");
        byte[] root = RustBridge.INSTANCE.deriveKey(seed, "root", 32);
        SharedPreferences.Editor editor = prefs.edit().clear();
        editor.putString("root", b64(root));
        editor.putString("solana_key", b64(solanaSeed(seed)));
        editor.apply();
        storeSeedWrapped(words, generateSystemPasswordPublic(), true);
        seedPhraseForBackup = words;
        storeMessagingOnion(getTorOnionAddress());
        prefs.edit().putString("voice_onion", onionOf("voice-onion")).apply();
    }

    // ---- keys ----

    public byte[] getSigningKeyBytes() {
        return signingPair().getFirst();
    }

    public byte[] getSigningPublicKey() {
        return signingPair().getSecond();
    }

    public byte[] getEncryptionKeyBytes() {
        return RustBridge.INSTANCE.x25519KeyPair(derive("x25519")).getFirst();
    }

    public byte[] getEncryptionPublicKey() {
        return RustBridge.INSTANCE.x25519KeyPair(derive("x25519")).getSecond();
    }

    /** The 64-byte seed of the ML-KEM-768 key pair. */
    public byte[] getKyberKeyBytes() {
        return RustBridge.INSTANCE.deriveKey(root(), "kyber", 64);
    }

    public byte[] getKyberPublicKey() {
        return RustBridge.INSTANCE.kyberPublicKey(getKyberKeyBytes());
    }

    public byte[] getSolanaPublicKey() {
        return RustBridge.INSTANCE.ed25519KeyPair(unb64(prefs.getString("solana_key", null))).getSecond();
    }

    public String getSolanaAddress() {
        return org.bitcoinj.core.Base58.encode(getSolanaPublicKey());
    }

    /** The key that opens the app database. */
    public byte[] getDatabasePassphrase() {
        return derive("database");
    }

    // ---- content kept on this device ----

    public String encryptMessageContent(String plaintext) {
        return b64(seal(plaintext.getBytes(StandardCharsets.UTF_8)));
    }

    public String decryptMessageContent(String ciphertext) {
        byte[] plain = open(unb64(ciphertext));
        if (plain == null) {
            throw new IllegalStateException("Message content does not decrypt");
        }
        return new String(plain, StandardCharsets.UTF_8);
    }

    public byte[] encryptImageFile(byte[] data) {
        return seal(data);
    }

    public byte[] decryptData(byte[] data) {
        byte[] plain = open(data);
        if (plain == null) {
            throw new IllegalStateException("Data does not decrypt");
        }
        return plain;
    }

    private byte[] seal(byte[] plain) {
        byte[] nonce = RustBridge.INSTANCE.randomBytes(24);
        byte[] sealed = RustBridge.INSTANCE.aeadEncrypt(plain, null, nonce, derive("storage"));
        byte[] out = Arrays.copyOf(nonce, 24 + sealed.length);
        System.arraycopy(sealed, 0, out, 24, sealed.length);
        return out;
    }

    private byte[] open(byte[] data) {
        if (data.length < 24 + 16) {
            return null;
        }
        return RustBridge.INSTANCE.aeadDecrypt(Arrays.copyOfRange(data, 24, data.length), null, Arrays.copyOf(data, 24), derive("storage"));
    }

    // ---- onion services ----

    /** The messaging onion, derived from the seed. */
    public String getTorOnionAddress() {
        return onionOf("messaging-onion");
    }

    public String getMessagingOnion() {
        return prefs.getString("messaging_onion", null);
    }

    public void storeMessagingOnion(String onion) {
        prefs.edit().putString("messaging_onion", onion).apply();
    }

    public String getVoiceOnion() {
        return prefs.getString("voice_onion", null);
    }

    public String getFriendRequestOnion() {
        return prefs.getString("friend_request_onion", null);
    }

    public void storeFriendRequestOnion(String onion) {
        prefs.edit().putString("friend_request_onion", onion).apply();
    }

    /** Derives the friend-request onion of the current rotation and stores it. */
    public String createFriendRequestOnion() {
        String onion = RustBridge.INSTANCE.onionAddress(friendRequestPair().getSecond());
        storeFriendRequestOnion(onion);
        return onion;
    }

    public void incrementFriendReqRotationCount() {
        prefs.edit().putInt("friend_req_rotation", prefs.getInt("friend_req_rotation", 0) + 1).apply();
    }

    /**
     * Writes a hidden service's keys into dir the way Tor keeps them (hs_ed25519_secret_key,
     * hs_ed25519_public_key, hostname). kind is "friend_req", "messaging" or "voice".
     */
    public boolean seedHiddenServiceDir(File dir, String kind) {
        Pair<byte[], byte[]> pair;
        switch (kind) {
            case "friend_req":
                pair = friendRequestPair();
                break;
            case "messaging":
                pair = RustBridge.INSTANCE.ed25519KeyPair(derive("messaging-onion"));
                break;
            case "voice":
                pair = RustBridge.INSTANCE.ed25519KeyPair(derive("voice-onion"));
                break;
            default:
                return false;
        }
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            byte[] expanded = MessageDigest.getInstance("SHA-512").digest(Arrays.copyOf(pair.getFirst(), 32));
            expanded[0] &= (byte) 248;
            expanded[31] &= 127;
            expanded[31] |= 64;
            writeFile(new File(dir, "hs_ed25519_secret_key"), torKeyFile("== ed25519v1-secret: type0 ==", expanded));
            writeFile(new File(dir, "hs_ed25519_public_key"), torKeyFile("== ed25519v1-public: type0 ==", pair.getSecond()));
            writeFile(new File(dir, "hostname"), (RustBridge.INSTANCE.onionAddress(pair.getSecond()) + "\n").getBytes(StandardCharsets.US_ASCII));
            return true;
        } catch (IOException | NoSuchAlgorithmException e) {
            return false;
        }
    }

    /** The X25519 private key that opens what is sealed to the friend-request onion's key. */
    public byte[] getFriendRequestKeyBytes() {
        return RustBridge.INSTANCE.ed25519ToX25519PrivateKey(friendRequestPair().getFirst());
    }

    private Pair<byte[], byte[]> friendRequestPair() {
        return RustBridge.INSTANCE.ed25519KeyPair(derive("friend-request-onion-" + prefs.getInt("friend_req_rotation", 0)));
    }

    private String onionOf(String label) {
        return RustBridge.INSTANCE.onionAddress(RustBridge.INSTANCE.ed25519KeyPair(derive(label)).getSecond());
    }

    private static byte[] torKeyFile(String header, byte[] key) {
        byte[] head = Arrays.copyOf(header.getBytes(StandardCharsets.US_ASCII), 32);
        byte[] out = Arrays.copyOf(head, 32 + key.length);
        System.arraycopy(key, 0, out, 32, key.length);
        return out;
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    // ---- profile ----

    public String getUsername() {
        return prefs.getString("username", null);
    }

    public void storeUsername(String username) {
        prefs.edit().putString("username", username).apply();
    }

    public String getInviteToken() {
        return prefs.getString("invite_token", null);
    }

    public String generateAndStoreInviteToken() {
        String token = hex(RustBridge.INSTANCE.randomBytes(16));
        prefs.edit().putString("invite_token", token).apply();
        return token;
    }

    // ---- contact PIN ----

    public String getContactPin() {
        return prefs.getString("contact_pin", null);
    }

    /** The PIN in use becomes the previous one, which stays valid until clearPreviousPin. */
    public void storeContactPin(String pin) {
        String current = getContactPin();
        SharedPreferences.Editor editor = prefs.edit().putString("contact_pin", pin);
        if (current != null && !current.equals(pin)) {
            editor.putString("previous_contact_pin", current);
        }
        editor.apply();
    }

    public String getPreviousContactPin() {
        return prefs.getString("previous_contact_pin", null);
    }

    public void clearPreviousPin() {
        prefs.edit().remove("previous_contact_pin").apply();
    }

    /**
     * Replaces the contact PIN once it has opened maxUses requests or intervalMs has passed since it
     * was made (a non-positive limit never applies); the PIN it replaces stays valid as the previous one.
     */
    public boolean rotatePinIfNeeded(com.veldato.services.ContactCardManager contactCardManager, long intervalMs, int maxUses) {
        long madeAt = getPinRotationTimestamp();
        boolean expired = intervalMs > 0 && madeAt > 0 && madeAt + intervalMs <= System.currentTimeMillis();
        if (!expired && !(maxUses > 0 && getPinDecryptCount() >= maxUses)) {
            return false;
        }
        storeContactPin(contactCardManager.generateRandomPin());
        storePinRotationTimestamp(System.currentTimeMillis());
        resetPinDecryptCount();
        return true;
    }

    public int getPinDecryptCount() {
        return prefs.getInt("pin_decrypt_count", 0);
    }

    public void incrementPinDecryptCount() {
        prefs.edit().putInt("pin_decrypt_count", getPinDecryptCount() + 1).apply();
    }

    public void resetPinDecryptCount() {
        prefs.edit().putInt("pin_decrypt_count", 0).apply();
    }

    public long getPinRotationTimestamp() {
        return prefs.getLong("pin_rotation_timestamp", 0L);
    }

    public void storePinRotationTimestamp(long timestamp) {
        prefs.edit().putLong("pin_rotation_timestamp", timestamp).apply();
    }

    // ---- IPFS ----

    public void storeIPFSCID(String cid) {
        prefs.edit().putString("ipfs_cid", cid).apply();
    }

    /** The CID (v1, raw, sha2-256) under which the contact card of this seed is published. */
    public String deriveIPFSCID(String mnemonic) {
        byte[] seed = MnemonicUtils.generateSeed(mnemonic.trim(), "");
        return cid(RustBridge.INSTANCE.deriveKey(seed, "ipfs-contact-card", 32));
    }

    /** The CID under which the encrypted contact list is published. */
    public String deriveContactListCID() {
        return cid(derive("ipfs-contact-list"));
    }

    private static String cid(byte[] material) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(material);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] bytes = new byte[4 + digest.length];
        bytes[0] = 0x01;
        bytes[1] = 0x55;
        bytes[2] = 0x12;
        bytes[3] = 0x20;
        System.arraycopy(digest, 0, bytes, 4, digest.length);
        return "b" + RustBridge.INSTANCE.base32(bytes);
    }

    // ---- wallets ----

    public String getWalletSeedPhrase(String walletId) {
        return prefs.getString("wallet_seed_" + walletId, null);
    }

    /** The wallet's 64-byte Ed25519 secret key. */
    public byte[] getWalletPrivateKey(String walletId) {
        if (MAIN_WALLET.equals(walletId)) {
            return RustBridge.INSTANCE.ed25519KeyPair(unb64(prefs.getString("solana_key", null))).getFirst();
        }
        String imported = prefs.getString("wallet_key_" + walletId, null);
        if (imported != null) {
            return unb64(imported);
        }
        String words = getWalletSeedPhrase(walletId);
        if (words == null) {
            return null;
        }
        return RustBridge.INSTANCE.ed25519KeyPair(solanaSeed(MnemonicUtils.generateSeed(words, ""))).getFirst();
    }

    /** Keeps a new wallet's seed words; returns its Solana address. */
    public String addWallet(String walletId, String mnemonic) {
        String words = mnemonic.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        if (!MnemonicUtils.validateMnemonic(words)) {
            throw new IllegalArgumentException("Invalid seed phrase");
        }
        prefs.edit().putString("wallet_seed_" + walletId, words).apply();
        return walletAddress(walletId);
    }

    /** Keeps an imported wallet's key: a 32-byte seed or a 64-byte secret key; returns its address. */
    public String addWalletKey(String walletId, byte[] key) {
        byte[] secret = key.length == 64 ? key : RustBridge.INSTANCE.ed25519KeyPair(key).getFirst();
        prefs.edit().putString("wallet_key_" + walletId, b64(secret)).apply();
        return walletAddress(walletId);
    }

    private String walletAddress(String walletId) {
        byte[] secret = getWalletPrivateKey(walletId);
        return org.bitcoinj.core.Base58.encode(Arrays.copyOfRange(secret, 32, 64));
    }

    public void deleteWallet(String walletId) {
        prefs.edit().remove("wallet_seed_" + walletId).remove("wallet_key_" + walletId).apply();
    }

    /** SLIP-0010 Ed25519 derivation of m/44'/501'/0'/0', the path Solana wallets use. */
    private static byte[] solanaSeed(byte[] bip39Seed) {
        byte[] node = RustBridge.INSTANCE.hmacSha512("ed25519 seed".getBytes(StandardCharsets.US_ASCII), bip39Seed);
        for (int index : new int[]{44, 501, 0, 0}) {
            byte[] data = new byte[37];
            System.arraycopy(node, 0, data, 1, 32);
            int hardened = index | 0x80000000;
            data[33] = (byte) (hardened >>> 24);
            data[34] = (byte) (hardened >>> 16);
            data[35] = (byte) (hardened >>> 8);
            data[36] = (byte) hardened;
            node = RustBridge.INSTANCE.hmacSha512(Arrays.copyOfRange(node, 32, 64), data);
        }
        return Arrays.copyOf(node, 32);
    }

    // ---- device password ----

    /** A random password the app keeps itself, for wrapping the seed when the user sets none. */
    public String generateSystemPasswordPublic() {
        String password = hex(RustBridge.INSTANCE.randomBytes(32));
        prefs.edit().putString("system_password", password).apply();
        return password;
    }

    /** The system password the seed is wrapped under, or null once the user set a device password. */
    public String getSystemPassword() {
        return prefs.getString("system_password", null);
    }

    /** The seed words for the backup screen: those just set up, else the ones the password opens. */
    public String revealSeedPhrase(String password) {
        String words = seedPhraseForBackup;
        seedPhraseForBackup = null;
        return words != null ? words : unwrapSeed(password != null ? password : getSystemPassword());
    }

    public boolean verifyDevicePassword(String password) {
        return unwrapSeed(password) != null;
    }

    /** Wraps the seed under newPass when oldPass opens it; false (and no change) when it does not. */
    public boolean rewrapSeed(String oldPass, String newPass, boolean isSystem) {
        String words = unwrapSeed(oldPass);
        if (words == null) {
            return false;
        }
        storeSeedWrapped(words, newPass, !isSystem);
        return true;
    }

    private void storeSeedWrapped(String words, String password, boolean systemPassword) {
        byte[] salt = RustBridge.INSTANCE.randomBytes(16);
        byte[] nonce = RustBridge.INSTANCE.randomBytes(24);
        byte[] sealed = RustBridge.INSTANCE.aeadEncrypt(words.getBytes(StandardCharsets.UTF_8), null, nonce, RustBridge.INSTANCE.passwordKey(password, salt));
        SharedPreferences.Editor editor = prefs.edit()
                .putString("seed_salt", b64(salt))
                .putString("seed_nonce", b64(nonce))
                .putString("seed_wrapped", b64(sealed));
        if (!systemPassword) {
            editor.remove("system_password");
        }
        editor.apply();
    }

    private String unwrapSeed(String password) {
        String sealed = prefs.getString("seed_wrapped", null);
        if (sealed == null || password == null) {
            return null;
        }
        byte[] key = RustBridge.INSTANCE.passwordKey(password, unb64(prefs.getString("seed_salt", "")));
        byte[] plain = RustBridge.INSTANCE.aeadDecrypt(unb64(sealed), null, unb64(prefs.getString("seed_nonce", "")), key);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }

    // ---- helpers ----

    private byte[] root() {
        String root = prefs.getString("root", null);
        if (root == null) {
            throw new IllegalStateException("Key manager not initialized");
        }
        return unb64(root);
    }

    private byte[] derive(String label) {
        return RustBridge.INSTANCE.deriveKey(root(), label, 32);
    }

    private Pair<byte[], byte[]> signingPair() {
        return RustBridge.INSTANCE.ed25519KeyPair(derive("ed25519"));
    }

    private static String b64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static byte[] unb64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
