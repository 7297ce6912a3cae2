package com.telvanex.framework.widget.wheel;

/**
 * The whole numbers from min to max as wheel items, each formatted with the given format, e.g.
 * (0, 23, "%02d") gives "00" to "23".
 */
public class NumericWheelAdapter implements WheelView.WheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount())
            return null;
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
}
