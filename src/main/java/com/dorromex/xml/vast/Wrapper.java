/*
 * Maps a Wrapper ad that points to another VAST document. Only its impressions and Error are
 * merged into the inline ad's tracking.
 */
package com.dorromex.xml.vast;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class Wrapper {
  @Element(name="AdSystem")
  public AdSystem adSystem;
  @Element
  public String VASTAdTagURI;
  @ElementList(entry="Impression",inline=true, required=false)
  public List<Impression> impressions;
  @Element(required=false)
  public String Error;
  @Element(name="Extensions",required=false)
  public Extensions extensions;
  @ElementList(name="Creatives", required=false)
  public List<Creative> creatives;
  /**
   * Has no annotation; VAST.parseUrl fills it with the document fetched from VASTAdTagURI.
   */
  public VAST wrappedVASTObject = null;
}
