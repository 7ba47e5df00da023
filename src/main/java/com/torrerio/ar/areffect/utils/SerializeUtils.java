package com.torrerio.ar.areffect.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {
    /**
     * Serialize the incoming object as a string of the binary set
     */
    public static String serialize(Object object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);

        oos.writeObject(object);
        // 将序列化后的字节转为字符串
        String serialized = baos.toString("ISO-8859-1");

        oos.close();
        baos.close();
        return serialized;
    }

    /**
     * Convert the string representing the binary byte array to the object before serialization.
     */
    public static Object serializeToObject(String str) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));

        ObjectInputStream ois = new ObjectInputStream(bais);
        //反序列化
        Object obj = ois.readObject();
        ois.close();
        bais.close();
        return obj;
    }
}
