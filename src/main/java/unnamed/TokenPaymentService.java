/*
 * The service that pays with a saved card token (TokenPaymentServiceImpl).
 */
package unnamed;

public interface TokenPaymentService {
}
