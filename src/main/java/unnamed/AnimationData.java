/*
 * Holds an animation's name, base position, duration, frame indices and frame times as public
 * fields.
 */
package unnamed;

// Animation metadata structure
public final class AnimationData
{
    // Animation name/identifier
    public String name;

    public short baseX;
    public short baseY;

    public short duration;

    public short[] frameIndices;

    public short[] frameTimes;
}
