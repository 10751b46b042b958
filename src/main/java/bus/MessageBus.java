package bus;

import org.greenrobot.eventbus.EventBus;

/** The app's event bus under the name the dispatchers use: greenrobot's default EventBus. */
public final class MessageBus {
    /**
     * A single eager instance that holds no state of its own.
     */
    private static final MessageBus INSTANCE = new MessageBus();

    public static MessageBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
