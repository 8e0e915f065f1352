/*
 * Declares storage operations for Event records, with an upsert built from the two writes: an
 * insert that returns -1 falls back to update, and -1 is still returned.
 */
package app.assessment.dao;

import app.assessment.model.Event;

import java.util.List;

public abstract class AssessmentDao {

  public long upsert(final Event obj) {
    long id = insert(obj);
    if (id == -1) {
      update(obj);
    }
    return id;
  }

  public abstract long insert(Event obj);

  public abstract void update(Event obj);

  public abstract void delete(Event obj);

  public abstract Event getById(Long id);

  public abstract List<Event> getAll();
}
