package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.DomOperations;
import com.veldetia.eventlink.core.common.packages.PackageElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageMessage implements PackageElement {
  private String key;
  private String type;
  private String message;
  private String explanation;

  protected PackageMessage(DBStruct msg) {
    key = msg.getString("Key");
    type = msg.getString("Type");
    message = msg.getString("Message");
    explanation = msg.getString("Explanation");
  }

  protected PackageMessage(Element element) {
    key = element.getAttribute("key");
    type = element.getAttribute("type");
    message = DomOperations.getValueOfElement("text", element);
    // Line breaks in the text become single spaces. CRLF pairs are replaced first, because
    // replacing bare '\n' first would turn "a\r\nb" into "a\r b" and leave the carriage return
    // behind.
    if (message != null) {
      message = message.replaceAll("\r\n", " ");
      message = message.replace('\n', ' ');
    }

    explanation = DomOperations.getValueOfElement("explanation", element);
  }

  @Override
public Element toDoc(Document document) {
    Element element = document.createElement("message");
    element.setAttribute("key", key);
    element.setAttribute("type", type);
    DomOperations.setValueOfNewElement("text", message, element, document);
    DomOperations.setValueOfNewElement("explanation", explanation, element, document);

    return element;
  }

  /**
   * Uses the same keys the DBStruct constructor reads. Text that came from the DB form keeps its
   * line breaks, while text read from XML has already been flattened.
   */
  @Override
public DBStruct toDB() {
    DBStruct struct = new DBStruct();
    struct.setString("Key", key);
    struct.setString("Type", type);
    struct.setString("Message", message);
    struct.setString("Explanation", explanation);

    return struct;
  }

  /**
   * Two messages are equal when their keys match, whatever their type, text or explanation. The
   * comparison calls equals on the other message's key, so that key must be set.
   */
  @Override
public boolean equals(Object obj) {
    if (!(obj instanceof PackageMessage)) {
      return false;
    } else {
      PackageMessage msg = (PackageMessage) obj;
      if (msg.key.equals(key)) {
        return true;
      } else {
        return false;
      }
    }
  }

  @Override
public String toString() {
    return "key: " + key;
  }
}
