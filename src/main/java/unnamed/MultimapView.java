/*
 * Base for multimap-like classes whose map and key-set views are built lazily by subclass
 * factories and cached in transient fields. equals, hashCode and toString all go through asMap, so
 * two instances are equal when their map views are equal, whatever their concrete class.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class MultimapView {
  public transient Set keySetView;
  public transient Collection valuesView;
  public transient Map mapView;

  public MultimapView() {}

  public MultimapView(int ignored) {}

  /**
   * The view is created on the first call and the same object is returned afterwards.
   */
  public Map asMap() {
    Map map = this.mapView;
    if (map != null) {
      return map;
    }
    Map created = createAsMap();
    this.mapView = created;
    return created;
  }

  public abstract Map createAsMap();

  public abstract Set createKeySet();
  
  /**
   * Each map value is cast to a Collection, so a value is found if any key's collection contains
   * it; the cost grows with the total number of values.
   */
  public boolean containsValue(Object obj) {
    Iterator it = asMap().values().iterator();
    while (it.hasNext()) {
      if (((Collection) it.next()).contains(obj)) {
        return true;
      }
    }
    return false;
  }
  
  public Set keySet() {
    Set set = this.keySetView;
    if (set != null) {
      return set;
    }
    Set created = createKeySet();
    this.keySetView = created;
    return created;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // Any MultimapView subclass can compare equal to this one, since only the map views are
    // compared.
    if (obj instanceof MultimapView) {
      return asMap().equals(((MultimapView) obj).asMap());
    }
    return false;
  }
  
  @Override
  public final int hashCode() {
    return asMap().hashCode();
  }
  
  @Override
  public final String toString() {
    return asMap().toString();
  }
}
