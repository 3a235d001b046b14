/*
 * Deletes a fixed file under the storage directory when it exists, swallowing every error so
 * callers never see a failure.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class ImageSnapshot {

    private static final String tempFileName = "";

    public static void deleteTempFile() {
        FileConnection connection = null;
        try {
            connection = (FileConnection) Connector.open(FileUtil.getStorageDirectory() + tempFileName, Connector.READ_WRITE);
            if (connection.exists()) {
                connection.delete();
            }
        } catch (Throwable e) {
        } finally {
            // Closing sits in finally so the connection is released even when exists or delete
            // throws.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Throwable e) {
                }
            }
        }
    }
}
