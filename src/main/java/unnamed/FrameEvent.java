/*
 * Pairs a frame number with its delay, both kept as mutable shorts.
 */
package unnamed;

public final class FrameEvent {
    public short delay;
    public short frame;
}
