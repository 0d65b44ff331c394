/*
 * Rate types of a draft; the value is what a draft's ratetype field holds.
 */
package kd.tmc.mrm.common.enums;

public enum RateTypeEnum {
    FLOAT("float");

    private final String value;

    RateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
