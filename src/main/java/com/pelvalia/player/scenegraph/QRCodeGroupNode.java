/*
 * Groups QR code nodes under one node, keyed by reference name, and destroys them together with
 * itself.
 */
package com.pelvalia.player.scenegraph;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A bundle of QR code images.
 * 
 */
public class QRCodeGroupNode extends JNINode
{
  private Map codes = new HashMap();

  public QRCodeGroupNode()
  {
    setLabel("QR-Codes");
  }

  public QRCodeNode getCode(String id)
  {
    return (QRCodeNode) codes.get(id);
  }

  public Collection<QRCodeNode> getCodes()
  {
    return codes.values();
  }

  public void addCode(QRCodeNode node)
  {
    // A second code with the same reference name replaces the first in the map.
    codes.put(node.getRefName(), node);
  }

  @Override
  public void destroy()
  {
    Iterator it = codes.values().iterator();
    while (it.hasNext())
    {
      QRCodeNode node = (QRCodeNode) it.next();
      node.destroy();
    }
    // Children are destroyed before this node's own renderable and native node.
    super.destroy();
  }
}
