package oracle.ord.media.annotator.types;

/******************************************************************************
Common marker interface shared by all attribute type classes.
 ******************************************************************************/
public interface AttributeType {
}
