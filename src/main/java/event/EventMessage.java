package event;

/**
 * A bus event: a code (99 = restart the main screen after a font change) and up to three values.
 */
public class EventMessage {

    public int code;
    public Object first, second, third;

    public EventMessage(int code, Object first, Object second, Object third) {
        this.code = code;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
