/*
 * Holds one schedule entry read from a Schedule XML element: an ID, up to five hierarchy level
 * names with matching image file names, and further text fields and flags. The owning
 * DoorstepScheduleItemSet creates the item when it meets a Schedule start tag and calls
 * loadFromXml, which fills the fields from the child elements; the item keeps a reference to that
 * set. The level accessors serve the set's tree queries. getDeepestLevel counts how many leading
 * levels are filled, and the display methods turn a level number into text or an image name.
 */
package com.renvaro.business.forms.datasources;

import com.renvaro.common.StringUtility;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DoorstepScheduleItem
{
	/**
	 * Element name the owning set looks for before it creates an item and hands the parser over;
	 * loadFromXml also finishes when it meets the end tag with this name.
	 */
	public static final String XmlElementName = "Schedule";

	private static final String ELEMENT_NAME_ID = "ID";
	private static final String ELEMENT_NAME_LEVEL_1 = "Level1";
	private static final String ELEMENT_NAME_LEVEL_2 = "Level2";
	private static final String ELEMENT_NAME_LEVEL_3 = "Level3";
	private static final String ELEMENT_NAME_LEVEL_4 = "Level4";
	private static final String ELEMENT_NAME_LEVEL_5 = "Level5";
	private static final String ELEMENT_NAME_LEVEL_1_IMAGE = "Level1ImageFile";
	private static final String ELEMENT_NAME_LEVEL_2_IMAGE = "Level2ImageFile";
	private static final String ELEMENT_NAME_LEVEL_3_IMAGE = "Level3ImageFile";
	private static final String ELEMENT_NAME_LEVEL_4_IMAGE = "Level4ImageFile";
	private static final String ELEMENT_NAME_LEVEL_5_IMAGE = "Level5ImageFile";
	private static final String ELEMENT_NAME_RAISE_REPAIR = "RaiseRepair";
	private static final String ELEMENT_NAME_RAISE_INSPECTION = "RaiseInspection";
	private static final String ELEMENT_NAME_RAISE_ENQUIRY = "RaiseEnquiry";
	private static final String ELEMENT_NAME_TRADE = "Trade";
	private static final String ELEMENT_NAME_SOR = "SOR";
	private static final String ELEMENT_NAME_SMV = "SMV";
	private static final String ELEMENT_NAME_DESCRIPTION = "Description";
	private static final String ELEMENT_NAME_CONTRACT = "Contract";
	private static final String ELEMENT_NAME_PRIORITY = "Priority";
	private static final String ELEMENT_NAME_LOCATION_REQUIRED = "LocationRequired";
	private static final String ELEMENT_NAME_LOCATION_DATALIST = "LocationDataList";
	
	/**
	 * getDeepestLevel returns this when all five levels are filled, so it is the largest level
	 * number the display methods can answer for.
	 */
	public static final int MAX_LEVEL = 5;

	private String id;
	private String level1;
	private String level2;
	private String level3;
	private String level4;
	private String level5;
	
	private String level1Image;
	private String level2Image;
	private String level3Image;
	private String level4Image;
	private String level5Image;
	
	/**
	 * Boolean fields stay false unless their element is present and Boolean.valueOf reads its text
	 * as true.
	 */
	private boolean raiseRepair;
	private boolean raiseInspection;
	private boolean raiseEnquiry;
	
	private String trade;
	private String sor;
	private String smv;
	private String description;
	private String contract;
	private String priority;

	private String locationDataList;
	private boolean locationRequired;
	
	/**
	 * The set this item was created for; findMatchForLevels also creates a probe item pointing at
	 * the set without adding it.
	 */
	private DoorstepScheduleItemSet parent;
	
	/**
	 * Package-private, so items are created only by code in this package, such as
	 * DoorstepScheduleItemSet.
	 */
	DoorstepScheduleItem(DoorstepScheduleItemSet parent)
	{
		this.parent = parent;
	}
	
	@Override
	public String toString()
	{
		return "Doorstep Schedule ID " + id; 
	}
	
	/**
	 * Expects the parser on this item's Schedule start tag, or require throws, and leaves it on
	 * the matching end tag so the caller's loop resumes after it. Each recognized child's text is
	 * read with nextText, which moves the parser to that child's end tag. A repeated child
	 * overwrites the earlier value, and an absent child leaves its field unchanged.
	 */
	public void loadFromXml(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// With namespaces switched off, getXmlNamespace returns null, so require checks only the
		// event type and the element name.
		parser.require(XmlPullParser.START_TAG, DoorstepSchedules.getXmlNamespace(), XmlElementName);
		
		while (true)
		{
			int eventType = parser.next(); 
			
			// Reaching the end of the document without the Schedule end tag ends the loop quietly,
			// keeping whatever fields were read.
			if (eventType == XmlPullParser.END_DOCUMENT)
				break;
			
			// Start tags are matched by name alone; no namespace check is made here, unlike the
			// end-tag test below.
			if (eventType == XmlPullParser.START_TAG)
			{
				if (ELEMENT_NAME_CONTRACT.equals(parser.getName()))
				{
					this.contract = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_DESCRIPTION.equals(parser.getName()))
				{
					this.description = parser.nextText();
					continue;
				}
				
				if (ELEMENT_NAME_ID.equals(parser.getName()))
				{
					this.id = parser.nextText();
					continue;
				}
				
				if (ELEMENT_NAME_LEVEL_1.equals(parser.getName()))
				{
					this.level1 = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LEVEL_2.equals(parser.getName()))
				{
					this.level2 = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LEVEL_3.equals(parser.getName()))
				{
					this.level3 = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LEVEL_4.equals(parser.getName()))
				{
					this.level4 = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LEVEL_5.equals(parser.getName()))
				{
					this.level5 = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LEVEL_1_IMAGE.equals(parser.getName()))
				{
					this.level1Image = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LEVEL_2_IMAGE.equals(parser.getName()))
				{
					this.level2Image = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LEVEL_3_IMAGE.equals(parser.getName()))
				{
					this.level3Image = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LEVEL_4_IMAGE.equals(parser.getName()))
				{
					this.level4Image = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LEVEL_5_IMAGE.equals(parser.getName()))
				{
					this.level5Image = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LOCATION_DATALIST.equals(parser.getName()))
				{
					this.locationDataList = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_LOCATION_REQUIRED.equals(parser.getName()))
				{
					// Boolean.valueOf is true only for the text "true" in any case, so "1", "yes"
					// or an empty element give false.
					this.locationRequired = Boolean.valueOf(parser.nextText());
					continue;
				}

				if (ELEMENT_NAME_PRIORITY.equals(parser.getName()))
				{
					this.priority = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_RAISE_ENQUIRY.equals(parser.getName()))
				{
					this.raiseEnquiry = Boolean.valueOf(parser.nextText());
					continue;
				}

				if (ELEMENT_NAME_RAISE_INSPECTION.equals(parser.getName()))
				{
					this.raiseInspection = Boolean.valueOf(parser.nextText());
					continue;
				}

				if (ELEMENT_NAME_RAISE_REPAIR.equals(parser.getName()))
				{
					this.raiseRepair = Boolean.valueOf(parser.nextText());
					continue;
				}

				if (ELEMENT_NAME_SOR.equals(parser.getName()))
				{
					this.sor = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_SMV.equals(parser.getName()))
				{
					this.smv = parser.nextText();
					continue;
				}

				if (ELEMENT_NAME_TRADE.equals(parser.getName()))
				{
					this.trade = parser.nextText();
					continue;
				}
				
				// Unrecognized start tags are skipped; their text and end tags pass through later
				// iterations and are ignored unless an end tag is named Schedule.
				continue;
			}

			// checkNamespace is always true while namespaces are not required, so any Schedule end
			// tag finishes the item.
			if ((eventType == XmlPullParser.END_TAG) && DoorstepSchedules.checkNamespace(parser.getNamespace()))
			{
				if (XmlElementName.equals(parser.getName()))
				{
					return;
				}
			}			
		}
	}

	public String getId() 
	{
		return id;
	}
	
	public void setId(String id) 
	{
		this.id = id;
	}
	
	public String getLevel1()
	{
		return level1;
	}
	
	public void setLevel1(String level1)
	{
		this.level1 = level1;
	}

	public String getLevel2()
	{
		return level2;
	}
	
	public void setLevel2(String level2)
	{
		this.level2 = level2;
	}
	
	public String getLevel3() 
	{
		return level3;
	}
	
	public void setLevel3(String level3) 
	{
		this.level3 = level3;
	}
	
	public String getLevel4()
	{
		return level4;
	}
	
	public void setLevel4(String level4)
	{
		this.level4 = level4;
	}
	
	public String getLevel5()
	{
		return level5;
	}
	
	public void setLevel5(String level5)
	{
		this.level5 = level5;
	}

	public String getLevel1Image()
	{
		return level1Image;
	}
	
	public void setLevel1Image(String level1Image)
	{
		this.level1Image = level1Image;
	}

	public String getLevel2Image()
	{
		return level2Image;
	}
	
	public void setLevel2Image(String level2Image)
	{
		this.level2Image = level2Image;
	}
	
	public String getLevel3Image() 
	{
		return level3Image;
	}
	
	public void setLevel3Image(String level3Image) 
	{
		this.level3Image = level3Image;
	}
	
	public String getLevel4Image()
	{
		return level4Image;
	}
	
	public void setLevel4Image(String level4Image)
	{
		this.level4Image = level4Image;
	}
	
	public String getLevel5Image()
	{
		return level5Image;
	}
	
	public void setLevel5Image(String level5Image)
	{
		this.level5Image = level5Image;
	}

	public boolean isRaiseRepair() 
	{
		return raiseRepair;
	}
	
	public void setRaiseRepair(boolean raiseRepair) 
	{
		this.raiseRepair = raiseRepair;
	}

	public boolean isRaiseInspection() 
	{
		return raiseInspection;
	}
	
	public void setRaiseInspection(boolean raiseInspection) 
	{
		this.raiseInspection = raiseInspection;
	}

	public boolean isRaiseEnquiry()
	{
		return raiseEnquiry;
	}
	public void setRaiseEnquiry(boolean raiseEnquiry)
	{
		this.raiseEnquiry = raiseEnquiry;
	}
	
	public String getTrade() 
	{
		return trade;
	}
	
	public void setTrade(String trade) 
	{
		this.trade = trade;
	}

	public String getSor() 
	{
		return sor;
	}
	
	public void setSor(String sor) 
	{
		this.sor = sor;
	}

	public String getSmv() 
	{
		return smv;
	}
	
	public void setSmv(String smv) 
	{
		this.smv = smv;
	}

	public String getDescription() 
	{
		return description;
	}
	
	public void setDescription(String description) 
	{
		this.description = description;
	}

	public String getContract() 
	{
		return contract;
	}
	
	public void setContract(String contract) 
	{
		this.contract = contract;
	}

	public String getPriority()
	{
		return priority;
	}
	
	public void setPriority(String priority)
	{
		this.priority = priority;
	}

	public boolean isLocationRequired()
	{
		return locationRequired;
	}
	
	public void setLocationRequired(boolean locationRequired)
	{
		this.locationRequired = locationRequired;
	}

	public String getLocationDataList()
	{
		return locationDataList;
	}
	
	public void setLocationDataList(String locationDataList)
	{
		this.locationDataList = locationDataList;
	}

	public DoorstepScheduleItemSet getParent()
	{
		return parent;
	}
	
	/**
	 * Joins levels 1 to n with " > ", where n is the smaller of startLevel and the deepest filled
	 * level. For Kitchen, Sink, Tap (deepest 3), startLevel 5 gives "Kitchen > Sink > Tap" and
	 * startLevel 2 gives "Kitchen > Sink". Level 1 is appended even when n is 0 or less.
	 */
	public String getFullDisplayName(int startLevel)
	{
		int maxLevel = Math.min(startLevel, this.getDeepestLevel());
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(level1);
		
		if (maxLevel > 1)
		{
			sb.append(" > ");
			sb.append(level2);
		}
		
		if (maxLevel > 2)
		{
			sb.append(" > ");
			sb.append(level3);
		}
		
		if (maxLevel > 3)
		{
			sb.append(" > ");
			sb.append(level4);
		}
		
		if (maxLevel > 4)
		{
			sb.append(" > ");
			sb.append(level5);
		}
		
		return sb.toString();
	}
	
	/**
	 * Maps level numbers 1 to 5 to the level names; any other number returns null, as does a level
	 * that was never set.
	 */
	public String getDisplayName(int level)
	{
		switch (level)
		{
			case 1:
				return level1;
				
			case 2: 
				return level2;

			case 3: 
				return level3;

			case 4: 
				return level4;

			case 5: 
				return level5;

			default:
				return null;
		}
	}

	/**
	 * Uses the same numbering as getDisplayName, returning the image file name stored for that
	 * level, or null outside 1 to 5.
	 */
	public String getDisplayImageName(int level)
	{
		switch (level)
		{
			case 1:
				return level1Image;
				
			case 2: 
				return level2Image;

			case 3: 
				return level3Image;

			case 4: 
				return level4Image;

			case 5: 
				return level5Image;

			default:
				return null;
		}
	}
	
	/**
	 * Counts filled levels from level 1 and stops at the first null or empty one, so levels after
	 * a gap are ignored: A, empty, C gives 1, and an empty level 1 gives 0. The set's matching
	 * code relies on this count to bound its level-by-level comparisons.
	 */
	public int getDeepestLevel()
	{
		if (StringUtility.isNullOrEmpty(level1))
			{ return 0; }
		if (StringUtility.isNullOrEmpty(level2))
			{ return 1; }
		if (StringUtility.isNullOrEmpty(level3))
			{ return 2; }
		if (StringUtility.isNullOrEmpty(level4))
			{ return 3; }
		if (StringUtility.isNullOrEmpty(level5))
			{ return 4; }
		
		return MAX_LEVEL;
	}
}
