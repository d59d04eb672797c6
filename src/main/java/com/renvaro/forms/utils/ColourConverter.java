/*
 * Resolves colour name strings to colour ints read from the app's colour resources, and chooses
 * black or white as the colour that stands out best against a given colour. Each lookup reads the
 * resource through the supplied Context, so a valid Context is needed on every call. The contrast
 * overloads chain name, then resource colour, then a weighted brightness test, so an unrecognised
 * name is judged on its fallback colour.
 */
package com.renvaro.forms.utils;

import android.content.Context;
import android.graphics.Color;

import com.renvaro.formcontrols.R;

public class ColourConverter
{
	/**
	 * Falls back to the black resource when the name is null or not recognised.
	 */
	public static int getColour(android.content.Context context, String colour)
	{
		return getColour(context, colour, R.color.black);
	}
	
	/**
	 * Names are compared with exact, case-sensitive equals, so "aqua" or "Aqua " match nothing and
	 * fall through, as null does, to defaultColourResource at the end.
	 */
	public static int getColour(android.content.Context context, String colour, int defaultColourResource)
	{
		if(colour != null)
		{
			if(colour.equals("Aqua"))
			{
				return context.getResources().getColor(R.color.aqua);
			}
			else if(colour.equals("Black"))
			{
				return context.getResources().getColor(R.color.black);
			}
			else if(colour.equals("Blue"))
			{
				return context.getResources().getColor(R.color.blue);
			}
			else if(colour.equals("Brown"))
			{
				return context.getResources().getColor(R.color.brown);
			}
			else if(colour.equals("Buff"))
			{
				return context.getResources().getColor(R.color.buff);
			}
			else if(colour.equals("Fuchsia"))
			{
				return context.getResources().getColor(R.color.fuchsia);
			}
			else if(colour.equals("Gray"))
			{
				return context.getResources().getColor(R.color.gray);
			}
			else if(colour.equals("Green"))
			{
				return context.getResources().getColor(R.color.green);
			}
			else if(colour.equals("Lilac"))
			{
				return context.getResources().getColor(R.color.lilac);
			}
			else if(colour.equals("Lime"))
			{
				return context.getResources().getColor(R.color.lime);
			}
			else if(colour.equals("Maroon"))
			{
				return context.getResources().getColor(R.color.maroon);
			}
			else if(colour.equals("Mint"))
			{
				return context.getResources().getColor(R.color.mint);
			}
			else if(colour.equals("Navy"))
			{
				return context.getResources().getColor(R.color.navy);
			}
			else if(colour.equals("Olive"))
			{
				return context.getResources().getColor(R.color.olive);
			}
			else if(colour.equals("Orange"))
			{
				return context.getResources().getColor(R.color.orange);
			}
			else if(colour.equals("PaleBlue") || colour.equals("Pale Blue"))
			{
				return context.getResources().getColor(R.color.pale_blue);
			}
			else if(colour.equals("PaleCyan") || colour.equals("Pale Cyan"))
			{
				return context.getResources().getColor(R.color.pale_cyan);
			}
			else if(colour.equals("PaleYellow") || colour.equals("Pale Yellow"))
			{
				return context.getResources().getColor(R.color.pale_yellow);
			}
			else if(colour.equals("Peach"))
			{
				return context.getResources().getColor(R.color.peach);
			}
			else if(colour.equals("Purple"))
			{
				return context.getResources().getColor(R.color.purple);
			}
			else if(colour.equals("Red"))
			{
				return context.getResources().getColor(R.color.red);
			}
			else if(colour.equals("Rose"))
			{
				return context.getResources().getColor(R.color.rose);
			}
			else if(colour.equals("Silver"))
			{
				return context.getResources().getColor(R.color.silver);
			}
			else if(colour.equals("Teal"))
			{
				return context.getResources().getColor(R.color.teal);
			}
			else if(colour.equals("White"))
			{
				return context.getResources().getColor(R.color.white);
			}
			else if(colour.equals("Yellow"))
			{
				return context.getResources().getColor(R.color.yellow);
			}
			else if(colour.equals("Default Foreground"))
			{
				return context.getResources().getColor(R.color.ftss_text_colour);
			}
			else if(colour.equals("Default Background"))
			{
				return context.getResources().getColor(R.color.ftss_text_colour);
			}
			else if(colour.equals("Default Caption"))
			{
				return context.getResources().getColor(R.color.ftss_text_colour);
			}
			else if(colour.equals("Default Button"))
			{
				return context.getResources().getColor(R.color.ftss_text_colour);
			}
		}
		
		return context.getResources().getColor(defaultColourResource);
	}
	
	/*
	 * Returns black or white, depending which provides the best contrast with the specified colour string
	 */
	public static int getContrastingColour(android.content.Context context, String colour)
	{
		return getContrastingColour(context, colour, R.color.black);
	}
	
	/**
	 * The string is resolved first, so a null or unknown name is contrasted against
	 * defaultColourResource rather than against black.
	 */
	public static int getContrastingColour(android.content.Context context, String colour, int defaultColourResource)
	{
		int colourInt = getColour(context, colour, defaultColourResource);
		
		return getContrastingColour(context, colourInt);
	}
	
	public static int getContrastingColour(android.content.Context context, int colourInt)
	{
		int redOffset = 3;
		int greenOffset = 6;
		int blueOffset = 1;
		
		// Green counts six times, red three times and blue once, giving a sum from 0 to 2550; a
		// colour with channels 255,255,0 scores 765 + 1530 = 2295, while 255,0,0 scores only 765.
		int luminance = ((Color.red(colourInt) * redOffset) + (Color.green(colourInt) * greenOffset) + (Color.blue(colourInt) * blueOffset));
		int thresholdToSwitch = redOffset + greenOffset + blueOffset;
		
		// The threshold is 128 × 10 = 1280, so 2295 gives black and 765 gives white; mid grey
		// 128,128,128 scores exactly 1280, which is not greater, so it also gets white.
		if(luminance > (128 * thresholdToSwitch))
		{
			return context.getResources().getColor(R.color.black);
		}
		else
		{
			return context.getResources().getColor(R.color.white);
		}
	}
}
