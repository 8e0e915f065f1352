package app.assessment.converter;

import app.assessment.model.Event;

import com.jalnenor.MSC.application.App;
import com.jalnenor.MSC.database.AppDatabaseHolder;

import java.io.Serializable;

public class AssessmentConverter implements Serializable {

  /**
   * A null assessment is stored as null. Otherwise the assessment is stored as the decimal text of
   * its id.
   */
  public String fromAssessment(Event assessment) {
    return assessment == null ? null : String.valueOf(assessment.getId());
  }

  public Event toAssessment(String value) {
    if (value == null)
      return null;
    
    // The text is parsed as a Long id. Non-numeric text throws NumberFormatException before any
    // lookup happens.
    return AppDatabaseHolder.getInstance(App.getInstance()).getDatabase().getAssessmentDao().getById(Long.valueOf(value));
  }
}
