package com.telvanex.framework.mapp.css;

/**
 * One selector of a rule, such as ".title" or "style". Selectors are compared by their text.
 */
public final class Selector {

    private final String name;

    public Selector(String name) {
        this.name = name.trim();
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof Selector && ((Selector) o).name.equals(this.name);
    }

    @Override
    public final int hashCode() {
        return name.hashCode();
    }

    @Override
    public final String toString() {
        return name;
    }
}
