/*
 * Fetches a VAST document over HTTP and maps it with Simple XML into Ad objects. parseUrl reads
 * the top document and then fetches the tag URI of the first wrapped ad, storing that result on
 * its Wrapper. Any network or parse failure is thrown to the caller.
 */
package com.dorromex.xml.vast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(strict = false)
public class VAST {
  /**
   * One shared Persister is used for every read.
   */
  private static final Serializer serializer = new Persister();
  @Attribute
  public String version;
  @ElementList(entry = "Ad", inline = true)
  public List<Ad> ads;
  @Element(required = false)
  public String Error;

  public static VAST parseUrl(final String urlStr) throws Exception {
    final VAST v = getVAST(urlStr);

     // For now only the first wrapper is resolved.
     // TODO: Multiple.
     for (final Ad ad : v.ads) {
       if (ad.wrapper != null) {
         // getVAST does not look inside the fetched document, so wrappers nested in it are left
         // unresolved.
         ad.wrapper.wrappedVASTObject = getVAST(ad.wrapper.VASTAdTagURI);
         break;
       }
     }

     return v;
  }

  private static VAST getVAST(final String urlStr) throws Exception {
    final URL url = new URL(urlStr);
    final InputStream xmlStream = url.openConnection().getInputStream();
    final VAST vastOut;
    try {
      // The false flag reads non-strictly, so elements without a mapping are skipped rather than
      // rejected.
      vastOut = serializer.read(VAST.class, xmlStream, false);
    } finally {
      // The stream is closed even when the read throws.
      xmlStream.close();
    }
    return vastOut;
  }
}
