package com.jalnenor.MSC.database;

import androidx.room.q0;

import app.assessment.dao.AssessmentDao;
import app.assessment.dao.AssessmentDetailDao;

import b.s.a.g;

/**
 * Abstract base whose DAO getters are implemented in AppDatabase_Impl; the migration objects here
 * are handed to the builder in AppDatabaseHolder.
 */
public abstract class AppDatabase extends q0 {
    public abstract AssessmentDao getAssessmentDao();
    public abstract AssessmentDetailDao getAssessmentDetailDao();

    // Version 1 to 2 needs no schema changes.
    static final androidx.room.y0.b_2 MIGRATION_1_2 = new androidx.room.y0.b_2(1,2){
        @Override
        public void a(g database) {

        }
    };
    /**
     * Each ALTER adds one column because SQLite's ADD COLUMN takes a single column per statement.
     * Rows that already exist get an empty string in each new column, not null.
     */
    static final androidx.room.y0.b_2 MIGRATION_2_3 = new androidx.room.y0.b_2(2, 3) {
        @Override
        public void a(g database) {
            database.I("ALTER TABLE Assessment ADD COLUMN 'Operator' TEXT DEFAULT ''");

            database.I("ALTER TABLE Assessment ADD COLUMN 'AssessmentCode' TEXT DEFAULT ''");
            database.I("ALTER TABLE Assessment ADD COLUMN 'ListOfAssessmentGroup' TEXT DEFAULT ''");
            database.I("ALTER TABLE Assessment ADD COLUMN 'ListCropOrTarget' TEXT DEFAULT ''");

            database.I("ALTER TABLE Assessment ADD COLUMN 'ListOfScientificName' TEXT DEFAULT ''");
            database.I("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMaj' TEXT DEFAULT ''");
            database.I("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMax' TEXT DEFAULT ''");
            database.I("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMin' TEXT DEFAULT ''");
            database.I("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMajPercent' TEXT DEFAULT ''");
            database.I("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMaxPercent' TEXT DEFAULT ''");
            database.I("ALTER TABLE Assessment ADD COLUMN 'ListOfGrowthStageMinPercent' TEXT DEFAULT ''");
        }
    };
}
