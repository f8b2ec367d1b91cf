/*
 * The token payment presenter as its screen holds it; the screen reaches the presenter's members
 * through TokenPaymentPresenter.
 */
package unnamed;

public interface TokenPaymentContract {
}
