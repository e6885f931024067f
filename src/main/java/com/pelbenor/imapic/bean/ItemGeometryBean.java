/*
 * Maps a 3D item onto plain public fields, one per JSON key, with no methods. The top level holds
 * the item's name, id, ItemJson and a GeometryJson list. ItemJson nests metadata, an object tree
 * of children, and lists of materials, textures, images and geometries. GeometryJsonBean is used
 * both at the top level and inside ItemJson. Nothing is shared or computed, so changing a key
 * means renaming its field.
 */
package com.pelbenor.imapic.bean;

import java.util.List;

/**
 * A 3D item read from the server piece by piece and handed, as ItemJson in JSON, to the 3D web
 * viewer. Field names are the viewer's keys.
 */
public class ItemGeometryBean {

    public String Name;
    public int ItemId;
    public ItemJsonBean ItemJson;
    /**
     * Same element type as ItemJsonBean.geometries, so geometry entries can move between the two
     * lists without conversion.
     */
    public List<GeometryJsonBean> GeometryJson;

    public static class ItemJsonBean {

        public String Name;
        public String UUID;
        public MetadataBean metadata;
        public ObjectBean object;
        public List<MaterialsBean> materials;
        public List<TexturesBean> textures;
        public List<ImagesBean> images;
        public List<GeometryJsonBean> geometries;
    }

    public static class MetadataBean {

        public String version;
        public String type;
        public String generator;
    }

    public static class ObjectBean {

        public String uuid;
        public String type;
        public String name;
        public String objectType;
        public boolean placement;
        /**
         * Number rather than a fixed type, so whole and decimal JSON values both fit the matrix.
         */
        public List<Number> matrix;
        public List<ChildrenBean> children;
    }

    public static class ChildrenBean {

        public String uuid;
        public String type;
        public String name;
        public String geometry;
        public String material;
        public List<Number> matrix;
    }

    public static class MaterialsBean {

        public String uuid;
        public String type;
        public String color;
        public String bumpMap;
        public String normalMap;
        public String roughness;
        public String metalness;
        /**
         * Whole-number fields: only integer values fit these, unlike roughness and metalness,
         * which are kept as strings.
         */
        public int emissive;
        public int bumpScale;
        public int opacity;
        public int displacementScale;
        public int displacementBias;
        public int depthFunc;
        public boolean transparent;
        public boolean depthTest;
        public boolean depthWrite;
        public List<Number> normalScale;
    }

    public static class TexturesBean {

        public String uuid;
        public String name;
        public String image;
        public int mapping;
        public int minFilter;
        public int magFilter;
        public int anisotropy;
        public boolean flipY;
        public List<Number> repeat;
        public List<Number> offset;
        public List<String> wrap;
    }

    public static class ImagesBean {

        public String url;
        public String uuid;
    }

    public static class GeometryJsonBean {

        public String uuid;
        public String type;
        public String BufferGeometry;
        public GeometryJsonDataBean data;
    }

    public static class GeometryJsonDataBean {

        public List<Number> vertices;
        /**
         * Object elements leave the shape of normal and uv entries open, while faces must be
         * integers and nomal floats.
         */
        public List<Object> normal;
        public List<Integer> faces;
        public List<Float> nomal;
        public List<Object> uv;
    }
}
