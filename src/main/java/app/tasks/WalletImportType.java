/*
 * Names two wallet import kinds, SEED_PHRASE and PRIVATE_KEY, with ordinals 0 and 1.
 */
package app.tasks;

public enum WalletImportType {
    SEED_PHRASE,
    PRIVATE_KEY
}
