/*
 * Keeps a named, ordered list of schedule items read from a Schedules element and answers
 * hierarchy queries over it. loadFromXml hands the parser to a new item for each Schedule child
 * and appends that item, so list order follows the document. getChildren lists the distinct
 * entries one level below a chosen item's path. findMatchForLevels turns a list of level names
 * into a probe item and returns the first stored item whose leading levels equal the probe's.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.common.NullSafeComparison;
import com.renvaro.common.StringUtility;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DoorstepScheduleItemSet extends ArrayList<DoorstepScheduleItem>
{
	private static final long serialVersionUID = 542983153620559810L;

	public static final String XmlElementName = "Schedules";
	
	/**
	 * Read from the Schedules element's name attribute and returned as is by toString, so both can
	 * be null when the attribute is missing.
	 */
	private String _name;

	public String getName() 
	{
		return _name;
	}
	
	DoorstepScheduleItemSet()
	{
	}
	
	@Override
	public String toString()
	{
		return _name;
	}
	
	/**
	 * Items are appended in document order, and the parser is left on the Schedules end tag for
	 * the caller.
	 */
	public void loadFromXml(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// The XML pull parser is positioned on the start tag of the Schedules element.
		// Verify this is the case.
		parser.require(XmlPullParser.START_TAG, DoorstepSchedules.getXmlNamespace(), XmlElementName);
		
		_name = parser.getAttributeValue(null,  "name");
		
		while (true)
		{
			int eventType = parser.next(); 
			
			if (eventType == XmlPullParser.END_DOCUMENT)
				break;
			
			if (eventType == XmlPullParser.START_TAG)
			{
				if (!DoorstepSchedules.checkNamespace(parser.getNamespace()))
					continue;

				if (DoorstepScheduleItem.XmlElementName.equals(parser.getName()))
				{
					DoorstepScheduleItem item = new DoorstepScheduleItem(this);
					item.loadFromXml(parser);
					add(item);
					continue;
				}
			}

			if ((eventType == XmlPullParser.END_TAG) && DoorstepSchedules.checkNamespace(parser.getNamespace()))
			{
				if (XmlElementName.equals(parser.getName()))
				{
					 // End of the "Schedules" element, exit the loading process.
					 return ;
				}
			}			
		}
	}
	
	/**
	 * Returns one item per distinct value at maxLevel among items whose levels 1 to maxLevel-1
	 * equal parentItem's, keeping the first one found. Example: parent Kitchen>Sink>Tap with
	 * maxLevel 3, and items Kitchen>Sink>Tap>Washer, Kitchen>Sink>Tap>Valve, Kitchen>Sink>Drain
	 * and Bath>Sink>Tap, gives the Washer and Drain items.
	 */
	public DoorstepScheduleItemSet getChildren(DoorstepScheduleItem parentItem, int maxLevel)
	{
		DoorstepScheduleItemSet ret = new DoorstepScheduleItemSet();
		
		// A parent filled to fewer than maxLevel levels yields null; passing this check keeps
		// parentLevel below non-null.
		if (parentItem != null && parentItem.getDeepestLevel() < maxLevel)
			{ return null; }
		
		for (DoorstepScheduleItem otherItem : this)
		{
			boolean isMatch = true;
			
			// Loop index level tests level-1, so levels 1 to maxLevel-1 are compared and maxLevel
			// 1 compares nothing; indexes above 5 reuse level 4.
			for (int level = 2; isMatch && (level <= maxLevel); level++)
			{
				String parentLevel = null;
				String otherLevel = null;
				
				switch (level)
				{
					case 2:
						parentLevel = parentItem.getLevel1();
						otherLevel = otherItem.getLevel1();
						break;

					case 3:
						parentLevel = parentItem.getLevel2();
						otherLevel = otherItem.getLevel2();
						break;

					case 4:
						parentLevel = parentItem.getLevel3();
						otherLevel = otherItem.getLevel3();
						break;

					case 5:
						parentLevel = parentItem.getLevel4();
						otherLevel = otherItem.getLevel4();
						break;

					default:
						parentLevel = parentItem.getLevel4();
						otherLevel = otherItem.getLevel4();
						break;
				}
				
				isMatch = parentLevel.equals(otherLevel);
			}
			
			if (isMatch)
			{
				// ret grows during the loop, so this check keeps only the first item for each
				// value at maxLevel.
				if (!ret.containsItemWithValueAtThisLevel(otherItem, maxLevel))
					{ ret.add(otherItem); }
			}
		}

		return ret;
	}
	
	/**
	 * True when any item already in this set equals itemToMatch at the given level, compared with
	 * NullSafeComparison.isEqual; a level outside 1 to 5 leaves both values null.
	 */
	private boolean containsItemWithValueAtThisLevel(DoorstepScheduleItem itemToMatch, int level)
	{
		for (DoorstepScheduleItem item : this)
		{
			String match1 = null;
			String match2 = null;
			
			switch (level)
			{
				case 1:
					match1 = itemToMatch.getLevel1();
					match2 = item.getLevel1();
					break;

				case 2:
					match1 = itemToMatch.getLevel2();
					match2 = item.getLevel2();
					break;

				case 3:
					match1 = itemToMatch.getLevel3();
					match2 = item.getLevel3();
					break;

				case 4:
					match1 = itemToMatch.getLevel4();
					match2 = item.getLevel4();
					break;

				case 5:
					match1 = itemToMatch.getLevel5();
					match2 = item.getLevel5();
					break;

				default:
					break;
			}
			
			if (NullSafeComparison.isEqual(match1, match2))
				{ return true; }
		}
		
		return false;
	}
	
	/**
	 * Uses at most five arguments. Null or empty ones leave that probe level null, and the match
	 * then stops at the first gap, so ("Kitchen", "", "Tap") matches on Kitchen alone.
	 */
	public DoorstepScheduleItem findMatchForLevels(String... levels)
	{
		DoorstepScheduleItem itemToMatch = new DoorstepScheduleItem(this);
		
		if (levels.length > 0 && levels[0] != null)
		{
			String level = levels[0];
			
			if (!StringUtility.isNullOrEmpty(level))
				{ itemToMatch.setLevel1(level); }
			else
				{ itemToMatch.setLevel1(null); }
		}
		
		if (levels.length > 1 && levels[1] != null)
		{
			String level = levels[1];
			
			if (!StringUtility.isNullOrEmpty(level))
				{ itemToMatch.setLevel2(level); }
			else
				{ itemToMatch.setLevel2(null); }
		}
		
		if (levels.length > 2 && levels[2] != null)
		{
			String level = levels[2];
			
			if (!StringUtility.isNullOrEmpty(level))
				{ itemToMatch.setLevel3(level); }
			else
				{ itemToMatch.setLevel3(null); }
		}
		
		if (levels.length > 3 && levels[3] != null)
		{
			String level = levels[3];
			
			if (!StringUtility.isNullOrEmpty(level))
				{ itemToMatch.setLevel4(level); }
			else
				{ itemToMatch.setLevel4(null); }
		}
		
		if (levels.length > 4 && levels[4] != null)
		{
			String level = levels[4];
			
			if (!StringUtility.isNullOrEmpty(level))
				{ itemToMatch.setLevel5(level); }
			else
				{ itemToMatch.setLevel5(null); }
		}
				
		return findCompleteMatchForItem(itemToMatch);
	}
	
	/**
	 * Returns the first item at least as deep as the probe whose leading levels equal the probe's;
	 * the candidate's deeper levels are ignored, so Kitchen, Sink can return Kitchen>Sink>Tap. A
	 * probe with no filled level returns the first item, or null for an empty set.
	 */
	private DoorstepScheduleItem findCompleteMatchForItem(DoorstepScheduleItem itemToMatch)
	{
		int itemToMatchMaxLevel = itemToMatch.getDeepestLevel();
		
		for (DoorstepScheduleItem otherItem : this)
		{
			if (itemToMatchMaxLevel > otherItem.getDeepestLevel())
				{ continue; }

			boolean isMatch = true;
			
			for (int level = 1; isMatch && (level <= itemToMatchMaxLevel); level++)
			{
				String matchLevel1 = null;
				String matchLevel2 = null;
				
				switch (level)
				{
					case 1:
						matchLevel1 = itemToMatch.getLevel1();
						matchLevel2 = otherItem.getLevel1();
						break;

					case 2:
						matchLevel1 = itemToMatch.getLevel2();
						matchLevel2 = otherItem.getLevel2();
						break;

					case 3:
						matchLevel1 = itemToMatch.getLevel3();
						matchLevel2 = otherItem.getLevel3();
						break;

					case 4:
						matchLevel1 = itemToMatch.getLevel4();
						matchLevel2 = otherItem.getLevel4();
						break;

					case 5:
						matchLevel1 = itemToMatch.getLevel5();
						matchLevel2 = otherItem.getLevel5();
						break;

					default:
						break;
				}
				
				isMatch = matchLevel1.equals(matchLevel2);
			}
			
			if (isMatch)
				{ return otherItem; }
		}
		
		return null;
		
	}
}
