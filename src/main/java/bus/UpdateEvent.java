package bus;

/**
 * Event telling a screen to refresh itself; it carries nothing.
 */
public class UpdateEvent {
}
