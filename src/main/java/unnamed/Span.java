/*
 * Immutable pair of an id and a count.
 */
package unnamed;

public final class Span {
    public final int id;
    public final int count;

    public Span(int id, int count) {
        this.id = id;
        this.count = count;
    }
}
