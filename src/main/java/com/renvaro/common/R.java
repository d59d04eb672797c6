package com.renvaro.common;

/**
 * Represents the application resources of the <code>Common</code> library
 */
public final class R {
	private R() {
	}

	/**
	 * Represents the application string resources of the <code>Common</code>
	 * library
	 */
	public static final class string {
		private string() {
		}

		/** This string id represents the name of the Common library. */
		public static final int app_name = 2131689520; 

		/**
		 * This string id represents the content description of the image in the
		 * list item dialog.
		 */
		public static final int list_item_icon_contentDescription = 2131689804;

		public static final int common_unvalidatedServiceLocation = 2131689720;

	}

	/**
	 * Represents the application color resources of the <code>Common</code>
	 * library
	 */
	public static final class color {
		private color() {
		}

		/** This color id represents the color blue used in the color palette. */
		public static final int primary_blue = 2131034715;

		/**
		 * This color id represents the light pastel blue used in the color
		 * palette.
		 */
		public static final int primary_light_pastel_blue = 2131034719;

		/**
		 * This color id represents a light blue used in the color palette.
		 */
		public static final int primary_light_blue = 2131034718;

		/** This color id represents a pastel blue used in the color palette. */
		public static final int primary_pastel_blue = 2131034722;

		/** This color id represents a gray used in the color palette. */
		public static final int secondary_gray = 2131034733;

		/**
		 * This color id represents a very light gray used in the color palette.
		 */
		public static final int secondary_very_light_gray = 2131034741;

		/**
		 * This color id represents a light gray used in the color palette.
		 */
		public static final int secondary_light_gray = 2131034734;

		/**
		 * This color id represents a medium gray used in the color palette.
		 */
		public static final int secondary_medium_gray = 2131034735;

		/** This color id represents a red used in the color palette. */
		public static final int secondary_red = 2131034736;
	}
}
