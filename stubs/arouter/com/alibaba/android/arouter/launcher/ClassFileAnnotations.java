// Part of the stand-in for ARouter's API (arouter-api; see ARouter.java). @Route and @Autowired are kept only in
// class files (CLASS retention), out of reflection's reach, so this reads them from the compiled class file: the
// string elements of the class's annotations and of each field's annotations.
package com.alibaba.android.arouter.launcher;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class ClassFileAnnotations {
    /** Annotation type descriptor (e.g. Lcom/x/Route;) to its string elements, for the class itself. */
    final Map<String, Map<String, String>> onClass = new HashMap<>();
    /** Field name to its annotations, shaped as onClass. */
    final Map<String, Map<String, Map<String, String>>> onFields = new LinkedHashMap<>();

    private String[] utf8;

    /** Null when the loader has no class file for the name. */
    static ClassFileAnnotations read(ClassLoader loader, String className) throws IOException {
        InputStream stream = loader.getResourceAsStream(className.replace('.', '/') + ".class");
        if (stream == null) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(stream)) {
            ClassFileAnnotations found = new ClassFileAnnotations();
            found.parse(in);
            return found;
        }
    }

    private void parse(DataInputStream in) throws IOException {
        if (in.readInt() != 0xCAFEBABE) {
            throw new IOException("not a class file");
        }
        in.readUnsignedShort();
        in.readUnsignedShort();
        readConstantPool(in);
        in.readUnsignedShort();
        in.readUnsignedShort();
        in.readUnsignedShort();
        skip(in, 2 * in.readUnsignedShort());
        for (int fields = in.readUnsignedShort(); fields > 0; fields--) {
            in.readUnsignedShort();
            String name = utf8[in.readUnsignedShort()];
            in.readUnsignedShort();
            Map<String, Map<String, String>> annotations = readAttributes(in);
            if (!annotations.isEmpty()) {
                onFields.put(name, annotations);
            }
        }
        for (int methods = in.readUnsignedShort(); methods > 0; methods--) {
            skip(in, 6);
            readAttributes(in);
        }
        onClass.putAll(readAttributes(in));
    }

    private void readConstantPool(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        utf8 = new String[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1: utf8[i] = in.readUTF(); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: skip(in, 4); break;
                case 5: case 6: skip(in, 8); i++; break;
                case 7: case 8: case 16: case 19: case 20: skip(in, 2); break;
                case 15: skip(in, 3); break;
                default: throw new IOException("unknown constant pool tag " + tag);
            }
        }
    }

    /** Reads an attribute table, keeping the annotations (visible or not) and skipping the rest. */
    private Map<String, Map<String, String>> readAttributes(DataInputStream in) throws IOException {
        Map<String, Map<String, String>> annotations = new HashMap<>();
        for (int attributes = in.readUnsignedShort(); attributes > 0; attributes--) {
            String name = utf8[in.readUnsignedShort()];
            int length = in.readInt();
            if ("RuntimeInvisibleAnnotations".equals(name) || "RuntimeVisibleAnnotations".equals(name)) {
                for (int n = in.readUnsignedShort(); n > 0; n--) {
                    String type = utf8[in.readUnsignedShort()];
                    annotations.put(type, readElements(in));
                }
            } else {
                skip(in, length);
            }
        }
        return annotations;
    }

    private Map<String, String> readElements(DataInputStream in) throws IOException {
        Map<String, String> elements = new HashMap<>();
        for (int pairs = in.readUnsignedShort(); pairs > 0; pairs--) {
            String name = utf8[in.readUnsignedShort()];
            String value = readValue(in);
            if (value != null) {
                elements.put(name, value);
            }
        }
        return elements;
    }

    /** The value when it is a string; other kinds are read past and give null. */
    private String readValue(DataInputStream in) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
            case 's': return utf8[in.readUnsignedShort()];
            case 'B': case 'C': case 'D': case 'F': case 'I': case 'J': case 'S': case 'Z': case 'c':
                skip(in, 2);
                return null;
            case 'e': skip(in, 4); return null;
            case '@': in.readUnsignedShort(); readElements(in); return null;
            case '[':
                for (int n = in.readUnsignedShort(); n > 0; n--) {
                    readValue(in);
                }
                return null;
            default: throw new IOException("unknown element value tag " + (char) tag);
        }
    }

    private static void skip(DataInputStream in, int bytes) throws IOException {
        in.readFully(new byte[bytes]);
    }
}
