package app;

/**
 * Published when the user turns data collection on or off.
 */
public class ConsentEvent {
    public final Payload payload;

    public ConsentEvent(boolean enabled) {
        payload = new Payload(enabled);
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        public final boolean enabled;

        public Payload(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
