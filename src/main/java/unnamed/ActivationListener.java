/*
 * A callback whose only method, activate, takes no arguments.
 */
package unnamed;

public interface ActivationListener {
    void activate();
}
