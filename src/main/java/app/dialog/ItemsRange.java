package app.dialog;

/**
 * A run of consecutive wheel positions, from first for count positions. Positions may be negative
 * or past the adapter's end; the wheel fills those with empty rows.
 */
public class ItemsRange {
    private final int first;
    private final int count;

    public ItemsRange(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return first + count - 1;
    }

    public boolean contains(int index) {
        return index >= first && index <= getLast();
    }
}
