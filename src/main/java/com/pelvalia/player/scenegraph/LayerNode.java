package com.pelvalia.player.scenegraph;

import com.pelvalia.data.FTPoi;
import com.pelvalia.data.POI;
import com.pelvalia.util.OrientationSensor;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the nodes of one layer, each kind in its own map, under the native node labelled "layer:"
 * + id.
 */
public class LayerNode extends JNINode
{
  private static final String TAG = LayerNode.class.getSimpleName();

  private String layerId;
  private OrientationNode orientationNode;

  /**
   * Maps: refName to RefImageNode, id to GeoPOINode, POI id to POINode, and buildKey() result to a
   * Set of POINode.
   */
  private Map nodes;
  private Map geoNodes;
  private Map poiNodes;
  private Map poiSetsByKey;

  public LayerNode(String layerId, OrientationSensor orientationSensor)
  {
    this.layerId = layerId;

    if (orientationSensor != null)
    {
      // Without a sensor, getOrientationNode() returns null.
      orientationNode = new OrientationNode(orientationSensor);
    }

    nodes = new HashMap();
    geoNodes = new HashMap();
    poiNodes = new HashMap();
    poiSetsByKey = new HashMap();

    setLabel("layer:" + layerId);
  }

  public void addNode(String refName, RefImageNode node)
  {
    // A repeated name replaces the earlier node.
    nodes.put(refName, node);
  }

  public RefImageNode getNode(String refName)
  {
    return (RefImageNode) nodes.get(refName);
  }

  public GeoPOINode getGeoNode(String id)
  {
    return (GeoPOINode) geoNodes.get(id);
  }

  public Collection<GeoPOINode> getGeoNodes()
  {
    // Returns the live values of the map, so it changes as nodes are added or removed.
    return geoNodes.values();
  }

  public void putGeoNode(String id, GeoPOINode geoPOINode)
  {
    geoNodes.put(id, geoPOINode);
  }

  public Collection<POINode> getPoiNodes()
  {
    return poiNodes.values();
  }

  public OrientationNode getOrientationNode()
  {
    return orientationNode;
  }

  public String getLayerId()
  {
    return layerId;
  }

  /**
   * Gets the set of POI nodes associated with a POI set in this layer.
   * 
   * @param poiSetKey
   *          the key of the POI set to retrieve, previously built with
   *          buildKey().
   * @return the POI set or null if not found.
   * @see LayerNode#buildKey(String)
   */
  public Set getPoiSetByKey(String poiSetKey)
  {
    return (Set) poiSetsByKey.get(poiSetKey);
  }

  public GeoPOINode removeGeoNode(String id)
  {
    return (GeoPOINode) geoNodes.remove(id);
  }

  public POINode getPoiNode(String poiId)
  {
    return (POINode) poiNodes.get(poiId);
  }

  /**
   * Adds a POI node to this layer.
   * 
   * @param poiId
   *          the POI id of the POI node to add.
   * @param node
   *          the {@link POINode} object.
   */
  public void addPoiNode(String poiId, POINode node)
  {
    // A repeated poiId replaces the earlier entry in poiNodes.
    poiNodes.put(poiId, node);

    POI poi = node.getPoi();
    // Kind 4 POIs are read as FTPoi and grouped by reference image. Each set is made on first use.
    if (poi.kind == 4)
    {
      String key = buildKey(((FTPoi) poi).referenceImage);
      if (!poiSetsByKey.containsKey(key))
      {
        poiSetsByKey.put(key, new HashSet());
      }
      ((Set) poiSetsByKey.get(key)).add(node);
    }
  }

  /**
   * Removes a POI node from this layer.
   * 
   * @param poiId
   *          the POI id of the POI node to remove.
   */
  public POINode removePoiNode(String poiId)
  {
    POINode node = (POINode) poiNodes.remove(poiId);
    // An unknown id returns null and leaves the sets alone.
    POI poi = node == null ? null : node.getPoi();
    if (poi != null && poi.kind == 4)
    {
      String key = buildKey(((FTPoi) poi).referenceImage);
      // A set stays in the map after its last node is removed, so getPoiSetByKey can return an
      // empty set.
      if (poiSetsByKey.containsKey(key))
      {
        ((Set) poiSetsByKey.get(key)).remove(node);
      }
    }
    return node;
  }

  /**
   * Builds a layer-unique key from a set POI id.
   * 
   * @param setPoiId
   *          the set POI ID as given in the POI object.
   * @return the new key.
   */
  public String buildKey(String setPoiId)
  {
    // Layer "abc" with set POI "img1" gives "abc_img1".
    return layerId + "_" + setPoiId;
  }
}
