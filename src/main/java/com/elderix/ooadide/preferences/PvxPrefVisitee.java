package com.elderix.ooadide.preferences;

public interface PvxPrefVisitee
{
    /**
     * Receives one preference: its data type, store key, label and enabled state.
     */
    public void visit(int dataType, String configKey, String displayName, boolean enabled);
}
