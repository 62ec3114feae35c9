package events;

import java.util.concurrent.Executor;

/**
 * Delivers published events of a type to its subscribers, handed in by the caller.
 */
public interface EventBus {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    interface EventHandler<T> {
        void handle(T event);
    }
}
