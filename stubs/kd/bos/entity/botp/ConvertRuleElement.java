/*
 * Stand-in for the platform's conversion rule: its id and whether it is enabled.
 */
package kd.bos.entity.botp;

public class ConvertRuleElement {

    private final String id;
    private final boolean enabled;

    public ConvertRuleElement(String id, boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
