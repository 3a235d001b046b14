package unnamed;

// Mesh geometry data: vertex coordinates and a byte per vertex
public final class MeshData
{
    // X coordinates of mesh vertices (one per vertex)
    public short[] xCoords;

    // Y coordinates of mesh vertices (one per vertex)
    public short[] yCoords;

    public byte[] colorIndices;

    public MeshData(Context context)
    {
    }
}
