// Stand-in for the host platform's multi-language text, holding the one language shown.
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleString implements ILocaleString, Serializable {
    private String value;

    public LocaleString() { }
    public LocaleString(String value) { this.value = value; }
    public void setLocaleValue(String value) { this.value = value; }
    public String getLocaleValue() { return value; }
    @Override
    public String toString() { return value; }
}
