package com.adventnet.iam;

import com.adventnet.iam.iterators.ScrollIterator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class holds list of records and scroll parameters 
 * @param <K> defines the type of record to be hold
 *
 */
public class ScrollVO<K extends VO> extends VO {

  private List<K> records;
  private String  scrollId;

  /**
   * Empty constructor
   */
  public ScrollVO() {
  }

  /**
   * Parameterized constructor
   * 
   * @param scrollId The Scroll ID
   * @param records  The record to be included in the {@code ScrollVO}
   */
  public ScrollVO(String scrollId, List<K> records) {
    // The records go under RECORD_DATA, and initialize finds them only because that is the one key
    // here besides SCROLL_ID.
    Map<String, Object> data = new HashMap<>(2);
    data.put("SCROLL_ID", scrollId);
    data.put("RECORD_DATA", records);
    initialize(data);
  }

  /**
   * Parameterized constructor
   * 
   * @param data The data to initialize the {@code ScrollVO}
   */
  public ScrollVO(Map<String, Object> data) {
    initialize(data);
  }

  @Override
  public void initialize(Map<String, Object> data) {
    scrollId = (String) data.get("SCROLL_ID");

    Object records = null;

    // The first entry that is neither the scroll ID nor the class name holds the records
    for (String key : data.keySet()) {
      if (!"SCROLL_ID".equals(key) && !"JSONClassName".equals(key)) {
        records = data.get(key);
        break;
      }
    }

    // This stays null when the map has no other key. With several candidate keys, HashMap order
    // decides which one wins. A value that is not a List fails here with a ClassCastException.
    this.records = (List<K>) records;

    super.initialize(data);
  }

  public boolean hasScroll() {
    return IAMUtil.isValid(scrollId);
  }

  /**
   * @return The scroll ID
   */
  public String getScroll() {
    return scrollId;
  }

  /**
   * @return List of records in the scroll
   */
  public List<K> getRecord() {
    return records;
  }

  /**
   * @return An iterator to iterate over the records in the scroll
   */
  public Iterator<K> getIterator() {
    return (Iterator) new ScrollIterator<K>(this);
  }
}
