package app.stresstest;

/** The scenario shapes a stress run can use. */
public enum StressScenario {
    /**
     * Declaration order fixes the ordinals, so reordering changes any ordinal-based use.
     */
    BURST,
    RAPID_FIRE,
    CASCADE,
    CONCURRENT_CONTACTS,
    RETRY_STORM,
    MIXED,
}
