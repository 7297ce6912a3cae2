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
        // Hashes the toString text, e.g. "color: red" for property "color" and value "red".
        return this.toString().hashCode();
    }

    @Override
    public final String toString() {
        return this.property + ": " + this.value;
    }
}
