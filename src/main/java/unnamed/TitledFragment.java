/*
 * A screen that gives the container's toolbar its title.
 */
package unnamed;

public interface TitledFragment {

    int getTitleResId();
}
