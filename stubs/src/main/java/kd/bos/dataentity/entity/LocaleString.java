// Stand-in for the host platform: a text with one value (the current language's).
package kd.bos.dataentity.entity;

/**
 * A multi-language text; the stand-in keeps a single value.
 */
public class LocaleString {

    private String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocaleString && java.util.Objects.equals(value, ((LocaleString) o).value);
    }

    @Override
    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }
}
