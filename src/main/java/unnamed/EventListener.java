/*
 * A callback that receives entered text through one method.
 */
package unnamed;

public interface EventListener {
    void onTextEntered(String text);
}
