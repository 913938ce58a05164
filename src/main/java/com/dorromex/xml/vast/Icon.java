package com.dorromex.xml.vast;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The three resource elements are required, so a missing one makes parsing fail.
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
	@Element
	public StaticResource StaticResource;
	@Element
	public String IFrameResource; // TODO: make this abstracted up for Resource types?
	@Element
	public String HTMLResource; // TODO: make this abstracted up for Resource types?
	@Element(required=false)
	public String IconViewTracking;
	@Element(name="IconClicks",required=false)
	public IconClicks iconClicks;

	/**
	 * Inner non-static class holding the icon's click-through and tracking URLs.
	 */
	public class IconClicks {
		@Element
		public String IconClickThrough;
		@ElementList(entry="IconClickTracking",inline=true,required=false)
		public List<ClickTracking> iconClickTracking;
	}
}
