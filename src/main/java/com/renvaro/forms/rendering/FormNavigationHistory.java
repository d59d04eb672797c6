/*
 * Holds a stack of visited pages for one form together with the form version, height and font size
 * it was shown with, and optionally a nested history for an item group. saveToXml writes the
 * settings as attributes on a Navigation element, then one Page child per stack entry from bottom
 * to top, then the item group and the nested history. loadFromXml reads the same shape back and
 * pushes the pages in document order, so the top of the stack is again the page saved last. Either
 * call clears the new flag.
 */
package com.renvaro.forms.rendering;

import com.renvaro.business.tasks.INavigationHistory;
import com.renvaro.common.StringUtility;
import com.renvaro.forms.structure.FormItemGroup;
import com.renvaro.forms.utils.FontSize;

import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps track of the pages visited while navigating through a form.
 */
public class FormNavigationHistory implements INavigationHistory {

  /**
   * Names both the root element and a nested group history child, which loadFromXml tells apart
   * only by position.
   */
  public static final String XmlElementName = "Navigation";



  /**
   * The group element id attribute is written only when the id is set.
   */
  private static final String _formVersionXmlAttribute = "formVersion";
  private static final String _fontSizeXmlAttribute = "font";
  private static final String _groupElementIdXmlAttribute = "groupElementId";
  private static final String _heightXmlAttribute = "height";
  private int _formVersion;
  private String _groupElementId;
  /**
   * Nested history for an item group; it is saved as a child Navigation element and reloaded
   * recursively.
   */
  private FormNavigationHistory _groupNavigationHistory;
  private int _height;
  private FontSize _fontSize;
  /**
   * True from construction until the first save or load.
   */
  private boolean _isNew;
  /**
   * Live group object; only saveToXml reads it, and loadFromXml never rebuilds it.
   */
  private FormItemGroup _itemGroup;
  /**
   * Holds the group's XML, either freshly produced by saveToXml or the raw ItemGroup child found
   * by loadFromXml.
   */
  private Element _itemGroupElement;
  /**
   * The top of the stack is the page currently shown.
   */
  private Stack<FormNavigationEntry> _navigationStack;

  public FormNavigationHistory() {
    super();
    _navigationStack = new Stack<FormNavigationEntry>();
    // Normal is also the value loadFromXml falls back to when the font attribute is empty.
    _fontSize = FontSize.Normal;

    _isNew = true;
  }

  public int getFormVersion() {
    return _formVersion;
  }

  public void setFormVersion(int value) {
    _formVersion = value;
  }

  public int getHeight() {
    return _height;
  }

  public void setHeight(int value) {
    _height = value;
  }

  public FontSize getFontSize() {
    return _fontSize;
  }

  public void setFontSize(FontSize value) {
    _fontSize = value;
  }




  public boolean isNew() {
    return _isNew;
  }

  /**
   * Only the pages are removed; the settings, item group, nested history and new flag are kept.
   */
  public void clear() {
    _navigationStack.clear();
  }

  public Element saveToXml(Document xmlDocument) {
    // Saving counts as persisting, so isNew turns false even though this only builds XML.
    _isNew = false;

    final Element navigationElement = (Element) xmlDocument.createElement(FormNavigationHistory.XmlElementName);

    // Details
    navigationElement.setAttribute(_formVersionXmlAttribute,
        Integer.toString(getFormVersion()));
    navigationElement.setAttribute(_heightXmlAttribute, Integer.toString(getHeight()));
    navigationElement.setAttribute(_fontSizeXmlAttribute, getFontSize().toString());

    if (_groupElementId != null) {
      navigationElement.setAttribute(_groupElementIdXmlAttribute, _groupElementId);
    }

    // List of pages
    for (FormNavigationEntry entry : _navigationStack) {
      // A Stack iterates from index 0 upward, so the oldest page is written first and reloading by
      // pushing rebuilds the same order.
      navigationElement.appendChild(entry.saveToXml(xmlDocument));
    }

    if (_itemGroup != null) {
      // The cached element is replaced on every save, so getItemGroupElement returns the latest
      // output.
      _itemGroupElement = _itemGroup.saveToXml(xmlDocument);
      navigationElement.appendChild(_itemGroupElement);
    }

    if (_groupNavigationHistory != null) {
      navigationElement.appendChild(_groupNavigationHistory.saveToXml(xmlDocument));
    }

    return navigationElement;
  }

  /**
   * Pages are pushed onto whatever the stack already holds, so load into a new or cleared instance
   * to get just the saved pages.
   */
  public void loadFromXml(Element xmlElement) {
    // A missing attribute reads as an empty string and Integer.parseInt then throws
    // NumberFormatException.
    setHeight(Integer.parseInt(xmlElement.getAttribute(_heightXmlAttribute)));

    setFormVersion(Integer.parseInt(xmlElement.getAttribute(_formVersionXmlAttribute)));

    // The DOM returns an empty string for a missing attribute, so an id that was null when saved
    // comes back as "".
    setGroupElementId(xmlElement.getAttribute(_groupElementIdXmlAttribute));

    String fontSizeText = xmlElement.getAttribute(_fontSizeXmlAttribute);
    // A non-empty value must match a FontSize constant name exactly, or valueOf throws
    // IllegalArgumentException.
    setFontSize(StringUtility.isNullOrEmpty(fontSizeText) ? FontSize.Normal :
        FontSize.valueOf(fontSizeText));

    NodeList childNodes = xmlElement.getChildNodes();
    for (int i = 0; i < childNodes.getLength(); i++) {
      Node node = childNodes.item(i);
      // Text and whitespace nodes between elements are skipped.
      if (node instanceof Element) {
        Element element = ((Element) node);
        if (element.getNodeName().equals(FormNavigationEntry.XmlElementName)) {
          FormNavigationEntry entry = new FormNavigationEntry();
          entry.loadFromXml(element);

          _navigationStack.push(entry);
        }
        else if (element.getNodeName().equals("ItemGroup")) {
          // Kept as raw XML; turning it back into a FormItemGroup is left to the caller.
          _itemGroupElement = element;
        } else if (element.getNodeName().equals(XmlElementName)) {
          // If several nested histories are present, the last one read replaces the earlier ones.
          _groupNavigationHistory = new FormNavigationHistory();
          _groupNavigationHistory.loadFromXml(element);
        }
      }
    }

    _isNew = false;
  }






  /**
   * With zero or one page there is nothing to go back to.
   */
  public boolean isAtStart() {
    return _navigationStack.size() <= 1;
  }

  public boolean isEmpty() {
    return _navigationStack.size() == 0;
  }

  FormNavigationEntry getCurrent() {
    // Throws EmptyStackException when no page has been pushed, so check isEmpty first.
    return _navigationStack.peek();
  }

  void push(FormNavigationEntry entry) {
    _navigationStack.push(entry);
  }

  FormNavigationEntry pop() {
    // Throws EmptyStackException on an empty stack.
    return _navigationStack.pop();
  }

  public String getGroupElementId() {
    return _groupElementId;
  }

  public void setGroupElementId(String value) {
    _groupElementId = value;
  }

  public FormItemGroup getItemGroup() {
    return _itemGroup;
  }

  public void setItemGroup(FormItemGroup value) {
    _itemGroup = value;
  }

  public Element getItemGroupElement() {
    return _itemGroupElement;
  }

  public void setItemGroupElement(Element value) {
    _itemGroupElement = value;
  }

  public FormNavigationHistory getGroupNavigationHistory() {
    return _groupNavigationHistory;
  }

  public void setGroupNavigationHistory(FormNavigationHistory value) {
    _groupNavigationHistory = value;
  }

  /**
   * Needs at least two pages, otherwise get throws ArrayIndexOutOfBoundsException. With pages in
   * branches Main, Main, Extra, the top (Extra) differs from the one below it (Main), so the
   * result is true; with Main, Extra, Extra it is false.
   */
  public boolean getIsAtStartOfBranch() {
    // look at the current history entry
    FormNavigationEntry currentEntry =
        _navigationStack.get(_navigationStack.size() - 1);
    // Get the previous entry
    FormNavigationEntry previousEntry =
        _navigationStack.get(_navigationStack.size() - 2);

    // treat ourself as being at the start of a branch if our current branch name
    // is different to the branch name of the previous entry
    return !currentEntry.getBranchName().equals(previousEntry.getBranchName());
  }
}
