/*
 * The service that pays with a Google Pay token (GPayServiceImpl).
 */
package unnamed;

public interface GPayService {
}
