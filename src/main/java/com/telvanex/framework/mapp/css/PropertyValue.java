package com.telvanex.framework.mapp.css;

public final class PropertyValue {
    
    private String property;
    private String value;
    
    /**
     * Creates a {@code PropertyValue} object <br/>
     * This class is immutable.
     * 
     * @param property - name of the property.
     * @param value - value of the property.
     */
    public PropertyValue(String property, String value) {
        this.property = property;
        this.value = value;
    }
    
    /**
     * Both parts compare ignoring case, so "Color: RED" equals "color: red".
     */
    @Override
    public final boolean equals(Object o) {
        if (o instanceof PropertyValue) {
            PropertyValue pv = (PropertyValue) o;
            return pv.property.equalsIgnoreCase(this.property) &&
                   pv.value.equalsIgnoreCase(this.value);
        } 
        return false;
    }
    
    /**
     * @return the property of this pair.
     */
    public final String getProperty() {
        return this.property;
    }
    
    /**
     * @return the value of the property.
     */
    public final String getValue() {
        return this.value;
    }
    
    @Override
    public final int hashCode() {
        // Hashes both parts ignoring case, so pairs that are equal share a hash code.
        return 31 * foldedHash(this.property) + foldedHash(this.value);
    }

    private static int foldedHash(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
            i += Character.charCount(cp);
        }
        return h;
    }

    @Override
    public final String toString() {
        return this.property + ": " + this.value;
    }
}
