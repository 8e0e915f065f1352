/*
 * Single-method callback, so a lambda can receive the edited note.
 */
package com.jalnenor.MSC.ui;

/**
 * Receives the text of the note edit dialog when it closes.
 */
public interface NoteCallback {
    void onNoteEdited(String note);
}
