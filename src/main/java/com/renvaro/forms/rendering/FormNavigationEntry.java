package com.renvaro.forms.rendering;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class stores the navigation information when allowing the user to navigate forwards
 * backwards through a form using a FormNavigationHistory object.
 */
class FormNavigationEntry {

    /*
        The text identifying this form history entry in the xml history
    */
    static final String XmlElementName = "Page";

    /**
     * These attribute names make up the saved XML format, and loadFromXml reads the same names
     * back, so renaming one stops older saved histories from loading.
     */
    private static final String _blockNameXmlAttribute = "block";
    private static final String _branchNameXmlAttribute = "branch";
    private static final String _firstElementXmlAttribute = "first";
    private static final String _lastElementXmlAttribute = "last";

    private String _blockName;
    private String _branchName;
    private int _firstElementIndex;
    private int _lastElementIndex;

    /**
     * Creates a new instance
     *
     * @param branchName        The branch this entry belongs to
     * @param blockName         The block this entry belongs to
     * @param firstElementIndex The index of the first layout element this entry is describing
     * @param lastElementIndex  The index of the last layout element this entry is describing
     */
    FormNavigationEntry(String branchName, String blockName, int firstElementIndex, int lastElementIndex) {
        super();

        setBranchName(branchName);
        setBlockName(blockName);
        setFirstElementIndex(firstElementIndex);
        setLastElementIndex(lastElementIndex);
    }

    /**
     * Leaves both names null and both indices 0. FormNavigationHistory.loadFromXml uses this and
     * then fills the entry through loadFromXml.
     */
    FormNavigationEntry() {
        super();
    }

    /**
     * The branch this entry belongs to
     *
     * @return String
     */
    public String getBranchName() {
        return _branchName;
    }

    public void setBranchName(String value) {
        _branchName = value;
    }

    /**
     * The block this entry belongs to
     *
     * @return String
     */
    public String getBlockName() {
        return _blockName;
    }

    public void setBlockName(String value) {
        _blockName = value;
    }

    /**
     * The index of the first layout element this entry is describing
     *
     * @return int
     */
    public int getFirstElementIndex() {
        return _firstElementIndex;
    }

    public void setFirstElementIndex(int value) {
        _firstElementIndex = value;
    }

    /**
     * The index of the last layout element this entry is describing
     *
     * @return int
     */
    public int getLastElementIndex() {
        return _lastElementIndex;
    }

    public void setLastElementIndex(int value) {
        _lastElementIndex = value;
    }

    /**
     * Save the current FormNavigationEntry
     *
     * @param xmlDoc Document
     * @return The FormNavigationEntry as an XmlElement
     */
    public Element saveToXml(Document xmlDoc) {
        Element result = xmlDoc.createElement(XmlElementName);

        result.setAttribute(_branchNameXmlAttribute, getBranchName());
        result.setAttribute(_blockNameXmlAttribute, getBlockName());
        // Indices are written as decimal text, so index 12 is stored as "12" and read back with
        // Integer.parseInt.
        result.setAttribute(_firstElementXmlAttribute, Integer.toString(getFirstElementIndex()));
        result.setAttribute(_lastElementXmlAttribute, Integer.toString(getLastElementIndex()));

        return result;
    }

    /**
     * Loads FormNavigationEntry data from an element
     *
     * @param element XmlElement
     */
    public void loadFromXml(Element element) {

        // A missing attribute reads as an empty string, not null. A missing or non-numeric index
        // throws NumberFormatException after the block and branch names have already been set.
        setBlockName(element.getAttribute(_blockNameXmlAttribute));

        setBranchName(element.getAttribute(_branchNameXmlAttribute));

        setFirstElementIndex(Integer.parseInt(element.getAttribute(_firstElementXmlAttribute)));

        setLastElementIndex(Integer.parseInt(element.getAttribute(_lastElementXmlAttribute)));
    }

}
