/*
 * Gets a service from its factory on first use and keeps it.
 */
package unnamed;

public class ServiceProvider<S> {

    public interface Factory<S> {
        S create();
    }

    private final Factory<S> factory;
    private S service;

    public ServiceProvider(Factory<S> factory) {
        this.factory = factory;
    }

    /**
     * True once the service has been made.
     */
    public boolean isAvailable() {
        return service != null;
    }

    public S get() {
        if (service == null) {
            service = factory.create();
        }
        return service;
    }
}
