/*
 * Deep-copies an object by writing it through Java serialization into a byte array and reading it
 * back, so the copy shares no serialized state with the source.
 */
package cn.valririo.www.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeUtils {

    public static <T extends Serializable> T deepCopy(T t) {
        T dest = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(t);
            oos.close();

            ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());

            ObjectInputStream ois = new ObjectInputStream(bis);
            dest = (T) ois.readObject();
            ois.close();
        } catch (Exception e) {
            // Any failure, such as a field that cannot be serialized, is printed and null is
            // returned.
            e.printStackTrace();
        }
        return dest;
    }
}
