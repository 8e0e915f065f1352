/*
 * Declares the Room database type for the assessment tables, with one accessor per DAO and the
 * hand-written migrations from schema version 1 to 3. The generated subclass in this package
 * implements the accessors, and AppDatabaseHolder passes both migrations to the builder in order.
 */
package com.jalnenor.MSC.database;

import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import app.assessment.dao.AssessmentDao;
import app.assessment.dao.AssessmentDetailDao;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * Implemented by AppDatabase_Impl, which creates one instance per database on first call and
     * returns it after that.
     */
    public abstract AssessmentDao getAssessmentDao();
    public abstract AssessmentDetailDao getAssessmentDetailDao();

    // Version 1 to 2 needs no schema changes.
    static final Migration MIGRATION_1_2 = new Migration(1,2){
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };
    /**
     * Adds eleven TEXT columns to Assessment. Existing rows get an empty string in each new
     * column, not null.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'Operator' TEXT DEFAULT ''");

            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'AssessmentCode' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'ListOfAssessmentGroup' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'ListOfCrop' TEXT DEFAULT ''");

            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'ListOfTarget' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMaj' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMax' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMin' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMajPercent' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMaxPercent' TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMinPercent' TEXT DEFAULT ''");
        }
    };
}
