/*
 * Deep-copies an object by writing it to an in-memory byte array with Java serialization and
 * reading it straight back.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializationUtil {

    /**
     * Deep-copies an object through Java serialization.
     *
     * @param obj
     *            要被深度拷贝核实对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T obj) {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream outObject = null;
        ObjectInputStream inObject = null;
        try {
            outObject = new ObjectOutputStream(byteOutputStream);
            // Every object reachable from obj must be Serializable, or writeObject throws and the
            // copy fails.
            outObject.writeObject(obj);
            outObject.flush();
            inObject = new ObjectInputStream(
                    new ByteArrayInputStream(byteOutputStream.toByteArray()));
            return (T) inObject.readObject();
        } catch (Exception e) {
            // Checked serialization errors surface as an unchecked RuntimeException, so callers
            // need no throws clause.
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed even on failure; close errors are only printed, so they
            // never replace the result or the first exception.
            if (outObject != null)
                try {
                    outObject.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            if (inObject != null)
                try {
                    inObject.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    }

}
