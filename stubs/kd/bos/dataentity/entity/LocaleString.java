/*
 * Stand-in for the platform's LocaleString: a text in the one locale this stand-in knows.
 */
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
