/*
 * Immutable settings for one stress run: a scenario, a message count, a delay in milliseconds and
 * a contact id. equals compares these four stored fields. hashCode and toString also include
 * values that are the same for every instance, so equal configs still hash and print alike.
 */
package app.stresstest;

import formatting.StringFormatter;

public final class StressTestConfig {

    public final StressScenario scenario;
    public final int messageCount;
    public final long delayMs;
    public final long contactId;

    public StressTestConfig(StressScenario scenario, int messageCount, long delayMs, long contactId) {
        this.scenario = scenario;
        this.messageCount = messageCount;
        this.delayMs = delayMs;
        this.contactId = contactId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof StressTestConfig)) {
            return false;
        } else {
            StressTestConfig config = (StressTestConfig) other;
            // Reference comparison is enough here because scenario is an enum constant.
            if (this.scenario != config.scenario) {
                return false;
            } else if (this.messageCount != config.messageCount) {
                return false;
            } else if (this.delayMs != config.delayMs) {
                return false;
            } else {
                return this.contactId == config.contactId;
            }
        }
    }

    // Message size (256) and mixed types (false) are fixed and folded in as constants.
    @Override
    public final int hashCode() {
        // A null scenario throws NullPointerException here. Enum hashCode is identity-based, so
        // hash values stay consistent within a process but can differ between processes.
        int result = this.scenario.hashCode() * 31;
        int combined = StringFormatter.combineLong(StringFormatter.combineInt(256, StringFormatter.combineLong(StringFormatter.combineInt(this.messageCount, result, 31), 31, this.delayMs), 31), 31, this.contactId);
        return Boolean.hashCode(false) + combined;
    }

    @Override
    public final String toString() {
        return "StressTestConfig(scenario=" + this.scenario + ", messageCount=" + this.messageCount + ", delayMs=" + this.delayMs + ", messageSize=256, contactId=" + this.contactId + ", includeMixedTypes=false)";
    }

}
