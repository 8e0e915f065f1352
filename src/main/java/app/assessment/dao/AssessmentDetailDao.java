/*
 * Declares storage for Placement records found by assessment text; upsert updates only when insert
 * returns -1, and it still returns that -1.
 */
package app.assessment.dao;

import app.assessment.model.Placement;

import java.util.List;

public abstract class AssessmentDetailDao {

  public long upsert(final Placement obj) {
    long id = insert(obj);
    if (id == -1) {
      update(obj);
    }
    return id;
  }

  public abstract long insert(Placement obj);

  public abstract void update(Placement obj);

  public abstract List<Placement> getByAssessment(String assessment);
}
