package com.elderix.ooadide.preferences;

public interface PvxPrefVisitee
{
    /**
     * Receives one preference: its data type, label, store key and enabled state.
     */
    public void visit(int dataType, String displayName, String configKey, boolean enabled);
}
