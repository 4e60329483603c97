package com.alrabex.pharaon.gadget.model;

/**
 * Kinds of band the app knows. Each supported kind carries the name the band advertises over
 * Bluetooth.
 */
public enum DeviceType {
    UNKNOWN(null),
    MIBAND5("Mi Smart Band 5");

    private final String advertisedName;

    DeviceType(String advertisedName) {
        this.advertisedName = advertisedName;
    }

    /**
     * The name the band advertises, e.g. "Mi Smart Band 5"; null for UNKNOWN.
     */
    public String getAdvertisedName() {
        return advertisedName;
    }

    /**
     * Maps an advertised name to its type, ignoring case and surrounding spaces. A null or
     * unmatched name gives UNKNOWN.
     */
    public static DeviceType fromName(String name) {
        if (name != null) {
            String trimmed = name.trim();
            for (DeviceType type : values()) {
                if (type.advertisedName != null && type.advertisedName.equalsIgnoreCase(trimmed)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
