package com.dorromex.xml.vast;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * An icon holds one of the three resource elements.
 */
public class Icon {
	@Attribute(required=false)
	public String program;
	@Attribute(required=false)
	public int width;
	@Attribute(required=false)
	public int height;
	@Attribute(required=false)
	public String xPosition;
	@Attribute(required=false)
	public String yPosition;
	@Attribute(required=false)
	public String apiFramework;
	@Attribute(required=false)
	public String offset;
	@Attribute(required=false)
	public String duration;
	@Element(required=false)
	public StaticResource StaticResource;
	@Element(required=false)
	public String IFrameResource; // TODO: make this abstracted up for Resource types?
	@Element(required=false)
	public String HTMLResource; // TODO: make this abstracted up for Resource types?
	@Element(required=false)
	public String IconViewTracking;
	@Element(name="IconClicks",required=false)
	public IconClicks iconClicks;

	/**
	 * Nested class holding the icon's click-through and tracking URLs.
	 */
	public static class IconClicks {
		@Element
		public String IconClickThrough;
		@ElementList(entry="IconClickTracking",inline=true,required=false)
		public List<ClickTracking> iconClickTracking;
	}
}
