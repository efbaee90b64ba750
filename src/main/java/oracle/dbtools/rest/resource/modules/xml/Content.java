/*
 * Holds handler content as either plain text or an XML DOM document, and offers a builder to make
 * or rework it. Each builder setter clears the other form, so the last call decides the kind.
 * contentKind() reports XML whenever a document is present. Documents go through the shared JAXP
 * helper for cloning and serialising, and a per-thread template document supplies the root when
 * content is built from a bare element.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.util.Objects;
import java.util.function.Supplier;

import javax.xml.transform.TransformerException;

import oracle.dbtools.common.xml.JAXP;
import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Content implements XMLResourceHandlerContent {
  
  private final String text;
  private final Document xml;
  
  private Content(String text, Document xml) {
    this.text = text;
    this.xml = xml; 
  }

  @Override
  public ContentKind contentKind() {
    ContentKind kind = ContentKind.TEXT;
    if (xml != null) {
      kind = ContentKind.XML;
    }
    return kind;
  }
  
  @Override
  public Builder modify() {
    return new Builder(this);
  }

  @Override
  public String text() {
    return text;
  }
  
  @Override
  public String toString() {
    // Text content is returned as is; otherwise the document is serialised through JAXP, and a
    // transform failure surfaces as IllegalStateException.
    if (text == null) {
      return toString(xml);
    }
    return text;
  }
  
  @Override
  public Document xml() {
    return xml;
  }  
  
  /**
   * Existing Content objects are returned unchanged and null stays null. Any other implementation
   * is copied through a Builder according to its content kind.
   */
  static Content content(ResourceHandlerContent content) {
    if (content == null) {
      return null;
    }
    if (content instanceof Content) {
      return (Content)content;
    }
    return new Builder(content).build();
  }
  
  /**
   * A null document is rejected with NullPointerException, and transform failures become
   * IllegalArgumentException so builder callers see an unchecked error.
   */
  private static Document clone(Document doc) {
    Objects.requireNonNull(doc);
    try {
      return (Document)JAXP.instance().clone(doc);
    } catch (TransformerException e) {
      throw new IllegalArgumentException(e);
    }
  }
  
  private static String toString(final Node doc) {
    try {
      String text = JAXP.instance().toString(doc);
      return text;
    } catch (TransformerException t) {
      throw new IllegalStateException(t);
    }
  }
  
  /**
   * Each thread builds its template from EmptyScript on first use. xml(Element) works on a clone
   * of it rather than on the template itself.
   */
  private static final ThreadLocal<Document> EMPTY = ThreadLocal.withInitial(new Supplier<Document>() {
    @Override
    public Document get() {
      return new EmptyScript().asDocument();
    }
  });
  
  public static class Builder implements XMLResourceHandlerContent.Builder {
    
    private String text;
    private Document xml;
    
    Builder() {
      this.text = null;
      this.xml = null;
    }
    
    /**
     * Copies the text when the source reports TEXT and its document otherwise, so the new builder
     * starts with the same kind.
     */
    Builder(ResourceHandlerContent existing) {
      if (ContentKind.TEXT == existing.contentKind()) {
        text(existing.text());
      } else {
        xml(existing.xml());
      }
    }
    
    @Override
    public Content build() {
      return new Content(text, xml);
    }
    
    @Override
    public Builder text(String text) { 
      this.text = text;
      this.xml = null;
      return this;
    }
    
    @Override
    public String toString() {
      return build().toString();
    }
    
    @Override
    public Builder xml(Document doc) { 
      this.text = null;
      // The stored document is the result of the JAXP clone, not the argument object.
      this.xml = Content.clone(doc);
      return this;
    }
    
    public Builder xml(Element root) {
      // The element's own name is not carried over: its attributes and deep-imported children land
      // under the template's root element instead.
      Document doc = Content.clone(EMPTY.get());
      Element docRoot = doc.getDocumentElement();
      // copy the root's attributes, including namespace declarations
      for (int itemIndex=0; itemIndex < root.getAttributes().getLength(); itemIndex++){
        Attr attr = doc.createAttribute(root.getAttributes().item(itemIndex).getNodeName());
        attr.setValue(root.getAttributes().item(itemIndex).getNodeValue());
        docRoot.setAttributeNode(attr);
      }
      NodeList children = root.getChildNodes();
      for(int i = 0 ; i<children.getLength() ; i++){
        Node child = children.item(i);
        docRoot.appendChild(doc.importNode(child, true)); 
      }
      this.text = null;
      this.xml = doc;
      return this;
    }
  }
}
