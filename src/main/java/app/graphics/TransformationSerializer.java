/*
 * Maps a Transform to and from XML values named translate, scale, rotate, flipX and flipY, under
 * the type name Transformation.
 */
package app.graphics;

import app.geometry.Vector;

import app.xml.XmlConverter;
import app.xml.XmlElementReader;
import app.xml.XmlElementWriter;

final class TransformationSerializer implements XmlConverter {

  @Override
  public Object read(XmlElementReader r) {
    // Starting from a new Transform means a missing translate or scale keeps that object's
    // defaults, while rotate and the flips default to 0 and false.
    Transform transform = new Transform();
    transform.translation = (Vector) r.getObject("translate",
        Vector.serializer, transform.translation);
    transform.scale = r.getFloat("scale", transform.scale);
    transform.rotation = r.getFloat("rotate", 0f);
    transform.flipX = r.getBoolean("flipX", false);
    transform.flipY = r.getBoolean("flipY", false);
    return transform;
  }

  @Override
  public void write(Object obj, XmlElementWriter w) {
    // Any other type throws ClassCastException.
    Transform transform = (Transform) obj;
    w.setObject("translate", transform.translation, Vector.serializer);
    w.setFloat("scale", transform.scale);
    w.setFloat("rotate", transform.rotation);
    w.setBoolean("flipX", transform.flipX);
    w.setBoolean("flipY", transform.flipY);
  }

  @Override
  public String typeName() {
    return "Transformation";
  }

}
