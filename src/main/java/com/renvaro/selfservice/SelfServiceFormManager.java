/*
 * Builds the form menu shown in the app as one top-level list plus a list for each category. The
 * entries are FormDetails objects, category name strings, or null for spacers. refreshForms takes
 * the accessible, visible forms from FormManager and places them in the order given by the
 * optional MenuLayout.xml resource. Forms the layout does not place are grouped by category and
 * sorted by name, and empty categories are pruned. The singleton is built with one refresh, and
 * all reads and refreshes lock on the instance.
 */
package com.renvaro.selfservice;

import com.renvaro.business.FormDetails;
import com.renvaro.business.FormManager;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.common.StringUtility;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;
import com.renvaro.utilities.ResourceFileManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

public class SelfServiceFormManager {

    /**
     * Top-level menu entries in display order: FormDetails for forms, String names for categories,
     * and null for spacers.
     */
    private List _forms;
    /**
     * Maps each category name to its entries, using the same mixed entry types as _forms.
     */
    private Map<String, List> _categories;

    private static SelfServiceFormManager _instance;

    /**
     * The instance is built in a local variable and stored only after refreshForms succeeds, so a
     * refresh that throws leaves no half-built instance and the next call tries again.
     */
    public static synchronized SelfServiceFormManager getInstance() throws XmlPullParserException,
            UnknownFormException, IOException {
        if (_instance == null) {
            SelfServiceFormManager instance = new SelfServiceFormManager();

            instance.refreshForms();
            _instance = instance;
        }

        return _instance;
    }

    public void refreshForms() throws XmlPullParserException, UnknownFormException, IOException {
        synchronized (this) {
            // New lists are assigned instead of clearing the old ones, so lists already returned
            // by getForms keep their old contents. _categories must be reset before buildList
            // runs, because buildList writes to it.
            _forms = new ArrayList();
            _categories = new HashMap<String, List>();

            List<FormDetails> forms = new ArrayList<FormDetails>();
            Set<String> layoutFormNames = new TreeSet<String>();

            for(FormDetails formDetails : FormManager.getInstance().getAllFormDetails()) {
                // Only accessible forms are kept, and forms in the category named Invisible (in
                // any letter case) are dropped.
                if(formDetails.getCanAccess() && !formDetails.getCategory().equalsIgnoreCase("Invisible"))
                    forms.add(formDetails);
            }

            if(ResourceFileManager.resourceExists("MenuLayout.xml")) {
                FileInputStream menuXmlFile = new FileInputStream(ResourceFileManager.getResourceFileName("MenuLayout.xml"));

                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(menuXmlFile);
                    // If parsing fails, the error is only logged and entries added before the
                    // failure stay in place. The stream is closed in either case.
                    buildList(doc.getDocumentElement().getChildNodes(), _forms, forms, layoutFormNames);
                }
                catch (Exception ex) {
                    EventLog.addLogEntry(LogSeverity.Error, "Error loading menu layout XML: " + ex.getMessage());
                }
                finally {
                    menuXmlFile.close();
                }
            }

            Map<String, List<FormDetails>> formsSortedByCategory = new HashMap<String, List<FormDetails>>();
            // Forms already placed by the layout file are skipped; the rest are grouped by their
            // category.
            for (FormDetails form : forms) {

                // If not in the custom layout
                if (!layoutFormNames.contains(form.getName().toLowerCase())) {

                    if (!formsSortedByCategory.containsKey(form.getCategory()))
                        formsSortedByCategory.put(form.getCategory(), new ArrayList<FormDetails>());

                    formsSortedByCategory.get(form.getCategory()).add(form);
                }
            }

            List uncategorisedForms = new ArrayList();

            for(String categoryName : formsSortedByCategory.keySet()) {
                List formsInCategory = formsSortedByCategory.get(categoryName);

                sortFormsList(formsInCategory);

                // Forms with an empty category name go straight into the top-level list, with each
                // group sorted by name.
                if(categoryName.equals("")) {
                    _forms.addAll(formsInCategory);
                }
                else {
                    // A category the layout already created gets these forms appended to its list,
                    // with no second top-level entry. New categories are collected in
                    // uncategorisedForms, which holds category names, and added to the top level
                    // after sorting.
                    if(!_categories.containsKey(categoryName)) {
                        _categories.put(categoryName, new ArrayList());
                        uncategorisedForms.add(categoryName);
                    }

                    _categories.get(categoryName).addAll(formsInCategory);
                }
            }
            // Example: the layout holds Category Y containing form D, and the remaining forms are
            // A (empty category) plus B and C (category X). _forms becomes ["Y", A, "X"], with
            // _categories Y = [D] and X = [B, C].
            sortFormsList(uncategorisedForms);

            _forms.addAll(uncategorisedForms);

            // A category left with no forms, such as a layout category whose forms were all
            // filtered out, loses its top-level entry. remove(Object) drops only the first
            // matching name.
            for (String category : _categories.keySet()) {
                if (_categories.get(category).size() == 0)
                    _forms.remove(category);
            }
        }
    }

    /**
     * Walks the layout elements in order and appends to formSummaries. A Form element adds the
     * matching form, a Category element adds its name and recurses into that category's list, and
     * a Spacer element adds null. Other elements and non-element nodes are ignored.
     */
    private void buildList(NodeList children, List formSummaries,
                           List<FormDetails> forms, Set<String> layoutFormNames) {
        for (int i = 0; i < children.getLength(); i++) {

            Node child = children.item(i);
            if (child instanceof Element) {
                Element element = (Element) child;

                if (element.getTagName().equals("Form")) {

                    for (FormDetails form : forms) {

                        // The name attribute is matched case-insensitively against the filtered
                        // forms and the first match wins; an element naming no accessible form
                        // adds nothing. The optional displayName attribute is written onto the
                        // matched FormDetails object.
                        if (form.getName().equalsIgnoreCase(element.getAttribute("name"))) {
                            formSummaries.add(form);
                            // Lower-cased names record which forms the layout placed, so
                            // refreshForms leaves them out of the category grouping.
                            layoutFormNames.add(form.getName().toLowerCase());

                            if(element.hasAttribute("displayName"))
                                form.setDisplayName(element.getAttribute("displayName"));

                            break;
                        }
					}
                }
                else if (element.getTagName().equals("Category")) {

                    String category = element.getAttribute("name");

                    formSummaries.add(category);

                    // Nested categories get their own _categories entry too. Reusing an existing
                    // list means a category listed twice collects the forms from both places.
                    if(!_categories.containsKey(category)) {
                        _categories.put(category, new ArrayList());
                    }

                    buildList(((Element) child).getChildNodes(), _categories.get(category),
                            forms, layoutFormNames);
                }
                else if (element.getTagName().equals("Spacer")) {
                    formSummaries.add(null); // Add null to represent spacer
                }
            }
        }
    }

    private void sortFormsList(List list) {
        // Sorts by form name (not display name) or by category name, ignoring case, so forms and
        // category names can be mixed. Both callers pass lists without null spacers.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                String lhsTitle = (lhs instanceof FormDetails) ? ((FormDetails) lhs).getName()
                        : (String) lhs;
                String rhsTitle = (rhs instanceof FormDetails) ? ((FormDetails) rhs).getName()
                        : (String) rhs;
                return lhsTitle.compareToIgnoreCase(rhsTitle);
            }
        });
    }

    public List getForms() {
        synchronized (this) {
            return _forms;
        }
	}
	
	public List getForms(String category) {
		synchronized (this) {
			return _categories.get(category);
		}
	}

    /**
     * Searches the top-level list when category is null or empty, otherwise that category's list,
     * comparing names exactly. It returns the form's display name when one is set, else formName.
     * Any exception is logged and also yields formName, including the null list returned for an
     * unknown category.
     */
    public static String getDisplayName(String formName, String category) {

        try {
            List<Object> forms = StringUtility.isNullOrEmpty(category) ?
                    getInstance().getForms() :
                    getInstance().getForms(category);

            for (Object obj : forms) {

                if (obj instanceof FormDetails) {

                    FormDetails fd = (FormDetails) obj;
                    if (fd.getName().equals(formName)) {
                        return (!StringUtility.isNullOrEmpty(fd.getDisplayName()))
                                ? fd.getDisplayName() : formName;
                    }
                }
            }
        }
        catch (Exception e) {
            EventLog.logException(LogSeverity.Warning, e, "Error retrieving display name for form " + formName);
        }

        return formName;
    }
}
