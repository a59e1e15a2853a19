/*
 * A node of an XML-like parse tree. The inherited Properties hold the attributes, tagType and the
 * end and empty flags describe the tag, and ve keeps child tags in insertion order. getElements
 * caches an array snapshot of ve, and addElement clears that cache so the next call rebuilds it.
 * toString renders the tag with its attributes and, unless the tag is marked empty, its children
 * recursively.
 */
package com.renlalor;

import java.util.Properties;
import java.util.Vector;

/**
XMLTag extends Properties and contains an <b>ordered</b>
list of XMLTags which it owns. This allows you to create a parse tree
of XMLTags.

<p> You can use XMLTag as if it were a Properties with a name
indicating the tag type, and an extra list of XMLTags nested
inside it.

*/

public class XMLTag extends Properties {

  /**
  @param type is the kind of Tag, such as "&lt;Demo ...&gt;"
  @param endTag is true if it is an XML &lt;/Demo&gt; tag, else false.
  */

  public XMLTag(String type, boolean endTag){
    tagType = type;
    isEnd = endTag;
  }

  /**
  Return the type of the tag, such as "Demo" for the example given
  on the constructor.
  */

  public String getType(){
    return tagType;
  }

  /**
  Return true if this is an XML end-tag "&lt;/Demo&gt;" as opposed
  to a more usual "&lt;Demo&gt;" wrapper.
  */

  public boolean isEndTag(){
    return isEnd;
  }

  /**
  Set whether or not the tag is empty (e.g., &lt;End/&gt;); defaults to
  false.
  */

  public void setEmpty(boolean what){
    empty = what;
  }

  /**
  Return true if this tag is empty and cannot contain any groups.
  */

  public boolean isEmpty(){
    return empty;
  }

  /**
  Return the nested elements as an array, built from the added
  elements when first needed.
  */

  public XMLTag[] getElements(){
    // The snapshot is built lazily, and repeated calls return the same array until another child
    // is added.
    if (elements == null){
      elements = new XMLTag[ve.size()];
      ve.copyInto(elements);
    }
    return elements;
  }

  /**
  Add an element to the list within the Tag.
  */

  public void addElement(XMLTag el){
    elements = null;
    ve.addElement(el);
  }

  /**
  Return the property with the given name. If not found, throw an
  IllegalStateException, indicating that some required property is
  not present.
  */

  public String requiredProperty(String propName){
    String retval = this.getProperty(propName);
    // Only an absent property triggers the exception; an empty string value is returned as is.
    if (retval == null)
      throw new IllegalStateException
          (this + " needs required property " + propName);
    else
      return retval;
  }

  public String toString(){
    String slash = isEndTag() ? "/" : "";
    String slash2 = isEmpty() ? "/" : "";
    getElements();
    // Children print as "{...}", each through its own toString, so the whole subtree appears. A
    // Demo tag with no attributes and one child X gives "<XMLTag Demo {} {<XMLTag X {} {}>}>".
    String kidStr = isEmpty() ? "" :  (" " + PString.toString(getElements()));
    return "<XMLTag " + slash + getType()
        + " " + super.toString() + kidStr + slash2 + ">";
  }

  private String tagType;
  private boolean isEnd;
  private boolean empty = false;
  private XMLTag[] elements = null;
  private Vector ve = new Vector();
}
