/*
 * Converts between a Date and its millisecond count for storage, passing null through unchanged in
 * both directions.
 */
package app.assessment.converter;

import java.io.Serializable;
import java.util.Date;

public class DateConverter implements Serializable {

  public static Long fromDate(Date value) {
    return value == null ? null : value.getTime();
  }

  public static Date toDate(Long value) {
    return value == null ? null : new Date(value);
  }
}
