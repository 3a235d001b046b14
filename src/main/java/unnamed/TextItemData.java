/*
 * A plain holder for a text item's label, description and hint strings.
 */
package unnamed;

public final class TextItemData {
	public String label;
	public String description;
	public String hint;

	public TextItemData() {
	}
}
