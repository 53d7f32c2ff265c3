/* Stand-in for the ad SDK, which can't be had here. */
package unnamed;

public interface EventListener<T> {
    Class<T> getEventClass();

    void onEvent(T event);
}
