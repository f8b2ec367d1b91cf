/*
 * One eagerly created, process-wide holder of a single order id, shared through getInstance; the
 * id is null until it is set.
 */
package com.galmevio.shifu.Singleton;

/** The order whose delivery is being tracked. */
public class DeliverySingleton {
    private static final DeliverySingleton INSTANCE = new DeliverySingleton();

    public static DeliverySingleton getInstance() {
        return INSTANCE;
    }

    private String idOrder;

    public String getIdOrder() { return idOrder; }
    public void setIdOrder(String idOrder) { this.idOrder = idOrder; }
}
